/*
 * Calls the mobile appointment endpoints as signed-in users and checks the JSON answers together
 * with rows read back through the mappers. Booking tests seed physios, schedules and sometimes a
 * store and time slot directly, then book with the caller's default visit card. Each signIn gives
 * a separate user, which the tests use to show that one user cannot touch another's cards. Tests
 * that book delete their appointment rows by schedule id at the end.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.DailySchedules;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppointments;
import cn.draravik.entity.po.TimeSlots;
import cn.draravik.mapper.DailySchedulesMapper;
import cn.draravik.mapper.MobileAppointmentsMapper;
import cn.draravik.mapper.MobileStoreMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.mapper.TimeSlotsMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Visit cards (at most three, the default or else the latest), a physio's open slots, booking
 * until a slot is full, the days and physios with places left, my appointments.
 */
class AppointmentTest extends MobileTestBase {

    @Resource
    MobileStoreMapper mobileStoreMapper;
    @Resource
    PhysioMapper physioMapper;
    @Resource
    TimeSlotsMapper timeSlotsMapper;
    @Resource
    DailySchedulesMapper schedulesMapper;
    @Resource
    MobileAppointmentsMapper mobileAppointmentsMapper;
    /**
     * A connection of its own, outside the app's requests, holds the table lock in the race test.
     */
    @Resource
    DataSource dataSource;

    @Test
    void visitCardsAtMostThreeDefaultOrLatest() {
        String token = signIn();
        // A new user has no card, so the default lookup answers with null data.
        assertThat(get("/mobileApp/appointment/getDefaultVisitInfo", token).get("data")).isNull();
        // Three cards, none marked default, fill the per-user cap.
        for (String name : new String[] {"甲", "乙", "丙"}) {
            assertThat(addCard(token, Map.of("name", name, "phoneNumber", "13800000000", "itsDefault", 0)).getInteger("code")).isEqualTo(200);
        }
        // The fourth card is refused on the count even though it has no phone number, and the list
        // below still shows three.
        assertThat(addCard(token, Map.of("name", "丁", "itsDefault", 0)).getString("message")).isEqualTo("最多只能添加3张就诊卡");
        JSONArray cards = get("/mobileApp/appointment/getVisitInfo", token).getJSONArray("data");
        assertThat(cards).hasSize(3);
        // With no card marked default, the last one added, 丙, is reported as the default.
        assertThat(defaultCard(token).getString("name")).isEqualTo("丙");

        Integer first = cards.getJSONObject(0).getInteger("id");
        // Sending an id updates that card instead of adding one, so the cap is not hit, and
        // marking it default moves the default to 甲.
        addCard(token, Map.of("id", first, "name", "甲", "itsDefault", 1));
        assertThat(defaultCard(token).getString("name")).isEqualTo("甲");

        String other = signIn();
        // A second user's delete of the first user's card is sent without checking its answer; the
        // owner's list must still hold three.
        call(HttpMethod.DELETE, "/mobileApp/appointment/deleteVisitInfo?id=" + first, other, null);
        assertThat(get("/mobileApp/appointment/getVisitInfo", token).getJSONArray("data")).hasSize(3);
        // The owner's own delete does remove it, leaving two.
        call(HttpMethod.DELETE, "/mobileApp/appointment/deleteVisitInfo?id=" + first, token, null);
        assertThat(get("/mobileApp/appointment/getVisitInfo", token).getJSONArray("data")).hasSize(2);
    }

    @Test
    void aNewDefaultCardTakesTheDefaultOver() {
        String token = signIn();
        // Both cards ask to be default, and the later one, 乙, wins.
        addCard(token, Map.of("name", "甲", "itsDefault", 1));
        addCard(token, Map.of("name", "乙", "itsDefault", 1));
        JSONObject card = defaultCard(token);
        assertThat(card.getString("name")).isEqualTo("乙");
        // An update by id that leaves out itsDefault and phoneNumber is still accepted.
        assertThat(addCard(token, Map.of("id", card.getInteger("id"), "name", "丙")).getInteger("code")).isEqualTo(200);
    }

    private JSONObject addCard(String token, Map<String, Object> card) {
        return post("/mobileApp/appointment/addOrUpdateMedicalVisitInfo", token, card);
    }

    private JSONObject defaultCard(String token) {
        return get("/mobileApp/appointment/getDefaultVisitInfo", token).getJSONObject("data");
    }

