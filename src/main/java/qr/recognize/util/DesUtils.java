package qr.recognize.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decoding helpers
 */
public class DesUtils {

    /**
     * decode
     *
     * @param str    key
     * @param source src
     * @return result
     */
    public static String decrypt(String str, String source) throws Exception {
        byte[] seed = str.getBytes();
        byte[] icodes = toByte(source);
        byte[] itemps = DesUtils.getRawKey(seed);
        byte[] result = DesUtils.decrypt(itemps, icodes);
        return new String(result);
    }

    /**
     * AES
     *
     * @param seed rawkey
     * @param src  encrypted data
     * @return decrypted data
     * @throws Exception
     */
    private static byte[] decrypt(byte[] seed, byte[] src) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");
        Cipher cipher = Cipher.getInstance("AES");// AES
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);// init cipher
        return cipher.doFinal(src);
    }

    /**
     * key
     *
     * @param seed src
     * @return key
     * @throws Exception
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++){
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 + 2 * i), 16).byteValue();
        }
        return result;
    }
}
