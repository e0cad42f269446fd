package cn.draravik.service;

/**
 * WeChat user service named by the WxPayTest try; it has no member any line calls.
 */
public class WxUserService {
}
