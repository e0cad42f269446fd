/*
 * Selects the payment scene handler bean for a scene code. Spring injects every PaySceneHandler
 * bean into a map keyed by bean name, and the code is translated to such a name through
 * PaySceneEnum.
 */
package cn.draravik.pay.factory;

import cn.draravik.exception.BusinessException;
import cn.draravik.pay.enums.PaySceneEnum;
import cn.draravik.pay.handler.PaySceneHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PaySceneFactory {
    private static final Logger log = LoggerFactory.getLogger(PaySceneFactory.class);
    private final Map<String, PaySceneHandler> paySceneMap;


    /**
     * Keys are bean names, e.g. "coursePayHandler" for CoursePayHandler under Spring's default
     * naming.
     */
    @Autowired
    public PaySceneFactory(Map<String, PaySceneHandler> paySceneMap) {
        this.paySceneMap = paySceneMap;
    }

    /**
     * 获取对应的支付场景处理器
     *
     * @param sceneCode 场景CODE
     * @return 响应数据
     */
    public PaySceneHandler getPaySceneHandler(String sceneCode) {
        // Blank or unmatched codes already throw inside this enum lookup.
        String handlerName = PaySceneEnum.getHandlerNameByCode(sceneCode);
        List<String> codes = Arrays.stream(PaySceneEnum.values()).map(PaySceneEnum::getCode).collect(Collectors.toList());
        if (!codes.contains(sceneCode)) {
            throw new BusinessException("No PaySceneHandler of this type exists");
        }
        // Yields null if no bean is registered under the enum's handler name.
        return paySceneMap.get(handlerName);
    }


}
