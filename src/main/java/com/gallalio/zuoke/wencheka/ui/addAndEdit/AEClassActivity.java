/*
 * Runs the category step of a multi-screen add/edit flow. It receives an HSAEData object through
 * the "HSAEData" intent extra, shows eight radio buttons and writes the chosen category into that
 * object as a string from "1" to "8". A tap on a button normally moves straight on to
 * AETitleActivity for a result, but comeFlag stops that jump when a choice is restored in code on
 * edit or back visits. The "next" menu item makes the same move once a category exists. Going back
 * sets the back flag and returns the data to the caller.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

public class AEClassActivity extends BaseToolbar implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the title screen. onActivityResult also matches it as a result code, so a
     * child answering with 7003 replaces the held data.
     */
    public static final int RESULTACTIVITY = 7003;
    public static int count = 0;
    public ViewGroup pd;
    public TextView pd_percent, pd_text;
    private HSAEData hsaeData;
    /**
     * Cleared in onCreate for edit, back and restored visits, and set to true again after every
     * checked change, so only the first change, the one made in code, is skipped.
     */
    private boolean comeFlag = true;//true时选中分类后跳转下一页;false时不跳转 防止循环
    //SelectClass
    public RadioGroup selectClass;
    public RadioButton selectSoft, selectprogramme, selectTransmission,
            selectElectricMaintenance, selectMechanicalMaintenance, selectAddModified, selectMaintenance,
            selectOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.car_elite_select_class);
        //---------------------------------参数-------------------------------------------------------------------------
        SysApplication.getInstance().addBetweenActivity(this);
        // Every later step reads this object without a null check, so the extra must be present.
        hsaeData = (HSAEData) getIntent().getSerializableExtra("HSAEData");
        //---------------------------------toolbar---------------------------------------------------------------------
        toolbarInit();
        //---------------------------------判断是否是Edit页面---------------------------------------------------------------
        if (hsaeData.getIsEdit() || hsaeData.getBackFlag()) {
            //防止Edit 进入后 comeFlag切换 导致页面进行跳转
            comeFlag = false;
        }
        //---------------------------------pd-----------------------------------------------------------------------
        pd = (ViewGroup) findViewById(R.id.p_d);
        pd.setVisibility(View.GONE);
        pd_text = (TextView) findViewById(R.id.img_t);
        pd_percent = (TextView) findViewById(R.id.pd_percent);
        //---------------------------------单选初始化----------------------------------------------------------------------
        SelectClassClick();
        // Runs after SelectClassClick because setCategory needs the buttons and the listener. The
        // restoring setChecked then fires onCheckedChanged while comeFlag is false, which rewrites
        // the same category without navigating.
        if (hsaeData.getCategory() != null) {
            //已有分类时恢复选中项 防止加载时重复跳转页面
            comeFlag = false;
            setCategory();
        }
    }

    /**
     * Type 0 uses the help strings and types 1 and 2 use the share strings, each with its own edit
     * variant. Any other type skips ActionBarInit entirely.
     */
    private void toolbarInit() {
        if (hsaeData.getDataType() == 0) {
            if (!hsaeData.getIsEdit()) {
                this.ActionBarInit(R.id.share_select_class_toolbar
                        , getString(R.string.ic_help_select_class_grey));
            } else {
                this.ActionBarInit(R.id.share_select_class_toolbar,
                        getString(R.string.ic_help_edit_select_class_grey));
            }
        } else if (hsaeData.getDataType() == 1 || hsaeData.getDataType() == 2) {
            if (!hsaeData.getIsEdit()) {
                this.ActionBarInit(R.id.share_select_class_toolbar
                        , getString(R.string.ic_share_select_class_grey));
            } else {
                this.ActionBarInit(R.id.share_select_class_toolbar,
                        getString(R.string.ic_share_edit_select_class_grey));
            }
        }
    }
