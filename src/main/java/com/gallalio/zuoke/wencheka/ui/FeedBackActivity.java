/*
 * Collects free-text feedback and sends it when the menu's save action is chosen. The text is
 * checked for length and compared with the hint string first, and the field is cleared after a
 * successful send.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈
 * */
public class FeedBackActivity extends BaseDrawerLayout {
	private EditText feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawerCheckTheme();
		feedBack = false;
		setContentView(R.layout.feed_back);
		SysApplication.getInstance().addActivity(this);
		ActionbarInit(getString(R.string.ic_feedback_grey));
		feedback = (EditText) findViewById(R.id.feed_back_et);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_save, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share_save:
			String text = feedback.getText().toString();
			// The text is normalised with Util.replaceRedundantSL before it is both checked and
			// sent.
			text = Util.replaceRedundantSL(text);
			// Whitespace is removed only for the length test; the text sent keeps its spaces.
			String stripped = text.replaceAll("\\s", "");
			// More than six non-whitespace characters are required: "abc def g" (7) passes, "abc
			// def" (6) is rejected, and so is text equal to the hint.
			if (stripped.length() <= 6 || text.equals(getString(R.string.ic_feedback_hint))) {
				ToolToast.buildToast(FeedBackActivity.this, "请填写有效反馈信息", 1000)
						.show();
			} else {
				Map<String, String> params = new HashMap<>();
				params.put("content", text);
				new ApiWCK(FeedBackActivity.this) {
					@Override
					public void FeedbackResponse() {
						ToolToast.buildToast(FeedBackActivity.this, "反馈信息成功",
								1000).show();
						// The field is emptied only after the server confirms, so a failed send
						// keeps the user's text.
						feedback.setText(null);
					}

					@Override
					public void VolleyError() {
						super.VolleyError();
					}
				}.Feedback(params);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Reached only after the save case; other items return earlier through the superclass.
		return false;
	}
}
