/*
 * Covers the admin device endpoints end to end through MockMvc, reading the database through
 * services and mappers after each call. The first test follows one device through add, listing,
 * config, export to an Excel sheet, QR code, outbound to a store, recharge, zero clearing and
 * reset. The other tests check outbound validation, how day-based and count-based recharges add
 * up, usage records with their details, and the three longest pain points of a session. The record
 * helper inserts usage sessions straight into the table, so those tests need no device traffic.
 */
package cn.draravik;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUsageDetail;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.TreatParameter;
import cn.draravik.mapper.DeviceUsageDetailMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.service.BusinessChannelService;
import cn.draravik.service.ComboService;

import cn.hutool.core.date.DateUtil;
import com.alibaba.excel.EasyExcel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Devices, recharge and usage records (admin), then outbound and recharge rules.
 */
class DeviceTest extends AdminTestBase {

    private static final String BASE = "/pc/admin/device/";

    @Resource
    BusinessChannelService channelService;

    @Resource
    ComboService comboService;

    @Resource
    MobileAppUserMapper appUserMapper;

    @Resource
    DeviceUsageRecordMapper recordMapper;

    @Resource
    DeviceUsageDetailMapper detailMapper;

    /**
     * Decodes the PNG with ZXing: ImageIO loads the image, the hybrid binarizer turns its
     * luminance into black and white, and the reader returns the text of the barcode it finds,
     * throwing when none is found.
     */
    static String qrText(byte[] png) throws Exception {
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
    }

