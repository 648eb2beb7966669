package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class H5PayActivity extends Activity {

	public AliPayCallback callback;
	/**
	 * Starts as cancel so any exit before a result link reports cancellation; handleUrl overwrites
	 * it with 1 or 0.
	 */
	public int resultCode = 2; // 1：支付成功 2：支付取消 0：支付失败
	public String resultMessage = "支付取消";
	/**
	 * Set under the activity's lock in finish() so repeated finish calls reach the callback at
	 * most once.
	 */
	public boolean callbackSent = false;
	public WaitngDialog waitingDialog = null;
	public PayWebViewClient webViewClient;
	public WebView webView;

	/**
	 * 创建WebView
	 * @param url 要加载的地址
	 * @param cookieFromUrl 要为该地址设置的cookie
	 * @return 创建的WebView
	 */
	private WebView createWebView(String url, String cookieFromUrl) {
		Context context = getApplicationContext();
		if (!TextUtils.isEmpty(url)) {
			// Syncing before and after setCookie pushes the cookie store through CookieSyncManager
			// around the write; with an empty url both steps are skipped.
			CookieSyncManager.createInstance(context).sync();

			CookieManager.getInstance().setCookie(url, cookieFromUrl);

			CookieSyncManager.getInstance().sync();
		}

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		super.setContentView(layout, pm);
		WebView webView = new WebView(context);

		pm.weight = 1F;
		webView.setVisibility(View.VISIBLE);
		layout.addView(webView, pm);

		WebSettings webSetting = webView.getSettings();
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSetting.setSupportMultipleWindows(true);
		webSetting.setJavaScriptEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		int fontSize = webSetting.getMinimumFontSize();
		webSetting.setMinimumFontSize(fontSize + 8);
		webSetting.setAllowFileAccess(false);
		webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setVerticalScrollbarOverlay(true);

		// The direct call is tried first; if it throws, the same setter is looked up by
		// reflection, and any failure there is ignored so the page still loads.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				webSetting.setDomStorageEnabled(true);
			}
		} catch (Throwable th) {
			// 直接调用失败时通过反射调用
			try {
				Method method = webSetting.getClass().getMethod("setDomStorageEnabled", boolean.class);
				if (method != null) {
					method.invoke(webSetting, Boolean.TRUE);
				}
			} catch (Throwable th2) {

			}
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Removes these named JavaScript interfaces from the page's reach; if the direct
				// call throws, reflection is tried and its failures are ignored.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			}
		} catch (Throwable th) {
			// 直接调用失败时通过反射调用
			try {
				Method method = webView.getClass().getMethod("removeJavascriptInterface", String.class);
				if (method != null) {
					method.invoke(webView, "searchBoxJavaBridge_");
					method.invoke(webView, "accessibility");
					method.invoke(webView, "accessibilityTraversal");
				}
			} catch (Throwable th2) {

			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		webView.loadUrl(url);

		return webView;
	}

	@Override
	public void finish() {
		super.finish();
		// Maps resultCode 1 to success, 2 to cancel and any other value, including 0, to failure;
		// callbackSent makes later calls no-ops.
		synchronized(this) {
			if (!callbackSent && callback != null) {
				callbackSent = true;
				switch (resultCode) {
				case 1:
					callback.onPaySuccess(resultMessage);
					break;
				case 2:
					callback.onPayCancel(resultMessage);
					break;
				default:
					callback.onPayFail(resultMessage);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With history, back only navigates after a load error has been seen and otherwise does
		// nothing; with no history the activity finishes and reports the current result.
		if (webView.canGoBack()) {
			if (webViewClient.loadError) {
				webView.goBack();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle param = null;
		try {
			Intent intent = getIntent();
			param = intent.getExtras();
		} catch (Exception e) {
			finish();
			return;
		}
		if (param == null) {
			finish();
			return;
		}
		String url = null;
		try {
			 url = param.getString("url");
			// A missing paramId reads as 0, which generateId never hands out, so callback stays
			// null and finish reports nothing.
			int paramId = param.getInt("paramId");
			callback = H5PayParam.getAliPayCallbackParam(paramId);
			// The entry is removed right after lookup, so each registry id serves one activity.
			H5PayParam.removeParam(paramId);
		} catch (Exception e) {
			finish();
			return;
		}
		if (TextUtils.isEmpty(url))
			return;

		// Must run before createWebView, because that method sets the content view and a window
		// feature cannot be requested after content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = createWebView(url, "");
		webViewClient = new PayWebViewClient();
		webView.setWebViewClient(webViewClient);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable th) {

			}
			webView = null;
		}
	}

	public class PayWebViewClient extends WebViewClient {
		public boolean loadError = false;
		public Activity activity = null;
		public Handler handler = null;

		public PayWebViewClient() {
			activity = H5PayActivity.this;
			// Bound to the main looper so the timeout runs on the UI thread, where the dialog can
			// be dismissed.
			handler = new Handler(activity.getMainLooper());
		}

		// 页面加载超时后关闭加载对话框
		public Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				dismissWaitingDialog();
			}
		};

		/**
		 * 结束Activity
		 */
		private void finishOnUiThread() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}

		private boolean handleUrl(WebView webView, Uri uri) {
			String url = uri.toString();
			if (TextUtils.isEmpty(url)) {
				return true;
			}
			// Every http or https link is loaded explicitly and handleUrl always returns true, so
			// the WebView never follows a link on its own; other schemes not matched below are
			// simply dropped.
			if (url.startsWith("http") || url.startsWith("https")) {
				webView.loadUrl(url);
				return true;
			}
			if (url.startsWith("vigame://h5quit")) {
				resultCode = 2;
				resultMessage = "支付退出";
				finishOnUiThread();
			}
			if (url.startsWith("vigame://h5payresult")) {
				String success = uri.getQueryParameter("is_success");
				if ("T".equals(success)) {
					resultCode = 1;
					resultMessage = "支付成功";
				} else {
					resultCode = 0;
					resultMessage = "支付失败";
				}
				finishOnUiThread();
			}
			return true;
		}

		/**
		 * 关闭加载对话框
		 */
		private void dismissWaitingDialog() {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
			waitingDialog = null;
		}

		/**
		 * 显示加载对话框
		 */
		private void showWaitingDialog() {
			if (waitingDialog == null)
				waitingDialog = new WaitngDialog(activity);

			if (!waitingDialog.isShowing())
				waitingDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissWaitingDialog();
			handler.removeCallbacks(timeoutTask);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showWaitingDialog();
			// Each start posts another 3-second timeout; onPageFinished removes all pending copies
			// of the task at once.
			handler.postDelayed(timeoutTask, 3000L);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Never cleared in the shown code, so after one failed load the back key keeps
			// navigating history.
			loadError = true;
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses the load on any certificate error, with no way to proceed.
			handler.cancel();
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(view, Uri.parse(url));
		}
	}
}
