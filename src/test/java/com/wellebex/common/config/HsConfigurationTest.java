/*
 * Checks that runtime settings written through one HsConfiguration are read back by a new one, and
 * that Des3Filter output is Base64 text that DESede in ECB mode with PKCS5 padding, keyed by the
 * des3_key parameter, turns back into the input.
 */
package com.wellebex.common.config;

import android.util.Base64;

import com.wellebex.common.utils.Des3Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HsConfigurationTest {

    @Test
    public void runtimeValuesSurviveANewConfiguration() {
        RuntimeConfig runtime = HsConfiguration.getInstance().getRuntimeConfig();
        assertEquals("future", runtime.getString("product_code"));
        runtime.setConfig("user_telephone", "13800000000");
        String diskId = runtime.getDiskSerialId();

        // A new instance rather than the singleton, so the values must outlast the first instance.
        RuntimeConfig again = new HsConfiguration().getRuntimeConfig();
        assertEquals("13800000000", again.getString("user_telephone"));
        assertEquals(diskId, again.getDiskSerialId());
    }

    @Test
    public void des3OutputDecryptsBackToTheInput() throws Exception {
        // The input mixes ASCII and CJK characters to check UTF-8 handling in both directions.
        String encrypted = Des3Filter.INSTANCE.encrypt("10086001 密码");
        byte[] key = HsConfiguration.getInstance().getParamConfig().getConfig("des3_key").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        assertEquals("10086001 密码", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8));
    }
}
