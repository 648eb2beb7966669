package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AliPayModuleWeb extends AliPayModuleBase {

	public static final String TAG = "AliPayWeb";

	/**
	 * pay 开始付款，获取网页支付地址后打开H5支付页面
	 * 
	 * @param goodsId
	 *            商品id
	 * @param price
	 *            产品价格
	 * @param userData
	 *            透传参数
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void pay(final Activity activity, final int goodsId, final int price, final String subject,
			final String body, final String extra, final String userData, final AliPayCallback callback) {

		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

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
			public void onPostExecute(String result) {
				onExecuteProgressDismiss();

				// An empty body covers both an encoding failure in doInBackground and an empty
				// server response.
				if (TextUtils.isEmpty(result)) {
					callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}

				Intent intent = new Intent(activity, H5PayActivity.class);

				Bundle mBundle = new Bundle();
				mBundle.putString("url", result);
				// The callback object is not put in the Intent; only the int from nextParam goes
				// into the Bundle as paramId.
				mBundle.putInt("paramId", H5PayParam.nextParam(callback));
				intent.putExtras(mBundle);
				activity.startActivity(intent);
			}

			@Override
			public String doInBackground(Void... voids) {
				// Fields are joined raw into one key=value& string; only the whole string is
				// encoded, once, after Base64.
				String requestParam = "package=" + Utils.get_package_name();
				requestParam += "&appid=" + Utils.get_appid();
				requestParam += "&pid=" + Utils.get_prjid();
				requestParam += "&lsn=" + Utils.get_lsn();
				requestParam += "&androidid=" + Utils.get_androidid();
				requestParam += "&imsi=" + Utils.get_imsi();
				requestParam += "&chlid=" + Utils.get_mmid();
				requestParam += "&userdata=" + userData;
				requestParam += "&payType=aliwap";
				requestParam += "&payGoodsId=" + goodsId;
				requestParam += "&payPrice=" + price;
				requestParam += "&paySubject=" + subject;
				requestParam += "&payBody=" + body;
				requestParam += "&return_url=vigame://h5payresult";
				requestParam += "&show_url=" + "vigame://h5quit";

				String value = Base64Util.encode(requestParam);
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Returning null here leads onPostExecute to report the generic failure.
					return null;
				}
				String host = "http://zf.payment.example:8998/alisign?value=";
				final String url = host + value;
				return new HttpClient().get(url).getBody();

			}
		};

		// Each call runs on its own new cached pool rather than AsyncTask's default serial queue.
		Executor executor = Executors.newCachedThreadPool();
		asyncTask.executeOnExecutor(executor);
	}

	@Override
	public boolean init() {
		return true;
	}

}
