/*
 * Product kinds whose constant identifiers are Chinese words, so name() returns those characters.
 */
package cn.draravik.enums;

/**
 * <商品类型枚举>
 */
public enum ProductType {
    设备,膏剂,精油;
}
