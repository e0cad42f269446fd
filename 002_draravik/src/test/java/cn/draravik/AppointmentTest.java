package cn.draravik;

import cn.draravik.entity.po.DailySchedules;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.MobileAppointments;
import cn.draravik.entity.po.TimeSlots;
import cn.draravik.mapper.DailySchedulesMapper;
import cn.draravik.mapper.MobileAppointmentsMapper;
import cn.draravik.mapper.TimeSlotsMapper;
import cn.draravik.service.PhysioService;

import java.time.LocalDate;
import java.time.LocalTime;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * A physio's roster from today on, the bookable physios and the appointment list.
 */
class AppointmentTest extends AdminTestBase {

    @Resource
    PhysioService physioService;

    @Resource
    TimeSlotsMapper slotsMapper;

    @Resource
    DailySchedulesMapper schedulesMapper;

    @Resource
    MobileAppointmentsMapper mobileAppointmentsMapper;

    private String slot(LocalTime start) {
        TimeSlots slot = new TimeSlots();
        slot.setSlotCode(uniqueName());
        slot.setSlotName(slot.getSlotCode());
        slot.setStartTime(start);
        slot.setEndTime(start.plusHours(1));
        slotsMapper.insert(slot);
        return slot.getSlotCode();
    }

    private void schedule(JkPhysio physio, LocalDate date, String slot, int booked) {
        DailySchedules schedule = new DailySchedules();
        schedule.setPhysioId(physio.getId().longValue());
        schedule.setScheduleDate(date);
        schedule.setSlotCode(slot);
        schedule.setMaxBookings(3);
        schedule.setBookedCount(booked);
        schedule.setStatus(booked < 3 ? "available" : "full");
        schedulesMapper.insert(schedule);
    }

    private void appointment(JkPhysio physio, String status, LocalDate date) {
        MobileAppointments appointment = new MobileAppointments();
        appointment.setPhysioId(physio.getId().longValue());
        appointment.setStatus(status);
        appointment.setVisitDate(date);
        mobileAppointmentsMapper.insert(appointment);
    }

    @Test
    void rosterPhysiosAndAppointments() throws Exception {
        String admin = token("admin", "admin123");
        JkPhysio physio = new JkPhysio();
        physio.setPhysioName(uniqueName());
        physio.setAudit(1);
        physio.setStatus("启用");
        physioService.save(physio);
        String afternoon = slot(LocalTime.of(14, 0));
        String morning = slot(LocalTime.of(8, 0));
        LocalDate today = LocalDate.now();
        schedule(physio, today, afternoon, 1);
        schedule(physio, today.plusDays(1), morning, 3);
        schedule(physio, today.minusDays(1), morning, 0);

        call(get("/pc/admin/appointment/roster").param("physioId", physio.getId().toString()), admin)
                .andExpect(jsonPath("$.data.dates[*].date").value(contains(today.toString(), today.plusDays(1).toString())))
                .andExpect(jsonPath("$.data.slots[*].slotCode").value(contains(morning, afternoon)))
                .andExpect(jsonPath("$.data.rows[0].cells[*].status").value(contains("not_scheduled", "full")))
                .andExpect(jsonPath("$.data.rows[1].cells[0].availableCount").value(2));
        call(get("/pc/admin/appointment/getAllPhysio").param("physioName", physio.getPhysioName()), admin)
                .andExpect(jsonPath("$.data[0].id").value(physio.getId()));

        appointment(physio, "confirmed", today);
        appointment(physio, "cancelled", today);
        appointment(physio, "confirmed", today.plusDays(2));
        call(json(post("/pc/admin/appointment/appointmentList"), "{\"queryBody\":{\"physioId\":" + physio.getId() + "}}"), admin)
                .andExpect(jsonPath("$.data.total").value(3));
        call(json(post("/pc/admin/appointment/appointmentList"), "{\"queryBody\":{\"physioId\":" + physio.getId()
                + ",\"status\":\"confirmed\",\"visitDate\":\"" + today + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].visitDate").value(today.toString()));
        physioService.removeById(physio.getId());
    }
}
