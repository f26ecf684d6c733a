package com.renbenix.share.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The share server's encryption of what it sends back (the dispatch, the bind info and the bind
 * page's callback value): DES in ECB mode with PKCS5 padding under the key below, which the server
 * shares. des() decrypts.
 */
public final class DES {

    private static final byte[] KEY = {'p', 'g', 's', 'h', 'a', 'r', 'e', '8'};

    private DES() {
    }

    /**
     * Decrypts data from the share server.
     *
     * @throws Exception when the data is not a whole number of blocks or the padding is wrong
     */
    public static byte[] des(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
        return cipher.doFinal(data);
    }
}
