package cn.draravik.enums;

/**
 * @description  内容类型
 */
public enum ContentTypeEnum {

    //文本
    TEXT,
    //图片
    IMAGE,
    //表单
    FORM,
    //性别
    SEX,
    //年龄
    AGE,
    //权重
    WEIGHT;
}
