/*
 * Builds the drawer screen whose four tabs each hold an InfoPager created with index 1 to 4.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;

import java.util.ArrayList;

public class InfoActivity extends BaseDrawerLayout {
	/**
	 * Titles pair with fragments by position, so the first title goes with InfoPager 1.
	 */
	private String[] tabTitles = { "关注", "通知", "评论", "邀请" };
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    DrawerCheckTheme();
		infoCheck = false;
		setContentView(R.layout.info_activity);
		SysApplication.getInstance().addActivity(this);
		ViewPagerInit();
		// ViewPagerInit must run first, because the tab setup reads the fragmentList it fills.
		TabActionbarInit(getString(R.string.ic_mail_grey), tabTitles, fragmentList,false);
	}

	private void ViewPagerInit() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new InfoPager().newInstance(1));
		fragmentList.add(new InfoPager().newInstance(2));
		fragmentList.add(new InfoPager().newInstance(3));
		fragmentList.add(new InfoPager().newInstance(4));
	}

}
