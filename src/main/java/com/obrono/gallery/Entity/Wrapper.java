/*
 * Turns strings into uppercase hex ciphertext and back with one password-based AES cipher pair
 * held by a process-wide singleton. The constructor reads the passphrase and iteration count,
 * iniInstane builds the key and both ciphers from them and G9Constant.SALT, and then yy encrypts
 * while xx decrypts. Output of yy can be read back by xx only with a key built from the same
 * passphrase, salt and count.
 */
package com.obrono.gallery.Entity;

import android.content.Context;

import com.obrono.gallery.Utility.FileUtils;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.GSUtilities;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class Wrapper {
    private static final String ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";

    private static final String CHARSET_NAME = "UTF-8";

    private static final String H = "0123456789ABCDEF";

    private static Wrapper _instance;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private String PHRASE;
    private int COUNT;

    /**
     * Synchronized so two first calls cannot build two instances; the instance is returned only
     * after its ciphers are initialized.
     */
    public static synchronized Wrapper getInstance(final Context mContext) {
        if (_instance == null) {
            _instance = new Wrapper(mContext);
            _instance.iniInstane();
        }
        return _instance;
    }

    /**
     * Dropping the instance makes the next getInstance read the passphrase and count again and
     * rebuild both ciphers.
     */
    public static synchronized void resetInstance(final Context mContext) {
        _instance = null;
    }

    private Wrapper(final Context mContext) {
        PHRASE = GSUtilities.sGetSS(mContext);
        COUNT = FileUtils.nGetNN(mContext);
    }

    private void iniInstane() {
        try {
            // The same salt and count feed both the key derivation and the cipher parameters
            // below, so both ciphers match.
            KeySpec keySpec = new PBEKeySpec(PHRASE.toCharArray(), G9Constant.SALT, COUNT);
            SecretKey key = SecretKeyFactory
                    .getInstance(ALGORITHM).generateSecret(keySpec);
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(G9Constant.SALT, COUNT);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            // Any failure, such as a provider lacking this algorithm, surfaces as
            // IllegalStateException, so getInstance throws rather than keep a half-built instance.
            throw new IllegalStateException("UnSupport YY ERROR : " + e.toString());
        }
    }

    public String yy(String str) {
        // A Cipher keeps state between calls, so callers share it one at a time; doFinal leaves it
        // ready for the next call.
        synchronized (encryptCipher) {
            String rVal = str;
            // Null or empty input is returned unchanged rather than encrypted.
            if (str != null && str.length() > 0) {
                try {
                    byte[] utf8 = str.getBytes(CHARSET_NAME);
                    byte[] enc = encryptCipher.doFinal(utf8);
                    rVal = toHex(enc);
                } catch (Exception e) {
                    throw new IllegalStateException("yy ERROR : " + e.toString());
                }
            }
            return rVal;
        }
    }

    public String xx(String str) {
        synchronized (decryptCipher) {
            String rVal = str;
            if (str != null && str.length() > 0) {
                try {
                    // Input must be hex as toHex writes it; bad hex, a wrong key or broken padding
                    // all end as IllegalStateException.
                    byte[] dec = toByte(str);
                    byte[] utf8 = decryptCipher.doFinal(dec);
                    rVal = new String(utf8, CHARSET_NAME);
                } catch (Exception e) {
                    throw new IllegalStateException("xx ERROR : " + e.toString());
                }
            }
            return rVal;
        }
    }

    private static byte[] toByte(String hexString) {
        // Each pair of characters becomes one byte, radix 16 accepts either case, and an odd last
        // character is dropped; e.g. "FF" parses to 255, which byteValue narrows to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    private static String toHex(byte[] buf) {
        String s;
        if (buf == null) {
            s = "";
        } else {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHex(result, buf[i]);
            }
            s = result.toString();
        }
        return s;
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // High nibble then low nibble; e.g. byte -91 (0xA5) gives (b >> 4) & 0x0f = 10, so 'A',
        // then 5, so '5'. The mask removes the sign bits the shift carries in.
        sb.append(H.charAt((b >> 4) & 0x0f)).append(H.charAt(b & 0x0f));
    }
}
