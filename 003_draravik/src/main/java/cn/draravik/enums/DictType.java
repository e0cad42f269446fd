/*
 * Dictionary type keys; it holds one constant, product, whose name() is the lowercase text
 * "product".
 */
package cn.draravik.enums;

public enum DictType {
    product,
}
