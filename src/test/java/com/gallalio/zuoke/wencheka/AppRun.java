/*
 * Draws each screen into a 720x1280 PNG using native graphics, so the files show real rendering.
 * Screens are taken in the order the app starts them, each picked up by nextStarted and opened by
 * open, with await used wherever content loads over the network.
 */
package com.gallalio.zuoke.wencheka;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gallalio.zuoke.wencheka.ui.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app in its host as a phone would (AppStart from the launcher, first run) against the
 * server replacement, walks guide -> login -> Q&A home, and leaves a screenshot of each screen in target/screens/.
 * Run: mvn -q test -Dtest=AppRun
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestCase {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppStart.class).setup();
        GuideActivity guide = open(GuideActivity.class, nextStarted(GuideActivity.class));
        screenshot(guide, "1-guide");
        // The guide's pager is taken as the first child of the content view rather than by id.
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Jumps to the last page, whatever the page count, so the enter button exists.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        screenshot(guide, "2-guide-last");
        // click does not assert visibility, unlike AccountTest's press.
        click(guide, R.id.guide_enter);
        LoginActivity login = open(LoginActivity.class, nextStarted(LoginActivity.class));
        screenshot(login, "3-login");
        // This login screen was opened only for its picture; logIn opens and drives its own.
        login.finish();
        final HelpActivity help = open(HelpActivity.class, logIn(PHONE, PASSWORD));
        // The home screen fills its lists from the server, so the shot waits until some shown list
        // has a data row.
        await("the questions", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return rows(help.getWindow().getDecorView()) > 0;
            }
        });
        screenshot(help, "4-help");
    }

    /**
     * Counts data rows in every shown ListView under the view, recursing through groups. For
     * example, a list with 11 entries including one footer counts 10. A ListView's own children
     * are not searched again.
     */
    private static int rows(View view) {
        if (view instanceof android.widget.ListView && view.isShown()) {
            android.widget.ListView list = (android.widget.ListView) view;
            return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }
        int rows = 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                rows += rows(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 720, height = 1280;
        // Measures exactly to the target size and lays out before drawing, so the picture does not
        // depend on the host's window size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screens/" + name + ".png");
    }
}