    @Test
    void bookingUntilTheSlotIsFull() {
        String token = signIn();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JkStore store = new JkStore();
        store.setStoreName(unique());
        saved(mobileStoreMapper, store);
        JkPhysio physio = physio(store.getId(), "膝痛");
        JkPhysio busy = physio(store.getId(), "腰痛");
        TimeSlots slot = new TimeSlots();
        slot.setSlotCode(unique());
        slot.setSlotName("上午");
        slot.setStartTime(LocalTime.of(9, 0));
        slot.setEndTime(LocalTime.of(10, 0));
        saved(timeSlotsMapper, slot);
        // Fixtures: physio tomorrow has 2 places with 1 taken, physio the next day 1 of 1 taken,
        // busy tomorrow 3 of 3 taken, so only the first has a place left.
        DailySchedules open = schedule(physio, tomorrow, slot.getSlotCode(), 2, 1, "available");
        schedule(physio, tomorrow.plusDays(1), slot.getSlotCode(), 1, 1, "full");
        schedule(busy, tomorrow, slot.getSlotCode(), 3, 3, "full");

        // Only the open schedule comes back for physio and tomorrow, with availableCount 2 - 1 =
        // 1.
        JSONArray slots = post("/mobileApp/appointment/getPhysioAppointment", token,
                Map.of("physioId", physio.getId(), "dateTime", tomorrow.toString())).getJSONArray("data");
        assertThat(slots).hasSize(1);
        assertThat(slots.getJSONObject(0).getInteger("availableCount")).isEqualTo(1);
        assertThat(slots.getJSONObject(0).getString("slotName")).isEqualTo("上午");

        // Days come in date order: tomorrow has 1 + 0 = 1 place over both physios, and the day
        // after has 0.
        JSONArray days = get("/mobileApp/appointment/getAvailableSituation?storeId=" + store.getId(), token).getJSONArray("data");
        assertThat(days).hasSize(2);
        assertThat(days.getJSONObject(0).getString("hasAvailable")).isEqualTo("有号");
        assertThat(days.getJSONObject(0).getInteger("totalAvailableCount")).isEqualTo(1);
        assertThat(days.getJSONObject(1).getString("hasAvailable")).isEqualTo("无号");
        // Filtering by physioId counts only busy's schedule, 3 of 3 taken, so zero slots are open.
        assertThat(get("/mobileApp/appointment/getAvailableSituation?storeId=" + store.getId() + "&physioId=" + busy.getId(), token)
                .getJSONArray("data").getJSONObject(0).getInteger("availableSlotsCount")).isZero();
        // Both physios working tomorrow are listed even when nothing is left, physio with 1
        // remaining ahead of busy with 0.
        JSONArray physios = post("/mobileApp/appointment/getAllPhysioActive", token,
                Map.of("storeId", store.getId(), "scheduleDate", tomorrow.toString())).getJSONArray("data");
        assertThat(physios).hasSize(2);
        assertThat(physios.getJSONObject(0).getString("physioName")).isEqualTo(physio.getPhysioName());
        assertThat(physios.getJSONObject(0).getInteger("totalRemaining")).isEqualTo(1);
        assertThat(physios.getJSONObject(1).getInteger("totalRemaining")).isZero();

        addCard(token, Map.of("name", "张三", "phoneNumber", "13800000000", "itsDefault", 1));
        Integer card = defaultCard(token).getInteger("id");
        Map<String, Object> booking = Map.of("dailyScheduleId", open.getId(), "medicalVisitId", card,
                "timeSlotCode", slot.getSlotCode(), "payAmount", "50.00");
        // The booking raises bookedCount from 1 to 2, which reaches maxBookings 2, so the schedule
        // turns full.
        assertThat(post("/mobileApp/appointment/appointment", token, booking).getInteger("code")).isEqualTo(200);
        DailySchedules after = schedulesMapper.selectById(open.getId());
        assertThat(after.getBookedCount()).isEqualTo(2);
        assertThat(after.getStatus()).isEqualTo("full");
        // Sending the same booking again is refused, and a full schedule no longer appears among
        // the physio's slots.
        assertThat(post("/mobileApp/appointment/appointment", token, booking).getString("message")).isEqualTo("该时间段已满号，请预约其他时间");
        assertThat(post("/mobileApp/appointment/getPhysioAppointment", token,
                Map.of("physioId", physio.getId(), "dateTime", tomorrow.toString())).getJSONArray("data")).isEmpty();

        // The appointment list is paged and carries the patient from the visit card, the store
        // name and the nested time slot.
        JSONArray mine = get("/mobileApp/appointment/getAppointments", token).getJSONObject("data").getJSONArray("records");
        assertThat(mine).hasSize(1);
        JSONObject appointment = mine.getJSONObject(0);
        assertThat(appointment.getString("patientName")).isEqualTo("张三");
        assertThat(appointment.getString("storeName")).isEqualTo(store.getStoreName());
        assertThat(appointment.getJSONObject("timeSlots").getString("slotName")).isEqualTo("上午");
        // Removes the appointment this test booked, found by its schedule id.
        mobileAppointmentsMapper.delete(new LambdaQueryWrapper<MobileAppointments>().eq(MobileAppointments::getDailyScheduleId, open.getId()));
    }

