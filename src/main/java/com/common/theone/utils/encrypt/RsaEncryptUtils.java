/*
 * Encrypts text with the embedded RSA public key using RSA/ECB/PKCS1Padding and returns the
 * ciphertext as Base64. The key is decoded from Base64 and parsed as an X.509 public key on every
 * call. Any failure yields null, not an exception.
 */
package com.common.theone.utils.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptUtils {

    /**
     * SDK 服务器的 RSA 公钥（X.509，Base64）
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzLCHTVhzidGIJCfUuHR+eVUY3G26J5o7DdCa1c0fhjmC072mUu09VtQ6giJp95lID/DmYu9s2H7yyIqAI9/pJDClZN0y0YpDTOLVZlkidoYeY1P2ssk/rwsmmowrAVrf434pQLEJLlzJEbAmzR1UUkK3DT2L5MSU8s5naywr6DJiXnOQB0LT5CYfSraxYB/vNA5ND/5o7qPF8rC1XaddKsMqbIFTnpulgs/JueUlHBwd/gTxR7hoqK3Daw1BL2KUGqMIVpVSSYh/pQtUVZyARCXcLcIaNF96C+bpwEtIOqhqjieInZCQtJHsGNzgofqC1vqUiB2U57Gzjena8deV2QIDAQAB";

    /**
     * 用公钥加密，返回 Base64；失败时返回 null
     */
    public static String rsaEncryptByPublicKey(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // With PKCS#1 v1.5 padding, a single block holds at most the modulus length in bytes
            // minus 11; for instance, a 256-byte modulus allows 245 bytes of input. Longer input
            // makes doFinal throw. NO_WRAP keeps the output on one line so it fits in a single
            // parameter value.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Callers such as ApiSecretParamFactory receive this null as cipherTxt.
            return null;
        }
    }
}
