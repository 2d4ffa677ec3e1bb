/*
 * Hosts three tabbed question lists (unsolved, hot answers, solved) under the drawer toolbar, with
 * menu actions to search questions or start a new question. The fragments are created first and
 * then handed with their titles to DrawTabActionbarInit, which pairs them by position.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AESelectCarModelActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.HSAEData;
import com.gallalio.zuoke.wencheka.ui.question.QuestionSearchActivity;

import java.util.ArrayList;

public class HelpActivity extends BaseDrawerLayout {
	private ArrayList<Fragment> fragmentList;
	/**
	 * Titles pair with fragmentList by index, so any reordering must be made in both.
	 */
	private String[] tabTitles = new String[] { "未解决", "热门回答", "已解决" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawerCheckTheme();
		helpCheck = false;
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this);
		// Must run before DrawTabActionbarInit, because that call receives fragmentList.
		ViewPagerInit();
		DrawTabActionbarInit(getString(R.string.ic_help_grey), tabTitles,
				fragmentList, false);
	}

	private void ViewPagerInit() {
		fragmentList = new ArrayList<>();
		fragmentList.add(new HelpNotPager().newInstance());
		fragmentList.add(new HelpHotPager().newInstance());
		fragmentList.add(new HelpResolvedPager().newInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help_search:// 搜索
			ActivityCome(QuestionSearchActivity.class);
			break;
		// This item is consumed without any action, since the switch still returns true for it.
		case R.id.help_add:// 添加
			break;
		case R.id.help_add_ask:// 提问
			// Starts the question flow as a new entry (isEdit false, dataType 0), passing the data
			// to AESelectCarModelActivity under the extra "HSAEData".
			HSAEData hsaeData = new HSAEData();
			Intent intent = new Intent(getApplicationContext(),
					AESelectCarModelActivity.class);
			hsaeData.setIsEdit(false);
			hsaeData.setDataType(0);
			intent.putExtra("HSAEData", hsaeData);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Every handled item reports true; unhandled ones are passed to the superclass.
		return true;
	}
}
