package cn.draravik.utils;

import cn.draravik.entity.po.JkStore;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Geocodes an address through the geocoding host of the setting map.url (AMap web API form:
 * {@code ?address=&key=} answering {@code geocodes[0].location = "longitude,latitude"}).
 */
@Component
public class MapUtil {

    private static final Logger log = LoggerFactory.getLogger(MapUtil.class);

    private static String url;

    private static String key;

    @Value("${map.url}")
    public void setUrl(String url) {
        MapUtil.url = url;
    }

    @Value("${map.key}")
    public void setKey(String key) {
        MapUtil.key = key;
    }

    /**
     * A store holding only the address' longitude and latitude; null when the address is blank or
     * the host finds nothing.
     */
    public static JkStore getLoLa(String address) {
        if (StringUtils.isBlank(address)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("key", key);
        try {
            JSONObject res = JSONObject.parseObject(HttpUtil.doGet(url, null, params));
            JSONArray geocodes = res == null ? null : res.getJSONArray("geocodes");
            if (!"1".equals(res == null ? null : res.getString("status")) || geocodes == null || geocodes.isEmpty()) {
                return null;
            }
            String[] location = geocodes.getJSONObject(0).getString("location").split(",");
            JkStore store = new JkStore();
            store.setLongitude(location[0]);
            store.setLatitude(location[1]);
            return store;
        } catch (RuntimeException e) {
            log.error("地址解析失败: {}", address, e);
            return null;
        }
    }
}
