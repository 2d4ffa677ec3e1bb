/*
 * Starts the launch activity under Robolectric and checks where it routes. Without a session it
 * shows the guide on a first start and login otherwise; with a stored session it opens the help
 * screen, even when the server is down or answers late. Routing is read from the next started
 * intent. Each case is steered by setting the first-start flag or removing the stored nickname in
 * the default preferences. Two more tests check that an error log in the cache's tmp folder is
 * deleted after launch, and that a protected screen opened without a session shows the
 * not-logged-in dialog.
 */
package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.stubs.server.Server;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.ui.HelpActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Launch routing, device registration and error-log upload, and the network rules they rest on. */
public class LaunchTest extends AppTestCase {
    /**
     * These are the preferences holding the isFirstStart flag and the stored nickname that the
     * tests set or remove.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent launch() {
        // Runs the launch screen through create, start and resume before reading its started
        // intent. The late-answer test instead calls only create.
        Robolectric.buildActivity(AppStart.class).setup();
        return nextStarted();
    }

    @Test
    public void firstLaunchShowsGuideAndRegistersDevice() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        final SharedPreferences push = RuntimeEnvironment.getApplication()
                .getSharedPreferences("WenchekaPushService", Context.MODE_PRIVATE);
        // Registration writes the device id to the private WenchekaPushService preferences, and
        // the wait ends once it is there.
        await("the device id", new Callable<Boolean>() {
            public Boolean call() {
                return push.getString("deviceID", null) != null;
            }
        });
        // A second launch on the same app state no longer shows the guide and, with no session,
        // opens login.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sessionSurvivesRestartAndOpensHelp() {
        // Clearing the first-start flag skips the guide, so with no session the launch goes to
        // login.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        logIn(PHONE, PASSWORD);
        // Removing the nickname makes the final check depend on the login check writing it again.
        prefs().edit().remove(BaseDrawerLayout.userNickName).commit();
        // a restart builds the client, queue and cookie store again; the session comes back from storage
        VolleyQueueCookie.getHttpQueues().stop();
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        // The cookie is already non-null right after the rebuild, before any request is made.
        assertNotNull(VolleyQueueCookie.getCookie());

        assertEquals(HelpActivity.class.getName(), launch().getComponent().getClassName());
        // users/is_login accepted the cookie and sent the user back
        assertNotNull(prefs().getString(BaseDrawerLayout.userNickName, null));
    }

    @Test
    public void lateLoginCheckAnswerOpensNoSecondScreen() throws Exception {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        logIn(PHONE, PASSWORD);
        prefs().edit().remove(BaseDrawerLayout.userNickName).commit();
        // Each call removes one started intent, so the loop drains everything the log-in opened.
        // The next intent read then belongs to this launch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the log in opened
        }
        // Only create runs here, and the main looper is not idled.
        Robolectric.buildActivity(AppStart.class).create();
        // the main looper stands still, so the login check's answer waits there as on a slow network,
        // while the launch screen's 7 s timer runs out on its own thread
        Intent first = null;
        // Polls up to 400 times at 50 ms, about 20 seconds, for the timer to start a screen.
        for (int i = 0; i < 400 && first == null; i++) {
            // Clears any pending interrupt on the test thread so that sleep does not throw.
            Thread.interrupted();
            Thread.sleep(50);
            first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The first screen comes from the timer while the login check's answer is still queued.
        assertEquals(HelpActivity.class.getName(), first.getComponent().getClassName());
        await("the login check's answer", () -> prefs().getString(BaseDrawerLayout.userNickName, null) != null);
        // Idling one second of main-looper time runs the queued answer's handling, which must not
        // start a second screen after the timer already did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("one screen only", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void serverDownStillOpensHelpWithStoredSession() {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        logIn(PHONE, PASSWORD);
        // With the server stopped the login check cannot succeed, yet the stored session still
        // routes to help.
        Server.stop();
        try {
            assertEquals(HelpActivity.class.getName(), launch().getComponent().getClassName());
        } finally {
            // The server is restarted in finally, so later tests have it even when the assertion
            // fails.
            Server.start();
        }
    }

    @Test
    public void errorLogsAreUploadedThenDeleted() throws Exception {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        File dir = new File(FileOperation.getCachePath(RuntimeEnvironment.getApplication()), "tmp");
        dir.mkdirs();
        // The log is named by the current time in milliseconds.
        final File log = new File(dir, String.valueOf(System.currentTimeMillis()));
        FileOutputStream out = new FileOutputStream(log);
        out.write("java.lang.IllegalStateException: boom".getBytes("utf-8"));
        out.close();
        launch();
        // The file's disappearance is the only sign checked that the upload happened.
        await("the error log upload", new Callable<Boolean>() {
            public Boolean call() {
                return !log.exists();
            }
        });
    }

    @Test
    public void protectedRequestWithoutSessionAsksToLogIn() {
        // No logIn precedes this, so the profile screen's request goes out without a session.
        open(PersonProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonProfileActivity.class));
        await("the not-logged-in dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("您还未登录", title.getText().toString());
        // The cookie stays null, so showing the dialog did not create a session.
        assertNull(VolleyQueueCookie.getCookie());
        assertTrue(dialog.isShowing());
    }
}
