/*
 * Generic Device CRUD plus named device statements, several of which take no arguments and return
 * an Integer result.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.Device;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设备 Mapper 接口
 * </p>
 *
 */
public interface DeviceMapper extends BaseMapper<Device> {

    Integer updateStatus(@Param("deviceId") String deviceId, @Param("status") String status);

    Integer reduceDay();

    Integer selectCurrentYearDeviceCount();

    List<Device>  selectCurrentYearDevice(@Param("year") String year);

    List<Device>  selectAbnormalDevice();

    Integer updateAbnormalDevice();

    Integer updateFreeCount();

    /**
     * The Device is bound as dv, so the statement reads its fields as dv.field.
     */
    Integer updateDeviceInfo(@Param("dv") Device dv);

    /**
     * The new id comes first and the old id second; both are Strings, so a swapped call still
     * compiles.
     */
    Integer modifyDeviceId(@Param("ndeviceId") String ndeviceId, @Param("odeviceId") String odeviceId);

    Integer updateTreatDevice();
}
