/*
 * Tests two static signing helpers in NetworkUtils. addGetSig must return the given URL with a sig
 * parameter appended. getSigByParamList must return an expected 32-character hex signature for a
 * single id=value entry.
 */
package com.renbenix.lib.network;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class NetworkUtilsTest extends TestCase {

	/**
	 * The input query is unchanged in the expected result, and only the trailing sig pair is
	 * added.
	 */
	public void testAddGetSig() {
		assertEquals(
				"http://store.example/v1/store?" +
						"title=mytestvalue" +
						"&effect=bw" +
						"&once=12421412414" +
						"&timespan=123432234" +
						"&sig=97e39f5fbf17fa96335fcb6dc2ace7a2",
				NetworkUtils.addGetSig(
						"http://store.example/v1/store?" +
								"title=mytestvalue" +
								"&effect=bw" +
								"&once=12421412414" +
								"&timespan=123432234"
				)
		);
	}

	public void testGetSigByParamList() {
		List<String> params = new ArrayList<String>();
		params.add("id=6ea317dba293d4ca53a1fb800b15");
		String sign = NetworkUtils.getSigByParamList(params);
		assertEquals("0e7b86660b3ee15f7bb9b1923e208dce", sign);
	}

}