//--------------------------单选跳转初始化----------------------------------------------------------------------------

    private void SelectClassClick() {
        // Keeps the group and its eight buttons in fields so that setCategory can check them by
        // number. The listener is attached last.
        selectClass = (RadioGroup) findViewById(R.id.select_class);
        selectSoft = (RadioButton) findViewById(R.id.select_soft);
        selectprogramme = (RadioButton) findViewById(R.id.select_programme);
        selectTransmission = (RadioButton) findViewById(R.id.select_transmission);
        selectElectricMaintenance = (RadioButton) findViewById(R.id.select_electric_maintenance);
        selectMechanicalMaintenance = (RadioButton) findViewById(R.id.select_mechanical_maintenance);
        selectAddModified = (RadioButton) findViewById(R.id.select_add_modified);
        selectMaintenance = (RadioButton) findViewById(R.id.select_maintenance);
        selectOther = (RadioButton) findViewById(R.id.select_other);
        selectClass.setOnCheckedChangeListener(this);
    }

    /**
     * Maps the checked button to codes 1 to 8 in layout order, so the transmission button stores
     * "3". It reads the group's current id rather than checkedId; with no button checked the id
     * matches no case and the category stays as it was.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
            case R.id.select_soft:
                hsaeData.setCategory(String.valueOf(1));
                break;
            case R.id.select_programme:
                hsaeData.setCategory(String.valueOf(2));
                break;
            case R.id.select_transmission:
                hsaeData.setCategory(String.valueOf(3));
                break;
            case R.id.select_electric_maintenance:
                hsaeData.setCategory(String.valueOf(4));
                break;
            case R.id.select_mechanical_maintenance:
                hsaeData.setCategory(String.valueOf(5));
                break;
            case R.id.select_add_modified:
                hsaeData.setCategory(String.valueOf(6));
                break;
            case R.id.select_maintenance:
                hsaeData.setCategory(String.valueOf(7));
                break;
            case R.id.select_other:
                hsaeData.setCategory(String.valueOf(8));
                break;
            default:
                break;

        }
        // Only when comeFlag is true, as it is for a user tap, does this open the title screen
        // with the updated data. Either way the flag ends up true, so later taps navigate.
        if (comeFlag) {
            Intent intent = new Intent(getApplicationContext(), AETitleActivity.class);
            intent.putExtra("HSAEData", hsaeData);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            startActivityForResult(intent, RESULTACTIVITY);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
        comeFlag = true;
    }

    /**
     * Reverses onCheckedChanged, so "5" checks the mechanical maintenance button. A code outside 1
     * to 8 checks nothing, and a non-numeric code makes parseInt throw NumberFormatException.
     */
    private void setCategory() {
        int type = Integer.parseInt(hsaeData.getCategory());
        switch (type) {
            case 1:
                selectSoft.setChecked(true);
                break;
            case 2:
                selectprogramme.setChecked(true);
                break;
            case 3:
                selectTransmission.setChecked(true);
                break;
            case 4:
                selectElectricMaintenance.setChecked(true);
                break;
            case 5:
                selectMechanicalMaintenance.setChecked(true);
                break;
            case 6:
                selectAddModified.setChecked(true);
                break;
            case 7:
                selectMaintenance.setChecked(true);
                break;
            case 8:
                selectOther.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlike a tap, this ignores comeFlag, so it can reopen the title screen after an edit or back
     * visit. It still requires a category and otherwise shows a toast.
     */
    private void activityCome() {
        //判断是否选中了分类
        if (hsaeData.getCategory() != null) {
            //跳转至标题页面
            Intent intent = new Intent(getApplicationContext(), AETitleActivity.class);
            intent.putExtra("HSAEData", hsaeData);
            startActivityForResult(intent, RESULTACTIVITY);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            ToolToast.buildToast(this, "请选择分类", 1000).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.next:
                activityCome();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // onCreate reads this flag when the screen is entered again and then suppresses automatic
        // navigation.
        hsaeData.setBackFlag(true);
        intent.putExtra("HSAEData", hsaeData);
        // Must come before super.onBackPressed, which normally finishes the activity and delivers
        // whatever result is set at that moment. The code used is the previous screen's constant.
        setResult(AESelectCarModelActivity.RESULTACTIVITY, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches on resultCode, not requestCode, so only a child that sets 7003 replaces
        // hsaeData. A cancelled return keeps the data held here.
        switch (resultCode) {

            case RESULTACTIVITY:
                hsaeData = (HSAEData) data.getSerializableExtra("HSAEData");
                break;
        }
    }

}
