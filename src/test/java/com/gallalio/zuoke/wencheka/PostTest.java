/*
 * Drives the app's posting screens end to end under Robolectric: asking and editing a question,
 * posting and editing image and video shares, browsing the share tabs and the share detail screen,
 * and the caching of brand logos and emoji. Every test logs in through the AppTestCase helpers.
 * Each test then walks from screen to screen by taking the intent the last screen started and
 * opening it, so screens are built in the order a user reaches them. The private helpers hold the
 * brand, model, category and title path that each post and edit passes through. Some tests reach
 * into the stub Server, stopping it or changing a post's status through reflection.
 */
package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.stubs.server.Server;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.BrandList;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.EmotionsList;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.ui.CommentActivity;
import com.gallalio.zuoke.wencheka.ui.HelpActivity;
import com.gallalio.zuoke.wencheka.ui.ShareActivity;
import com.gallalio.zuoke.wencheka.ui.ShareImgPager;
import com.gallalio.zuoke.wencheka.ui.ShareVideoPager;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEClassActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEContextActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AESelectCarModelActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AETitleActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEVideoContextActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.SideBar;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.SortModel;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Ask and edit a question, post and edit image and video shares, the share screens, logos and emoji. */
public class PostTest extends AppTestCase {
    /**
     * Waits until a view with this id exists in the screen, then looks it up again, because the
     * awaited lambda only yields a boolean.
     */
    private static View view(final Activity screen, final int id) {
        await("view " + id, () -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    /**
     * The row view is built from the adapter rather than taken from the list, so a position need
     * not be laid out on screen; the list's item-click listener gets that position and the
     * adapter's id for it.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Linear search by exact name over the adapter's SortModel rows: the first match wins, so a
     * duplicate name resolves to its earliest row, and a missing name fails the test with an
     * AssertionError that carries the name.
     */
    private static int position(ListView brands, String name) {
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            if (name.equals(((SortModel) brands.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError(name);
    }

    /** Taps a model in the brand's drawer once its rows are there (a row's id is its model id). */
    private static void pickModel(AESelectCarModelActivity brand, final int model) {
        final NavigationView nav = (NavigationView) brand.findViewById(R.id.help_select_nav_view);
        // The header count is checked first, so header 0 is only read once it exists; the wait
        // ends when that header holds a view with the model's id.
        await("the models", () -> nav.getHeaderCount() > 0 && nav.getHeaderView(0).findViewById(model) != null);
        nav.getHeaderView(0).findViewById(model).performClick();
    }

    /**
     * Once a model is picked, the category screen is the next one started; tapping the given
     * category view starts the title screen, which is returned already open.
     */
    private static AETitleActivity categoryThenTitle(int category) {
        AEClassActivity classes = open(AEClassActivity.class, nextStarted(AEClassActivity.class));
        click(classes, category);
        return open(AETitleActivity.class, nextStarted(AETitleActivity.class));
    }

    /**
     * Types the title, presses the next menu item, and opens whatever screen of class next that
     * press started; the caller picks the class, so the same path ends in the text screen for
     * questions and image shares and in the video screen for video shares.
     */
    private static <T extends Activity> T titled(AETitleActivity title, String text, Class<T> next) {
        type(title, R.id.help_title, text);
        shadowOf(title).clickMenuItem(R.id.next);
        return open(next, nextStarted(next));
    }

    /** An edit keeps brand, model (its drawer filled from the database at once) and category, and gets a new title. */
    private static <T extends Activity> T editTitle(String title, Class<T> textScreen) {
        AESelectCarModelActivity brand = open(AESelectCarModelActivity.class, nextStarted(AESelectCarModelActivity.class));
        // Exactly one header before any tap shows the drawer was filled for the stored model, so
        // no brand or model is tapped during an edit.
        assertEquals(1, ((NavigationView) brand.findViewById(R.id.help_select_nav_view)).getHeaderCount());
        // Pressing next here, then next on the category screen, keeps the stored brand, model and
        // category unchanged.
        shadowOf(brand).clickMenuItem(R.id.search_car_model_next);
        AEClassActivity classes = open(AEClassActivity.class, nextStarted(AEClassActivity.class));
        shadowOf(classes).clickMenuItem(R.id.next);
        return titled(open(AETitleActivity.class, nextStarted(AETitleActivity.class)), title, textScreen);
    }

    /**
     * Looks in each fragment of the tab's class that has a view, checking only the direct children
     * of its view_list layout, and the last ListView child found wins; the one-element array lets
     * the lambda store its result, since a captured local must be effectively final.
     */
    private static ListView rows(final FragmentActivity screen, final Class<? extends Fragment> tab) {
        final ListView[] list = new ListView[1];
        await(tab.getSimpleName(), () -> {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(page) && page.getView() != null) {
                    ViewGroup layout = (ViewGroup) page.getView().findViewById(R.id.view_list);
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        if (layout.getChildAt(i) instanceof ListView) list[0] = (ListView) layout.getChildAt(i);
                    }
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    private static boolean ended(ListView list) {
        // the user scrolls to the bottom, where the footer asks for the next page
        list.scrollListBy(list.getHeight());
        // Only this exact footer text counts as the end; each call scrolls again, so a wait that
        // repeats the call keeps asking for pages.
        return "没有更多了".equals(((TextView) list.findViewById(R.id.listview_footer_text)).getText().toString());
    }

    private static boolean saved(String path) {
        // A path counts only when it is non-null and names an existing regular file, so an unset
        // column or a directory is rejected.
        return path != null && new File(path).isFile();
    }

    @Test
    public void askAndEditQuestion() {
        // The question path starts on the help screen opened from the login's intent; its
        // add-question menu item opens the brand picker.
        HelpActivity help = open(HelpActivity.class, logIn(PHONE, PASSWORD));
        shadowOf(help).clickMenuItem(R.id.help_add_ask);
        AESelectCarModelActivity brand = open(AESelectCarModelActivity.class, nextStarted(AESelectCarModelActivity.class));
        // the letter bar: C brings the list to the brands read with C (长 as chang)
        SideBar letters = (SideBar) brand.findViewById(R.id.sidrbar);
        // The touch lands in the bar's horizontal middle at 3.5/27 of its height, and the
        // assertion below ties that spot to the letter C.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, letters.getWidth() / 2f,
                letters.getHeight() * 3.5f / 27, 0));
        assertEquals("C", text(brand, R.id.dialog));
        // Idling the main looper runs any pending main-thread work before the list's position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView brands = (ListView) brand.findViewById(R.id.country_lvcountry);
        // The jump must land exactly on the first C row, because the row just before it is still a
        // B brand.
        int c = brands.getFirstVisiblePosition();
        assertEquals("B", ((SortModel) brands.getItemAtPosition(c - 1)).getSortLetters());
        assertEquals("C", ((SortModel) brands.getItemAtPosition(c)).getSortLetters());
        tapRow(brands, position(brands, "长安"));
        pickModel(brand, 2501);

        AETitleActivity title = categoryThenTitle(R.id.select_transmission);
        // Three presses of next check the title rules in turn: an empty title, then a 50-character
        // title, then a valid one, so a 50-character title is already refused.
        shadowOf(title).clickMenuItem(R.id.next);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // new char[50] holds 50 '\0' characters, and each is replaced with 抖.
        type(title, R.id.help_title, new String(new char[50]).replace('\0', '抖'));
        shadowOf(title).clickMenuItem(R.id.next);
        assertEquals("标题不能超过50个字", ShadowToast.getTextOfLatestToast());
        type(title, R.id.help_title, "长安逸动怠速抖动");
        shadowOf(title).clickMenuItem(R.id.next);
        // The intent is kept because receiveResult must be given this same request to deliver the
        // body screen's result to the title screen.
        Intent toBody = nextStarted(AEContextActivity.class);
        AEContextActivity body = open(AEContextActivity.class, toBody);
        type(body, R.id.help_add_answer_edit, "冷车启动后转速忽高忽低");
        // Back hands the text back to the title screen, and its "next" brings the text again
        body.onBackPressed();
        assertEquals(7001, shadowOf(body).getResultCode());
        shadowOf(title).receiveResult(toBody, 7001, shadowOf(body).getResultIntent());
        shadowOf(title).clickMenuItem(R.id.next);
        // A new body screen opened from the newly started intent must show the typed text again.
        body = open(AEContextActivity.class, nextStarted(AEContextActivity.class));
        assertEquals("冷车启动后转速忽高忽低", text(body, R.id.help_add_answer_edit));
        save(body);

        // The detail intent is kept so its qid can be compared with the one after the edit.
        Intent shown = nextStarted(QuestionDetailActivity.class);
        QuestionDetailActivity question = open(QuestionDetailActivity.class, shown);
        awaitText(question, R.id.qd_title, "长安逸动怠速抖动");
        shadowOf(question).clickMenuItem(R.id.help_edit_question);
        AEContextActivity edit = editTitle("长安逸动冷车怠速抖动", AEContextActivity.class);
        assertEquals("冷车启动后转速忽高忽低", text(edit, R.id.help_add_answer_edit));
        save(edit);
        Intent edited = nextStarted(QuestionDetailActivity.class);
        // An unchanged qid shows the edit updated the existing question rather than posting a new
        // one.
        assertEquals(shown.getStringExtra("qid"), edited.getStringExtra("qid"));
        awaitText(open(QuestionDetailActivity.class, edited), R.id.qd_title, "长安逸动冷车怠速抖动");
    }

    @Test
    public void postAndEditImageShare() {
        logIn(PHONE, PASSWORD);
        // The login's intent is not opened here; the share list is started directly instead.
        ShareActivity shares = open(ShareActivity.class, new Intent(app(), ShareActivity.class));
        shadowOf(shares).clickMenuItem(R.id.share_add_img);
        AESelectCarModelActivity brand = open(AESelectCarModelActivity.class, nextStarted(AESelectCarModelActivity.class));
        Menu menu = ((Toolbar) brand.findViewById(R.id.help_select_car_model_toolbar)).getMenu();
        // a brand is found by the start of its pinyin
        ((SearchView) menu.findItem(R.id.search_car_model).getActionView()).setQuery("aodi", false);
        ListView brands = (ListView) brand.findViewById(R.id.country_lvcountry);
        // The query aodi leaves a single brand, which is then tapped at row 0.
        assertEquals(1, brands.getAdapter().getCount());
        tapRow(brands, 0);
        pickModel(brand, 102);
        AEContextActivity body = titled(categoryThenTitle(R.id.select_maintenance), "奥迪换机油心得", AEContextActivity.class);
        type(body, R.id.help_add_answer_edit, "每五千公里换一次机油");
        save(body);

        Intent shown = nextStarted(ShareImgActivity.class);
        ShareImgActivity share = open(ShareImgActivity.class, shown);
        awaitText(share, R.id.help_answer_detail_title, "奥迪换机油心得");
        shadowOf(share).clickMenuItem(R.id.share_edit);
        AEContextActivity edit = editTitle("奥迪换机油的心得", AEContextActivity.class);
        assertEquals("每五千公里换一次机油", text(edit, R.id.help_add_answer_edit));
        save(edit);
        Intent edited = nextStarted(ShareImgActivity.class);
        // Here zid is read from the extras bundle; equal values show the edit changed the same
        // share.
        assertEquals(shown.getExtras().getString("zid"), edited.getExtras().getString("zid"));
        awaitText(open(ShareImgActivity.class, edited), R.id.help_answer_detail_title, "奥迪换机油的心得");
    }

    @Test
    public void postEditAndWatchVideoShare() throws IOException {
        logIn(PHONE, PASSWORD);
        ShareActivity shares = open(ShareActivity.class, new Intent(app(), ShareActivity.class));
        shadowOf(shares).clickMenuItem(R.id.share_add_vedio);
        AESelectCarModelActivity brand = open(AESelectCarModelActivity.class, nextStarted(AESelectCarModelActivity.class));
        ListView brands = (ListView) brand.findViewById(R.id.country_lvcountry);
        // a second brand tapped before the first one's models came: only its own models show
        tapRow(brands, position(brands, "长安"));
        tapRow(brands, position(brands, "奥迪"));
        pickModel(brand, 101);
        NavigationView models = (NavigationView) brand.findViewById(R.id.help_select_nav_view);
        // One header with no view of id 2501, which is a 长安 model, shows the first brand's models
        // never replaced the second's.
        assertEquals(1, models.getHeaderCount());
        assertNull(models.getHeaderView(0).findViewById(2501));
        AEVideoContextActivity video = titled(categoryThenTitle(R.id.select_maintenance), "奥迪换刹车片", AEVideoContextActivity.class);
        type(video, R.id.help_context_input, "前后刹车片一起换");
        shadowOf(video).clickMenuItem(R.id.help_save);
        // Saving before any video is picked is refused with this toast.
        assertEquals("请选择一个视频再提交!", ShadowToast.getTextOfLatestToast());

        shadowOf(video).clickMenuItem(R.id.help_add_photo);
        Intent pick = nextStarted();
        // The add item must start a pick action; this intent is also what receiveResult needs to
        // hand the chosen file back.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File clip = new File(app().getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        // A short file of fixed bytes serves as the picked clip.
        out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'});
        out.close();
        shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // the end of the upload is not shown: the app keeps the file id where its Save reads it
        final LruDIskCache cache = LruDIskCache.create(app());
        await("the upload", () -> cache.getFromCache("videoId") != null
                && "true".equals(new String(cache.getFromCache("VideoUploadSuccess"))));
        // The video screen names the picked file once it is taken.
        assertEquals("clip.mp4", text(video, R.id.share_vedio_context_txt));
        // the first Save meets the server down; the Save after it still has the uploaded video
        Server.stop();
        // The server is started again in finally, so a failed wait cannot leave it stopped for the
        // rest of this test or for later ones.
        try {
            save(video);
            // Either network toast counts as the failed submit.
            await("the failed submit", () -> ShadowToast.showedToast("网络繁忙") || ShadowToast.showedToast("网络已断开"));
        } finally {
            Server.start();
        }
        save(video);
        // No upload-failed toast shows the second Save reused the earlier upload instead of asking
        // for a new video.
        assertFalse(ShadowToast.showedToast("视频上传失败！请重新添加视频！"));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest dialog's percentage must read 100%, so the submit's progress
        // ran to its end.
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pd_percent)).getText().toString());

        ShareVedioActivity detail = open(ShareVedioActivity.class, nextStarted(ShareVedioActivity.class));
        awaitText(detail, R.id.help_answer_detail_title, "奥迪换刹车片");
        shadowOf(detail).clickMenuItem(R.id.share_edit);
        // This edit ends in the video screen and is saved with only the title changed.
        save(editTitle("奥迪换后刹车片", AEVideoContextActivity.class));
        awaitText(open(ShareVedioActivity.class, nextStarted(ShareVedioActivity.class)), R.id.help_answer_detail_title,
                "奥迪换后刹车片");

        // the video tab lists it, its row opens it, and its video goes to the player
        final ListView videos = rows(open(ShareActivity.class, new Intent(app(), ShareActivity.class)), ShareVideoPager.class);
        await("the video row", () -> count(videos) == 1);
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("奥迪换后刹车片", ((TextView) row.findViewById(R.id.share_title)).getText().toString());
        // The source line joins the chosen category, 保养 for the maintenance category, with the
        // brand 奥迪.
        assertEquals("保养>奥迪 的分享", ((TextView) row.findViewById(R.id.share_from)).getText().toString());
        tapRow(videos, 0);
        ShareVedioActivity watch = open(ShareVedioActivity.class, nextStarted(ShareVedioActivity.class));
        awaitText(watch, R.id.help_answer_detail_title, "奥迪换后刹车片");
        click(watch, R.id.share_vedio_play);
        Intent play = nextStarted();
        // The player gets a view intent for any video type, and the path of its data must start
        // with /files/.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().getPath().startsWith("/files/"));
    }

    @Test
    public void refusedVideoUploadAsksForAnotherVideo() throws IOException {
        logIn(PHONE, PASSWORD);
        ShareActivity shares = open(ShareActivity.class, new Intent(app(), ShareActivity.class));
        shadowOf(shares).clickMenuItem(R.id.share_add_vedio);
        AESelectCarModelActivity brand = open(AESelectCarModelActivity.class, nextStarted(AESelectCarModelActivity.class));
        ListView brands = (ListView) brand.findViewById(R.id.country_lvcountry);
        tapRow(brands, position(brands, "奥迪"));
        pickModel(brand, 101);
        AEVideoContextActivity video = titled(categoryThenTitle(R.id.select_maintenance), "奥迪换刹车片", AEVideoContextActivity.class);
        shadowOf(video).clickMenuItem(R.id.help_add_photo);
        Intent pick = nextStarted();
        // an empty clip, which the server refuses
        File clip = new File(app().getCacheDir(), "empty.mp4");
        // Opening and closing the stream leaves a zero-byte file.
        new FileOutputStream(clip).close();
        shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Save is pressed again on each check, since the refusal comes later; the wait ends once
        // Save asks for a video, which means the refused upload left no video to submit.
        await("Save to ask for another video", () -> {
            shadowOf(video).clickMenuItem(R.id.help_save);
            return ShadowToast.showedToast("请选择一个视频再提交!");
        });
    }

    @Test
    public void shareTabsAndDetail() {
        logIn(PHONE, PASSWORD);
        ShareActivity shares = open(ShareActivity.class, new Intent(app(), ShareActivity.class));
        // Both tab lists are found before the wait, because ended scrolls each of them on every
        // check.
        final ListView images = rows(shares, ShareImgPager.class);
        final ListView videos = rows(shares, ShareVideoPager.class);
        // each tab asked for its next page and reached the end: two image shares in the seed, no video
        await("both tabs paged to their end", () -> ended(images) && ended(videos));
        assertEquals(2, count(images));
        assertEquals(0, count(videos));

        // The first image row is another user's share and the second is the user's own, as the
        // edit item's visibility in each shows.
        tapRow(images, 0);
        Intent toDetail = nextStarted(ShareImgActivity.class);
        ShareImgActivity share = open(ShareImgActivity.class, toDetail);
        awaitText(share, R.id.help_answer_detail_title, "自己动手更换空气滤芯");
        Menu menu = ((Toolbar) share.findViewById(R.id.help_answer_detail_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.share).isVisible());
        assertFalse("only the author may edit", menu.findItem(R.id.share_edit).isVisible());
        // The praise count is expected to read 1赞 after one tap.
        click(share, R.id.praise_click);
        awaitText(share, R.id.help_answer_detail_praise, "1赞");
        // view waits for the favourite control to exist before clicking it; its label then
        // switches to 取消收藏.
        view(share, R.id.collection).performClick();
        awaitText(share, R.id.collection_text, "取消收藏");
        click(share, R.id.comment);
        Intent comments = nextStarted(CommentActivity.class);
        // The comment screen gets the share's aid, 9, and the string 2 under activity as extras.
        assertEquals(9, comments.getExtras().getInt("aid"));
        assertEquals("2", comments.getExtras().getString("activity"));
        shadowOf(share).clickMenuItem(R.id.share);
        // The share menu item shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the server kept the praise and the favourite
        ShareImgActivity again = open(ShareImgActivity.class, toDetail);
        awaitText(again, R.id.help_answer_detail_praise, "1赞");
        awaitText(again, R.id.collection_text, "取消收藏");

        tapRow(images, 1);
        ShareImgActivity mine = open(ShareImgActivity.class, nextStarted(ShareImgActivity.class));
        awaitText(mine, R.id.help_answer_detail_title, "冬季用车保养小贴士");
        // On the user's own share the edit item is visible.
        assertTrue(((Toolbar) mine.findViewById(R.id.help_answer_detail_toolbar)).getMenu().findItem(R.id.share_edit).isVisible());
    }

    @Test
    public void shareUnderReviewOrRejectedShowsItsState() throws Exception {
        logIn(PHONE, PASSWORD);
        // The detail screen is given the share's id as the string 7 under zid.
        Bundle zid = new Bundle();
        zid.putString("zid", "7");
        Intent toShare = new Intent(app(), ShareImgActivity.class).putExtras(zid);
        // the server's moderator holds the share back, then turns it down
        Object share = ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Server.class, "api"), "posts")).get(7);
        // The stub's posts map is keyed by integer id and reached through its static api object;
        // status 1 makes the screen show 审核中, and status 4 below shows 审核未通过, each seen on the
        // next load.
        ReflectionHelpers.setField(share, "status", 1);
        ShareImgActivity held = open(ShareImgActivity.class, toShare);
        awaitText(held, R.id.help_answer_detail_prompt, "审核中");
        // nothing to praise or open yet
        click(held, R.id.praise_click);
        // No assertion follows these taps; they only must not throw on a held share.
        click(held, R.id.help_answer_detail_header);
        ReflectionHelpers.setField(share, "status", 4);
        // A new screen from the same intent loads the share again and shows the rejected state.
        awaitText(open(ShareImgActivity.class, toShare), R.id.help_answer_detail_prompt, "审核未通过");
    }

    @Test
    public void brandLogosAndEmojiStoredAndShown() {
        // the app's start caches each brand's logo in a file of its own
        Robolectric.buildActivity(AppStart.class).setup();
        // This one database, car_brand version 1, is queried for both the brand rows and the
        // emotion rows.
        final DBExecutor db = DBExecutor.getInstance(app(), "car_brand", 1);
        // Small and middle logo paths go into a set, so two rows naming the same file count once,
        // and the wait ends at 142 distinct files.
        await("the 142 logos stored", () -> {
            Set<String> files = new HashSet<>();
            for (BrandList row : db.<BrandList>executeQuery(SqlFactory.find(BrandList.class))) {
                for (String path : new String[] {row.getLocalSmall(), row.getLocalMiddle()}) {
                    if (saved(path)) files.add(path);
                }
            }
            return files.size() == 142;
        });

        // Login comes after the logo check; the detail screen of share 7 holds the emoji keyboard.
        logIn(PHONE, PASSWORD);
        Bundle zid = new Bundle();
        zid.putString("zid", "7");
        final ShareImgActivity share = open(ShareImgActivity.class, new Intent(app(), ShareImgActivity.class).putExtras(zid));
        // the emoji keyboard fetches the emotions when it opens
        view(share, R.id.btn_change).performClick();
        // All 8 emotion rows must exist and each must have its local file; &= keeps the result
        // false once any file is missing.
        await("the 8 emoji images stored", () -> {
            List<EmotionsList> emotions = db.executeQuery(SqlFactory.find(EmotionsList.class));
            boolean all = emotions.size() == 8;
            for (EmotionsList row : emotions) all &= saved(row.getLocal());
            return all;
        });
        view(share, R.id.emoji_switch).performClick();
        // The empty placeholder stays hidden because the emotions are already stored.
        assertEquals(View.GONE, share.findViewById(R.id.emoji_empty).getVisibility());
        final ViewPager pager = (ViewPager) share.findViewById(R.id.emoji_pager);
        // The grid is read from the pager's first child only once the pager has one.
        await("the emoji page", () -> pager.getChildCount() > 0);
        assertEquals("the server's 8 emotions and the delete key", 9, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
    }
}
