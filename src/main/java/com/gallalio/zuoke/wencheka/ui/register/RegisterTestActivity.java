/*
 * This is the introduction screen before the registration test. It shows the explanatory text
 * passed through DisplayUtil.ToDBC, and the accept link opens RegisterTestQuestionActivity. Like
 * the question screen, it registers itself with addBetweenActivity.
 */
package com.gallalio.zuoke.wencheka.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;

public class RegisterTestActivity extends BaseToolbar implements View.OnClickListener {
    private TextView acceptTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_register_tb);
        SysApplication.getInstance().addBetweenActivity(this);
        ActionBarInit(R.id.lr_reguster_tb_toolbar, getString(R.string.ic_register_test));
        acceptTest = (TextView) findViewById(R.id.accept_test);
        TextView interdues = (TextView) findViewById(R.id.interdues);
        interdues.setText(DisplayUtil.ToDBC(getString(R.string.ic_register_text)));
        acceptTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The accept link is the only view this listener is attached to.
        if (v.getId() == R.id.accept_test) {
            ActivityCome(RegisterTestQuestionActivity.class);
        }
    }
}
