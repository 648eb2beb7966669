/*
 * Static registry that lets an activity find a callback by an int id passed in an intent:
 * nextParam stores the callback under the next id, counting up from 1, and H5PayActivity reads and
 * then removes it.
 */
package com.brilavan.pay.alipay;

import java.util.HashMap;

public class H5PayParam {

	public static HashMap<Integer, AliPayCallback> callbacks = new HashMap<Integer, AliPayCallback>();
	public static int lastId = 0;

	public static int generateId() {
	    lastId ++;
		return lastId;
	}

	public static AliPayCallback getAliPayCallbackParam(int id) {
        return callbacks.get(id);
	}

	public static int nextParam(AliPayCallback callback) {
		int id = generateId();
        putAliPayCallbackParam(id, callback);
		return id;
	}

	public static void putAliPayCallbackParam(int id, AliPayCallback callback) {
        callbacks.put(id, callback);
	}

	public static void removeParam(int id) {
        callbacks.remove(id);
	}
}
