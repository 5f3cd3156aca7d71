package com.lorroto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.TimeZone;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules held by the base classes. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    public static class ScreenA extends BaseActivity {
    }

    public static class ScreenB extends BaseActivity {
    }

    @Test
    public void encryptedChunkDecryptsWithThePrivateKeyToTheReversedText() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/backend/data/rsa_private_key.pem")), "UTF-8");
        String body = pem.replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "")
                .replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);

        String text = "{\"mobile\":\"13800000001\",\"password\":\"密码\"}";
        String sent = RASUtil.myEncrypted(RASUtil.Reversal(text));
        String back = new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8");

        assertEquals(new StringBuilder(text).reverse().toString(), back);
    }

    @Test
    public void phoneCheckAcceptsAMobileAndRefusesMalformedOnes() {
        assertTrue(MethodUtil.judgePhoneQual("13800000001"));
        assertFalse(MethodUtil.judgePhoneQual("1380000000"));
        assertFalse(MethodUtil.judgePhoneQual("23800000001"));
        assertFalse(MethodUtil.judgePhoneQual("1380000000a"));
    }

    @Test
    public void timestampsInSecondsAreFormatted() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            assertEquals("2017-07-14", MethodUtil.timeLongToString(1500000000L));
            assertEquals("2017-07-14 10:40:00", MethodUtil.timeLongToStringhhmmss(1500000000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void finishActivityByClassFinishesEveryInstanceOfThatClassOnly() {
        ScreenA a1 = Robolectric.buildActivity(ScreenA.class).create().get();
        ScreenA a2 = Robolectric.buildActivity(ScreenA.class).create().get();
        ScreenB b = Robolectric.buildActivity(ScreenB.class).create().get();

        AppManagerUtil.instance().finishActivity(ScreenA.class);

        assertTrue(a1.isFinishing());
        assertTrue(a2.isFinishing());
        assertFalse(b.isFinishing());
    }
}
