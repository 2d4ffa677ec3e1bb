/*
 * Gives page JavaScript two calls: one replaces the WebView's contents with a new HTML string, and
 * the other returns Util.isLoadImg for the stored context.
 */
package com.gallalio.zuoke.wencheka.ui.question;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.InnerWebView;

public class JsUpdataWebview {
	private Context con;
	private WebView webView;

	public JsUpdataWebview(Context con, InnerWebView innerWebView) {
		this.con = con;
		this.webView = innerWebView;
	}

	public JsUpdataWebview(Context con, WebView webView) {
		super();
		this.con = con;
		this.webView = webView;
	}

	/** 更新Webview的内容 **/
	@JavascriptInterface
	public void UpdataWebview(final String htmlBody) {
		// Bridge methods run on a WebView background thread, so the reload is posted to the view's
		// thread, where WebView calls are allowed.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8",
						null);
			}
		});
	}

	/** 获取有没有wifi **/
	@JavascriptInterface
	public boolean isWifi() {
		return Util.isLoadImg(con);
	}
}
