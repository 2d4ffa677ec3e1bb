/*
 * Drawer screen with two tabs, an image-share page and a video-share page, and an options menu for
 * searching and for starting a new share. onCreate has to fill fragmentList in ViewPagerInit
 * before DrawTabActionbarInit receives it, and tab titles pair with fragments by position. Both
 * add actions open AESelectCarModelActivity with an HSAEData extra that differs only in its data
 * type.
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
import com.gallalio.zuoke.wencheka.ui.share.ShareSearchActivity;

import java.util.ArrayList;

public class ShareActivity extends BaseDrawerLayout {
    /**
     * Index 0 titles the image page and index 1 the video page, matching the order in which
     * ViewPagerInit adds the fragments.
     */
    private String[] tabTitles={"\u56fe\u6587\u5206\u4eab","\u89c6\u9891\u5206\u4eab"};
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawerCheckTheme();
        shareCheck = false;
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this);
        // Must come before DrawTabActionbarInit, which would otherwise be handed a null fragment
        // list.
        ViewPagerInit();
        DrawTabActionbarInit(getString(R.string.ic_share_grey), tabTitles, fragmentList, false);
    }

    private void ViewPagerInit() {
        fragmentList = new ArrayList<>();
        // newInstance is called on a throwaway instance and returns a separate fragment carrying
        // an empty argument bundle.
        fragmentList.add(new ShareImgPager().newInstance());
        fragmentList.add(new ShareVideoPager().newInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; ids not listed fall through to the base class result.
        boolean result=true;
        switch (item.getItemId()){
            case R.id.action_search:
                ActivityCome(ShareSearchActivity.class);
                break;
            case R.id.action_add:
                // action_add is consumed here with no action of its own.
                break;
            case R.id.share_add_img:
                // new image share
                HSAEData imgShareData = new HSAEData();
                Intent intent = new Intent(getApplicationContext(), AESelectCarModelActivity.class);
                imgShareData.setIsEdit(false);
                // Data type 1 is used for a new image share and 2 for a new video share; isEdit
                // false starts a new entry rather than editing one.
                imgShareData.setDataType(1);
                intent.putExtra("HSAEData", imgShareData);
                startActivity(intent);
                // Slides the new screen in from the right; it must follow startActivity to apply
                // to that transition.
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.share_add_vedio:
                // new video share
                HSAEData videoShareData = new HSAEData();
                Intent intent2 = new Intent(getApplicationContext(), AESelectCarModelActivity.class);
                videoShareData.setIsEdit(false);
                videoShareData.setDataType(2);
                intent2.putExtra("HSAEData", videoShareData);
                startActivity(intent2);
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
