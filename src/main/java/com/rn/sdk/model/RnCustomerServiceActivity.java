package com.rn.sdk.model;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.MetaDataUtil;
import app.sdk.util.PermissionUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.SystemInfoUtil;
import app.sdk.core.widget.LoadingDialog;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rn.sdk.RNCallback;
import com.rn.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;

public class RnCustomerServiceActivity extends BaseActivity {
    /**
     * Request code that ties the picker result in onActivityResult back to selectImage.
     */
    private static final int REQ_PICK_IMAGE = 2001;

    // 外部SDK回调接口
    public static WeakReference<RNCallback> callbackRef = null;
    /**
     * Read from the "open_source" extra, default 0; only the value 1 makes callClose report a
     * close event to the game.
     */
    public volatile int openSource = 0;
    // 用户基本信息
    public volatile String uid, roleId, serverId;
    // 页面是否已经加载
    public volatile boolean pageLoaded = false,dialogShowing=false;
    /**
     * The Uri handed to the upload callback; the resolved file path is only used to decide
     * success.
     */
    public volatile Uri selectedImageUri;
    /**
     * Each upload callback is set to null right after it is answered, so a chooser request gets
     * exactly one answer.
     */
    public volatile ValueCallback<Uri> uploadCallback;
    public volatile ValueCallback<Uri[]> uploadCallbacks;

