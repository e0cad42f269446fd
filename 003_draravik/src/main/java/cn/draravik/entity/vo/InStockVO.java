package cn.draravik.entity.vo;

/**
 * Carries no fields or accessors, so any instance serializes to an empty object.
 */
public class InStockVO {
}
