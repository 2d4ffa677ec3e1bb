/*
 * Collects the title for a help or share post and forwards HSAEData to the next screen. The saved
 * title is filled in with the cursor at the end. Pressing enter or the next item runs
 * activityCome, which removes whitespace, checks the length and sends video posts (type 2) to
 * AEVideoContextActivity and all others to AEContextActivity. Back returns HSAEData with backFlag
 * true, and a child result with code 7001 replaces the local copy.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

/**
 *
 * 输入标题Activity
 *
 */

public class AETitleActivity extends BaseToolbar {
    private HSAEData hsaeData;
    /**
     * Request code for the content screen; onActivityResult takes returned data only when the
     * result code equals it.
     */
    public static final int RESULTACTIVITY = 7001;
    private EditText helpTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.help_select_title);
        SysApplication.getInstance().addBetweenActivity(this);
        hsaeData = (HSAEData) getIntent().getSerializableExtra("HSAEData");
        toolbarInit();
        // helpTitle is assigned inside toolbarInit, so that call must come before this listener is
        // attached.
        helpTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the key-down half of enter submits, so one key press runs activityCome
                // once; returning true consumes the key, so no newline goes into the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    activityCome();
                    flag = true;
                }
                return flag;
            }
        });
        // Puts the cursor after any title restored by toolbarInit.
        setEditSelection(helpTitle.length());
    }

    // 设置光标位置
    private void setEditSelection(int length) {
        helpTitle.setSelection(length);
    }

    private void toolbarInit() {
        helpTitle = (EditText) findViewById(R.id.help_title);
        if (hsaeData.getDataType() == 0) {
            if (!hsaeData.getIsEdit())
                ActionBarInit(R.id.help_title_toolbar, getString(R.string.ic_help_title_grey));
            else
                ActionBarInit(R.id.help_title_toolbar, getString(R.string.ic_help_edit_title_grey));
        } else if (hsaeData.getDataType() == 1 || hsaeData.getDataType() == 2) {
            // Share types get their own hint, while help keeps the layout's default.
            helpTitle.setHint("写下你分享的标题...");
            if (!hsaeData.getIsEdit())
                ActionBarInit(R.id.help_title_toolbar, getString(R.string.ic_share_select_title_grey));
            else
                ActionBarInit(R.id.help_title_toolbar, getString(R.string.ic_share_edit_select_title_grey));
        }
        if (hsaeData.getTitle() != null)
            helpTitle.setText(hsaeData.getTitle());
    }

    private void activityCome() {
        // Removes every whitespace character, inside the text as well, so "my  car" is checked and
        // stored as "mycar".
        String title = helpTitle.getText().toString().replaceAll("\\s", "");
        int length = title.length();
        // The stripped title must hold 1 to 49 characters: blank input gets the empty message, and
        // 50 characters get the too-long message.
        if (length <= 0)
            ToolToast.buildToast(this, getString(R.string.ic_content_kong), 1000).show();
        else if (length >= 50)
            ToolToast.buildToast(this, getString(R.string.ic_content_long), 1000).show();
        else {
            hsaeData.setTitle(title);
            Intent intent;
            // Type 2 is a video post, so it gets the video content screen; types 0 and 1 go to the
            // text content screen.
            if (hsaeData.getDataType() == 2)
                intent = new Intent(getApplicationContext(), AEVideoContextActivity.class);
            else
                intent = new Intent(getApplicationContext(), AEContextActivity.class);
            intent.putExtra("HSAEData", hsaeData);
            startActivityForResult(intent, RESULTACTIVITY);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                activityCome();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // backFlag true marks this as a return by back, and the result code is
        // AEClassActivity.RESULTACTIVITY.
        hsaeData.setBackFlag(true);
        intent.putExtra("HSAEData", hsaeData);
        setResult(AEClassActivity.RESULTACTIVITY, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 7001, a cancel included, keeps the current HSAEData.
        switch (resultCode) {
            case RESULTACTIVITY:
                hsaeData = (HSAEData) data.getSerializableExtra("HSAEData");
                break;
            default:
                break;
        }
    }
}
