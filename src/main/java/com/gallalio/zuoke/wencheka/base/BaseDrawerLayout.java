/*
 * Builds the shared chrome of the drawer screens. toolbarInit finds the toolbar and the drawer,
 * fills the navigation menu from three parallel tables and shows the stored user. The public init
 * methods then add either a drawer toggle or an Up arrow and, for tab screens, a fragment pager.
 * toolbarInit copies the subclass's check flags into others, and openEntry uses them to tell the
 * current screen from the rest. Screens opened from the drawer hand back a result that can close
 * the drawer here, and onRestart refreshes the header.
 */
package com.gallalio.zuoke.wencheka.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.MainActivity;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.CollectionActivity;
import com.gallalio.zuoke.wencheka.ui.FeedBackActivity;
import com.gallalio.zuoke.wencheka.ui.HelpActivity;
import com.gallalio.zuoke.wencheka.ui.InfoActivity;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.ShareActivity;

import java.util.ArrayList;

/**
 * Base of the drawer screens. Their layouts hold the DrawerLayout (drawer_layout), the Toolbar
 * (home_toolbar), the NavigationView (nav_view) and, for tab screens, tabs and viewpager. The drawer
 * shows the stored avatar and nick and opens the seven main screens.
 */
public class BaseDrawerLayout extends AppCompatActivity implements View.OnClickListener {
    /** Keys in the default SharedPreferences, written at login. */
    public static final String userId = "userId";
    public static final String userNickName = "userNickName";
    public static final String headerImgBig = "headerImgBig";
    public static final String headerImgMiddle = "headerImgMiddle";
    public static final String headerImgSmall = "headerImgSmall";

    /** Each screen sets its own entry false before setContentView: that entry is the current one. */
    protected boolean homeCheck = true, helpCheck = true, shareCheck = true, infoCheck = true,
            collectionCheck = true, feedBack = true, personCheck = true;

    /**
     * Request code for screens opened from the drawer; onActivityResult acts only on this code.
     */
    private static final int DRAWER_REQUEST = 8001;
    /**
     * TARGETS, TITLES and the flags in others share indices 0 to 6. Menu item ids are those
     * indices plus one, and the last entry is also what a header click opens.
     */
    private static final Class[] TARGETS = {MainActivity.class, HelpActivity.class, ShareActivity.class,
            InfoActivity.class, CollectionActivity.class, FeedBackActivity.class, PersonActivity.class};
    private static final int[] TITLES = {R.string.ic_home_grey, R.string.ic_help_grey, R.string.ic_share_grey,
            R.string.ic_mail_grey, R.string.ic_star_outline_grey, R.string.ic_feedback_grey, R.string.ic_person};

    private DrawerLayout drawerLayout;
    /**
     * A copy of the check flags taken in toolbarInit, so flags changed after that call are not
     * seen.
     */
    private boolean[] others;
    private ImageView avatar;
    private TextView nick;

    /**
     * Picks the night or day theme; as with any theme it must be set before setContentView to take
     * effect.
     */
    public void DrawerCheckTheme() {
        setTheme(Util.isNightModel(this) ? R.style.AppTheme_Night : R.style.AppTheme);
    }

    /**
     * Top-level screen: toolbar with the drawer button, tabs over a pager of the fragments (paired by
     * index with tabTitles). scrollable is for many tabs.
     */
    public void DrawTabActionbarInit(String title, String[] tabTitles, ArrayList<Fragment> fragments,
                                     boolean scrollable) {
        // toolbarInit must run first because it sets drawerLayout, which the toggle needs.
        Toolbar toolbar = toolbarInit(title);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.base_drawer_open, R.string.base_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        tabsInit(tabTitles, fragments, scrollable);
    }

    /**
     * As DrawTabActionbarInit, with an Up arrow instead of the drawer button.
     */
    public void TabActionbarInit(String title, String[] tabTitles, ArrayList<Fragment> fragments,
                                 boolean scrollable) {
        ActionbarInit(title);
        tabsInit(tabTitles, fragments, scrollable);
    }

    /**
     * Toolbar with the title and an Up arrow; the drawer opens by a swipe.
     */
    public void ActionbarInit(String title) {
        toolbarInit(title);
        // getSupportActionBar is non-null here only because toolbarInit has just set the toolbar
        // as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void ActivityCome(Class c) {
        startActivity(new Intent(this, c));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private Toolbar toolbarInit(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The flags are read at this point, so a subclass has to set them before calling any of
        // the init methods.
        others = new boolean[]{homeCheck, helpCheck, shareCheck, infoCheck, collectionCheck, feedBack, personCheck};
        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        // Each call adds another header view to the navigation view, so toolbarInit should run
        // once per screen.
        View head = nav.inflateHeaderView(R.layout.base_drawer_header);
        avatar = (ImageView) head.findViewById(R.id.base_drawer_avatar);
        nick = (TextView) head.findViewById(R.id.base_drawer_nick);
        head.setOnClickListener(this);
        Menu menu = nav.getMenu();
        for (int i = 0; i < TARGETS.length; i++) {
            // The item id is the index plus one and the order is the index. Only the entry whose
            // flag is false is shown checked; for example, a screen with helpCheck false gets item
            // id 2 checked.
            menu.add(Menu.NONE, i + 1, i, TITLES[i]).setCheckable(true).setChecked(!others[i]);
        }
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                openEntry(item.getItemId() - 1);
                // Returning false leaves the tapped item unchecked, so the highlight stays on the
                // current screen.
                return false;
            }
        });
        showUser();
        return toolbar;
    }

    private void tabsInit(final String[] tabTitles, final ArrayList<Fragment> fragments, boolean scrollable) {
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter keeps each fragment once it has been created, so the list
                // supplies the instances directly. tabTitles must be at least as long as
                // fragments.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setTabMode(scrollable ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // setupWithViewPager builds one tab per page from getPageTitle, so the tab order follows
        // the fragment list.
        tabs.setupWithViewPager(pager);
    }

    /**
     * The current screen's entry only closes the drawer; another one is started for a result, and
     * the drawer closes when that screen hands back the close-drawer option.
     */
    private void openEntry(int i) {
        // A false flag marks the current screen: tapping it closes the drawer instead of opening a
        // second copy of the screen.
        if (!others[i]) {
            drawerLayout.closeDrawers();
            return;
        }
        // The screen is started for a result so it can ask this one to close its drawer when it
        // returns.
        startActivityForResult(new Intent(this, TARGETS[i]), DRAWER_REQUEST);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void showUser() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        nick.setText(sp.getString(userNickName, null));
        // The default picture is set first so the previous avatar is not shown while the stored
        // middle-size image loads.
        avatar.setImageResource(R.drawable.default_header);
        new AsyncShowImg(sp.getString(headerImgMiddle, null), avatar, R.drawable.default_header, false, this);
    }

    /**
     * The drawer header opens the person centre.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_drawer_header) {
            // TARGETS.length - 1 is index 6, PersonActivity.
            openEntry(TARGETS.length - 1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The nick or avatar may have been changed on another screen.
        if (nick != null) {
            showUser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the drawer only when all of these hold: this request code, an OK result, and an
        // option extra equal to the close-drawer string. drawerLayout is null when no init method
        // has run.
        if (requestCode == DRAWER_REQUEST && resultCode == RESULT_OK && data != null && drawerLayout != null
                && getString(R.string.constant_close_drawer).equals(data.getStringExtra("option"))) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so an open drawer closes first instead of the screen
            // being left.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }
}
