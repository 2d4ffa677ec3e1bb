/*
 * Drives the person centre, another user's page, profile editing and the settings screens against
 * the test server. The tests check each list's rows and which screen and id each tap opens. They
 * seed follows with server calls made apart from the app, log in, and open screens from their
 * intents. Before asserting, they wait for lists, texts, toasts and dialogs, because the app fills
 * these from asynchronous requests. The helpers at the end find lists, rows, tabs, dialogs and
 * views by type or text. row and tap build row views straight from the adapter, and dialog matches
 * a shown dialog to the activity it was opened on.
 */
package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.tools.dialog.DialogUpdata;
import com.gallalio.zuoke.wencheka.tools.dialog.MyDialog;
import com.gallalio.zuoke.wencheka.tools.dialog.SexDialog;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.ui.person.PersonAnswerActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonDynamicActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonFansActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonFocusActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonProfileActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonQuestionActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonSettingActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonShareActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingAboutActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingChangePasswordActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingFontActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingInfoActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingProtocolActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.widget.wheelview.BirthdayDataPick;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Person centre, another user's page, profile, settings. Helpers here serve SearchMessageTest too. */
public class PersonTest extends AppTestCase {
    @Test
    public void personCentreListsOwnThings() throws Exception {
        // Type 1 targets a user and type 2 a question, as the focus tabs below show. PHONE follows
        // user 2 and question 1, and OTHER follows user 1, which gives PHONE one fan.
        as(PHONE, "users/attention_operation", "target", "2", "type", "1", "operation", "add");
        as(PHONE, "users/attention_operation", "target", "1", "type", "2", "operation", "add");
        as(OTHER, "users/attention_operation", "target", "1", "type", "1", "operation", "add");
        logIn(PHONE, PASSWORD);
        PersonActivity me = open(PersonActivity.class, new Intent(app(), PersonActivity.class));
        assertEquals("老张修车", text(me, R.id.person_name));

        // Each centre entry starts its screen, and the test opens that screen from the very intent
        // started, so its extras are kept.
        click(me, R.id.person_answer);
        ListView answers = rows(open(PersonAnswerActivity.class, nextStarted(PersonAnswerActivity.class)), R.id.view_list);
        // At least two answers must load. The first row is checked by title and opens answer 5.
        awaitRows(answers, 2);
        assertEquals("朗逸仪表盘发动机故障灯亮了还能开吗", text(answers, 0, R.id.aq_title));
        tap(answers, 0);
        assertEquals("5", nextStarted(QuestionAnswerDetailActivity.class).getStringExtra("aid"));

        click(me, R.id.person_question);
        ListView questions = rows(open(PersonQuestionActivity.class, nextStarted(PersonQuestionActivity.class)), R.id.view_list);
        awaitRows(questions, 1);
        tap(questions, 0);
        assertEquals("6", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));

        // the share entry is hidden in the centre; its screen is opened as the entry would
        ListView shares = rows(open(PersonShareActivity.class, new Intent(app(), PersonShareActivity.class)), R.id.view_list);
        awaitRows(shares, 1);
        // Share rows use their own title id, share_title, where question and answer rows use
        // aq_title.
        assertEquals("冬季用车保养小贴士", text(shares, 0, R.id.share_title));
        tap(shares, 0);
        assertEquals("7", nextStarted(ShareImgActivity.class).getStringExtra("zid"));

