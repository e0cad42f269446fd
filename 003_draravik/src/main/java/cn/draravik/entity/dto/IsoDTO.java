package cn.draravik.entity.dto;

import com.alibaba.fastjson2.JSONObject;
import lombok.Data;

/**
 * Reply of the iso (device warehousing / login) interface, written as it is without the ResultData wrapper.
 */
@Data
public class IsoDTO {

    private Integer rescode;

    private String resmsg;

    private Boolean success;

    private JSONObject data;
}
