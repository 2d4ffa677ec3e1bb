/*
 * Previews an answer's HTML before it is added. webHtml wraps the content extra into a full
 * document, which is shown in a JavaScript-enabled WebView that exposes three Java bridges to the
 * page. Tapping the text view or the next menu item forwards the original extras to
 * AEAnswerActivity and closes this screen.
 */
package com.gallalio.zuoke.wencheka.ui.question;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.html.WebCacheImg;
import com.gallalio.zuoke.wencheka.tools.html.webHtml;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEAnswerActivity;

/**
 * 添加到答案页面答案详细界面
 * 
 */
public class AddToAnswerDtailActivity extends BaseToolbar implements
		View.OnClickListener {
	/**
	 * Kept from onCreate so the same extras, including content, are handed on unchanged to
	 * AEAnswerActivity.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolbarCheckTheme();
		setContentView(R.layout.answerdtail);
		ActionBarInit(R.id.answerdtail_toolbar,
				getString(R.string.ic_help_answer_detail_grey));
		SysApplication.getInstance().addActivity(this);

		bundle = getIntent().getExtras();
		// Requires the starting intent to carry extras with a content string.
		initView(bundle.getString("content"));

	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void initView(String htmlbody) {
		Log.e("htmlbody", htmlbody);
		webHtml wh = new webHtml(getApplicationContext(), false);
		String html = wh.htmlDocument(htmlbody);
		Log.e("htmlbody", html);

		TextView text = (TextView) findViewById(R.id.text);
		text.setOnClickListener(this);

		WebView content = (WebView) findViewById(R.id.webview);
		content.getSettings().setJavaScriptEnabled(true);
		// 图片自动缩放
		content.getSettings().setLoadWithOverviewMode(true);
		content.requestFocus();

		// The WebView background follows the app's night mode, so the area around and behind the
		// HTML matches the window colour.
		if (Util.isNightModel(getApplicationContext())) {
			content.setBackgroundColor(getResources().getColor(
					R.color.night_windows_bg));
		} else {
			content.setBackgroundColor(getResources().getColor(
					R.color.day_windows_bg));
		}

		content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					AddToAnswerDtailActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("htmlbody", "no activity for " + url);
				}
				return true;
			}
		});
		content.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// 创建js接口对象支持js调用java
		JsObj jo = new JsObj(this);
		// Page scripts reach these objects by the names control, JsUpdataWebview and
		// jsWebCacheImg, so these names must match what the page's scripts call.
		content.addJavascriptInterface(jo, "control");

		JsUpdataWebview jsUpdataWebview = new JsUpdataWebview(this, content);
		content.addJavascriptInterface(jsUpdataWebview, "JsUpdataWebview");

		WebCacheImg jsWebCacheImg = new WebCacheImg(this, content);
		content.addJavascriptInterface(jsWebCacheImg, "jsWebCacheImg");

		// With no base URL, relative links in the HTML have no site to resolve against.
		content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.next, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.next:
			activityCome();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * finish runs after the next screen starts, so pressing back from AEAnswerActivity skips this
	 * preview.
	 */
	private void activityCome() {
		Intent intent = new Intent(getApplicationContext(),
				AEAnswerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		activityCome();

	}

}
