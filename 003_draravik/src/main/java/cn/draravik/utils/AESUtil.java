package cn.draravik.utils;

import cn.hutool.crypto.symmetric.AES;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * AES decryption of the cipher texts that devices and the app send (Base64 or hex); the key is
 * the setting aes.key.
 */
@Component
public class AESUtil {

    private static String key;

    @Value("${aes.key}")
    public void setKey(String key) {
        AESUtil.key = key;
    }

    public static String decrypt(String data) {
        return new AES(key.getBytes(StandardCharsets.UTF_8)).decryptStr(data);
    }
}
