package cn.draravik.mapper;

import cn.draravik.entity.po.DailySchedules;
import cn.draravik.entity.vo.AppointmentVO3;
import cn.draravik.entity.vo.AppointmentVO4;
import cn.draravik.entity.vo.DailySchedulesVO;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 按天排班管理信息 Mapper 接口
 * </p>
 *
 */
public interface DailySchedulesMapper extends BaseMapper<DailySchedules> {

    /**
     * Takes no parameters, so the rows to insert are decided entirely inside the SQL.
     */
    public int batchInsertDailySchedules();

    /**
     * Slots that can still be booked for one physio on the given date.
     */
    List<DailySchedulesVO> getCanAppointment(@Param("physioId") Integer physioId, @Param("appointmentDate") Date appointmentDate);

    /**
     * Per day from today on: ids restricts the result to those physios (an empty list gives no
     * rows), physioId, when given, to that one.
     */
    List<AppointmentVO3> selectMedicalyoumeihao(@Param("physioId") Integer physioId ,@Param("ids") List<Integer> ids);


    //根据医生id查询排班
    List<DailySchedulesVO> selectRosterList(@Param("physioId")Integer physioId);

    //查询今天的可预约有没有明天的。
    List<AppointmentVO4> selectYoumeihaoByDate(@Param("date")LocalDate date,@Param("ids") List<Integer> ids);

    /**
     * One place more on the slot, only while it has one left (the last one marks it full);
     * returns 0 when none is left.
     */
    int incrementBookedCount(@Param("id") Long id);
}
