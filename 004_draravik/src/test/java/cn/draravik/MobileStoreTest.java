/*
 * Creates stores, devices and combos through the mappers, then checks the store, device and combo
 * endpoints of the mobile program as a signed-in user. Store positions are small offsets from a
 * random point, so nearest-store results don't depend on existing rows. The store type is a unique
 * string, so the paged list counts only this test's stores. getWithChannel exists beside the base
 * class's get because the channel-filtered combo list needs an extra request header that call
 * cannot add.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.JkStore;
import cn.draravik.mapper.ComboMapper;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.MobileStoreMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Stores (list, by id, nearest open one), devices and combos of a store.
 */
class MobileStoreTest extends MobileTestBase {

    @Resource
    MobileStoreMapper mobileStoreMapper;
    @Resource
    DeviceMapper deviceMapper;
    @Resource
    ComboMapper comboMapper;

    @Test
    void storesListedByIdAndNearest() {
        String token = signIn();
        String type = unique();
        // Longitude falls between 75 and 115 and latitude between 20 and 40.
        double lng = 75 + ThreadLocalRandom.current().nextDouble(40);
        double lat = 20 + ThreadLocalRandom.current().nextDouble(20);
        // The closed store at +0.001 lies nearest the point and the open one at +0.01 next, so the
        // lookup must skip closed stores to return near. The +0.05 store only adds to the list
        // total.
        JkStore near = store(type, "营业", lng + 0.01, lat);
        store(type, "营业", lng + 0.05, lat);
        store(type, "关闭", lng + 0.001, lat);

        JSONObject page = post("/mobileApp/store/getStores", token,
                Map.of("currentPage", 1, "pageSize", 10, "queryBody", Map.of("type", type))).getJSONObject("data");
        // Three stores share the type, but the closed one is left out, giving a total of 2.
        assertThat(page.getInteger("total")).isEqualTo(2);
        assertThat(page.getJSONArray("records").toJavaList(JkStore.class)).allMatch(s -> "营业".equals(s.getStatus()));

        assertThat(get("/mobileApp/store/getStoreById?storeId=" + near.getId(), token).getJSONObject("data").getString("storeName"))
                .isEqualTo(near.getStoreName());
        // Coordinates are sent as strings, matching how the store rows keep them.
        JSONObject nearest = post("/mobileApp/store/nearest", token,
                Map.of("longitude", String.valueOf(lng), "latitude", String.valueOf(lat))).getJSONObject("data");
        assertThat(nearest.getInteger("id")).isEqualTo(near.getId());
    }

    @Test
    void devicesAndCombosOfAStore() {
        String token = signIn();
        JkStore store = store(null, "营业", 120, 30);
        // Of the three devices only running is both at the store and in status "1", so it is the
        // single expected record.
        Device running = device(store.getId(), "1");
        device(store.getId(), "0");
        Device elsewhere = device(null, "1");
        Combo forDevice = combo(running.getDeviceId(), null, "20.00");
        Combo forOther = combo(elsewhere.getDeviceId(), null, "10.00");
        // ofChannel differs from forDevice only in its channel id, 9001.
        Combo ofChannel = combo(running.getDeviceId(), 9001, "30.00");

        JSONObject devices = get("/mobileApp/device/list?currentPage=1&pageSize=10&storeId=" + store.getId(), token).getJSONObject("data");
        assertThat(devices.getJSONArray("records").toJavaList(Device.class)).extracting(Device::getDeviceId)
                .containsExactly(running.getDeviceId());

        // Without a channel header, channel-bound combos are expected to be hidden even for the
        // right device.
        List<Integer> byDevice = comboIds(get("/mobileApp/combo/listByDevice?currentPage=1&pageSize=100&deviceId=" + running.getDeviceId(), token));
        assertThat(byDevice).contains(forDevice.getComboId()).doesNotContain(forOther.getComboId(), ofChannel.getComboId());
        // With channelID 9001, both the matching channel combo and the channel-less one are
        // expected, while combos of another device stay out.
        List<Integer> byChannel = comboIds(getWithChannel("/mobileApp/combo/listByDevice?currentPage=1&pageSize=100&deviceId="
                + running.getDeviceId(), token));
        assertThat(byChannel).contains(ofChannel.getComboId(), forDevice.getComboId()).doesNotContain(forOther.getComboId());

        // forDevice is expected among the store's combos. forOther belongs to a device with no
        // store, and ofChannel is channel-bound, so both are absent.
        List<Integer> ofStore = comboIds(get("/mobileApp/combo/getCombos?currentPage=1&pageSize=100&storeId=" + store.getId(), token));
        assertThat(ofStore).contains(forDevice.getComboId()).doesNotContain(forOther.getComboId(), ofChannel.getComboId());
        // A fresh store with no devices is expected to yield an empty page, not an error.
        JSONObject none = get("/mobileApp/combo/getCombos?currentPage=1&pageSize=100&storeId=" + store(null, "营业", 0, 0).getId(), token);
        assertThat(none.getJSONObject("data").getJSONArray("records")).isEmpty();
    }

    /**
     * Sends the same token header as call plus channelID, then parses the response body with
     * fastjson.
     */
    private JSONObject getWithChannel(String url, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("mobile-t", token);
        headers.set("channelID", "9001");
        return JSONObject.parseObject(rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody());
    }

    private static List<Integer> comboIds(JSONObject page) {
        JSONArray records = page.getJSONObject("data").getJSONArray("records");
        return records.stream().map(r -> ((JSONObject) r).getInteger("comboId")).collect(Collectors.toList());
    }

    private JkStore store(String type, String status, double lng, double lat) {
        JkStore store = new JkStore();
        store.setStoreName(unique());
        store.setType(type);
        store.setStatus(status);
        store.setLongitude(String.valueOf(lng));
        store.setLatitude(String.valueOf(lat));
        return saved(mobileStoreMapper, store);
    }

    private Device device(Integer storeId, String status) {
        Device device = new Device();
        device.setDeviceId(unique());
        device.setStoreId(storeId);
        device.setStatus(status);
        return saved(deviceMapper, device);
    }

    private Combo combo(String deviceId, Integer channelId, String price) {
        Combo combo = new Combo();
        combo.setComboName(unique());
        combo.setDeviceId(deviceId);
        combo.setChannelId(channelId);
        combo.setComboPrice(new BigDecimal(price));
        return saved(comboMapper, combo);
    }
}
