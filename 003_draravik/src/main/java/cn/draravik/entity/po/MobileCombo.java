/*
 * Maps one row of mobile_combo: a priced package with a duration, an image path, a channel code
 * and a device id. The class has no logic, only storage. comboId is generated by the database on
 * insert, and the other fields map by MyBatis-Plus's default camel-case to underscore naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @TableName mobile_combo
 */
@TableName(value ="mobile_combo")
public class MobileCombo implements Serializable {
    /**
     * 套餐id
     */
    @TableId(value = "combo_id", type = IdType.AUTO)
    private Integer comboId;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 套餐名
     */
    private String comboName;

    /**
     * 时长
     */
    private Integer comboDuration;

    /**
     * 价格
     */
    private BigDecimal comboPrice;

    /**
     * 设备图片路径
     */
    private String image;

    /**
     * 1电刺激，2导电膏
     */
    private Integer channelId;

    /**
     * 套餐id
     */
    public Integer getComboId() {
        // comboId stays null on a new object until an insert writes back the generated key.
        return comboId;
    }

    /**
     * 设备id
     */
    public String getDeviceId() {
        // deviceId is a String, unlike the Integer ids in this class, so match it with equals
        // rather than numeric comparison.
        return deviceId;
    }

    /**
     * 套餐名
     */
    public String getComboName() {
        return comboName;
    }

    /**
     * 时长
     */
    public Integer getComboDuration() {
        // comboDuration's unit is not fixed by this class, and a null value means it was never
        // set.
        return comboDuration;
    }

    /**
     * 价格
     */
    public BigDecimal getComboPrice() {
        // comboPrice is a BigDecimal, so use compareTo to compare prices. For example, 10 and
        // 10.00 are unequal under equals but compare as 0.
        return comboPrice;
    }

    /**
     * 设备图片路径
     */
    public String getImage() {
        return image;
    }

    /**
     * 1电刺激，2导电膏
     */
    public Integer getChannelId() {
        // channelId has no check here, so codes other than the two listed are stored unchanged.
        return channelId;
    }

    /**
     * 套餐id
     */
    public void setComboId(Integer comboId) {
        this.comboId = comboId;
    }

    /**
     * 设备id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 套餐名
     */
    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    /**
     * 时长
     */
    public void setComboDuration(Integer comboDuration) {
        this.comboDuration = comboDuration;
    }

    /**
     * 价格
     */
    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    /**
     * 设备图片路径
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * 1电刺激，2导电膏
     */
    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    /**
     * toString prints all seven fields through their getters, in declaration order.
     */
    @Override
    public String toString() {
        // The string is built explicitly, so a new field has to be appended here as well.
        return "MobileCombo(comboId=" + this.getComboId() + ", deviceId=" + this.getDeviceId() + ", comboName=" + this.getComboName() + ", comboDuration=" + this.getComboDuration() + ", comboPrice=" + this.getComboPrice() + ", image=" + this.getImage() + ", channelId=" + this.getChannelId() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized combos compatible across recompiles.
     */
    private static final long serialVersionUID = 1L;
}
