package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.concurrent.Callable;

/** Job 1: launch routing, device registration and error-log upload, and the network rules they rest on. */
public class LaunchTest extends AppTestCase {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent launch() {
        Robolectric.buildActivity(AppStart.class).setup();
        return nextStarted();
    }

    @Test
    public void firstLaunchShowsGuideAndRegistersDevice() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        final SharedPreferences push = RuntimeEnvironment.getApplication()
                .getSharedPreferences("WenchekaPushService", Context.MODE_PRIVATE);
        await("the device id", new Callable<Boolean>() {
            public Boolean call() {
                return push.getString("deviceID", null) != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sessionSurvivesRestartAndOpensHelp() {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        logIn(PHONE, PASSWORD);
        prefs().edit().remove(BaseDrawerLayout.userNickName).commit();
        // a restart builds the client, queue and cookie store again; the session comes back from storage
        VolleyQueueCookie.getHttpQueues().stop();
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        assertNotNull(VolleyQueueCookie.getCookie());

        assertEquals(HelpActivity.class.getName(), launch().getComponent().getClassName());
        // users/is_login accepted the cookie and sent the user back
        assertNotNull(prefs().getString(BaseDrawerLayout.userNickName, null));
    }

    @Test
    public void serverDownStillOpensHelpWithStoredSession() {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        logIn(PHONE, PASSWORD);
        Server.stop();
        try {
            assertEquals(HelpActivity.class.getName(), launch().getComponent().getClassName());
        } finally {
            Server.start();
        }
    }

    @Test
    public void errorLogsAreUploadedThenDeleted() throws Exception {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        File dir = new File(FileOperation.getCachePath(RuntimeEnvironment.getApplication()), "tmp");
        dir.mkdirs();
        final File log = new File(dir, String.valueOf(System.currentTimeMillis()));
        FileOutputStream out = new FileOutputStream(log);
        out.write("java.lang.IllegalStateException: boom".getBytes("utf-8"));
        out.close();
        launch();
        await("the error log upload", new Callable<Boolean>() {
            public Boolean call() {
                return !log.exists();
            }
        });
    }

    @Test
    public void protectedRequestWithoutSessionAsksToLogIn() {
        open(PersonProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonProfileActivity.class));
        await("the not-logged-in dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("您还未登录", title.getText().toString());
        assertNull(VolleyQueueCookie.getCookie());
        assertTrue(dialog.isShowing());
    }
}
