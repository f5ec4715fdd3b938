package com.wellebex.common.utils;

import android.util.Base64;

import com.wellebex.common.config.HsConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES of the texts sent to the broker's pages (account, password), with the 24-byte key
 * of the settings file (des3_key); the result in Base64.
 */
public enum Des3Filter {
    INSTANCE;

    public String encrypt(String text) {
        try {
            byte[] key = HsConfiguration.getInstance().getParamConfig().getConfig("des3_key").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("triple-DES failed", e);
        }
    }
}
