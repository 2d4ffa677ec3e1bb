/*
 * Hosts a drawer screen with two tabs of PagerPersonFocus pages, one for each entry of tabTitles,
 * for the uid passed in the launch extras. onCreate reads the uid, builds the fragments with
 * ViewPagerInit, and then passes the titles and fragments to TabActionbarInit.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;

import java.util.ArrayList;

public class PersonFocusActivity extends BaseDrawerLayout {
    private String[] tabTitles = new String[]{"关注的人", "关注的问题"};
    private String uid = null;
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawerCheckTheme();
        infoCheck = false;
        setContentView(R.layout.info_activity);
        SysApplication.getInstance().addActivity(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("uid") != null) {
                uid = bundle.getString("uid");
            } else {
                uid = null;
            }
        } else {
            uid = null;
        }

        ViewPagerInit();
        // ViewPagerInit must run first; otherwise fragmentList would still be null here.
        TabActionbarInit(getString(R.string.ic_person_focus_grey), tabTitles, fragmentList, false);
    }

    // viewpager init
    private void ViewPagerInit() {
        fragmentList = new ArrayList<>();
        // Types 1 and 2 follow the order of tabTitles. uid may be null when no extras were given.
        fragmentList.add(new PagerPersonFocus().newInstance(1, uid));
        fragmentList.add(new PagerPersonFocus().newInstance(2, uid));
    }
}
