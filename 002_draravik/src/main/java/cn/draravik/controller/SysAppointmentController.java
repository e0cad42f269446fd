/*
 * Backs the admin appointment screens. It turns one physiotherapist's daily schedule rows into a
 * slot-by-date roster grid, lists audited and enabled physiotherapists, and pages mobile
 * appointments with optional filters. The roster is built in several passes over one list from
 * DailySchedulesMapper.selectRosterList: sorted distinct dates become columns, distinct slot codes
 * sorted by start time become rows, and a date|slotCode index fills each cell. The other two
 * endpoints build LambdaQueryWrapper filters and run them through their mappers.
 */
package cn.draravik.controller;

import cn.hutool.core.date.DateUtil;
import cn.draravik.entity.dto.AppointmentDTO;
import cn.draravik.entity.po.DailySchedules;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.MobileAppointments;
import cn.draravik.entity.vo.DailySchedulesVO;
import cn.draravik.entity.vo.RosterVO;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.mapper.DailySchedulesMapper;
import cn.draravik.mapper.JkPhysioMapper;
import cn.draravik.mapper.MobileAppointmentsMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/admin/appointment")
public class SysAppointmentController {

    @Resource
    private DailySchedulesMapper dailySchedulesMapper;
    @Resource
    private JkPhysioMapper jkPhysioMapper;
    @Resource
    private MobileAppointmentsMapper mobileAppointmentsMapper;

    @GetMapping("/roster")
    public RosterVO roster(@RequestParam("physioId") Integer physioId) {

        List<DailySchedulesVO> list = dailySchedulesMapper.selectRosterList(physioId);
        // The string form of the date is stored first because the index below is keyed on
        // scheduleDateStr, while cell lookups use DateColumnVO.getDate(). Both come from the same
        // toString, so the keys match.
        list.forEach(schedule -> {
            schedule.setScheduleDateStr(schedule.getScheduleDate().toString());
        });

        // Columns are the distinct dates in ascending order. Each weekday is found by reparsing
        // the date string with Hutool and taking its Chinese day name, and the label joins the
        // date and the weekday with a space.
        List<RosterVO.DateColumnVO> dates = list.stream()
                .map(DailySchedules::getScheduleDate)
                .distinct()
                .sorted()
                .map(d -> {
                    RosterVO.DateColumnVO c = new RosterVO.DateColumnVO();
                    c.setDate(d.toString());
                    c.setWeekday(DateUtil.dayOfWeekEnum(DateUtil.parseDate(d.toString())).toChinese());
                    c.setLabel(d + " " + c.getWeekday());
                    return c;
                }).collect(Collectors.toList());

        // Keying toMap on slot code keeps only the first schedule seen for each code ((a, b) ->
        // a), and LinkedHashMap keeps encounter order until the sort by start time. If two dates
        // share a slot code but list different times, the first row's times win.
        List<RosterVO.SlotVO> slots = list.stream()
                .collect(Collectors.toMap(
                        DailySchedulesVO::getSlotCode,
                        schedule -> new RosterVO.SlotVO(schedule.getSlotCode(), schedule.getSlotName(), schedule.getStartTime(), schedule.getEndTime()),
                        (a, b) -> a, LinkedHashMap::new))
                .values().stream()
                .sorted(Comparator.comparing(RosterVO.SlotVO::getStartTime))
                .collect(Collectors.toList());

        // A schedule on date D in slot S is stored under the key "D|S". If two rows collide on
        // that key, the first one is kept.
        Map<String, DailySchedulesVO> index = list.stream()
                .collect(Collectors.toMap(
                        schedule -> schedule.getScheduleDateStr() + "|" + schedule.getSlotCode(),
                        Function.identity(),
                        (a, b) -> a));

        List<RosterVO.RosterRowVO> rows = new ArrayList<>();
        // Every slot crossed with every date yields one cell, so the grid is always rectangular.
        // For example, 3 slots and 5 dates give 3 rows of 5 cells each. A combination with no
        // schedule row gets the status "not_scheduled" and no id or counts.
        for (RosterVO.SlotVO slot : slots) {
            RosterVO.RosterRowVO row = new RosterVO.RosterRowVO();
            row.setSlot(slot);
            List<RosterVO.RosterCellVO> cells = new ArrayList<>();
            for (RosterVO.DateColumnVO date : dates) {
                DailySchedulesVO vo = index.get(date.getDate() + "|" + slot.getSlotCode());
                RosterVO.RosterCellVO cell = new RosterVO.RosterCellVO();
                cell.setDate(date.getDate());
                if (vo == null) {
                    cell.setStatus("not_scheduled");
                } else {
                    cell.setId(vo.getId());
                    cell.setStatus(vo.getStatus());
                    cell.setMaxBookings(vo.getMaxBookings());
                    cell.setBookedCount(vo.getBookedCount());
                    cell.setAvailableCount(vo.getAvailableCount());
                }
                cells.add(cell);
            }
            row.setCells(cells);
            rows.add(row);
        }

        RosterVO vo = new RosterVO();
        vo.setDates(dates);
        vo.setSlots(slots);
        vo.setRows(rows);
        return vo;
    }

    @GetMapping("/getAllPhysio")
    public List<JkPhysio> getAllPhysio(@RequestParam(value = "physioName", required = false) String physioName) {
        LambdaQueryWrapper<JkPhysio> wrapper = new LambdaQueryWrapper<>();
        // Only physiotherapists whose audit equals 1 and whose status equals "启用" are returned. A
        // non-blank physioName adds an exact-match filter, not a LIKE.
        wrapper.eq(JkPhysio::getAudit, 1)
                .eq(JkPhysio::getStatus, "启用");
        if (StringUtils.isNotBlank(physioName)) {
            wrapper.eq(JkPhysio::getPhysioName, physioName);
        }
        return jkPhysioMapper.selectList(wrapper);
    }

    @PostMapping("/appointmentList")
    public Page<MobileAppointments> page(@RequestBody UniPage<AppointmentDTO> uniPage) {
        // Each filter applies only when its field is present: physioId and visitDate must be
        // non-null and status must be non-blank. Results are ordered by createdAt, newest first.
        LambdaQueryWrapper<MobileAppointments> wrapper = uniPage.buildQueryWrapper(query -> new LambdaQueryWrapper<MobileAppointments>()
                .eq(query.getPhysioId() != null, MobileAppointments::getPhysioId, query.getPhysioId())
                .eq(StringUtils.isNotBlank(query.getStatus()), MobileAppointments::getStatus, query.getStatus())
                .eq(query.getVisitDate() != null, MobileAppointments::getVisitDate, query.getVisitDate()));
        return mobileAppointmentsMapper.selectPage(uniPage.getPage(), wrapper.orderByDesc(MobileAppointments::getCreatedAt));
    }
}