	/**
	 * Answers the pending chooser with null so the page can open the chooser again; the array form
	 * wins if both are set, and only one is answered.
	 */
	public final void onImageSelectFailed() {
		Logger.e("failed to select the image for uploading");
		if (uploadCallbacks != null) {
			uploadCallbacks.onReceiveValue(null);
			uploadCallbacks = null;
		} else if (uploadCallback != null) {
			uploadCallback.onReceiveValue(null);
			uploadCallback = null;
		}
	}
	/**
	 * Serves both as the page loadPage opens and as the origin isBasePage checks; if it were
	 * empty, every bridge URL would be ignored.
	 */
	public static String baseUrl = "https://faqs.example/";
		public LinearLayout webContainer;
		public int containerId;
		public WebView webView;
		public WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.d("onPageFinished => " + url);
				super.onPageFinished(view, url);
			    dismissLoadingDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.d("onPageStarted => " + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d("try to load => " + url);
				if (url.startsWith("rnsdkjs://jstosdk/?")) {
					// js调用sdk
					if (isBasePage(view.getUrl())) {
						handleJsUrl(url);
					} else {
						Logger.e("ignored js callback from page => " + view.getUrl());
					}
				} else {
					// 非js调用sdk
					view.loadUrl(url);
				}
				return true;
			}
		};
		/**
		 * Only onShowFileChooser changes behaviour; the other overrides defer to the default
		 * handling.
		 */
		public WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
					return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				Logger.d("webChromeClient.onShowFileChooser(...) called");
				// Returning true promises a later answer, so the callback is stored before the
				// permission check, since both its outcomes answer it.
				uploadCallbacks = filePathCallback;
				checkPermissionBeforeSelecting();
				return true;
			}
		};

		/**
		 * Opens the picker directly when storage read permission is held; otherwise a helper
		 * activity asks for it, and a refusal answers the chooser with null.
		 */
		public final void checkPermissionBeforeSelecting() {
		Logger.d("checkPermissionBeforeSelecting() called");
		if (PermissionUtil.hasPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			selectImage();
		} else {
			// 需要申请相关权限
			RNPermissionRequestActivity.start(this, "", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					new RNPermissionRequestActivity.CallBack() {

						@Override
						public void hasPermission() {
							selectImage();
						}

						@Override
						public void lossPermission() {
							Logger.e("Manifest.permission.READ_EXTERNAL_STORAGE is not granted");
							onImageSelectFailed();
						}
					});

		}
	}

	public final void loadPage() {
		// The query starts with gameid and the rest is appended through buildQueryParam, which
		// drops empty values, so a null roleId leaves roleid out entirely instead of sending an
		// empty value.
		String params = "?gameid=" + MetaDataUtil.getGameId(getBaseContext());
		params += buildQueryParam("token", CurrentLoginUserUtil.getCurrentUser(getBaseContext()).getToken());
		params += buildQueryParam("deviceid", SystemInfoUtil.getDeviceId(getBaseContext()));
		params += buildQueryParam("brand", SystemInfoUtil.getBrand());
		params += buildQueryParam("appversion", SystemInfoUtil.getVersionCode(getBaseContext()));
		params += buildQueryParam("sdkversion", "v6.1.7");
		params += buildQueryParam("roleid", roleId);
		params += buildQueryParam("server", serverId);
		params += buildQueryParam("deviceversion", SystemInfoUtil.getOsVersion());
		params += buildQueryParam("os", "android");
		webView.loadUrl(baseUrl + params);
	}
	/**
	 * Reached when the loading dialog is cancelled; treats it like the back key.
	 */
	public final void onLoadCancelled() {
		Log.e("rn", "loading orders is cancelled");
		callClose();
	}

	private boolean isBasePage(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(baseUrl)) {
			return false;
		}
		// Uri.getPort returns -1 when no port is written, so a page with an explicit default port
		// does not match a base URL without one; an http page never matches an https base.
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(baseUrl);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}
    public void closeWebView() {
		// The WebView is detached from its parent before being destroyed; finish runs even when
		// the view is already null or teardown throws.
		if (webView != null) {
			Log.e("rn", "try to destroy the csWebView");
			try {
				webView.clearHistory();
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
				webView = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		finish();
	}
	public final void selectImage() {
		Logger.d("selectImage() called");
		Intent intent = null;
		// Before KitKat a generic content chooser is used; later versions pick from the external
		// MediaStore images, and the result is resolved by handleDocumentUri.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		startActivityForResult(intent, REQ_PICK_IMAGE);
	}
	public final void showLoadingDialog() {
		// dialogShowing is never cleared and loadingDialog is never reset here, so the dialog is
		// created at most once per activity instance.
		if (!dialogShowing && loadingDialog == null) {
			// 如果dialog没有显示并且dialog是null
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setOnCancelListener(cancelListener);
			dialogShowing = true;
			loadingDialog.show();
		}
	}
	/*
	处理js回调事件
	 */
	public void handleJsUrl(String url) {
		HashMap<String, String> dataMap = new HashMap<>();
		if (!TextUtils.isEmpty(url)) {
			String jsToSDKUrl = url.replace("rnsdkjs://jstosdk/?", "");
			Logger.e("js callback data => " + jsToSDKUrl);
			String[] params = jsToSDKUrl.split("&");
			if (params != null && params.length > 0) {
				for (String param : params) {
					// 逐一解析参数
					if (param != null && param.contains("=")) {
						String[] kvalue = param.split("=");
						if (kvalue != null && kvalue.length == 2) {
							try {
								dataMap.put(kvalue[0], URLDecoder.decode(kvalue[1], "utf-8"));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		handleJsDataMap(dataMap);
	}
	@JavascriptInterface
	public void jsdatatosdk(String json) {
		Logger.e("Js Passed Data => " + json);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public final void onImageSelected(Uri selectedImage) {
		this.selectedImageUri = selectedImage;
		Logger.d("selected image uri => " + selectedImageUri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			handleDocumentUri(selectedImageUri);
		} else {
			handleContentUri(selectedImageUri);
		}
	}

	/**
	 * Queries the Uri as it is; the path only decides between answering with the Uri or with null.
	 */
	public final void handleContentUri(Uri uri) {
		deliverImageResult(queryDataColumn(uri, null));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final void handleDocumentUri(Uri uri) {
		// A media document id such as image:42 gives the selection _id=42 against external images;
		// a downloads id must be numeric and is appended to the public downloads Uri. Other
		// document authorities leave path null, which ends in onImageSelectFailed.
		String path = null;
		if (DocumentsContract.isDocumentUri(this, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				String id = docId.split(":")[1];
				String selection = MediaStore.Images.Media._ID + "=" + id;
				path = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				Uri contentUri = ContentUris
						.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				path = queryDataColumn(contentUri, null);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = queryDataColumn(uri, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}

		deliverImageResult(path);
	}

	public final void deliverImageResult(String path) {
		// An empty or null path counts as a failed pick, even though the callback would receive
		// the Uri rather than the path.
		if (!TextUtils.isEmpty(path)) {
			Logger.d("successfully selected image,file path => " + path);

			if (uploadCallbacks != null) {

				uploadCallbacks.onReceiveValue(new Uri[] { selectedImageUri });
				uploadCallbacks = null;
			} else {
				if (uploadCallback != null) {
					uploadCallback.onReceiveValue(selectedImageUri);
					uploadCallback = null;
				}
			}
		} else {
			onImageSelectFailed();
		}
	}

	public final String queryDataColumn(Uri uri, String selection) {
		String path = null;
		// Only the first row is read, and the cursor is closed whether or not a row was found.
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Returns null when the cursor is null or empty, or has no data column.
				int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				path = dataColumn < 0 ? null : cursor.getString(dataColumn);
			}
			cursor.close();
		}
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_PICK_IMAGE) {
			// With no pending chooser the result is dropped, and this early return also skips the
			// superclass call.
			if (uploadCallback == null && uploadCallbacks == null) {
				return;
			}
			if (resultCode == RESULT_OK && data.getData() != null) {
				// 正确选择图片
				onImageSelected(data.getData());
			} else {
				// 压根就没有选择图片
				Logger.e("onActivityResult => failed to select the image");
				onImageSelectFailed();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and container view are looked up by resource name, not by generated ids.
		setContentView(ResourceIds.getLayoutId(getBaseContext(), "rn_customer_service_activity"));
		Intent intent = getIntent();
		if (intent != null) {
			// 获取传递的数据
			openSource = intent.getIntExtra("open_source", 0);
			uid = intent.getStringExtra("uid");
			roleId = intent.getStringExtra("roleid");
			serverId = intent.getStringExtra("serverid");
		} else {
			// 空intent
			openSource = 0;
			uid = "";
			roleId = "";
			serverId = "";
		}
		Logger.d("RnCustomerServiceActivity.onCreate called,open_source = " + openSource);
		// webView初始化
		containerId = ResourceIds.getViewId(getBaseContext(), "rn_cs_wv_container");
		webContainer = (LinearLayout) findViewById(containerId);
		WebSettings settings;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The WebView is built in code and added to the container, which is what lets closeWebView
		// remove it from its parent.
		webView = new WebView(this);
		webView.setLayoutParams(layoutParams);
		webContainer.addView(webView);
		settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		// This later call replaces the earlier setAllowFileAccess(true), so file access ends up
		// disabled.
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setSavePassword(false);
		// Exposes this activity to script as rnsdkobj; on API 17 and later only methods marked
		// @JavascriptInterface, here jsdatatosdk, are reachable.
		webView.addJavascriptInterface(this, "rnsdkobj");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A close that did not go through callClose still releases the WebView and its bridge.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never walks the web history; it always closes the whole screen and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("rn", "try to go back");
			callClose();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag makes loading happen only on the first resume, so returning from the picker or
		// permission screen does not reload the page.
		if (!pageLoaded) {
			pageLoaded = true;
			showLoadingDialog();
			loadPage();
		}
	}

	public final void callClose() {
		Logger.d("RnCustomerServiceActivity.callClose() called");
		// The game is notified before the WebView is torn down and the activity finishes.
		if (openSource == 1) {
			notifyCompleted(-2, "close", null);
		}
		closeWebView();
	}

	public final void callGmAndQuit() {
		// Closes first and then always reports code 3 with message gm, whatever openSource is.
		Logger.d("RnCustomerServiceActivity.callGmAndQuit() called");
		closeWebView();
		// 返回游戏
		notifyCompleted(3, "gm", null);
	}

	public final void callGm(String gmcommand) {
		// Leaves the page open and passes the page's text to the game as the message of code 3.
		Logger.d("RnCustomerServiceActivity.callGM => " + gmcommand);
		notifyCompleted(3, gmcommand, null);
	}

	/**
	 * Example: key roleid with value r 1 gives &roleid=r+1; an empty key or value, or an encoding
	 * error, gives an empty string.
	 */
	public final String buildQueryParam(String key, String value) {
		String newparam = "";
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			try {
				newparam = "&" + key + "=" + URLEncoder.encode(value, "utf-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return newparam;
	}

	public final void dismissLoadingDialog() {
		// Dismissing only hides the dialog; loadingDialog stays set, so showLoadingDialog will not
		// build another.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 处理js调用sdk
	 * 
	 * @param map
	 */
	public void handleJsDataMap(HashMap<String, String> map) {
		Logger.e("handleJsDataMap called in thread = " + Thread.currentThread().getId());
		try {
			String text = "";
			// Integer.MIN_VALUE marks a missing code so it matches no branch; a non-numeric code
			// throws NumberFormatException, which the catch below swallows, so the request is
			// ignored.
			int codeValue = Integer.MIN_VALUE;
			String code = map.get("code");
			if (code != null && !TextUtils.isEmpty(code)) {
				codeValue = Integer.parseInt(code);
			}
			if (codeValue == 100) {
				// 跳转要求
				text = map.get("text");
				if (text == null || TextUtils.isEmpty(text)) {
					text = "";
				}
				callGm(text);
			} else if (codeValue == 1) {
				callClose();
			} else if (codeValue == 2) {
				// 关闭页面并向游戏send事件
				callGmAndQuit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when no callback was registered or it has been collected; an exception thrown
	 * by the callback is caught so closing still goes ahead.
	 */
	public final void notifyCompleted(int code, String msg, Object data) {
		try {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onCompleted(code, msg, data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 加载时dialog显示
	public LoadingDialog loadingDialog = null;
	/**
	 * Cancelling the dialog, for example with back while it shows, closes the screen through
	 * onLoadCancelled and callClose.
	 */
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// dialog取消回调
			onLoadCancelled();
		}
	};
}
