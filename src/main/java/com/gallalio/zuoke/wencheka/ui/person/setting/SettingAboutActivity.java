/*
 * Shows the about screen: the current version read from Update as a label, and two tappable
 * protocol entries. Each entry opens SettingProtocolActivity with a number that tells it which
 * document to load.
 */
package com.gallalio.zuoke.wencheka.ui.person.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.Update;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;

public class SettingAboutActivity extends BaseToolbar implements View.OnClickListener {
    private TextView currentVersion;
    private TextView protocolOne;
    private TextView protocolTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.setting_about);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.setting_about_toolbar, getString(R.string.ic_setting_about_grey));
        currentVersion = (TextView) findViewById(R.id.setting_about_current_version);
        protocolOne = (TextView) findViewById(R.id.protocol_one);
        protocolTwo = (TextView) findViewById(R.id.protocol_two);
        // The Chinese prefix labels the value. The value is read from Update once, at creation,
        // and is not refreshed afterwards.
        currentVersion.setText("当前版本 " + Update.getInstance(this).getCurrentVersion());
        protocolOne.setOnClickListener(this);
        protocolTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both protocol views, and the view id picks the extra: protocol_one
        // sends 1 and protocol_two sends 2. SettingProtocolActivity maps these to its first and
        // second documents.
        Intent intent = new Intent(this, SettingProtocolActivity.class);
        switch (v.getId()) {
            case R.id.protocol_one:
                intent.putExtra("protocol", 1);
                break;
            case R.id.protocol_two:
                intent.putExtra("protocol", 2);
                break;
        }

        if (intent != null) {
            startActivity(intent);
            // Slides the new screen in from the right.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }
}
