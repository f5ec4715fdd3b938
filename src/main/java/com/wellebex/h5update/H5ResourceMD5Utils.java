/*
 * Computes hex MD5 digests of strings through one shared, lazily created instance.
 */
package com.wellebex.h5update;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * H5 资源的 MD5 计算
 */
public class H5ResourceMD5Utils {
    private static H5ResourceMD5Utils instance;

    /**
     * Created on the first call; synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized H5ResourceMD5Utils getInstance() {
        if (instance == null) {
            instance = new H5ResourceMD5Utils();
        }
        return instance;
    }

    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public String getStringMD5(String text) throws IOException {
        try {
            // getBytes with a charset name can throw UnsupportedEncodingException, an IOException,
            // which is why the method declares it.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as "ff" and 10 as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
