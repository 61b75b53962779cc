/*
 * Turns request parameters into ciphertext and response bodies back into JSON text. Ase serialises
 * a map with Gson and hands it to encrypt, and decrypt reverses the same steps. Both directions
 * use the one static key with AES in ECB mode and PKCS5 padding. The other side must therefore use
 * the same key, mode and URL-safe Base64 alphabet.
 */
package com.alvatix.youli.utils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口加密：请求参数转 JSON 后 AES 加密为 URL 安全的 Base64 文本，响应体为同样的密文
 */
public class AESUtil {

    /**
     * Shared by encrypt and decrypt; changing it breaks every exchange with anything that still
     * uses the old key.
     */
    private static final byte[] KEY = "YouLiApiKey2016!".getBytes(StandardCharsets.UTF_8);

    /** 参数加密，结果作为 content 字段提交 */
    public static String Ase(Map<String, Object> map) {
        return encrypt(new Gson().toJson(map));
    }

    public static String encrypt(String text) {
        try {
            // A new Cipher is created per call, so no cipher state is shared between threads.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Padding fills to whole 16-byte blocks: for example, 20 bytes of JSON become 32 bytes
            // of ciphertext.
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Uses the URL-safe alphabet without trailing '=', so those 32 bytes become 43
            // characters.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        } catch (Exception e) {
            // Failures are rethrown unchecked, so callers face no checked exception but must still
            // expect a runtime one.
            throw new IllegalStateException(e);
        }
    }

    /** 响应解密，返回 JSON 文本 */
    public static String decrypt(byte[] body) {
        try {
            // The body is read as UTF-8 and trimmed so surrounding whitespace or a trailing
            // newline does not break decoding. The URL decoder also accepts the missing padding.
            byte[] data = Base64.getUrlDecoder().decode(new String(body, StandardCharsets.UTF_8).trim());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64 and padding errors after decryption both surface here as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
