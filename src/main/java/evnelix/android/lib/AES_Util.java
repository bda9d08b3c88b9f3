package evnelix.android.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device id sent to and stored by the point SDK: AES (128-bit key, PKCS5 padding),
 * Base64 without line breaks. The same id always gives the same text. The original server's key
 * is not known: this key is the project's own.
 */
public class AES_Util {

    private static final byte[] KEY = "evnelix-point-k1".getBytes();

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
