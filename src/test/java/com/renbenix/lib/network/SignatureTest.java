/*
 * Checks NetworkUtils signatures against an MD5 computed here. The "key=value" pairs are sorted,
 * joined with no separator and followed by the key, so the signature changes with values but not
 * with map order. addGetSig signs the pairs in a URL's query and appends them as "&sig=".
 */
package com.renbenix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request signature: MD5 of the "key=value" pairs sorted and joined, followed by a key.
 */
public class SignatureTest {

    @Test
    public void signatureCoversSortedPairsAndTheGivenKey() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("title", "mytest");
        params.put("effect", "bw");
        // "effect=bw" sorts before "title=mytest", so the signed text is
        // "effect=bwtitle=mytestSECRET".
        assertEquals(md5("effect=bwtitle=mytestSECRET"), NetworkUtils.getSigByParamMap(params, "SECRET"));
        // An empty key adds nothing after the sorted pairs.
        assertEquals(md5("effect=bwtitle=mytest"), NetworkUtils.getSigByParamMap(params, ""));
    }

    @Test
    public void signatureDependsOnValuesNotOnOrder() {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("appkey", "k");
        a.put("mobile", "13900000000");
        Map<String, String> b = new HashMap<String, String>();
        b.put("mobile", "13900000000");
        b.put("appkey", "k");
        // Both maps hold the same pairs but put them in different orders, and their signatures
        // must still match.
        assertEquals(NetworkUtils.getSigByParamMap(a), NetworkUtils.getSigByParamMap(b));
        b.put("mobile", "13900000001");
        assertNotEquals(NetworkUtils.getSigByParamMap(a), NetworkUtils.getSigByParamMap(b));
    }

    @Test
    public void signedUrlCarriesTheSignatureOfItsQuery() {
        String url = "http://store.example/v1/store?title=t&effect=bw&once=1";
        // The list is given out of query order; sorting makes its signature equal to that of the
        // URL's query.
        String sig = NetworkUtils.getSigByParamList(Arrays.asList("once=1", "title=t", "effect=bw"));
        assertEquals(url + "&sig=" + sig, NetworkUtils.addGetSig(url));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as a positive number, and %032x pads it to 32 lowercase hex
        // digits, restoring leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, d));
    }
}