        click(me, R.id.person_focus);
        Intent toFocus = nextStarted(PersonFocusActivity.class);
        PersonFocusActivity focus = open(PersonFocusActivity.class, toFocus);
        // Tab 0 lists followed users and tab 1 followed questions, matching the two follows PHONE
        // made.
        ListView people = tab(focus, 0);
        awaitRows(people, 1);
        tap(people, 0);
        // A user row opens the other-user page with that user's id as uid.
        assertEquals("2", nextStarted(Hisperson.class).getStringExtra("uid"));
        ListView followed = tab(focus, 1);
        awaitRows(followed, 1);
        assertEquals("宝马3系冷启动时发动机有哒哒异响怎么办", text(followed, 0, R.id.person_name));
        tap(followed, 0);
        assertEquals("1", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));
        // the system rebuilds the screen (the phone turned): the question tab still lists questions
        PersonFocusActivity turned = Robolectric.buildActivity(PersonFocusActivity.class, toFocus).setup().recreate().get();
        // recreate rebuilt the activity from saved state, so the pager's fragments came back from
        // the fragment manager. Tab 1 must still list the followed question.
        ListView followedAgain = tab(turned, 1);
        awaitRows(followedAgain, 1);
        assertEquals("宝马3系冷启动时发动机有哒哒异响怎么办", text(followedAgain, 0, R.id.person_name));

        click(me, R.id.person_fans);
        // The fans screen keeps its list under person_fans_list, not view_list.
        ListView fans = rows(open(PersonFansActivity.class, nextStarted(PersonFansActivity.class)), R.id.person_fans_list);
        awaitRows(fans, 1);
        assertEquals("新手小王", text(fans, 0, R.id.person_name));

        click(me, R.id.person_dynamic);
        // This list is counted right after opening, without the row wait used for the other lists.
        assertEquals(10, count(rows(open(PersonDynamicActivity.class, nextStarted(PersonDynamicActivity.class)), R.id.person_dynamic_list)));
    }

    @Test
    public void anotherUsersPageFollowsAndUnfollows() throws Exception {
        logIn(PHONE, PASSWORD);
        // One intent with uid 2 is used for both openings, so the second page's button state has
        // to come from the server.
        Intent page = new Intent(app(), Hisperson.class).putExtra("uid", "2");
        Hisperson his = open(Hisperson.class, page);
        awaitText(his, R.id.person_name_or_title, "新手小王");
        // +关注 is the not-following label. A tap flips it to the unfollow label once the success
        // toast appears.
        assertEquals("+关注", text(his, R.id.person_focus_b));
        click(his, R.id.person_focus_b);
        awaitToast("关注成功");
        assertEquals("取消关注", text(his, R.id.person_focus_b));

        // the server kept it: the page opened again shows the follow, and their fans list shows me
        Hisperson again = open(Hisperson.class, page);
        awaitText(again, R.id.person_focus_b, "取消关注");
        click(again, R.id.person_fans);
        ListView fans = rows(open(PersonFansActivity.class, nextStarted(PersonFansActivity.class)), R.id.person_fans_list);
        awaitRows(fans, 1);
        assertEquals("老张修车", text(fans, 0, R.id.person_name));
        // Tapping one's own row in someone's fans list opens one's own centre, not the other-user
        // page.
        tap(fans, 0);
        nextStarted(PersonActivity.class);
        click(again, R.id.person_question);
        Intent theirs = nextStarted(PersonQuestionActivity.class);
        // Their questions screen is opened for uid 2, taken from the page, not for the logged-in
        // user.
        assertEquals("2", theirs.getStringExtra("uid"));
        ListView questions = rows(open(PersonQuestionActivity.class, theirs), R.id.view_list);
        awaitRows(questions, 2);
        // Row index 1 is the second of their two questions.
        assertEquals("宝马3系冷启动时发动机有哒哒异响怎么办", text(questions, 1, R.id.aq_title));

        click(again, R.id.person_focus_b);
        awaitToast("取消关注成功");
        assertEquals("+关注", text(again, R.id.person_focus_b));
        // one's own page (a link to oneself) has no follow state: the button does nothing
        Hisperson own = open(Hisperson.class, new Intent(app(), Hisperson.class).putExtra("uid", "1"));
        awaitText(own, R.id.person_name_or_title, "老张修车");
        // No assertion follows, so the click on one's own page only has to complete without
        // failing the test.
        click(own, R.id.person_focus_b);
    }

    @Test
    public void profileIsSavedAndShownAgain() throws Exception {
        logIn(PHONE, PASSWORD);
        PersonProfileActivity profile = open(PersonProfileActivity.class, new Intent(app(), PersonProfileActivity.class));
        // Waiting for the nickname means the loaded profile has filled the fields before they are
        // typed over.
        awaitText(profile, R.id.person_profie_nick_name, "老张修车");
        type(profile, R.id.person_profie_nick_name, "张师傅");
        type(profile, R.id.person_profie_work_unit, "南京汽修");
        type(profile, R.id.person_profie_email, "zhang@example.com");
        type(profile, R.id.person_profie_brief, "专修变速箱");

        // Region picking is two taps in the end drawer, province then city, shown joined with a
        // hyphen.
        click(profile, R.id.person_profie_region);
        View regions = profile.findViewById(R.id.person_profie_nav_view);
        withText(regions, "广东").performClick();
        withText(regions, "深圳").performClick();
        assertEquals("广东-深圳", text(profile, R.id.person_profie_region));
        final DrawerLayout drawer = (DrawerLayout) profile.findViewById(R.id.person_profie_drawer_layout);
        // After the city tap the drawer has to close by itself.
        await("region drawer closed", () -> !drawer.isDrawerOpen(GravityCompat.END));

        click(profile, R.id.person_profie_birthday);
        BirthdayDataPick wheels = dialog(profile, BirthdayDataPick.class);
        // views walks the dialog in child order, so the three pickers come back as year, month,
        // day.
        List<NumberPicker> ymd = views(wheels.getWindow().getDecorView(), NumberPicker.class);
        ymd.get(0).setValue(1990);
        ymd.get(1).setValue(5);
        ymd.get(2).setValue(3);
        wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Right after picking, the field shows month and day without padding. After the reload
        // below, the same date shows zero-padded, as 1990年05月03日.
        awaitText(profile, R.id.person_profie_birthday, "1990年5月3日");

        click(profile, R.id.person_profie_sex);
        SexDialog sex = dialog(profile, SexDialog.class);
        sex.findViewById(R.id.woman).performClick();
        sex.findViewById(R.id.confirm).performClick();
        assertEquals("女", text(profile, R.id.person_profie_sex));

        // avatar: picked from the gallery, cropped here (no crop app), uploaded
        click(profile, R.id.person_profie_header_revise);
        // Item 1 of the avatar menu is the gallery choice. It is passed by position and id, with
        // no row view.
        dialog(profile, AlertDialog.class).getListView().performItemClick(null, 1, 1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app().getCacheDir(), "photo.jpg");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult answers the ACTION_PICK intent with the photo's file URI, as a gallery
        // would, and the screen goes on from there.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast("头像更改成功");

        // Leaving with edits opens a dialog. Its item 1 saves, and a successful save starts the
        // person centre.
        profile.onBackPressed();
        dialog(profile, AlertDialog.class).getListView().performItemClick(null, 1, 1);
        awaitToast("资料修改成功");
        PersonActivity me = open(PersonActivity.class, nextStarted(PersonActivity.class));
        assertEquals("张师傅", text(me, R.id.person_name));
        // Tags are compared by suffix only: /middle on the centre's header here, /small on the
        // profile's avatar below.
        assertTrue(String.valueOf(me.findViewById(R.id.header).getTag()).endsWith("/middle"));

        PersonProfileActivity reopened = open(PersonProfileActivity.class, new Intent(app(), PersonProfileActivity.class));
        awaitText(reopened, R.id.person_profie_nick_name, "张师傅");
        int[] ids = {R.id.person_profie_region, R.id.person_profie_work_unit, R.id.person_profie_email,
                R.id.person_profie_birthday, R.id.person_profie_brief, R.id.person_profie_sex};
        // Each value pairs with the id at the same index, and the birthday now comes back
        // zero-padded.
        String[] shown = {"广东-深圳", "南京汽修", "zhang@example.com", "1990年05月03日", "专修变速箱", "女"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(reopened, ids[i]));
        }
        assertTrue(String.valueOf(reopened.findViewById(R.id.person_profie_header_revise).getTag()).endsWith("/small"));
    }

    @Test
    public void settings() throws Exception {
        logIn(PHONE, PASSWORD);
        // 300 << 10 is 307,200 bytes written to the disk cache, so the shown cache size is
        // expected to differ from 0M.
        LruDIskCache.create(app()).addToDisk("settings-test", new byte[300 << 10]);
        PersonSettingActivity settings = open(PersonSettingActivity.class, new Intent(app(), PersonSettingActivity.class));
        String size = text(settings, R.id.cache_size);
        assertNotEquals("0M", size);
        click(settings, R.id.clear_cache);
        MyDialog clear = dialog(settings, MyDialog.class);
        // The clear dialog quotes the size the settings screen showed before clearing.
        assertTrue(((TextView) clear.findViewById(R.id.new_introduce)).getText().toString().endsWith("当前缓存大小: " + size));
        clear.findViewById(R.id.confirm).performClick();
        // After confirming, the size text must return to 0M.
        awaitText(settings, R.id.cache_size, "0M");

        click(settings, R.id.setting_font);
        SettingFontActivity font = open(SettingFontActivity.class, nextStarted(SettingFontActivity.class));
        assertEquals("字体大小", String.valueOf(font.getSupportActionBar().getTitle()));
        click(settings, R.id.setting_info);
        SettingInfoActivity info = open(SettingInfoActivity.class, nextStarted(SettingInfoActivity.class));
        assertEquals("个人信息", String.valueOf(info.getSupportActionBar().getTitle()));

        click(settings, R.id.setting_about);
        SettingAboutActivity about = open(SettingAboutActivity.class, nextStarted(SettingAboutActivity.class));
        assertEquals("当前版本 1.0", text(about, R.id.setting_about_current_version));
        int[] links = {R.id.protocol_one, R.id.protocol_two};
        String[] titles = {"问车咖软件安装协议", "问车咖用户注册协议"};
        // Each about link opens the protocol screen. Its WebView's last URL is then fetched
        // directly, and the page must carry the expected agreement title.
        for (int i = 0; i < links.length; i++) {
            click(about, links[i]);
            SettingProtocolActivity agreement = open(SettingProtocolActivity.class, nextStarted(SettingProtocolActivity.class));
            String url = shadowOf((WebView) agreement.findViewById(R.id.setting_protocol_web)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://www.service-main.example/static/agreement/"));
            assertTrue(read((HttpURLConnection) new URL(url).openConnection()).contains(titles[i]));
        }

        click(settings, R.id.setting_check_app);
        // Checking for updates opens the update dialog and also rewrites the version line on the
        // settings screen.
        DialogUpdata update = dialog(settings, DialogUpdata.class);
        assertEquals("有新版本: 1.1.0", text(settings, R.id.setting_version));
        assertTrue(((TextView) update.findViewById(R.id.new_introduce)).getText().toString().contains("应用版本: 1.1.0"));

        click(settings, R.id.setting_change_password);
        SettingChangePasswordActivity change = open(SettingChangePasswordActivity.class, nextStarted(SettingChangePasswordActivity.class));
        // The first old password does not match, so the server's rejection is checked before the
        // real change.
        type(change, R.id.setting_change_password_old, "000000");
        type(change, R.id.setting_change_password_new, "654321");
        // holding the eye shows the new password; letting go hides it again
        View eye = change.findViewById(R.id.setting_change_password_new_eye);
        // Touch coordinates need a laid-out view, so the wait requires the eye to be shown and
        // have a width.
        await("the eye", () -> eye.isShown() && eye.getWidth() > 0);
        int[] at = new int[2];
        eye.getLocationInWindow(at);
        // The eye's centre in window coordinates. Dispatching to the decor view sends the touch
        // through normal view dispatch to whatever sits at that point.
        float x = at[0] + eye.getWidth() / 2f, y = at[1] + eye.getHeight() / 2f;
        View window = change.getWindow().getDecorView();
        EditText typed = (EditText) change.findViewById(R.id.setting_change_password_new);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Pressed, the input type is plain text, 1. Released, the password variation comes back, 1
        // | 0x80 = 0x81.
        assertEquals(InputType.TYPE_CLASS_TEXT, typed.getInputType());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, typed.getInputType());
        type(change, R.id.setting_change_password_check_new, "654320");
        click(change, R.id.setting_change_password_submit);
        // The mismatch toast is read at once without waiting, so this check happens before any
        // request.
        assertEquals("新密码和确认新密码填写不同", ShadowToast.getTextOfLatestToast());
        type(change, R.id.setting_change_password_check_new, "654321");
        click(change, R.id.setting_change_password_submit);
        awaitToast("旧密码错误");
        type(change, R.id.setting_change_password_old, PASSWORD);
        click(change, R.id.setting_change_password_submit);
        awaitToast("密码修改成功");
        assertTrue(change.isFinishing());
        // Logging in with the new password confirms the server stored it.
        logIn(PHONE, "654321");
    }

    // ------------------------------------------------------------ helpers (also used by SearchMessageTest)

    /** Posts the form to the server as the seed user with this phone, logged in from another device. */
    static String as(String phone, String path, String... form) throws IOException {
        return call(session(phone), path, form);
    }

    /** The inner ListView of a ListViewLayout (or the ListView itself). */
    static ListView rows(Activity a, int id) {
        return list(a.findViewById(id));
    }

    static void awaitRows(ListView l, int n) {
        // Passes as soon as the list has n or more rows, so extra rows do not fail it.
        await(n + " rows", () -> count(l) >= n);
    }

    static View row(ListView l, int position) {
        // Passing null as the convert view makes the adapter build a new, unattached view on each
        // call.
        return l.getAdapter().getView(position, null, l);
    }

    static void tap(ListView l, int position) {
        // The position is also passed as the id, in place of the adapter's item id.
        l.performItemClick(row(l, position), position, position);
    }

    /** Taps the list's footer ("load more"). */
    static void more(ListView l) {
        // The footer is taken to be the adapter's last position. On an empty adapter that index is
        // -1.
        row(l, l.getAdapter().getCount() - 1).performClick();
    }

    /** Selects a tab of a tab screen and returns the list of its page. */
    static ListView tab(FragmentActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
        // FragmentPagerAdapter's tag for the fragment at this position in this pager.
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        // Selecting the tab may leave the page to be created later. The wait lasts until its
        // fragment is added and has created its view.
        await("tab " + position, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return list(a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.view_list));
    }

    /** Types into the SearchView of the screen's menu and submits. */
    static void query(Activity a, String text) {
        // The options menu exists only after the screen creates it. Passing true to setQuery
        // submits the text at once.
        await("search menu", () -> shadowOf(a).getOptionsMenu() != null);
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.search_people).getActionView()).setQuery(text, true);
    }

    /** The newest showing dialog of exactly this class that the screen opened. */
    static <T extends Dialog> T dialog(Activity owner, Class<T> type) {
        // A one-slot array lets the lambda pass its match out.
        Dialog[] found = new Dialog[1];
        await(type.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                // A dialog's context may wrap the activity, for instance as a themed context.
                // Wrappers are peeled off until an Activity or a non-wrapper is reached, so the
                // owner check compares activities.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                // The class must match exactly, so subclasses of type are skipped. Later matches
                // overwrite earlier ones, which leaves the last one in the shown list.
                if (d.getClass() == type && d.isShowing() && c == owner) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A matching view is added without searching its children. Other views are searched
        // depth-first in child order.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static TextView find(View root, String text) {
        // EditTexts and Buttons are TextViews too, so they can match. The first match in tree
        // order wins, and null means none was found.
        for (TextView t : views(root, TextView.class)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    static TextView withText(View root, String shown) {
        // Waits until the text appears, then searches again for the view to return.
        await(shown, () -> find(root, shown) != null);
        return find(root, shown);
    }
}
