package cn.draravik.entity.vo;

/**
 * Reply body of a payment callback, written as it is without the ResultData wrapper.
 */
public class CallbackResponse {
}
