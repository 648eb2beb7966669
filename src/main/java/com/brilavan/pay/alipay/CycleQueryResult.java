/*
 * Holds the outcome of a query as a numeric code, an error message, a string-to-string result map
 * and the sign and expire flags. Callers set values through the chained setters of the nested
 * Builder, then call build(), which hands the builder to the constructor to copy each field.
 */
package com.brilavan.pay.alipay;

import java.util.Map;

public class CycleQueryResult {

	public boolean expire;
	public String errorMsg;
	public Map<String, String> result;
	public boolean sign;
	public int code;

	/**
	 * Copies references, so the result map is the same object the builder holds; unset fields keep
	 * the Java defaults of false, 0 and null.
	 */
	public CycleQueryResult(Builder builder) {
		sign = builder.sign;
		expire = builder.expire;
		errorMsg = builder.errorMsg;
		code = builder.code;
		result = builder.result;
	}

	public int getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public Map<String, String> getResult() {
		return result;
	}

	public boolean isExpire() {
		return expire;
	}

	public boolean isSign() {
		return sign;
	}

	public static class Builder {

		public boolean sign;
		public boolean expire;
		public String errorMsg;
		public Map<String, String> result;
		public int code;

		public CycleQueryResult build() {
			return new CycleQueryResult(this);
		}

		public Builder setCode(int code) {
			this.code = code;
			return this;
		}

		public Builder setErroMsg(String errorMsg) {
			this.errorMsg = errorMsg;
			return this;
		}

		public Builder setExpire(boolean expire) {
			this.expire = expire;
			return this;
		}

		public Builder setResult(Map<String, String> result) {
			this.result = result;
			return this;
		}

		public Builder setSign(boolean sign) {
			this.sign = sign;
			return this;
		}
	}
}
