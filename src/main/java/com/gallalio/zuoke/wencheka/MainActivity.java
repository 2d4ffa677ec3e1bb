/*
 * Builds the main tabbed screen with nine fragments, a MainComperhenPager page followed by
 * MainCategoryPager pages 1 to 8, and passes them with nine tab titles to DrawTabActionbarInit.
 * Fragment order must match the order of tabTitles. The options menu opens MainSearchActivity or
 * AESelectCarModelActivity, passing an HSAEData with editing off and a data type chosen by the
 * menu item.
 */
package com.gallalio.zuoke.wencheka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AESelectCarModelActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.HSAEData;

import java.util.ArrayList;

/**
 * 主页面用来管理分类视图
 */
public class MainActivity extends BaseDrawerLayout {

	private ArrayList<Fragment> fragmentList;
	/**
	 * Title at index i labels fragment i, so both arrays must stay the same length and order.
	 */
	private String[] tabTitles = new String[] { "综合", "软件编码", "车身系统", "驱动系统",
			"电气系统", "底盘系统", "加装改装", "保养", "其它" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawerCheckTheme(); // 抽屉设置主题
		homeCheck = false;
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this);// 加入管理者
		ViewPagerInit();
		DrawTabActionbarInit(getString(R.string.ic_home_grey), tabTitles,
				fragmentList, true);
	}

	/**
	 * 初始化分类视图页面
	 */
	private void ViewPagerInit() {
		fragmentList = new ArrayList<Fragment>();
		// Category pages take the numbers 1 to 8 in tab order after the first page.
		fragmentList.add(new MainComperhenPager().newInstance());
		fragmentList.add(new MainCategoryPager().newInstance(1));
		fragmentList.add(new MainCategoryPager().newInstance(2));
		fragmentList.add(new MainCategoryPager().newInstance(3));
		fragmentList.add(new MainCategoryPager().newInstance(4));
		fragmentList.add(new MainCategoryPager().newInstance(5));
		fragmentList.add(new MainCategoryPager().newInstance(6));
		fragmentList.add(new MainCategoryPager().newInstance(7));
		fragmentList.add(new MainCategoryPager().newInstance(8));
	}

	/**
	 * actionbar菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; unknown items defer to the superclass result.
		boolean handled = true;
		// One HSAEData per call, used only by the three cases that start AESelectCarModelActivity
		// under the key "HSAEData".
		HSAEData hsaeData = new HSAEData();
		switch (item.getItemId()) {
		// Does nothing here but still reports the item as handled.
		case R.id.action_add:// 分享

			break;
		case R.id.action_search:// 搜索
			ActivityCome(MainSearchActivity.class);
			break;
		case R.id.share_add_img:// 图文分享
			Intent share_img = new Intent(getApplicationContext(),
					AESelectCarModelActivity.class);
			hsaeData.setIsEdit(false);
			// Data type 1 for this item, 2 for the video item and 0 for the help item.
			hsaeData.setDataType(1);
			share_img.putExtra("HSAEData", hsaeData);
			startActivity(share_img);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.share_add_vedio:// 视频分享
			Intent share_video = new Intent(getApplicationContext(),
					AESelectCarModelActivity.class);
			hsaeData.setIsEdit(false);
			hsaeData.setDataType(2);
			share_video.putExtra("HSAEData", hsaeData);
			startActivity(share_video);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.help_add_ask:// 求助

			Intent help_ask = new Intent(getApplicationContext(),
					AESelectCarModelActivity.class);
			hsaeData.setIsEdit(false);
			hsaeData.setDataType(0);
			help_ask.putExtra("HSAEData", hsaeData);
			startActivity(help_ask);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
