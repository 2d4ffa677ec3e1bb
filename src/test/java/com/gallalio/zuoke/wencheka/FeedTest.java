/*
 * Exercises the navigation drawer shown in HelpActivity, the three-tab Q&A home and MainActivity's
 * category-tabbed home feed against the test server. Each test seeds data through server calls,
 * opens the screen, waits for its list through the shared await helpers, then taps rows and reads
 * the started intent to check which screen and id each row leads to. The two private helpers turn
 * a pager position into that page's list view and read the title of a list's last row. The class
 * runs with a 3000dp screen height set through the Robolectric qualifier.
 */
package com.gallalio.zuoke.wencheka;

import static com.gallalio.zuoke.wencheka.QuestionTest.awaitEnd;
import static com.gallalio.zuoke.wencheka.QuestionTest.png;
import static com.gallalio.zuoke.wencheka.QuestionTest.pull;
import static com.gallalio.zuoke.wencheka.QuestionTest.row;
import static com.gallalio.zuoke.wencheka.QuestionTest.rows;
import static com.gallalio.zuoke.wencheka.QuestionTest.shows;
import static com.gallalio.zuoke.wencheka.QuestionTest.tap;
import static com.gallalio.zuoke.wencheka.QuestionTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.ui.CollectionActivity;
import com.gallalio.zuoke.wencheka.ui.FeedBackActivity;
import com.gallalio.zuoke.wencheka.ui.HelpActivity;
import com.gallalio.zuoke.wencheka.ui.InfoActivity;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.ShareActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The drawer, the Q&A home and the home feed. */
@Config(qualifiers = "h3000dp")
public class FeedTest extends AppTestCase {
    @Test
    public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
        // The avatar is uploaded and set through the server before logging in, so the drawer
        // header has a 100×60 image to load when it opens.
        String me = session(PHONE);
        String token = new JSONObject(call(me, "upload/get_upload_server")).getString("token");
        call(me, "upload/edit_avatar", "token", token, "file_id", upload(token, false, "me.png", png(100, 60)));
        HelpActivity help = open(HelpActivity.class, logIn(PHONE, PASSWORD));
        NavigationView drawer = (NavigationView) help.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        assertEquals("老张修车", ((TextView) header.findViewById(R.id.base_drawer_nick)).getText().toString());
        final ImageView avatar = (ImageView) header.findViewById(R.id.base_drawer_avatar);
        // The wait ends only once the header holds a bitmap 100 pixels wide, matching the width of
        // png(100, 60), so a placeholder drawable cannot satisfy it.
        await("the avatar", new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 100;
            }
        });

        // The order follows the drawer menu, and the size check below pins the menu to exactly
        // these seven entries.
        Class<?>[] screens = {MainActivity.class, HelpActivity.class, ShareActivity.class, InfoActivity.class,
                CollectionActivity.class, FeedBackActivity.class, PersonActivity.class};
        Menu entries = drawer.getMenu();
        assertEquals(screens.length, entries.size());
        for (int i = 0; i < screens.length; i++) {
            // Only the Help entry is checked, because the drawer is shown inside HelpActivity.
            assertEquals(screens[i] == HelpActivity.class, entries.getItem(i).isChecked());
            entries.performIdentifierAction(entries.getItem(i).getItemId(), 0);
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // what this entry started.
            Intent next = shadowOf(app()).getNextStartedActivity();
            // Choosing the entry of the screen that is already open starts nothing.
            if (screens[i] == HelpActivity.class) {
                assertNull(next);
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
        // The header itself, not only the menu entry, also leads to the person centre.
        header.performClick();
        assertEquals(PersonActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void qaHomePagesRefreshesAndOpensRowsOfItsThreeTabs() throws Exception {
        String other = session(OTHER);
        // The other user's sixteen questions fill the unresolved tab beyond its seeded rows.
        for (int i = 1; i <= 16; i++) {
            call(other, "questions/add", "title", "空调不制冷 " + i, "brand", "7", "category", "6", "description", "问题 " + i);
        }
        HelpActivity help = open(HelpActivity.class, logIn(PHONE, PASSWORD));
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager);
        ListView unresolved = list(page(pager, 0));
        // 18 counts the 16 questions added here on top of the seeded unresolved ones. The check
        // that a seeded title is still last means newer questions come first.
        awaitEnd(unresolved, 18);
        assertEquals("宝马3系冷启动时发动机有哒哒异响怎么办", lastTitle(unresolved));
        // A question added after the first load appears only after a pull to refresh, which moves
        // the count from 18 to 19 and puts the new row at position 0.
        String qid = new JSONObject(call(other, "questions/add", "title", "刹车异响", "brand", "7", "category", "5"))
                .getString("qid");
        pull(page(pager, 0));
        awaitEnd(unresolved, 19);
        View newest = row(unresolved, "刹车异响");
        assertEquals(0, unresolved.getPositionForView(newest));
        tap(unresolved, newest);
        // The row's qid extra must be the id the server returned when the question was created.
        assertEquals(qid, nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));

        pager.setCurrentItem(1);
        ListView hot = list(page(pager, 1));
        tap(hot, row(hot, "先用 OBD 读一下故障码"));
        // Rows on the hot tab open an answer, so the extra checked is an answer id, aid, not a
        // question id.
        assertEquals("5", nextStarted(QuestionAnswerDetailActivity.class).getExtras().getString("aid"));

        pager.setCurrentItem(2);
        ListView resolved = list(page(pager, 2));
        // The resolved tab holds a single seeded question, and its id is 4.
        awaitEnd(resolved, 1);
        tap(resolved, row(resolved, "朗逸仪表盘发动机故障灯亮了还能开吗"));
        assertEquals("4", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));
    }

    @Test
    public void unresolvedTabEmptiesOnRefreshOnceItsLastQuestionIsResolved() throws Exception {
        // PHONE resolves question 6 and OTHER resolves question 1. The tab then shows 1 row on
        // first load and 0 after the refresh, so an empty reply must clear the rows already shown.
        call(session(PHONE), "questions/set_resolved", "qid", "6");
        HelpActivity help = open(HelpActivity.class, logIn(PHONE, PASSWORD));
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager);
        ListView unresolved = list(page(pager, 0));
        awaitEnd(unresolved, 1);
        call(session(OTHER), "questions/set_resolved", "qid", "1");
        pull(page(pager, 0));
        awaitEnd(unresolved, 0);
    }

    @Test
    public void homeFeedShowsAllAndEachCategoryAndOpensQuestionsAndShares() throws Exception {
        String other = session(OTHER);
        // The upload token is requested with type video, and the article references the uploaded
        // file as its vid.
        String token = new JSONObject(call(other, "upload/get_upload_server", "type", "video")).getString("token");
        byte[] mp4 = new byte[64];
        // Only the first 12 bytes come from the string, and the other 52 of the 64-byte buffer
        // stay zero.
        System.arraycopy("\0\0\0\u0018ftypmp42".getBytes("ISO-8859-1"), 0, mp4, 0, 12);
        String zid = new JSONObject(call(other, "articles/add", "title", "更换雨刮器视频", "brand", "30", "category", "7",
                "content", "两分钟换好", "vid", upload(token, true, "wiper.mp4", mp4))).getString("zid");
        logIn(PHONE, PASSWORD);
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Nine tabs: index 0 is the mixed feed, and index 7, titled 保养, is the category tab
        // checked below.
        assertEquals(9, tabs.getTabCount());
        assertEquals("保养", tabs.getTabAt(7).getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);

        ListView feed = list(page(pager, 0));
        // The first tab mixes shares and questions, and each kind of row opens its own screen. The
        // three taps cover a video share, an image share and a question.
        awaitEnd(feed, 6);
        tap(feed, row(feed, "更换雨刮器视频"));
        assertEquals(zid, nextStarted(ShareVedioActivity.class).getStringExtra("zid"));
        tap(feed, row(feed, "自己动手更换空气滤芯"));
        assertEquals("9", nextStarted(ShareImgActivity.class).getExtras().getString("zid"));
        tap(feed, row(feed, "宝马3系冷启动时发动机有哒哒异响怎么办"));
        assertEquals("1", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));

        pager.setCurrentItem(7);
        ListView upkeep = list(page(pager, 7));
        // Four rows, one more than the recreate test finds on the same tab. The difference is the
        // video article added here with category 7.
        awaitEnd(upkeep, 4);
        row(upkeep, "卡罗拉多久换一次变速箱油");
        row(upkeep, "冬季用车保养小贴士");
        // A question from another category must not show on this tab.
        assertFalse(shows(upkeep, "宝马3系"));
    }

    @Test
    public void categoryPageKeepsItsCategoryWhenTheScreenIsRecreated() {
        logIn(PHONE, PASSWORD);
        // setup runs create, start and resume. recreate then destroys the activity and builds a
        // new one from its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(7);
        // the phone turned: the pages come back from the fragment manager, not from newInstance
        controller.recreate();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(7);
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
        // this lookup finds the restored fragment and not one newly made by the adapter.
        final Fragment upkeep = controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":7");
        await("tab 7", () -> upkeep.getView() != null);
        ListView list = list(upkeep.getView().findViewById(R.id.view_list));
        // Three rows means the restored page still filters by its category instead of showing the
        // whole feed.
        awaitEnd(list, 3);
        row(list, "冬季用车保养小贴士");
    }

    /** The list layout of a tab, once the tab has its view. */
    private static View page(ViewPager pager, int tab) {
        // The wait ends only if getItem returns the fragment the pager has attached, because a
        // fragment that was never added never gets a view.
        final Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        await("tab " + tab, new Callable<Boolean>() {
            public Boolean call() { return fragment.getView() != null; }
        });
        return fragment.getView().findViewById(R.id.view_list);
    }

    private static String lastTitle(ListView list) {
        // Builds a fresh view for the last adapter position, so the title can be read even when
        // that row is off screen.
        View last = list.getAdapter().getView(rows(list) - 1, null, list);
        return ((TextView) last.findViewById(R.id.aq_title)).getText().toString();
    }
}
