/*
 * Shows the font setting screen: it applies the toolbar theme, sets the layout, registers with
 * SysApplication and titles the toolbar; everything else comes from the layout.
 */
package com.gallalio.zuoke.wencheka.ui.person.setting;

import android.os.Bundle;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;

public class SettingFontActivity extends BaseToolbar {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.setting_font);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.setting_font_toolbar, getString(R.string.ic_setting_font_grey));

    }
}
