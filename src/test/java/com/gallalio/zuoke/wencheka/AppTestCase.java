package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.api.ApiUploadImg;
import com.gallalio.zuoke.wencheka.api.Location;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.api.Update;
import com.gallalio.zuoke.wencheka.stubs.server.Server;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.tools.request.CrashHandler;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Runs the app in its host (Robolectric, from its manifest) against the server replacement, which is started once per
 * JVM and reset before each test. The settings that point the app at it are in surefire's argLine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";
    /** The second seed account, acting from another device. */
    protected static final String OTHER = "13800000002";
    protected static final String SITE = "http://www.service-main.example/";

    @Before
    public void startServer() {
        // each test is a new process: the app's singletons must not keep an earlier test's Application, and the
        // upload token an earlier test fetched died with the server's reset
        ReflectionHelpers.setStaticField(Update.class, "instance", null);
        for (String field : new String[] {"mLocationClient", "option", "local"}) {
            ReflectionHelpers.setStaticField(Location.class, field, null);
        }
        ReflectionHelpers.setStaticField(ApiUploadImg.class, "targetHour", 0);
        ReflectionHelpers.setStaticField(ApiUploadImg.class, "targetMinute", 0);
        // a new process has none of the logo downloads that an earlier test's start queued
        ReflectionHelpers.<Collection<?>>getStaticField(ThreadPool.class, "lowPriorityTaskQueue").clear();
        // the app's CrashHandler keeps crash reports in files; a test shows them too
        ReflectionHelpers.setField(CrashHandler.getInstance(), "mDefaultHandler", new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                System.out.println("uncaught in " + thread.getName());
                e.printStackTrace(System.out);
            }
        });
        MqttClient push = ReflectionHelpers.getStaticField(PushService.class, "sClient");
        if (push != null) {
            try {
                push.disconnectForcibly(0, 0);
                push.close();
            } catch (MqttException e) {
                // already gone
            }
            ReflectionHelpers.setStaticField(PushService.class, "sClient", null);
        }
        ShadowLog.stream = System.out;
        // the device has free memory (Robolectric reports none), which the app's ThreadPool checks before each task
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 16L << 30;
        memory.availMem = 8L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Server.start();
        Server.reset();
    }

    @After
    public void stopQueue() {
        if (VolleyQueueCookie.getHttpQueues() != null) {
            VolleyQueueCookie.getHttpQueues().stop();
        }
    }

    /** Runs the main looper, 50 ms of device time a step, until the condition holds (Volley answers arrive there), failing after 20 s. */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // time passes on the device too: frames are drawn, lists laid out, timers run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // the app's ThreadPoolRunnable.unlock interrupts the thread that answers on the main looper
                Thread.interrupted();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The next screen the app started, waited for. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        await("a screen to start", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next;
        do {
            next = nextStarted();
        } while (!screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    /** Types the text key by key, as the field's watchers expect. */
    protected static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        assertNotNull(edit);
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id in the list's row at that position. */
    protected static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    protected static void awaitText(final Activity activity, final int id, final String text) {
        await("\"" + text + "\" shown", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id) != null && text.equals(text(activity, id));
            }
        });
    }

    /** The ListView inside a ListViewLayout (or the ListView itself). */
    protected static ListView list(View layout) {
        if (layout instanceof ListView) {
            return (ListView) layout;
        }
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list in " + layout);
    }

    /** The list's rows, its footer not counted. */
    protected static int count(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Submits an editor through its menu's save and the first entry of the confirm list. */
    protected static void save(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.help_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    /** Logs in through the login screen as a user would, and returns the screen it goes on to. */
    protected static Intent logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_submit);
        return nextStarted(com.gallalio.zuoke.wencheka.ui.HelpActivity.class);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void awaitToast(final String text) {
        await("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Logs the account in on the server as another device would, and returns its session cookie. */
    protected static String session(String phone) throws IOException {
        HttpURLConnection c = post(null, "users/login", "login_id=" + phone + "&password=" + PASSWORD);
        read(c);
        for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
            for (String cookie : header.getValue()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && cookie.startsWith("WCKSESSID=")) {
                    return cookie.split(";")[0];
                }
            }
        }
        throw new AssertionError("no session for " + phone);
    }

    /** Posts the form (name, value, ...) to the server with that session, and returns the reply. */
    protected static String call(String cookie, String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return read(post(cookie, path, form.toString()));
    }

    private static HttpURLConnection post(String cookie, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(SITE + path).openConnection();
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return c;
    }

    protected static String read(HttpURLConnection c) throws IOException {
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }
}
