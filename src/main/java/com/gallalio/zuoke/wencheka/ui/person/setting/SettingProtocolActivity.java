/*
 * Shows one of two protocol documents in a WebView. The protocol extra sent by the about screen
 * chooses both the toolbar title and the address.
 */
package com.gallalio.zuoke.wencheka.ui.person.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.WCKCustom;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;

public class SettingProtocolActivity extends BaseToolbar {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.setting_protocol);
        SysApplication.getInstance().addActivity(this);

        String url;
        // A missing extra counts as 1; any value other than 1, not only 2, selects the second
        // document.
        int protocol = getIntent().getIntExtra("protocol", 1);
        if (protocol == 1) {
            ActionBarInit(R.id.setting_protocol_toolbar, getString(R.string.ic_setting_protocol_one_grey));
            url = new WCKCustom().linkPostHttpUrl(WCKCustom.protocolInstall);
        } else {
            ActionBarInit(R.id.setting_protocol_toolbar, getString(R.string.ic_setting_protocol_two_grey));
            url = new WCKCustom().linkPostHttpUrl(WCKCustom.protocolRegister);
        }
        WebView webView = (WebView) findViewById(R.id.setting_protocol_web);
        // The page is loaded only for an address beginning with http, which also admits https;
        // otherwise the view stays blank.
        if (url != null && url.startsWith("http")) {
            webView.loadUrl(url);
        }
    }
}
