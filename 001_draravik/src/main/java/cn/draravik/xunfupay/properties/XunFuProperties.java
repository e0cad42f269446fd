/*
 * Spring binds configuration under the prefix "xunfu" into this bean through its setters: the app
 * credentials, a base API, and endpoints for appid binding, upload token, file upload, the payment
 * callback and order placement. Two nested groups, BigBusiness and Fenzhang, are created once and
 * exposed only through getters, so the binder fills the existing objects through their own
 * setters. For example, with relaxed binding, xunfu.big-business.mcht-no reaches
 * bigBusiness.mchtNo. Any property missing from configuration stays null.
 */
package cn.draravik.xunfupay.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "xunfu")
public class XunFuProperties {

    private String appid;

    private String appSecret;

    private String baseApi;

    // 绑定小程序appid接口
    private String bindWxAppidApi;

    // 上传图片获取授权token接口
    private String uploadFileTokenApi;

    // 上传图片接口
    private String uploadFileApi;

    // 订单支付成功的回调
    private String paySuccessCallback;
    private String placeOrderApi;

    public String getAppid() {
        return appid;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getBaseApi() {
        return baseApi;
    }

    public String getBindWxAppidApi() {
        return bindWxAppidApi;
    }

    public String getUploadFileTokenApi() {
        return uploadFileTokenApi;
    }

    public String getUploadFileApi() {
        return uploadFileApi;
    }

    public String getPaySuccessCallback() {
        return paySuccessCallback;
    }

    public String getPlaceOrderApi() {
        return placeOrderApi;
    }

    /**
     * Bound from xunfu.big-business.*; it holds mchtNo, storeNo and account, all plain strings
     * filled through the setters below.
     */
    public static class BigBusiness {
        
        private String mchtNo;

        private String storeNo;

        private String account;

        public String getMchtNo() {
            return mchtNo;
        }
        public String getStoreNo() {
            return storeNo;
        }
        public String getAccount() {
            return account;
        }

        public void setMchtNo(String mchtNo) {
            this.mchtNo = mchtNo;
        }

        public void setStoreNo(String storeNo) {
            this.storeNo = storeNo;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }

    /**
     * Final and created eagerly, so getBigBusiness never returns null and the binder populates
     * this instance in place rather than replacing it.
     */
    private final BigBusiness bigBusiness = new BigBusiness();

    public BigBusiness getBigBusiness() {
        return bigBusiness;
    }

    /**
     * Bound from xunfu.fenzhang.*; each field holds an endpoint for one of the profit-sharing
     * calls named in the comments, such as xunfu.fenzhang.open-fz-api for openFzApi.
     */
    public static class Fenzhang {

        // 开通分账
        private String openFzApi;

        // 新增分账方
        private String addFzAccountApi;

        // 分账签约协议
        private String qianyueApi;

        // 分账交易
        private String tradeApi;

        // 分账申请
        private String applyFzApi;

        public String getOpenFzApi() {
            return openFzApi;
        }

        public String getAddFzAccountApi() {
            return addFzAccountApi;
        }

        public String getQianyueApi() {
            return qianyueApi;
        }

        public String getTradeApi() {
            return tradeApi;
        }

        public String getApplyFzApi() {
            return applyFzApi;
        }

        public void setOpenFzApi(String openFzApi) {
            this.openFzApi = openFzApi;
        }

        public void setAddFzAccountApi(String addFzAccountApi) {
            this.addFzAccountApi = addFzAccountApi;
        }

        public void setQianyueApi(String qianyueApi) {
            this.qianyueApi = qianyueApi;
        }

        public void setTradeApi(String tradeApi) {
            this.tradeApi = tradeApi;
        }

        public void setApplyFzApi(String applyFzApi) {
            this.applyFzApi = applyFzApi;
        }
    }
    /**
     * Like bigBusiness, this group has no setter, so binding depends on this pre-built instance
     * being returned by the getter.
     */
    private final Fenzhang fenzhang = new Fenzhang();

    public Fenzhang getFenzhang() {
        return fenzhang;
    }

    /**
     * Top-level properties are bound through these setters; a field without a setter would not be
     * filled by JavaBean binding.
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setBaseApi(String baseApi) {
        this.baseApi = baseApi;
    }

    public void setBindWxAppidApi(String bindWxAppidApi) {
        this.bindWxAppidApi = bindWxAppidApi;
    }

    public void setUploadFileTokenApi(String uploadFileTokenApi) {
        this.uploadFileTokenApi = uploadFileTokenApi;
    }

    public void setUploadFileApi(String uploadFileApi) {
        this.uploadFileApi = uploadFileApi;
    }

    public void setPaySuccessCallback(String paySuccessCallback) {
        this.paySuccessCallback = paySuccessCallback;
    }

    public void setPlaceOrderApi(String placeOrderApi) {
        this.placeOrderApi = placeOrderApi;
    }
}
