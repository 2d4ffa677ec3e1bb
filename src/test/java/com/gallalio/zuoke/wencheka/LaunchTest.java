package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gallalio.zuoke.wencheka.ui.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestCase {
    @Test
    public void firstLaunchShowsGuideThenLogin() {
        Robolectric.buildActivity(AppStart.class).setup();
        GuideActivity guide = open(GuideActivity.class, nextStarted(GuideActivity.class));
        assertEquals(GuideActivity.class, guide.getClass());
    }

    @Test
    public void logInGoesToHelp() {
        Intent help = logIn(PHONE, PASSWORD);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    }
}
