/*
 * Checks CryptoUtils.decryptAES2. The first test stores a key and IV as Base64 in the user prefs
 * under encrypted_IV and encrypted_IV2, then encrypts a URL here with AES/CBC/PKCS5Padding. The
 * decrypted result must match the URL. The second test covers a plain URL, and a Base64 value
 * given while no keys are stored in the fresh per-test application.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;
import com.torlavio.tv.PrefsStore;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aListUrlSavedEncryptedAtLoginIsDecryptedWithTheSessionKeys() throws Exception {
        // Both arrays are 16 bytes: an AES-128 key and an IV of one AES block.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // commit writes synchronously, so both values are stored before decryptAES2 reads them.
        PrefsStore.Companion.getInstance(context).getPrefsUser().edit()
                .putString("encrypted_IV", Base64.encodeToString(key, Base64.NO_WRAP))
                .putString("encrypted_IV2", Base64.encodeToString(iv, Base64.NO_WRAP))
                .commit();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String encrypted = Base64.encodeToString(cipher.doFinal("https://lists.test/tv.json".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        assertEquals("https://lists.test/tv.json", CryptoUtils.decryptAES2(context, encrypted));
    }

    @Test
    public void aPlainUrlPassesAndWithoutSessionKeysNothingIsDecrypted() {
        // Surrounding spaces are trimmed, and a plain http URL is returned as it is.
        assertEquals("http://lists.test/tv.json", CryptoUtils.decryptAES2(context, " http://lists.test/tv.json "));
        // With no session keys stored, an encoded value yields an empty string.
        assertEquals("", CryptoUtils.decryptAES2(context, "c2VjcmV0"));
    }
}
