/*
 * Starts an Alipay payment from an Activity in one of two flows, chosen by whether the params map
 * carries a payCycleType: a one-off payment whose order string the server signs at
 * /alipay/v2/sign, or a recurring (cycle) payment tied to an agreement id. Each flow runs an
 * AsyncTask on a new cached thread pool. It shows a progress dialog in onPreExecute, then on the
 * worker thread sends a Base64-then-URL-encoded GET and passes the returned order data to the
 * Alipay SDK's blocking payV2. In onPostExecute it closes the dialog and maps resultStatus to
 * exactly one of the callback's success, cancel or fail methods. Cycle requests carry an uppercase
 * MD5 signature over the sorted fields plus the app key, and every cycle outcome is also sent as a
 * pay_subs tracking event.
 */
package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.TJManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayModuleApp extends AliPayModuleBase {

	public static final String TAG = "AliPayApp";

	/**
	 * pay 开始付款
	 * 
	 * @param activity
	 *            调用方式的activity,必传
	 * @param params
	 *            支付参数
	 * @param callback
	 *            支付结果回调
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void pay(final Activity activity, final PayParams params, final AliPayCallback callback) {
		// A null params returns without calling the callback, so the caller receives no result at
		// all.
		if (params == null) {
			return;
		}
		
		String payCycleType = "";
		// getMap may be null; payCycleType then stays empty and the one-off flow is taken.
		if(params.getMap() != null){
			payCycleType = params.getMap().get("payCycleType");
		}
		LogUtil.d(TAG, "payCycleType = " + payCycleType);
		if (TextUtils.isEmpty(payCycleType)) {
			startNormalPay(activity,params,callback);
		} else {
			String agreementId = "";
			if (params.getMap() != null) {
				agreementId = params.getMap().get("agreementId");
			}
			// signScene may come back null when the key is absent; the request builders add
			// sign_scene only when it is non-empty.
			String signScene = params.getMap() != null ? params.getMap().get("signScene") : "";
			
			// A missing agreementId falls back to Utils.get_androidid(); only if that is empty too
			// does the payment fail, before any network call, with tracking status "2".
			if(TextUtils.isEmpty(agreementId)) {
				LogUtil.d(TAG, "payCycleType reset by androidid");
				agreementId = Utils.get_androidid();
			}
			
			if (TextUtils.isEmpty(agreementId)) {
				trackPaySubs(params, payCycleType, "2");
				callback.onPayFail("支付失败，商户签约标识不能为空");
				return;
			}
			startCyclePay(activity, params,  agreementId, signScene, payCycleType,  callback);
		}
	}

	
	private void startCyclePay(final Activity activity, final PayParams params, 
			final String agreementId, final String signScene, final String payCycleType, final AliPayCallback callback) {
		// onPostExecute reads only getResult() from the CycleQueryResult, so any error result
		// built in doInBackground without a result map ends in the generic failure text.
		AsyncTask<Void, Void, CycleQueryResult> asyncTask = new AsyncTask<Void, Void, CycleQueryResult>() {

			public ProgressDialog progressDialog = null;

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				// The Chinese dialog text is used only when the default locale language is "zh";
				// every other language gets the English text.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
				} else {
					progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
				}
			}

			private void onExecuteProgressDismiss() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onPostExecute(final CycleQueryResult result) {
				// Dismissing first closes the dialog on every path, including the early failure
				// returns.
				onExecuteProgressDismiss();
				if (result == null) {
					trackPaySubs(params, payCycleType, "2");
					callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}
				
				Map<String, String> map = result.getResult();
				if(map == null) {
					trackPaySubs(params, payCycleType, "2");
					callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}
				
				// Only resultStatus decides the outcome; result and memo are read but not used.
				Set<String> keys = map.keySet();
				String resultCode = null;
				for (String key : keys) {
					if (TextUtils.equals(key, "resultStatus")) {
						resultCode = map.get(key);
					} else if (TextUtils.equals(key, "result")) {
						String value = map.get(key);
					} else if (TextUtils.equals(key, "memo")) {
						String value = map.get(key);
					}
				}
				LogUtil.d(TAG, "cyclepay result code = " + resultCode);
				// "9000" maps to success with tracking status "1", and "6001" to cancel with "3".
				// Anything else, including a missing resultStatus, maps to fail with "2".
				if ("9000".equals(resultCode)) {
					trackPaySubs(params, payCycleType, "1");
					callback.onPaySuccess("支付成功");
				} else if ("6001".equals(resultCode)) {
					trackPaySubs(params, payCycleType, "3");
					callback.onPayCancel("支付取消");
				} else {
					trackPaySubs(params, payCycleType, "2");
					callback.onPayFail("支付失败");
				}
			}

			@Override
			public CycleQueryResult doInBackground(Void... voids) {
				LogUtil.d(TAG, "begin reques pay key");
				// The signed JSON is Base64-encoded and then URL-encoded so that it fits in the
				// single value query parameter.
				final String host = Utils.getHostUrl("p", "/alipay/cycle/v1/pay");
				
				final String paramJson = buildSignedPayJson(params,  agreementId, signScene, payCycleType);
				LogUtil.d(TAG, "requestParams json =" + paramJson);
				String value = Base64Util.encode(paramJson);
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					LogUtil.d(TAG, "reqeust params error = " + e.toString());
					return new CycleQueryResult.Builder().setErroMsg("支付失败，编码转换异常").setCode(-1).build();
				}
				String paySignRequestUrl = host + "?value=" + value;
				
				LogUtil.d(TAG, "pay begin paySignRequestUrl =" + paySignRequestUrl);
				
				// Blocking GET on the worker thread; an empty body becomes a failure result before
				// any JSON parsing.
				String orderInfo =new HttpClient().get(paySignRequestUrl).getBody();
				LogUtil.d(TAG, "pay begin orderInfo =" + orderInfo);
				if (TextUtils.isEmpty(orderInfo)) {
					return new CycleQueryResult.Builder().setErroMsg("支付失败，支付签名数据异常").setCode(-1).build();
				}				
				JSONObject orderRespon;
				int code = -1;
				try {
					orderRespon = new JSONObject(orderInfo);
					LogUtil.d(TAG, "pay orderRespon = " + orderRespon);
					code = orderRespon.getInt("code");
					// The body must be JSON with an int code; a non-200 code returns the server's
					// message, and a missing code, message or data field throws the JSONException
					// handled below.
					if (code != 200) {
						String message = orderRespon.getString("message");
						return new CycleQueryResult.Builder().setErroMsg(message).setCode(-1).build();
						
					}
					if (code == 200) {
						String payData = orderRespon.getString("data");
						final PayTask alipay = new PayTask(activity);
						LogUtil.d(TAG, "pay payData = " + payData);
						// payV2 blocks until the Alipay flow returns its status map, which is why
						// it runs inside doInBackground.
						Map<String, String> result = alipay.payV2(payData, false);
						return new CycleQueryResult.Builder().setCode(code).setResult(result).build();
					}
				} catch (JSONException e) {
					return new CycleQueryResult.Builder().setErroMsg("支付失败，支付签名数据解析异常").setCode(-1).build();
				}
				return null;
			}
		};

		// Each call makes its own cached pool and uses executeOnExecutor, so this task does not
		// wait behind other tasks in AsyncTask's default serial queue.
		Executor executor = Executors.newCachedThreadPool();
		asyncTask.executeOnExecutor(executor);
	}
	
	/**
	 * Builds a signed query for the agreement id and sign scene, then asks the server in the
	 * background whether that agreement is signed and expired. An agreement that has not expired
	 * yields a failure with a specific message. The outcome reaches the caller only through
	 * callback, and no tracking events are sent.
	 */
	private Map<String, String> cyclePayQuery(final Activity activity, final PayParams params, final String agreementId, final String signScene, final String payCycleType, final AliPayCallback callback) {
		final String host = Utils.getHostUrl("p", "/alipay/cycle/v1/query");
		final String paramJson = buildCycleQueryParams(agreementId, signScene);
		
		LogUtil.d(TAG, "cyclePayQuery params = " + paramJson);
		
		String value = Base64Util.encode(paramJson);
		// If encoding fails, the error is only logged and the unencoded Base64 text goes into the
		// URL.
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(TAG, "cyclePayQuery error = " + e.toString());
		}
		String paySignRequestUrl = host + "?value=" + value;
		LogUtil.d(TAG, "begin cyclePayQuery finalUrl = " + paySignRequestUrl);
		final String queryUrl = paySignRequestUrl;
		
		AsyncTask<Void, Void, CycleQueryResult> asyncTask = new AsyncTask<Void, Void, CycleQueryResult>() {

			public ProgressDialog progressDialog = null;

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
				} else {
					progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
				}
			}

			private void onExecuteProgressDismiss() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onPostExecute(CycleQueryResult result) {
				onExecuteProgressDismiss();
				if (result == null) {
					callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}
				Map<String, String> map = result.getResult();
				if(map == null) {
					callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}
				Set<String> keys = map.keySet();
				String resultCode = null;
				for (String key : keys) {
					if (TextUtils.equals(key, "resultStatus")) {
						resultCode = map.get(key);
					} else if (TextUtils.equals(key, "result")) {
						String value = map.get(key);
					} else if (TextUtils.equals(key, "memo")) {
						String value = map.get(key);
					}
				}
				
				// Unlike the pay flow, this has no cancel branch: any status other than "9000" is
				// a failure.
				if ("9000".equals(resultCode)) {
					callback.onPaySuccess("支付成功");
				} else {
					callback.onPayFail("支付失败");
				}
			}

			@Override
			public CycleQueryResult doInBackground(Void... voids) {
				String result = new HttpClient().get(queryUrl).getBody();
				LogUtil.d(TAG, "queryResult = " + result);
				if (TextUtils.isEmpty(result)) {
					return new CycleQueryResult.Builder().setErroMsg("支付失败，周期扣款查询异常").setCode(-1).build();
				}
				JSONObject jsRes;
				int code = -1;
				try {
					jsRes = new JSONObject(result);
					code = jsRes.getInt("code");
					if (code == 200) {
						// data holds a nested JSON string that is parsed a second time; is_expire
						// and is_sign must both be booleans, or the parse-error result is
						// returned.
						JSONObject carrierResult = new JSONObject(jsRes.getString("data"));
						boolean isExpire = carrierResult.getBoolean("is_expire");
						boolean isSign = carrierResult.getBoolean("is_sign");
						if (!isExpire) {
							return new CycleQueryResult.Builder().setSign(isSign).setExpire(isExpire).setCode(-1).setErroMsg("支付失败，上一次签约未过期，不能重复支付").build();
						}
					} else {
						String message = jsRes.getString("message");
						return new CycleQueryResult.Builder().setErroMsg(message).setCode(-1).build();
					}
				} catch (JSONException e) {
					LogUtil.d(TAG, "query json parser error = " + e.toString());
					return new CycleQueryResult.Builder().setErroMsg("支付失败，周期扣款查询数据解析异常").setCode(-1).build();
				}
				return null;
			}
		};

		Executor executor = Executors.newCachedThreadPool();
		asyncTask.executeOnExecutor(executor);
		return null;
	}
	
	/**
	 * Prefixes the app name onto the description unless it already contains it. For example, app
	 * "Game" with desc "Coins" gives "Game-Coins", while "Game Coins" is left as is. A null
	 * description stays null.
	 */
	private String buildSignedPayJson(PayParams params, String agreementId, final String signScene, final String payCycleType) {
		String appName = Utils.get_appname();
		String payDesc = params.getPayDesc();
		if (payDesc != null  && !payDesc.contains(appName)) {
			payDesc = appName + "-" + payDesc;
		}
		HashMap<String, String> paramSign = new HashMap<String, String>();
		paramSign.put("appid", Utils.get_appid());
		// The millisecond timestamp is one of the signed fields, so two requests with otherwise
		// equal fields get different signatures.
		paramSign.put("timestamp", System.currentTimeMillis() + "");
		paramSign.put("paySubject", payDesc);
		paramSign.put("type", payCycleType);
		paramSign.put("tradeId", params.getTradeId());
		paramSign.put("userdata", params.getUserdata());
		paramSign.put("pid", Utils.get_prjid());
		paramSign.put("imei", Utils.get_dnid());
		paramSign.put("chaid", Utils.getChannel());
		
		paramSign.put("agreement_id", agreementId);
		// sign_scene is added only when non-empty, so the signed fields and the JSON keys stay the
		// same set.
		if (!TextUtils.isEmpty(signScene)) {
			paramSign.put("sign_scene", signScene);
		}

		// 签名
		String sign = md5Sign(paramSign);
		// The JSON is built from the same map after signing, and sign is added last, so the
		// signature never covers itself.
		JSONObject jRequest = new JSONObject(paramSign);
		try {
			jRequest.put("sign", sign);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jRequest.toString();
	}
	
	/**
	 * Builds the query payload with the same signing scheme as buildSignedPayJson, but only appid,
	 * timestamp, agreement_id, imei and an optional sign_scene.
	 */
	private String buildCycleQueryParams(String agreementId, String signScene) {
		HashMap<String, String> paramSign = new HashMap<String, String>();
		paramSign.put("appid", Utils.get_appid());
		paramSign.put("timestamp", System.currentTimeMillis() + "");
		paramSign.put("agreement_id", agreementId);
		paramSign.put("imei", Utils.get_dnid());
		if (!TextUtils.isEmpty(signScene)) {
			paramSign.put("sign_scene", signScene);
		}

		// 签名
		String sign = md5Sign(paramSign);
		JSONObject jRequest = new JSONObject(paramSign);
		try {
			jRequest.put("sign", sign);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jRequest.toString();
	}
	
	/**
	 * Sorts the keys through a TreeMap, joins the non-empty pairs as key=value&, appends key=<app
	 * key> and returns the uppercase MD5 hex. For example, {type=m, appid=7, timestamp=100} gives
	 * "appid=7&timestamp=100&type=m&key=" followed by the app key.
	 */
	private String md5Sign(HashMap<String, String> params) {
		// 把params按照参数名(key)排序
		TreeMap<String, String> treeMap = new TreeMap<String, String>(params);
		StringBuffer sb = new StringBuffer();
		// 再按照key=value&的方式组装参数
		for (Map.Entry<String, String> entry : treeMap.entrySet()) {
			// Null or empty values are left out of the signed string, and a sign entry is skipped
			// if the map already has one.
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				if ("sign".equals(entry.getKey())) {
					continue;
				}
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				sb.append("&");
			}
		}
		// The app key appears only in the hashed string and never in the JSON that is sent.
		String key = Utils.get_appkey();
		sb.append("key=");
		sb.append(key);
		String sign = MD5Util.MD5Encode(sb.toString()).toUpperCase();
		return sign;
	}

	/**
	 * One-off payment with an unsigned JSON payload that includes the price. It uses get_imei for
	 * imei, where the cycle builders use get_dnid, and it sends no tracking events.
	 */
	private void startNormalPay(final Activity activity, final PayParams params, final AliPayCallback callback) {
		AsyncTask<Void, Void, Map<String, String>> asyncTask = new AsyncTask<Void, Void, Map<String, String>>() {

			public ProgressDialog progressDialog = null;

			@Override
			public void onCancelled() {

				super.onCancelled();
			}

			@Override
			public void onPreExecute() {

				super.onPreExecute();
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
				} else {
					progressDialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
				}
			}

			private void onExecuteProgressDismiss() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onPostExecute(Map<String, String> result) {
				onExecuteProgressDismiss();
				// result is null when the body is empty, the code is not 200, or the JSON fails to
				// parse; all three cases give the same generic failure.
				if (result == null) {
					callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}
				Set<String> keys = result.keySet();
				String resultCode = null;
				for (String key : keys) {
					if (TextUtils.equals(key, "resultStatus")) {
						resultCode = result.get(key);
					} else if (TextUtils.equals(key, "result")) {
						String value = result.get(key);
					} else if (TextUtils.equals(key, "memo")) {
						String value = result.get(key);
					}
				}
				LogUtil.d(TAG, "nomal result code = " + resultCode);
				// Same status mapping as the cycle flow: "9000" is success, "6001" is cancel, and
				// everything else is failure.
				if ("9000".equals(resultCode)) {
					callback.onPaySuccess("支付成功");
				} else if ("6001".equals(resultCode)) {
					callback.onPayCancel("支付取消");
				} else {
					callback.onPayFail("支付失败");
				}

			}

			@Override
			public Map<String, String> doInBackground(Void... voids) {
				String appName = Utils.get_appname();
				String payDesc = params.getPayDesc();
				if (payDesc != null && !payDesc.contains(appName)) {
					payDesc = appName + "-" + payDesc;
				}
				final String host = Utils.getHostUrl("p", "/alipay/v2/sign");
				final JSONObject jsonObject = new JSONObject();
				// A JSONException here is only printed, and the request goes out with whatever
				// fields were already added.
				try {
					jsonObject.put("appid", Utils.get_appid());
					jsonObject.put("timestamp", System.currentTimeMillis() + "");
					jsonObject.put("payPrice", params.getPayPrice()); // 产品价格
					jsonObject.put("paySubject", payDesc); // 产品名称
					jsonObject.put("tradeId", params.getTradeId());

					jsonObject.put("userdata", params.getUserdata()); // 透传参数，商户要求上传
					jsonObject.put("pid", Utils.get_prjid()); // 项目ID
					jsonObject.put("imei", Utils.get_imei()); // 设备的imei
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.d(TAG, "params json =" + jsonObject.toString());

				String value = Base64Util.encode(jsonObject.toString());
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String paySignRequestUrl = host + "?value=" + value;
				
				String orderInfo =new HttpClient().get(paySignRequestUrl).getBody();
				LogUtil.d(TAG, "pay begin orderInfo =" + orderInfo);
				if (TextUtils.isEmpty(orderInfo)) {
					return null;
				}
				Map<String, String> result = null;
				JSONObject orderRespon;
				int code = -1;
				try {
					orderRespon = new JSONObject(orderInfo);
					LogUtil.d(TAG, "pay orderRespon = " + orderRespon);
					code = orderRespon.getInt("code");
					if (code == 200) {
						String payData = orderRespon.getString("data");
						final PayTask alipay = new PayTask(activity);
						LogUtil.d(TAG, "pay payData = " + payData);
						result = alipay.payV2(payData, false);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				LogUtil.d(TAG, "pay result = " + result);
				return result;

			}
		};

		Executor executor = Executors.newCachedThreadPool();
		asyncTask.executeOnExecutor(executor);
	}
	
	/**
	 * Sends a pay_subs event through TJManager with the core context. payName carries the
	 * payCycleType, and the callers pass status "1" for success, "2" for failure and "3" for
	 * cancel. A null params gives empty order_id and charge_money.
	 */
	private void trackPaySubs(PayParams params, String payName, String paymentStatus) {
		HashMap<String, String> payment = new HashMap<String, String>();
		payment.put("payname", payName);
		payment.put("order_id", (params != null ? params.getTradeId() : ""));
		payment.put("charge_money", "" + (params != null ? params.getPayPrice() : ""));
		long currentTimeMillis = System.currentTimeMillis();
		payment.put("order_timestamp", currentTimeMillis + "");
		payment.put("currency_type", "CNY");
		payment.put("payment_status", paymentStatus);
		LogUtil.d(TAG, "-track  pay_subs");
		TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_subs", payment);
	}
	
	@Override
	public boolean init() {
		return true;
	}

}
