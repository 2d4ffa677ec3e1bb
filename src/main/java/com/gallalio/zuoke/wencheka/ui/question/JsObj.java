/*
 * Lets page JavaScript open the large-image viewer. skipBigImg passes the image address array and
 * the tapped index to ViewPagerActivity, and uses the activity given at construction to start it
 * with a slide transition.
 */
package com.gallalio.zuoke.wencheka.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.bigimg.ViewPagerActivity;

/**
 * 从Activity传点击图片跳转页面
 */
public class JsObj {
	private Activity con;

	public JsObj(Activity con) {
		this.con = con;
	}

	/**
	 *  点击 图片 跳转，查看大图显示页面
	 **/
	@JavascriptInterface
	public void skipBigImg(final String[] imgaddr, final int imgPosition) {

		Intent intent = new Intent(con, ViewPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("data", imgaddr);
		bundle.putInt("imgPosition", imgPosition);
		// If a viewer already exists in the task, CLEAR_TOP removes the screens above it instead
		// of stacking a second viewer on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		con.startActivity(intent);
		con.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
