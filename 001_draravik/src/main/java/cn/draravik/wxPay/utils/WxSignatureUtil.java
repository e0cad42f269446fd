/*
 * Produces and checks SHA256withRSA signatures for WeChat Pay: an Authorization parameter string
 * for API requests, a mini-program payment signature, and verification of callbacks against the
 * platform certificate. Every key and certificate path is chosen by the static active field, which
 * defaults to "dev" and changes only through setEnv, so one call affects all callers in the JVM.
 * The private key file is read and parsed on each signature.
 */
package cn.draravik.wxPay.utils;

import cn.draravik.utils.IOFileUtil;

import com.wechat.pay.java.core.util.PemUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WxSignatureUtil {

    private static final Logger log = LoggerFactory.getLogger(WxSignatureUtil.class);
    /**
     * Any value other than "prod" selects the development paths.
     */
    private static String active = "dev";

    public static void setEnv(String env) {
        active = env;
    }

    /**
     * 签名
     * */
    public static String getAuthorization(
            String mchid,
            String serial_no,
            String nonceStr,
            String httpMethod,
            String url,
            String requestBody) throws Exception {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL; in
        // that case the method logs and returns null instead of throwing.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
            long timestamp = System.currentTimeMillis() / 1000;
            log.info("当前时间戳为：{}", timestamp);

            String message = buildMessage(httpMethod, httpUrl, timestamp, nonceStr, requestBody);
            String signature = createSign(message.getBytes(StandardCharsets.UTF_8));

            // Returns only the parameter list; any scheme prefix for the header must be added by
            // the caller.
            return "mchid=\"" + mchid + "\"" + ","
                    + "nonce_str=\"" + nonceStr + "\"" + ","
                    + "timestamp=\"" + timestamp + "\"" + ","
                    + "serial_no=\"" + serial_no + "\"" + ","
                    + "signature=\"" + signature + "\"";
        } else {
            log.info("签名失败,httpUrl is null");
        }
        return null;
    }

    public static String getAppletPaySign(
            String appid,
            String prepayId,
            String nonce,
            long timestamp) throws Exception {
        // Four newline-terminated lines, with the prepay id prefixed by "prepay_id=".
        String msg = appid + "\n" +
                timestamp + "\n" +
                nonce + "\n" +
                "prepay_id=" + prepayId + "\n";
        return createSign(msg.getBytes(StandardCharsets.UTF_8));
    }

    private static String buildMessage(String method, HttpUrl url, long timestamp, String nonceStr, String body) {
        String canonicalUrl = url.encodedPath();
        if (url.encodedQuery() != null) {
            canonicalUrl += "?" + url.encodedQuery();
        }

        log.info("canonicalUrl={}",canonicalUrl);
        // Five newline-terminated lines; the body is concatenated exactly as passed in.
        return method + "\n"
                + canonicalUrl + "\n"
                + timestamp + "\n"
                + nonceStr + "\n"
                + body + "\n";
    }

    private static String createSign(byte[] message) throws Exception {
        // A new Signature object per call keeps threads from sharing signing state.
        Signature sign = Signature.getInstance("SHA256withRSA");
        String keyContent;
        if (active.equals("prod")) {
            keyContent = IOFileUtil.readFileToString("/opt/payapp/cert/apiclient_key.pem");
        } else {
            keyContent = IOFileUtil.readFileToString("E:\\document\\payapp\\wechatpay\\WXCertUtil\\cert\\apiclient_key.pem");
        }
        PrivateKey privateKey = PemUtil.loadPrivateKeyFromString(keyContent);
        sign.initSign(privateKey);
        sign.update(message);
        return Base64.getEncoder().encodeToString(sign.sign());
    }

    /**
     * 验证微信回调的签名：使用微信支付平台证书的公钥校验
     * */
    public static boolean verifyWxCallbackSign(byte[] message, String signature) throws Exception {
        Signature sig = Signature.getInstance("SHA256withRSA");
        String certPath;
        if (active.equals("prod")) {
            certPath = "/opt/payapp/cert/wechatpay_5ECF2D8FD7E28EC9DD53F49BCA70F7DB6C67E729.pem";
        } else {
            certPath = "E:\\document\\payapp\\wechatpay\\pingtaiCert\\wechatpay_5ECF2D8FD7E28EC9DD53F49BCA70F7DB6C67E729.pem";
        }
        // 加载证书并获取公钥
        try (InputStream in = Files.newInputStream(Paths.get(certPath))) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

            // Verification uses the public key inside the certificate, which is loaded from disk
            // on every call.
            sig.initVerify(cert);
        }

        // 对消息进行签名验证
        sig.update(message);

        // The header value is Base64-decoded; malformed Base64 throws IllegalArgumentException
        // rather than returning false.
        byte[] signatureBytes = Base64.getDecoder().decode(signature);
        return sig.verify(signatureBytes);
    }
}
