package cn.draravik.wxPay.utils;

import com.wechat.pay.java.core.util.NonceUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WeChat Pay API v3 request helpers: URL encoding, the signed Authorization header, the response body.
 */
public final class WXPayUtility {

    private WXPayUtility() {
    }

    public static String urlEncode(String content) {
        return URLEncoder.encode(content, StandardCharsets.UTF_8);
    }

    /**
     * Query string of the non-null values, each key and value URL-encoded.
     */
    public static String urlEncode(Map<String, Object> params) {
        return params.entrySet().stream()
                .filter(e -> e.getValue() != null)
                .map(e -> urlEncode(e.getKey()) + "=" + urlEncode(String.valueOf(e.getValue())))
                .collect(Collectors.joining("&"));
    }

    /**
     * WECHATPAY2-SHA256-RSA2048 header: SHA256withRSA over method, uri, timestamp, nonce and body, one per line.
     */
    public static String buildAuthorization(String mchid, String certificateSerialNo, PrivateKey privateKey,
            String method, String uri, String body) throws Exception {
        String nonce = NonceUtil.createNonce(32);
        long timestamp = System.currentTimeMillis() / 1000;
        String message = method + "\n" + uri + "\n" + timestamp + "\n" + nonce + "\n" + (body == null ? "" : body) + "\n";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update(message.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        return String.format("WECHATPAY2-SHA256-RSA2048 mchid=\"%s\",nonce_str=\"%s\",signature=\"%s\",timestamp=\"%d\",serial_no=\"%s\"",
                mchid, nonce, signature, timestamp, certificateSerialNo);
    }

    public static String extractBody(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }

    /**
     * A WeChat Pay answer outside 2xx.
     */
    public static class ApiException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public ApiException(int statusCode, String body, Headers headers) {
            super(String.format("WeChat Pay answered %d: %s (Request-ID %s)", statusCode, body, headers.get("Request-ID")));
        }
    }
}
