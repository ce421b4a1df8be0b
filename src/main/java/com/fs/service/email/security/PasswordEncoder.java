package com.fs.service.email.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reads the stored SMTP passwords: Base64 text of AES (ECB, PKCS5 padding) under the configured
 * secret, whose 16, 24 or 32 characters are the key. A null password (no auth) stays null.
 */
@Component
public class PasswordEncoder {

    @Value("${email.password.secret}")
    private String secret;

    /**
     * Bad Base64, bad padding or a key of the wrong length are rethrown unchecked.
     */
    @SneakyThrows
    public String decrypt(String encrypted) {
        if (encrypted == null) return null;
        // A new Cipher is made on each call because Cipher instances hold state between init and
        // doFinal.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the secret's UTF-8 bytes, so a multibyte character changes the key length.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }
}
