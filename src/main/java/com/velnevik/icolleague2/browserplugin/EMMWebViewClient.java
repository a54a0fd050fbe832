/*
 * Controls a WebView's navigation, cookies, resources and SSL errors. Blank, intent: and file:
 * URLs are blocked; other URLs go to the plugin manager first, and mail, map, phone, SMS and
 * weixin pay links go to an external app. After each page loads, its cookies are passed to the
 * manager. Script and style files named in a cached list are served from the bundled assets. An
 * SSL error is settled by fetching the same URL again through an OkHttp client that uses
 * KeyPinStore's socket factory, and the handler is told to proceed or cancel from the async
 * callback.
 */
package com.velnevik.icolleague2.browserplugin;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.KeyPinStore;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EMMWebViewClient extends WebViewClient {
	/**
	 * Used for link conversion, for reaching the activity through getCtx, and for storing cookies,
	 * so it must not be null for any URL that gets past the first two checks.
	 */
	private EMMJSPluginManager jsManager;

	public EMMWebViewClient(EMMJSPluginManager jsManager) {
		this.jsManager = jsManager;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Returning true cancels the navigation, so a blank URL loads nothing.
		if (TextUtils.isEmpty(url)) {
			return true;
		}
		if (url.startsWith("intent:") || url.startsWith("file:")) {// 非法链接
			return true;
		}
		// conversionLink is tried before conversionICLink; true from either means the manager
		// handled the URL and the WebView must not load it.
		if (jsManager.conversionLink(url)) {
			return true;
		}
		if (jsManager.conversionICLink(url)) {
			return true;
		}
		// True is returned even when no app can be started, so the WebView never tries to load
		// these schemes itself.
		if (url.startsWith("mailto:")// 邮件链接
				|| url.startsWith("geo:")// 地图链接
				|| url.startsWith("tel:") || url.startsWith("sms:")) {
			// Like the weixin branch, a device with no app for the scheme is caught here.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				jsManager.getCtx().getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (url.startsWith("weixin://wap/pay?")) {
			// 微信支付,拉起微信支付页面
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				jsManager.getCtx().getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		// Any other scheme, such as http or https, gets the default handling.
		return super.shouldOverrideUrlLoading(webView, url);
	}

	/**
	 * The handler stays pending until OkHttp answers; compare is true, so the certificate the
	 * WebView rejected must match the one OkHttp receives.
	 */
	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
		// 使用本地证书校验，校验通过才继续加载
		verifyCertificate(handler, error.getUrl(), error.getCertificate(), true);
	}

	@Override
	public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

	}

	// 页面加载完成后保存cookie
	@Override
	public void onPageFinished(WebView view, String url) {
		// getCookie gives the cookie header string for the URL, or null when there is none; only a
		// non-null string is passed on.
		String cookieStr = CookieManager.getInstance().getCookie(url);
		if (cookieStr != null) {
			jsManager.setCookie(cookieStr);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		String resName = FileUtil.getFileNameByUrl(url);
		CacheUtil mCache = CacheUtil.getInstance();
		try {
			// The allowed names are one string tested by substring: with a list "app.js,main.css"
			// and resName "app.js", the file assets/localsource/app.js is served instead of the
			// network copy.
			String temp = mCache.getAppData("ic-h5-js-css-names");
			if (temp.contains(resName)) {
				// This older overload takes the MIME type from the full URL, while the
				// request-based overload takes it from the file name.
				String mimeType = FileUtil.getMIMEType(url);
				// open throws IOException when the asset is missing; the catch below then lets the
				// request fall through to the network.
				return new WebResourceResponse(mimeType, "utf-8", jsManager.getCtx().getActivity().getAssets().open("localsource/" + resName));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// Below Lollipop no lookup is made and the request goes straight to the default handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String resName = FileUtil.getFileNameByUrl(request.getUrl().toString());
			CacheUtil mCache = CacheUtil.getInstance();
			try {
				String temp = mCache.getAppData("ic-h5-js-css-names");
				if (temp.contains(resName)) {
					String mimeType = FileUtil.getMIMEType(resName);
					return new WebResourceResponse(mimeType, "utf-8", jsManager.getCtx().getActivity().getAssets().open("localsource/" + resName));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return super.shouldInterceptRequest(view, request);
	}




	/**
	 * Calls verification with compare false, so any response from the pinned client lets the load
	 * proceed.
	 */
	public static void OnCertificateOfVerification(final SslErrorHandler handler, final String url) {
		verifyCertificate(handler, url, null, false);
	}

	private static void verifyCertificate(final SslErrorHandler handler, final String url, final SslCertificate expected, final boolean compare) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder = setCertificates(builder);
		// A null builder means the socket factory could not be set, so the load is cancelled at
		// once.
		if (builder == null) {
			handler.cancel();
			return;
		}
		final Request request = new Request.Builder()
				.url(url)
				.build();
		OkHttpClient okHttpClient = builder.build();
		Call call = okHttpClient.newCall(request);
		// enqueue runs on OkHttp's thread; each of the two callbacks settles the handler.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.cancel();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// With compare false this short-circuits, so any status code counts as a match.
				// The response is closed only after its handshake has been read.
				boolean matches = !compare || matchesCertificate(expected, response);
				response.close();
				if (matches) {
					handler.proceed();
				} else {
					handler.cancel();
				}
			}
		});

	}

	private static boolean matchesCertificate(SslCertificate expected, Response response) {
		// OkHttp gives no handshake for a non-TLS response, so nothing can be compared.
		if (expected == null || response.handshake() == null) {
			return false;
		}
		List<Certificate> peers = response.handshake().peerCertificates();
		if (peers.isEmpty() || !(peers.get(0) instanceof X509Certificate)) {
			return false;
		}
		try {
			// saveState stores the certificate's encoded bytes under "x509-certificate"; these
			// must equal the leaf peer certificate's getEncoded bytes exactly.
			Bundle state = SslCertificate.saveState(expected);
			byte[] expectedBytes = state == null ? null : state.getByteArray("x509-certificate");
			return expectedBytes != null && Arrays.equals(expectedBytes, peers.get(0).getEncoded());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//配置本地证书
	private static OkHttpClient.Builder setCertificates(OkHttpClient.Builder builder) {
		try {
			// Any failure while getting the store or its socket factory returns null, which makes
			// the caller cancel.
			KeyPinStore keyPinClient = KeyPinStore.getInstance(ICContext.getInstance().getAndroidContext());
			builder.sslSocketFactory(keyPinClient.getContext().getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return builder;
	}
}
