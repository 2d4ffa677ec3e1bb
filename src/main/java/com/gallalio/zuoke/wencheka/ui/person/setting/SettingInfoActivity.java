/*
 * Shows the personal profile screen: it applies the toolbar theme, sets the setting_info layout,
 * registers with SysApplication and titles the toolbar, with no behaviour beyond what the layout
 * defines.
 */
package com.gallalio.zuoke.wencheka.ui.person.setting;

import android.os.Bundle;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;

/**
 * 个人资料
 */
public class SettingInfoActivity extends BaseToolbar {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.setting_info);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.setting_info_toolbar, getString(R.string.ic_setting_info_grey));
    }
}
