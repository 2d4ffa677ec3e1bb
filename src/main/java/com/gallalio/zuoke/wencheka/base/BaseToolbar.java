package com.gallalio.zuoke.wencheka.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.util.Util;

/**
 * Base of the toolbar screens: day/night theme, the Toolbar as action bar with an Up arrow that goes
 * back, and a swipe from the left edge that goes back as well.
 */
public class BaseToolbar extends AppCompatActivity {
    /**
     * Subclasses with an end drawer set it false while the drawer is open, so a swipe then moves the
     * drawer and does not leave the screen.
     */
    protected boolean LIFT_INIT = true;
    private boolean swipeBack = true;
    private GestureDetector backGesture;

    /**
     * Day or night theme from the default preference "isNight"; call it before setContentView.
     */
    public void ToolbarCheckTheme() {
        setTheme(Util.isNightModel(this) ? R.style.AppTheme_Night : R.style.AppTheme);
    }

    /**
     * Puts the Toolbar with this id up as the action bar, with the title and an Up arrow.
     */
    public void ActionBarInit(int toolbarId, String title) {
        ActionBarInitNotHome(toolbarId, title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * As ActionBarInit, without the Up arrow (root screens).
     */
    public void ActionBarInitNotHome(int toolbarId, String title) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        // A title set before setSupportActionBar is kept instead of the activity label.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
    }

    /**
     * Turns a touch gesture on or off. 1 is the swipe right from the left edge that goes back.
     */
    public void setTouch(int gesture, boolean enable) {
        if (gesture == 1) {
            swipeBack = enable;
        }
    }

    /**
     * Starts the screen c, with no extras.
     */
    protected void ActivityCome(Class c) {
        startActivity(new Intent(this, c));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The screen's own Back handling runs (results, open drawers, unsaved changes).
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBack && LIFT_INIT) {
            if (backGesture == null) {
                backGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        int width = getResources().getDisplayMetrics().widthPixels;
                        float dx = e1 == null ? 0 : e2.getX() - e1.getX();
                        float dy = e1 == null ? 0 : Math.abs(e2.getY() - e1.getY());
                        // Starts in the left tenth and goes right a third of the width, mostly flat.
                        if (e1 != null && e1.getX() < width / 10 && dx > width / 3 && dy < dx / 2) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
            }
            if (backGesture.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