    @Test
    void adminAddsListsExportsConfiguresAndClearsDevices() throws Exception {
        String admin = token("admin", "admin123");
        String id = uniqueName();
        call(json(post(BASE + "addDevice"), "{\"deviceId\":\"" + id + "\",\"muid\":\"M" + id + "\"}"), admin);
        // The keyword matches the muid, and the fresh device also passes the outboundStatus 0
        // filter.
        call(json(post(BASE + "list"), "{\"queryBody\":{\"keyword\":\"M" + id + "\",\"outboundStatus\":0}}"), admin)
                .andExpect(jsonPath("$.data.records[0].deviceId").value(id));
        call(json(post(BASE + "remark"), "{\"deviceId\":\"" + id + "\",\"remark\":\"front desk\"}"), admin);
        // canUse 1 is expected to switch the device's status to "1", as getOne shows below; cf and
        // upgradeSwitch are set in the same call.
        call(json(post(BASE + "changeConfig"), "{\"deviceIds\":[\"" + id + "\"],\"cf\":\"1\",\"canUse\":\"1\",\"upgradeSwitch\":1}"), admin);
        call(get(BASE + "getOne").param("deviceId", id), admin)
                .andExpect(jsonPath("$.data.remark").value("front desk"))
                .andExpect(jsonPath("$.data.cf").value("1"))
                .andExpect(jsonPath("$.data.status").value("1"));

        byte[] xlsx = call(json(post(BASE + "exportDevices"), "{\"queryBody\":{\"deviceIds\":[\"" + id + "\"]}}"), admin)
                .andReturn().getResponse().getContentAsByteArray();
        // EasyExcel reads the first sheet synchronously, each row a map from column index to cell
        // text, with the header row skipped, so one row means one device.
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0).get(0)).isEqualTo(id);
        // Columns 2 and 4 hold text labels for the switch and outbound states rather than their
        // codes.
        assertThat(rows.get(0).get(2)).isEqualTo("启用");
        assertThat(rows.get(0).get(4)).isEqualTo("未出库");

        byte[] png = call(get(BASE + "getQRCode").param("deviceId", id), admin).andReturn().getResponse().getContentAsByteArray();
        // The QR code encodes the text deviceId= followed by the id.
        assertThat(qrText(png)).isEqualTo("deviceId=" + id);

        // A throwaway channel linked to a new store, so that after outbound the device can be
        // found by channel.
        BusinessChannel channel = new BusinessChannel();
        channel.setChannelName(uniqueName());
        channelService.save(channel);
        JkStore store = storeService.getById(newStoreUser().getStoreId());
        store.setChannelId(channel.getId());
        storeService.updateById(store);
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + id + "\"],\"storeId\":" + store.getId() + "}"), admin);
        call(get(BASE + "getDeviceByChannel").param("channelId", channel.getId().toString()), admin)
                .andExpect(jsonPath("$.data[*].deviceId").value(hasItem(id)));

        // A count-based recharge, paymentMethod 2, leaves a surplus of 5 for zero clearing to
        // remove.
        call(json(post(BASE + "recharge"), "{\"deviceId\":\"" + id + "\",\"balance\":10,\"paymentMethod\":2,\"surplus\":5}"), admin);
        // Zero clearing drops the surplus and payment method but keeps the store link; reset
        // afterwards also clears the store, outbound time and balance.
        call(json(post(BASE + "zeroClearing"), "[\"" + id + "\"]"), admin).andExpect(jsonPath("$.data").value(true));
        Device cleared = deviceService.getById(id);
        assertThat(cleared.getSurplus()).isZero();
        assertThat(cleared.getPaymentMethod()).isNull();
        assertThat(cleared.getStoreId()).isEqualTo(store.getId());
        call(json(post(BASE + "reset"), "[\"" + id + "\"]"), admin).andExpect(jsonPath("$.data").value(true));
        Device reset = deviceService.getById(id);
        assertThat(reset.getStoreId()).isNull();
        assertThat(reset.getOutboundTime()).isNull();
        assertThat(reset.getBalance()).isZero();
        // Only the channel is cleaned up; the device and store rows stay.
        channelService.removeById(channel.getId());
    }

    @Test
    void deviceOfAStoreWithNoRowIsStillListed() throws Exception {
        // Store id -1 has no store row, yet the listing must still return the device.
        String id = newDevice(d -> d.setStoreId(-1)).getDeviceId();
        call(json(post(BASE + "list"), "{\"queryBody\":{\"keyword\":\"" + id + "\"}}"), token("admin", "admin123"))
                .andExpect(jsonPath("$.data.records[0].deviceId").value(id));
    }

    @Test
    void outboundGoesToAStoreOrAUserOnce() throws Exception {
        String admin = token("admin", "admin123");
        Device toStore = newDevice(d -> { });
        Device toUser = newDevice(d -> { });
        Integer storeId = newStoreUser().getStoreId();
        MobileAppUser user = new MobileAppUser();
        user.setPhoneNumber("135" + uniqueName().substring(1));
        user.setNickname(uniqueName());
        appUserMapper.insert(user);

        // Three refusals in turn, each with its own message: neither a store id nor a phone
        // number, a store id with no row, and a phone number no user has registered.
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + toStore.getDeviceId() + "\"]}"), admin)
                .andExpect(jsonPath("$.message").value("请输入门店id或个人手机号"));
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + toStore.getDeviceId() + "\"],\"storeId\":-1}"), admin)
                .andExpect(jsonPath("$.message").value("查无此店！"));
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + toUser.getDeviceId() + "\"],\"phoneNumber\":\"10000000000\"}"), admin)
                .andExpect(jsonPath("$.message").value("该手机号未注册！"));

        // Outbound to a store sets affiliatedWith to the store name and stamps outboundTime;
        // outbound to a user sets userId and uses the nickname instead.
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + toStore.getDeviceId() + "\"],\"storeId\":" + storeId + "}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + toUser.getDeviceId() + "\"],\"phoneNumber\":\"" + user.getPhoneNumber() + "\"}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        Device inStore = deviceService.getById(toStore.getDeviceId());
        assertThat(inStore.getAffiliatedWith()).isEqualTo(storeService.getById(storeId).getStoreName());
        assertThat(inStore.getOutboundTime()).isNotNull();
        Device withUser = deviceService.getById(toUser.getDeviceId());
        assertThat(withUser.getUserId()).isEqualTo(user.getId());
        assertThat(withUser.getAffiliatedWith()).isEqualTo(user.getNickname());

        // A batch mixing the already outbound toUser device with a fresh one is refused, and the
        // store listing after it shows toUser did not move to the store.
        call(json(post(BASE + "outbound"), "{\"deviceIds\":[\"" + toUser.getDeviceId() + "\",\"" + newDevice(d -> { }).getDeviceId() + "\"],\"storeId\":" + storeId + "}"), admin)
                .andExpect(jsonPath("$.message").value("该批次出库设备中存在已出库的设备！"));
        call(json(post(BASE + "list"), "{\"queryBody\":{\"storeId\":" + storeId + "}}"), admin)
                .andExpect(jsonPath("$.data.records[*].deviceId").value(not(hasItem(toUser.getDeviceId()))))
                .andExpect(jsonPath("$.data.records[0].affiliatedWith").value(inStore.getAffiliatedWith()));
    }

    @Test
    void rechargeByDaysThenByCountIsRecorded() throws Exception {
        String admin = token("admin", "admin123");
        String id = newDevice(d -> { }).getDeviceId();
        // paymentMethod 1 counts days: 30 then 5 add up to 35, the expiry moves to midnight 35
        // days from today, and the balance sums to 100 + 50 = 150.
        call(json(post(BASE + "recharge"), "{\"deviceId\":\"" + id + "\",\"balance\":100,\"paymentMethod\":1,\"surplus\":30}"), admin);
        call(json(post(BASE + "recharge"), "{\"deviceId\":\"" + id + "\",\"balance\":50,\"paymentMethod\":1,\"surplus\":5}"), admin);
        Device days = deviceService.getById(id);
        assertThat(days.getSurplus()).isEqualTo(35);
        assertThat(days.getExpireTime()).isEqualTo(DateUtil.formatDate(DateUtil.offsetDay(new Date(), 35)) + " 00:00:00");
        assertThat(days.getBalance()).isEqualByComparingTo("150");

        // Switching to paymentMethod 2 counts uses, and the 35 days are not carried over. 10 then
        // 4 give 14, expireTime holds that count as text, and rechargeCount counts all four
        // recharges.
        call(json(post(BASE + "recharge"), "{\"deviceId\":\"" + id + "\",\"balance\":20,\"paymentMethod\":2,\"surplus\":10}"), admin);
        call(json(post(BASE + "recharge"), "{\"deviceId\":\"" + id + "\",\"balance\":20,\"paymentMethod\":2,\"surplus\":4}"), admin);
        Device count = deviceService.getById(id);
        assertThat(count.getSurplus()).isEqualTo(14);
        assertThat(count.getExpireTime()).isEqualTo("14");
        assertThat(count.getRechargeCount()).isEqualTo(4);
        assertThat(count.getPaymentMethod()).isEqualTo(2);

        // Records come back oldest first. Index 2 is the first count recharge, type 2 with
        // quantity 10; newest first would put the 5-day recharge there.
        call(json(post(BASE + "rechargeRecord"), "{\"queryBody\":{\"deviceId\":\"" + id + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(4))
                .andExpect(jsonPath("$.data.records[2].rechargeType").value(2))
                .andExpect(jsonPath("$.data.records[2].quantity").value(10));
        // cz sets the balance to 8 outright, well below the 150 already recharged, rather than
        // adding to it.
        call(json(post(BASE + "cz"), "{\"deviceId\":\"" + id + "\",\"balance\":8}"), admin);
        assertThat(deviceService.getById(id).getBalance()).isEqualByComparingTo("8");

        // A combo bound to the device must appear in getCztc's list; it is removed afterwards.
        Combo combo = new Combo();
        combo.setComboName(uniqueName());
        combo.setDeviceId(id);
        comboService.save(combo);
        call(get(BASE + "getCztc"), admin).andExpect(jsonPath("$.data[*].comboName").value(hasItem(combo.getComboName())));
        comboService.removeById(combo.getComboId());
    }

    @Test
    void usageRecordsDetailsAndLongestPainPoints() throws Exception {
        String admin = token("admin", "admin123");
        Integer storeId = newStoreUser().getStoreId();
        Device device = newDevice(d -> d.setStoreId(storeId));
        // A fixed start, so every detail below sits a known number of seconds after it.
        LocalDateTime start = LocalDateTime.of(2026, 1, 5, 10, 0);
        DeviceUsageRecord done = record(device, start, start.plusSeconds(90));
        // A second session an hour later with no end, still open.
        record(device, start.plusHours(1), null);
        // power-on and power-off details carry no pain point
        String[][] details = {{null, "0"}, {"01", "0"}, {"01", "60"}, {"02", "70"}, {"02", "400"}, {"03", "410"}, {"04", "420"}, {"04", "450"}, {null, "460"}};
        // Each pair is a pain point and an offset in seconds from the start, stored on the
        // finished session.
        for (String[] d : details) {
            DeviceUsageDetail detail = new DeviceUsageDetail();
            detail.setUsageRecordId(done.getId());
            detail.setPl(d[0]);
            detail.setCreateTime(start.plusSeconds(Long.parseLong(d[1])));
            detailMapper.insert(detail);
        }

        // Both sessions belong to the store's device. The finished 90-second session is expected
        // at index 1 with useDuration 1, and a store with no devices has no sessions.
        call(json(post(BASE + "usageRecord"), "{\"queryBody\":{\"storeId\":" + storeId + "}}"), admin)
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[1].useDuration").value(1));
        call(json(post(BASE + "usageRecord"), "{\"queryBody\":{\"storeId\":" + newStoreUser().getStoreId() + "}}"), admin)
                .andExpect(jsonPath("$.data.total").value(0));
        // All nine details exist, but pageSize 5 returns only the first five.
        call(get(BASE + "usageDetail").param("usageRecordId", done.getId().toString()).param("pageSize", "5"), admin)
                .andExpect(jsonPath("$.data.total").value(9))
                .andExpect(jsonPath("$.data.records.length()").value(5));

        // Saved through treatParametersOfUserNine; the top rows then report ul 03 from these
        // parameters, while the details were given no ul.
        TreatParameter parameter = new TreatParameter();
        parameter.setUl("03");
        parameter.setPw("50");
        parameter.setFr("02");
        treatParametersOfUserNine(parameter);
        // sustainTime is the span from a pain point's first to its last detail: 02 runs 70 to 400
        // = 330, 01 runs 0 to 60 = 60, and 04 runs 420 to 450 = 30. 03 has one detail at 410, so
        // it spans 0 and is left out of the top three.
        call(get(BASE + "getTopThree").param("usageRecordId", done.getId().toString()), admin)
                .andExpect(jsonPath("$.data[*].pl").value(contains("02", "01", "04")))
                .andExpect(jsonPath("$.data[*].sustainTime").value(contains(330, 60, 30)))
                .andExpect(jsonPath("$.data[0].ul").value("03"));
    }

    @Test
    void topThreeWithoutAppUserNineKeepsTheSavedValues() throws Exception {
        String admin = token("admin", "admin123");
        DeviceUsageRecord record = record(newDevice(d -> { }), LocalDateTime.of(2026, 1, 5, 10, 0), null);
        DeviceUsageDetail detail = new DeviceUsageDetail();
        detail.setUsageRecordId(record.getId());
        detail.setPl("01");
        detail.setUl("07");
        detail.setCreateTime(record.getStartTime());
        detailMapper.insert(detail);
        // With app user 9 gone, getTopThree falls back to the ul stored on the detail itself.
        jdbcTemplate.update("DELETE FROM mobile_app_user WHERE id = 9");
        call(get(BASE + "getTopThree").param("usageRecordId", record.getId().toString()), admin)
                .andExpect(jsonPath("$.data[0].ul").value("07"));
    }

    /**
     * Inserts a usage session for the device straight into the table, with a null end leaving it
     * open; the returned object carries the id filled in on insert, which callers use to attach
     * details.
     */
    private DeviceUsageRecord record(Device device, LocalDateTime start, LocalDateTime end) {
        DeviceUsageRecord record = new DeviceUsageRecord();
        record.setDeviceId(device.getDeviceId());
        record.setMuid(device.getMuid());
        record.setStartTime(start);
        record.setEndTime(end);
        recordMapper.insert(record);
        return record;
    }
}
