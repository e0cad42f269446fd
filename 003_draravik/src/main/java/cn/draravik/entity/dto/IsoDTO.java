package cn.draravik.entity.dto;

import com.alibaba.fastjson2.JSONObject;
import lombok.Data;

/**
 * Reply of the iso (device warehousing / login) interface, written as it is without the ResultData wrapper;
 * success, like InStockVO's, is true until a failure sets it.
 */
@Data
public class IsoDTO {

    private Integer rescode;

    private String resmsg;

    private Boolean success = true;

    private JSONObject data;
}
