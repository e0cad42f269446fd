/*
 * Checks the mobile user endpoints: profile editing and role switching, address ownership and
 * default handling, triage, and the prices and balance the program reads from its tables. Most
 * facts are set up by saving rows through the mappers, such as a physio with the user's phone,
 * dictionary entries, a paid order or an account. Each assertion that depends on such a row sits
 * after it. defaults reduces the address list to a map from address id to default flag, so a whole
 * state is compared in one assertion.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.GrfPj;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.MobileAppUserAccount;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.RechargePackage;
import cn.draravik.entity.po.SysDict;
import cn.draravik.enums.OrderStatus;
import cn.draravik.mapper.GrfPjMapper;
import cn.draravik.mapper.MobileAppUserAccountMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.mapper.RechargePackageMapper;
import cn.draravik.mapper.SysDictMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Profile and role, addresses and cities, triage, prices and balance.
 */
class MobileUserTest extends MobileTestBase {

    @Resource
    PhysioMapper physioMapper;
    @Resource
    SysDictMapper sysDictMapper;
    @Resource
    GrfPjMapper grfPjMapper;
    @Resource
    RechargePackageMapper rechargePackageMapper;
    @Resource
    MobileAppUserAccountMapper accountMapper;
    @Resource
    MobileOrderMapper orderMapper;

    @Test
    void profileAndRole() {
        String phone = newPhone();
        String token = signIn(phone);
        // userType P is sent but ignored: the profile keeps "C", so the role changes only through
        // switchIdType.
        post("/mobileApp/user/editUserInfo", token, Map.of("nickname", "小明", "age", 30, "userType", "P"));
        JSONObject me = get("/mobileApp/user/getCurrentUser", token).getJSONObject("data");
        assertThat(me.getString("nickname")).isEqualTo("小明");
        assertThat(me.getInteger("age")).isEqualTo(30);
        assertThat(me.getString("userType")).isEqualTo("C");

        // The id type is 0 until a physio row carries the user's phone, and then 1; switching to P
        // is refused until that row exists.
        assertThat(get("/mobileApp/user/getUserIdType", token).getInteger("data")).isZero();
        assertThat(post("/mobileApp/user/switchIdType?type=P", token, null).getString("message")).isEqualTo("您不是理疗师");
        JkPhysio physio = new JkPhysio();
        physio.setPhysioTel(phone);
        saved(physioMapper, physio);
        assertThat(get("/mobileApp/user/getUserIdType", token).getInteger("data")).isEqualTo(1);

        // After a successful switch the type reads P, and the nickname set earlier is kept.
        assertThat(post("/mobileApp/user/switchIdType?type=P", token, null).getInteger("code")).isEqualTo(200);
        me = get("/mobileApp/user/getCurrentUser", token).getJSONObject("data");
        assertThat(me.getString("userType")).isEqualTo("P");
        assertThat(me.getString("nickname")).isEqualTo("小明");
        // An unknown type letter is refused with its own message.
        assertThat(post("/mobileApp/user/switchIdType?type=X", token, null).getString("message")).isEqualTo("未知的身份类型");
    }

    @Test
    void addressesKeepOneDefaultAndOnlyTheOwnerDeletes() {
        String token = signIn();
        // The first address is saved as default and the second is not; data holds the new address
        // id.
        int first = post("/mobileApp/user/addOrUpdateAddress", token,
                Map.of("receiverName", "甲", "phone", "13800000001", "address", "杭州西湖", "defaultAddr", 1)).getInteger("data");
        int second = post("/mobileApp/user/addOrUpdateAddress", token,
                Map.of("receiverName", "乙", "phone", "13800000002", "address", "上海外滩", "defaultAddr", 0)).getInteger("data");
        assertThat(defaults(token)).isEqualTo(Map.of(first, 1, second, 0));

        // Clearing the default on the only default address is expected to move the default to the
        // other address rather than leave none.
        post("/mobileApp/user/addOrUpdateAddress", token,
                Map.of("addressId", first, "receiverName", "甲", "phone", "13800000001", "address", "杭州滨江", "defaultAddr", 0));
        assertThat(defaults(token)).isEqualTo(Map.of(first, 0, second, 1));

        // Other users, each a new sign-in, get 403 for both editing and deleting this address.
        assertThat(post("/mobileApp/user/addOrUpdateAddress", signIn(), Map.of("addressId", first, "receiverName", "丙",
                "phone", "13800000003", "address", "北京", "defaultAddr", 1)).getInteger("code")).isEqualTo(403);
        JSONObject foreign = post("/mobileApp/user/deleteAddr?addressId=" + first, signIn(), null);
        assertThat(foreign.getInteger("code")).isEqualTo(403);
        assertThat(foreign.getString("message")).isEqualTo("无权访问");
        // The owner's delete succeeds and the remaining address stays default. A second delete of
        // the same id reports the address missing.
        assertThat(post("/mobileApp/user/deleteAddr?addressId=" + first, token, null).getBoolean("data")).isTrue();
        assertThat(defaults(token)).isEqualTo(Map.of(second, 1));
        assertThat(post("/mobileApp/user/deleteAddr?addressId=" + first, token, null).getString("message")).isEqualTo("地址不存在");

        JSONArray provinces = get("/mobileApp/address/getCity", token).getJSONArray("data");
        // Only checks that the first province has at least one city.
        assertThat(provinces.getJSONObject(0).getJSONArray("cities")).isNotEmpty();
    }

