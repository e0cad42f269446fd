/*
 * Pays a request of type T, returning a caller-chosen response subtype.
 */
package cn.draravik.pay;

import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.PayBaseRequest;

public interface PayStrategy<T extends PayBaseRequest> {
    <R extends BasePayResponse> R pay(T payRequest);
}
