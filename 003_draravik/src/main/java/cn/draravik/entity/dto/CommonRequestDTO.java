/*
 * Generic request envelope holding a system id, a product id, a signature and a typed payload;
 * toString turns the whole object, payload included, into JSON.
 */
package cn.draravik.entity.dto;

import com.google.gson.Gson;

/**
 * 统一请求封装。
 *
 * <p>使用 Gson 进行 toString 序列化输出。
 */
public class CommonRequestDTO<T> {

    /** 系统标识 */
    private String sys_id;
    /** 产品标识 */
    private String product_id;
    /** 签名串 */
    private String sign;
    /** 业务数据 */
    private T data;

    @Override
    public String toString() {
        // Gson reads the fields by name, so the JSON keys are sys_id, product_id, sign and data;
        // with default settings null fields are left out, and a new Gson is built on every call.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getSys_id() {
        return sys_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getSign() {
        return sign;
    }

    public T getData() {
        return data;
    }

    public void setSys_id(String sys_id) {
        this.sys_id = sys_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setData(T data) {
        this.data = data;
    }
}
