/*
 * Result shape for a stock-in call: a result code, a success flag that starts true, a message and
 * JSON data.
 */
package cn.draravik.entity.vo;

import com.alibaba.fastjson2.JSONObject;

/**
 * 入库接口参数
 *
 */
public class InStockVO {

    private Integer rescode;
    private Boolean success = true;
    private String resmsg = "success_";
    private JSONObject data;
}
