/*
 * Drives the account screens the way a user would, through the shared helpers that open
 * activities, tap, type and wait on the main looper against the server replacement. Each test then
 * checks the outcome in three places: what is on screen or in toasts, the server's in-memory state
 * read by reflection through field, serverMap and serverUser, and the app's own preferences and
 * local database. DeviceGeocoder is static state shared by the whole class; noPlace clears it
 * after every test so that one test's place cannot leak into the next.
 */
package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.stubs.server.Server;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.UserList;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.tools.dialog.DialogUpdata;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.ui.person.PersonSettingActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingProtocolActivity;
import com.gallalio.zuoke.wencheka.ui.register.RegisterActivity;
import com.gallalio.zuoke.wencheka.ui.register.RegisterTestActivity;
import com.gallalio.zuoke.wencheka.ui.register.RegisterTestQuestionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/** Guide, log in, update, register, reset password, log out. */
public class AccountTest extends AppTestCase {
    /**
     * A phone that the seed does not contain. Registration expects it to be free and the password
     * reset expects it to be refused; the server is reset before each test, so registering it in
     * one test does not affect another.
     */
    private static final String NEW_PHONE = "13900000009";

    /** The device's geocoder (named as a shadow in robolectric.properties): the address of the place a test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric instantiates shadows itself; tests set it directly.
         */
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // With no place set, it returns an empty list rather than null, as a geocoder that
            // found nothing would.
            return place == null ? new ArrayList<Address>() : Collections.singletonList(place);
        }
    }

    @After
    public void noPlace() {
        DeviceGeocoder.place = null;
    }

    @Test
    public void guidePagesLeadToLogin() {
        GuideActivity guide = open(GuideActivity.class, new Intent(app(), GuideActivity.class));
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        // The pager has three pages, and the enter button exists only once the last one (index 2)
        // has been built.
        assertEquals(3, pages.getAdapter().getCount());
        assertNull("no way on before the last page", guide.findViewById(R.id.guide_enter));
        // Jumps without animation; the second of looper time that follows lets the pager build and
        // lay out the last page so its button can be found and shown.
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(guide, R.id.guide_enter);
        nextStarted(LoginActivity.class);
        // The guide closes itself, so going back from login does not return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void logInSendsTheLocationKeepsTheSessionAndRemembersTheAccount() throws Exception {
        // The app reads its location only with this permission granted and GPS enabled.
        // setLastKnownLocation gives it a fix without waiting for updates, and the current time
        // keeps the fix fresh.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // DeviceGeocoder ignores the coordinates and returns this address for any fix; only the
        // fix's presence matters.
        DeviceGeocoder.place = new Address(Locale.CHINA);
        DeviceGeocoder.place.setAdminArea("广东省");
        DeviceGeocoder.place.setLocality("深圳市");

        logIn(PHONE, PASSWORD);
        // The login request carried the geocoded province and city, which the server stored on the
        // user record.
        Object user = serverUser(PHONE);
        assertEquals("the device geocoder's address (shadow in robolectric.properties)", "广东省", field(user, "province"));
        assertEquals("深圳市", field(user, "city"));
        // The app's cookie must name a session the server still holds.
        assertTrue("session kept", serverMap("sessions").containsKey(VolleyQueueCookie.getCookie().getValue()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("1", prefs.getString(BaseDrawerLayout.userId, null));
        assertEquals("老张修车", prefs.getString(BaseDrawerLayout.userNickName, null));
        // The local database stores the account with the phone grouped as 3-4-4 digits, and its
        // password differs from the typed one.
        List<UserList> saved = DBExecutor.getInstance(app(), "car_brand", 1)
                .executeQuery(SqlFactory.find(UserList.class).where("user", "=", "138 0000 0001"));
        assertNotEquals("stored encrypted", PASSWORD, saved.get(0).getPassword());

        // A fresh login screen is pre-filled from the remembered account, with the phone grouped
        // and the password restored to plain text.
        LoginActivity again = login();
        assertEquals("138 0000 0001", text(again, R.id.login_phone));
        assertEquals(PASSWORD, text(again, R.id.login_password));

        // one account is remembered: the next login replaces it
        logIn(OTHER, PASSWORD);
        // Only OTHER's row remains after the second login.
        DBExecutor db = DBExecutor.getInstance(app(), "car_brand", 1);
        assertEquals(1, db.executeQuery(SqlFactory.find(UserList.class)).size());
        assertEquals(1, db.executeQuery(SqlFactory.find(UserList.class).where("user", "=", "138 0000 0002")).size());
    }

    @Test
    public void updateDialogShowsTheNotesAndDownloadsTheApk() {
        // Opening the login screen is what brings up DialogUpdata here; dialog() waits until it is
        // shown.
        login();
        Dialog update = dialog(DialogUpdata.class);
        String notes = ((TextView) update.findViewById(R.id.new_introduce)).getText().toString();
        assertTrue(notes, notes.contains("新增视频分享") && notes.contains("应用版本: 1.1.0"));
        press(update.findViewById(R.id.confirm));
        assertFalse(update.isShowing());
        // The download id kept in preferences identifies the request queued in DownloadManager; -1
        // is only the lookup default.
        long id = PreferenceManager.getDefaultSharedPreferences(app()).getLong("downloadId", -1);
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        String url = shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
        assertTrue(url, url.endsWith("/static/app/wencheka_1.1.0.apk"));
    }

    @Test
    public void registerAfterPassingTheQuizThenLogIn() throws Exception {
        press(login(), R.id.no_register);
        // The first attempt submits the quiz with nothing chosen, so the score toast reads 0.
        RegisterTestQuestionActivity quiz = quiz(nextStarted(RegisterTestActivity.class));
        press(quiz, R.id.test_question_submit);
        awaitToast("测试得分：0");
        // The negative button on the score dialog sends the user back to the quiz intro and closes
        // the quiz.
        press(((AlertDialog) dialog(AlertDialog.class)).getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent intro = nextStarted(RegisterTestActivity.class);
        assertTrue(quiz.isFinishing());

        quiz = quiz(intro);
        Map<String, String> answers = quizAnswers();
        CheckBox wrong = null;
        // An option's "key" tag is its answer followed by a comma, so an answer A matches the key
        // "A,". This loop checks the first option that does not match.
        for (CheckBox option : options(quiz)) {
            if (wrong == null && !answers.get(tag(option, "id")).concat(",").equals(tag(option, "key"))) {
                press(wrong = option);
            }
        }
        // Checks every correct option. Since each question allows one choice, checking the correct
        // option in the same question as the wrong one unchecks the wrong one.
        for (CheckBox option : options(quiz)) {
            if (answers.get(tag(option, "id")).concat(",").equals(tag(option, "key"))) {
                press(option);
            }
        }
        assertFalse("one choice per question", wrong.isChecked());
        press(quiz, R.id.test_question_submit);
        awaitToast("测试得分：100");

        RegisterActivity register = open(RegisterActivity.class, nextStarted(RegisterActivity.class));
        Button submit = register.findViewById(R.id.regsiter_submit);
        // The server check on the phone runs as the user types, so a registered number gives a
        // toast and leaves submit disabled. The free number's acceptance arrives asynchronously,
        // hence await.
        type(register, R.id.register_phone, PHONE);
        awaitToast("该手机号已经注册");
        assertFalse(submit.isClickable());
        type(register, R.id.register_phone, NEW_PHONE);
        await("the new phone accepted", submit::isClickable);
        type(register, R.id.regsiter_password, "abcd1234");
        press(submit);
        awaitToast("请先同意协议");
        press(register, R.id.regsiter_deal);
        // Opening the agreement proves its page loads the register protocol from the site; the
        // flow then continues on the register screen.
        press(register, R.id.regsiter_protocol_two);
        SettingProtocolActivity agreement = open(SettingProtocolActivity.class, nextStarted(SettingProtocolActivity.class));
        WebView page = agreement.findViewById(R.id.setting_protocol_web);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/static/agreement/protocol_register.html"));

        press(submit);
        awaitToast("验证码已发送,请注意查收!");
        // While the countdown runs, the button text starts with "请" and taps are ignored.
        assertTrue(submit.getText().toString().startsWith("请") && !submit.isClickable());
        // 61 s of device time runs the countdown out, which restores the request text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("a new code can be asked for", "获取验证码", submit.getText().toString());
        // The code is read from what the server replacement recorded as sent to that phone.
        // Entering it turns the button into the register action.
        type(register, R.id.regsiter_valid_number, Server.lastSmsCode(NEW_PHONE));
        assertEquals("注册", submit.getText().toString());
        press(submit);
        nextStarted(LoginActivity.class);
        // The new account must log in and reach the home screen.
        logIn(NEW_PHONE, "abcd1234");
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        String phone = "13800000002";
        press(login(), R.id.forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, nextStarted(ForgetPasswordActivity.class));
        Button submit = forget.findViewById(R.id.reset_password_submit);
        type(forget, R.id.reset_password_phone, NEW_PHONE);
        awaitToast("该手机号没有注册");
        assertFalse(submit.isClickable());
        type(forget, R.id.reset_password_phone, phone);
        await("the phone found", submit::isClickable);
        type(forget, R.id.reset_password_new_password, "654321");
        press(submit);
        awaitToast("验证码已发送,请注意查收!");
        String code = Server.lastSmsCode(phone);
        type(forget, R.id.reset_password_valid, code);
        assertEquals("重置密码", submit.getText().toString());
        // Picks a six-digit code certain to differ from the real one: "111111" if the real one is
        // "000000", otherwise "000000".
        type(forget, R.id.reset_password_valid, code.equals("000000") ? "111111" : "000000");
        press(submit);
        awaitToast("验证码错误");
        type(forget, R.id.reset_password_valid, code);
        press(submit);
        nextStarted(LoginActivity.class);

        // logIn only returns once the home screen starts, so this proves the new password works.
        logIn(phone, "654321");
        LoginActivity old = login();
        // The form checks length locally before asking the server: a three-digit phone and then a
        // three-digit password each get their own toast.
        type(old, R.id.login_phone, "138");
        press(old, R.id.login_submit);
        awaitToast("账号长度不够");
        type(old, R.id.login_phone, phone);
        type(old, R.id.login_password, "123");
        press(old, R.id.login_submit);
        awaitToast("密码长度不够");
        // A well-formed but old password reaches the server and is refused.
        type(old, R.id.login_password, PASSWORD);
        press(old, R.id.login_submit);
        awaitToast("账号或密码错误 ");
    }

    @Test
    public void logOutEndsTheSessionStopsPushAndNextLaunchGoesToLogin() throws Exception {
        logIn(PHONE, PASSWORD);
        // Kept before logout, because afterwards the cookie may no longer name it.
        final String session = VolleyQueueCookie.getCookie().getValue();
        PersonSettingActivity settings = open(PersonSettingActivity.class, new Intent(app(), PersonSettingActivity.class));
        press(settings, R.id.setting_logout);
        nextStarted(LoginActivity.class);
        assertTrue(settings.isFinishing());
        // Logging out stops the push service.
        assertEquals(PushService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The server drops the session asynchronously, hence the wait.
        await("the session ended on the server", () -> !serverMap("sessions").containsKey(session));

        // Marks the guide as already seen, so AppStart decides between home and login. With no one
        // logged in, it must choose login.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("isFirstStart", false).commit();
        Robolectric.buildActivity(AppStart.class).setup();
        nextStarted(LoginActivity.class);
    }

    private static LoginActivity login() {
        return open(LoginActivity.class, new Intent(app(), LoginActivity.class));
    }

    /** Accepts the quiz on its intro screen and waits for the questions. */
    private static RegisterTestQuestionActivity quiz(Intent intro) {
        // Taps accept on the intro, then waits for the question screen to build its submit button,
        // which appears once the questions have loaded.
        press(open(RegisterTestActivity.class, intro), R.id.accept_test);
        final RegisterTestQuestionActivity quiz = open(RegisterTestQuestionActivity.class,
                nextStarted(RegisterTestQuestionActivity.class));
        await("the questions", () -> quiz.findViewById(R.id.test_question_submit) != null);
        return quiz;
    }

    /**
     * Walks each question row's R.id.select group and keeps only tagged children as options. Rows
     * without a group and untagged children are skipped.
     */
    private static List<CheckBox> options(Activity quiz) {
        List<CheckBox> options = new ArrayList<>();
        ViewGroup questions = quiz.findViewById(R.id.lr_reguster_tc);
        for (int i = 0; i < questions.getChildCount(); i++) {
            ViewGroup group = questions.getChildAt(i).findViewById(R.id.select);
            for (int j = 0; group != null && j < group.getChildCount(); j++) {
                if (group.getChildAt(j).getTag() != null) {
                    options.add((CheckBox) group.getChildAt(j));
                }
            }
        }
        return options;
    }

    private static String tag(View option, String key) {
        // Option tags are maps; String.valueOf turns a missing key into "null" rather than
        // failing.
        return String.valueOf(((Map<?, ?>) option.getTag()).get(key));
    }

    /** The quiz's answer key, as the server's seed has it. */
    private static Map<String, String> quizAnswers() throws Exception {
        // Reads the whole seed.json from beside the Server class, using "\\A" as the delimiter so
        // next() returns the full text.
        JSONArray questions = new JSONObject(new Scanner(Server.class.getResourceAsStream("/seed.json"), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("quiz").getJSONArray("questions");
        Map<String, String> answers = new HashMap<>();
        for (int i = 0; i < questions.length(); i++) {
            answers.put(questions.getJSONObject(i).getString("id"), questions.getJSONObject(i).getString("answer"));
        }
        return answers;
    }

    private static void press(Activity activity, int id) {
        press(activity.findViewById(id));
    }

    /** A tap: only on a view the user can see and that takes taps. */
    private static void press(View view) {
        // Fails rather than clicking a view the user could not reach, unlike AppTestCase.click.
        assertTrue("can be tapped", view.isShown() && view.isClickable());
        view.performClick();
    }

    private static Dialog dialog(final Class<? extends Dialog> type) {
        final Dialog[] found = new Dialog[1];
        await("a " + type.getSimpleName(), () -> {
            // Matches the exact class, so subclasses are skipped. If several are showing, the last
            // one in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.getClass() == type && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A field of the server replacement's state (a class for a static one). */
    private static Object field(Object owner, String name) throws Exception {
        // A Class argument means a static field, read with a null receiver. Any other object is
        // read as an instance field of its own class, not of a superclass.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private static Map<?, ?> serverMap(String name) throws Exception {
        // Maps held by the server replacement's static "api" object, such as "users" and
        // "sessions".
        return (Map<?, ?>) field(field(Server.class, "api"), name);
    }

    private static Object serverUser(String phone) throws Exception {
        // Linear search by phone; null when no user has it.
        for (Object user : serverMap("users").values()) {
            if (phone.equals(field(user, "phone"))) {
                return user;
            }
        }
        return null;
    }
}