    @Test
    void bookingTakesOnlyTheCallersOwnVisitCard() {
        String owner = signIn();
        addCard(owner, Map.of("name", "张三", "phoneNumber", "13800000000", "itsDefault", 1));
        String other = signIn();
        // The physio has no store and the slot code matches no saved time slot; the test only
        // needs the card check to refuse.
        DailySchedules open = schedule(physio(null, "膝痛"), LocalDate.now().plusDays(1), unique(), 2, 0, "available");
        // Tries the owner's card and the id 0 from another user; both get the same card-missing
        // message, so a foreign card answers like an absent one.
        for (Integer card : List.of(defaultCard(owner).getInteger("id"), 0)) {
            assertThat(post("/mobileApp/appointment/appointment", other, Map.of("dailyScheduleId", open.getId(), "medicalVisitId", card,
                    "timeSlotCode", open.getSlotCode(), "payAmount", "50.00")).getString("message")).isEqualTo("就诊卡不存在");
        }
        assertThat(schedulesMapper.selectById(open.getId()).getBookedCount()).isZero();
    }

    @Test
    void twoBookingsOfTheLastPlaceTakeItOnce() throws Exception {
        String token = signIn();
        addCard(token, Map.of("name", "张三", "itsDefault", 1));
        // One place left: 2 allowed, 1 taken.
        DailySchedules last = schedule(physio(null, "膝痛"), LocalDate.now().plusDays(1), unique(), 2, 1, "available");
        Map<String, Object> booking = Map.of("dailyScheduleId", last.getId(), "medicalVisitId", defaultCard(token).getInteger("id"),
                "timeSlotCode", last.getSlotCode(), "payAmount", "50.00");
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<JSONObject>> bookings;
        // both read the one place left, then wait at their appointment insert until the lock goes
        try (Connection connection = dataSource.getConnection(); Statement lock = connection.createStatement()) {
            // A MySQL write lock held by this separate connection makes the app's statements on
            // mobile_appointments wait until it is released.
            lock.execute("LOCK TABLES mobile_appointments WRITE");
            bookings = List.of(pool.submit(() -> post("/mobileApp/appointment/appointment", token, booking)),
                    pool.submit(() -> post("/mobileApp/appointment/appointment", token, booking)));
            // Gives both requests time to reach the locked table. With too short a wait, one could
            // finish before the other reads the count, and the race would not be exercised.
            Thread.sleep(1500);
            lock.execute("UNLOCK TABLES");
        }
        // Exactly one booking wins and the other fails with code 500, in either order.
        assertThat(List.of(bookings.get(0).get().getInteger("code"), bookings.get(1).get().getInteger("code"))).containsExactlyInAnyOrder(200, 500);
        pool.shutdown();
        // bookedCount ends at 2, not 3, so the last place was taken only once.
        assertThat(schedulesMapper.selectById(last.getId()).getBookedCount()).isEqualTo(2);
        mobileAppointmentsMapper.delete(new LambdaQueryWrapper<MobileAppointments>().eq(MobileAppointments::getDailyScheduleId, last.getId()));
    }

    /**
     * Saves a physio with a unique name; storeId may be null when the test needs no store.
     */
    private JkPhysio physio(Integer storeId, String goodAt) {
        JkPhysio physio = new JkPhysio();
        physio.setStoreId(storeId);
        physio.setPhysioName(unique());
        physio.setBeGoodAt(goodAt);
        return saved(physioMapper, physio);
    }

    /**
     * Saves one schedule row in the given state. physioId is stored as a long, and slotCode is not
     * checked against saved time slots here.
     */
    private DailySchedules schedule(JkPhysio physio, LocalDate date, String slotCode, int max, int booked, String status) {
        DailySchedules schedule = new DailySchedules();
        schedule.setPhysioId(physio.getId().longValue());
        schedule.setScheduleDate(date);
        schedule.setSlotCode(slotCode);
        schedule.setMaxBookings(max);
        schedule.setBookedCount(booked);
        schedule.setStatus(status);
        return saved(schedulesMapper, schedule);
    }
}