    /**
     * Collectors.toMap throws on a repeated address id, so duplicate ids in the list would fail
     * the test.
     */
    private Map<Integer, Integer> defaults(String token) {
        JSONArray list = get("/mobileApp/user/addresses", token).getJSONArray("data");
        return list.stream().map(JSONObject.class::cast)
                .collect(java.util.stream.Collectors.toMap(a -> a.getInteger("addressId"), a -> a.getInteger("defaultAddr")));
    }

    @Test
    void triageIsLightOnlyForKnownPartsWithLightCodes() {
        String token = signIn();
        // Parts "1,2" and "8" with both codes "000" are expected to give 1. Adding part 3, or
        // sending a code1 other than "000" for part 4, gives 2.
        assertThat(triage(token, Map.of("painNumber", "1,2", "code1", "000", "code2", "000")).getInteger("data")).isEqualTo(1);
        assertThat(triage(token, Map.of("painNumber", "8", "code1", "000", "code2", "000")).getInteger("data")).isEqualTo(1);
        assertThat(triage(token, Map.of("painNumber", "1,3", "code1", "000", "code2", "000")).getInteger("data")).isEqualTo(2);
        assertThat(triage(token, Map.of("painNumber", "4", "code1", "001", "code2", "000")).getInteger("data")).isEqualTo(2);
        // Leaving out painNumber yields an error message instead of a result.
        assertThat(triage(token, Map.of("code1", "000")).getString("message")).isEqualTo("painNumber cannot be null");
    }

    private JSONObject triage(String token, Map<String, ?> body) {
        return post("/mobileApp/user/rememberDia", token, body);
    }

    @Test
    void pricesAndBalanceComeFromTheTables() {
        String token = signIn();
        Integer userId = userId(token);
        // Dictionary rows hold the first-time price, the member cost and the scan-pay price, the
        // last with code 26. The pj and pack rows feed the price lists.
        saved(sysDictMapper, dict(null, "grf", "59"));
        saved(sysDictMapper, dict(null, "active_member", "188.00"));
        saved(sysDictMapper, dict(26, "scan_pay", "12"));
        GrfPj pj = new GrfPj();
        pj.setPrice(new BigDecimal("128.00"));
        saved(grfPjMapper, pj);
        RechargePackage pack = new RechargePackage();
        pack.setRechargePrice(new BigDecimal("500.00"));
        pack.setGiftPrice(new BigDecimal("50.00"));
        saved(rechargePackageMapper, pack);

        // With no orders yet the user counts as first-time and gets the "grf" value, 59.
        assertThat(get("/mobileApp/user/getGrfScanPrice", token).getString("data")).isEqualTo("59");
        MobileOrder paid = new MobileOrder();
        paid.setOrderId(unique());
        paid.setMobileUserId(userId);
        paid.setStatus(OrderStatus.paid.name());
        paid.setOrderType(1);
        // A paid order of type 1 for this user ends first-time status, so the same call now
        // answers with a message.
        saved(orderMapper, paid);
        assertThat(get("/mobileApp/user/getGrfScanPrice", token).getString("message")).isEqualTo("您不是首次体验用户！");
        // Passing a GrfPj id returns that row's price, 128.00, even for a repeat user.
        assertThat(get("/mobileApp/user/getGrfScanPrice?id=" + pj.getId(), token).getString("data")).isEqualTo("128.00");

        assertThat(get("/mobileApp/user/getGrfPrice", token).getJSONArray("data").toJavaList(GrfPj.class))
                .anyMatch(p -> p.getId().equals(pj.getId()));
        // The gift price is compared by value, so 50 and 50.00 match.
        assertThat(get("/mobileApp/user/getVipRechargePackage", token).getJSONArray("data").toJavaList(RechargePackage.class))
                .anyMatch(p -> p.getId().equals(pack.getId()) && p.getGiftPrice().compareTo(new BigDecimal("50")) == 0);
        assertThat(get("/mobileApp/member/getCost", token).getString("data")).isEqualTo("188.00");
        // The scan-pay price for store 1 is expected to be the value of the code-26 row.
        assertThat(get("/mobileApp/store/getScanPayPrice?storeId=1", token).getString("data")).isEqualTo("12");

        // Before any account row exists, the balance field is null, not zero.
        assertThat(get("/mobileApp/user/getAccountBalance", token).getJSONObject("data").get("accountBalance")).isNull();
        MobileAppUserAccount account = new MobileAppUserAccount();
        account.setMobileUserId(userId);
        account.setAccountBalance(new BigDecimal("66.50"));
        saved(accountMapper, account);
        // isEqualByComparingTo ignores scale, so 66.50 matches however many decimal places come
        // back.
        assertThat(get("/mobileApp/user/getAccountBalance", token).getJSONObject("data").getBigDecimal("accountBalance"))
                .isEqualByComparingTo("66.50");
    }

    private static SysDict dict(Integer code, String type, String value) {
        SysDict dict = new SysDict();
        dict.setDictCode(code);
        dict.setDictType(type);
        dict.setDictValue(value);
        return dict;
    }
}
