/*
 * Static helpers for HuiFu requests: the RSA signature of a request body and a request serial
 * number. No state is kept between calls.
 */
package cn.draravik.utils;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

/**
 * HuiFu request signing: RSA-SHA256 over the key-sorted JSON of the data, Base64 encoded.
 */
public class HFSignUtil {

    public static String sign(JSONObject data, String privateKey) {
        try {
            // Keys are sorted so the signed text does not depend on insertion order. The verifying
            // side must serialize the data the same way for the signature to match.
            String content = JSON.toJSONString(data, JSONWriter.Feature.MapSortField);
            // privateKey must be the Base64 text of a PKCS#8 RSA key. Bad Base64 or a bad key
            // throws here.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            // Every failure is wrapped unchecked, whether a missing algorithm, a bad key or a
            // signing error, so callers need no try block.
            throw new IllegalStateException("汇付签名失败", e);
        }
    }

    /**
     * Request serial number: the time to the millisecond and six random digits.
     */
    public static String getReqSeqId() {
        // yyyyMMddHHmmssSSS gives 17 digits, and 6 random digits make 23 in total. Two calls in
        // the same millisecond clash only if their random digits match.
        return DateUtil.format(new Date(), DatePattern.PURE_DATETIME_MS_PATTERN) + RandomUtil.randomNumbers(6);
    }
}
