/*
 * Robolectric tests that drive the question screens against the test server: a question's page,
 * its answers, follows, reports and the share sheet; invitations and marking a question solved;
 * praise, favourites and edits of answers; paged comments with emoji, replies and copying; and
 * answers with pictures that open in a large viewer. Each test logs in through the base class
 * first, since most actions need a session. Screens load asynchronously, so the test polls with
 * await until a view, WebView page, row, toast or dialog appears. The helpers at the bottom share
 * three records kept by Robolectric: the application's queue of started intents, the latest dialog
 * and the latest toast. The share helper empties that queue before it taps, so the intent it
 * returns comes from that tap.
 */
package com.gallalio.zuoke.wencheka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.share.wechat.SendToWXActivity;
import com.gallalio.zuoke.wencheka.style.StyleInviteFindPeople;
import com.gallalio.zuoke.wencheka.tools.bigimg.ViewPagerActivity;
import com.gallalio.zuoke.wencheka.ui.CommentActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEAnswerActivity;
import com.gallalio.zuoke.wencheka.ui.question.AddToAnswerDtailActivity;
import com.gallalio.zuoke.wencheka.ui.question.JsObj;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionInvitePeopleAnswerActivity;
import com.gallalio.zuoke.wencheka.widget.emoji.InputHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Questions, answers, comments, reports, the share sheet, big images, invitations. */
@Config(qualifiers = "h3000dp") // a tall screen: every row of a short list is on it
public class QuestionTest extends AppTestCase {
    /**
     * A comment that answer 2 carries before any test adds one. With the 15 comments added below,
     * it makes the 16 rows and the count of 16 that the comment test expects.
     */
    static final String SEED_COMMENT = "谢谢，换了0W-30的机油之后好多了";

    @Test
    public void questionShowsAnswersFollowsReportsSharesAndTakesAnAppendedAnswer() throws Exception {
        // The follow, report, share and answer actions below all need this session, so the login
        // must come first.
        logIn(PHONE, PASSWORD);
        QuestionDetailActivity q = question("1");
        assertEquals("宝马3系冷启动时发动机有哒哒异响怎么办", text(q, R.id.qd_title));
        assertTrue(html(q, R.id.qd_data).contains("早上第一次启动有明显的哒哒声"));
        assertEquals("未解决", text(q, R.id.qd_solve_state));
        ListView answers = list(q.findViewById(R.id.help_quesiotn_list));
        // Tapping a row opens the answer's detail screen and passes the answer id in the "aid"
        // extra. The answer whose text is matched here is answer 2.
        tap(answers, row(answers, "液压挺柱冷车时油压建立慢"));
        assertEquals("2", nextStarted(QuestionAnswerDetailActivity.class).getExtras().getString("aid"));
        // Question 1 has one answer, so the footer must reach its end text with one row. The pull
        // then reloads the list, which must settle back to that same single row and not grow.
        awaitEnd(answers, 1);
        pull(q.findViewById(R.id.help_quesiotn_list));
        awaitEnd(answers, 1);

        // The follow is checked twice: the button text changes on this screen, and a freshly
        // opened screen reads the count back from the server as "1关注". The second click undoes the
        // follow on that new screen.
        click(q, R.id.foucs_click);
        awaitText(q, R.id.foucs_text, "取消关注");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        QuestionDetailActivity again = question("1");
        assertEquals("1关注", text(again, R.id.qd_focus_number));
        click(again, R.id.foucs_click);
        awaitText(again, R.id.foucs_text, "+关注");

        // The report dialog refuses a submit with no choice, then refuses "other" with no text. It
        // closes only once a listed reason is picked.
        click(q, R.id.report);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.report_enter).performClick();
        assertEquals("请选择一项或填写其它原因", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_other).performClick();
        report.findViewById(R.id.report_enter).performClick();
        assertEquals("请填写正确的举报内容", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_law).performClick();
        report.findViewById(R.id.report_enter).performClick();
        assertFalse(report.isShowing());
        awaitToast("举报成功");

        assertTrue(menu(q).findItem(R.id.share).isVisible());
        String url = SITE + "share/question/1", title = text(q, R.id.qd_title);
        for (String qq : new String[]{"QQ", "QQ空间"}) {
            // The toast is reset on each pass so that the "分享成功" seen belongs to this share and
            // not to the previous one.
            ShadowToast.reset();
            Intent sent = share(q, qq);
            assertEquals("com.tencent.mobileqq", sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        Intent weibo = share(q, "微博");
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT).startsWith("【" + title + "】早上第一次启动"));
        assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        // Each row holds the entry's label, the "terrace" extra that the sheet puts on the
        // SendToWXActivity intent, and the WeChat component class that this activity then starts.
        String[][] wechat = {{"微信", "wx", "ShareImgUI"}, {"朋友圈", "wxf", "ShareToTimeLineUI"}};
        for (String[] to : wechat) {
            Intent wx = share(q, to[0]);
            assertEquals(to[1], wx.getStringExtra("terrace"));
            // Robolectric only records the intent the sheet started, so the activity is built here
            // from that intent to see what it starts in turn.
            Robolectric.buildActivity(SendToWXActivity.class, wx).create();
            Intent sent = nextStarted();
            assertEquals("com.tencent.mm.ui.tools." + to[2], sent.getComponent().getClassName());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        }
        // "复制链接" starts no screen, so share returns null. The link goes to the clipboard instead.
        assertEquals(null, share(q, "复制链接"));
        assertEquals(url, clipboard());
        assertEquals("成功复制到粘贴板上！", ShadowToast.getTextOfLatestToast());
        // "更多" wraps the text in a system chooser. The inner intent carries the title, the link
        // and the app name in one fixed string.
        Intent chooser = share(q, "更多");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("【" + title + "】(点击下面链接查看)" + url + "来自问车咖", more.getStringExtra(Intent.EXTRA_TEXT));

        // the answer of this user has a comment: a new one is appended to it
        click(q, R.id.question_add_answer);
        // The dialog appears only after a reply arrives. Of the dialogs that can appear, the one
        // with the dra_content view is the one asking about the user's existing answer.
        await("the repeat-answer dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && d.findViewById(R.id.dra_content) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming opens the existing answer. Its page exposes the image-cache bridge to scripts
        // but not the activity bridge.
        AddToAnswerDtailActivity before = open(AddToAnswerDtailActivity.class, nextStarted(AddToAnswerDtailActivity.class));
        assertTrue(html(before, R.id.webview).contains("液压挺柱冷车时油压建立慢"));
        WebView beforePage = (WebView) before.findViewById(R.id.webview);
        assertNull("the answer's script reaches no activity", shadowOf(beforePage).getJavascriptInterface("activityMethod"));
        assertNotNull(shadowOf(beforePage).getJavascriptInterface("jsWebCacheImg"));
        // The next menu item opens the editor for an appended answer. After saving, the question
        // page shows the new text in the same row as the old answer, and there is still a single
        // row.
        shadowOf(before).clickMenuItem(R.id.next);
        AEAnswerActivity append = open(AEAnswerActivity.class, nextStarted(AEAnswerActivity.class));
        type(append, R.id.help_add_answer_edit, "补充：换机油后要热车。");
        save(append);
        QuestionDetailActivity shown = open(QuestionDetailActivity.class, nextStarted(QuestionDetailActivity.class));
        ListView appended = list(shown.findViewById(R.id.help_quesiotn_list));
        assertTrue(shows(row(appended, "补充：换机油后要热车。"), "液压挺柱冷车时油压建立慢"));
        assertEquals(1, rows(appended));
    }

    @Test
    public void askerInvitesSomeoneAndMarksTheQuestionResolved() throws Exception {
        logIn(PHONE, PASSWORD);
        // Question 6 belongs to the logged-in user, which is why its edit menu item is visible.
        QuestionDetailActivity q = question("6");
        assertTrue(menu(q).findItem(R.id.help_edit).isVisible());
        click(q, R.id.aq_answer_invite_people);
        QuestionInvitePeopleAnswerActivity invite = open(QuestionInvitePeopleAnswerActivity.class,
                nextStarted(QuestionInvitePeopleAnswerActivity.class));
        shadowOf(invite).clickMenuItem(R.id.share_save);
        assertEquals("请先选择要邀请的人", ShadowToast.getTextOfLatestToast());
        ((SearchView) menu(invite).findItem(R.id.search_people).getActionView()).setQuery("新手", false);
        View someone = row((ListView) invite.findViewById(R.id.person_find_list), "新手小王");
        ((StyleInviteFindPeople.listview_fans_follow) someone.getTag()).person_focus.performClick();
        shadowOf(invite).clickMenuItem(R.id.share_save);
        awaitToast("邀请成功");
        assertTrue(invite.isFinishing());
        // The invitation is checked on the server by reading the invited user's type-4 messages
        // under that user's own session. Exactly one must be there, naming the question and the
        // sender.
        JSONArray invitations = new JSONArray(call(session(OTHER), "message/get_message", "type", "4"));
        assertEquals(1, invitations.length());
        assertEquals("卡罗拉多久换一次变速箱油", invitations.getJSONObject(0).getString("title"));
        assertEquals("老张修车", invitations.getJSONObject(0).getJSONObject("sender").getString("nick_name"));

        // Once the question is solved, the edit item is hidden both on this screen and on a newly
        // opened one.
        shadowOf(q).clickMenuItem(R.id.help_solved);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        awaitToast("成功设置为已解决");
        assertFalse(menu(q).findItem(R.id.help_edit).isVisible());
        QuestionDetailActivity again = question("6");
        assertEquals("已解决", text(again, R.id.qd_solve_state));
        assertFalse(menu(again).findItem(R.id.help_edit).isVisible());
    }

    @Test
    public void answerIsPraisedFavouredAndEditedByItsAuthor() throws Exception {
        // Another user answers question 6 first, so there is an answer the logged-in user did not
        // write. Its id comes from the server's reply.
        String theirs = new JSONObject(call(session(OTHER), "questions/add_answer", "qid", "6", "content", "四万公里换一次就行"))
                .getString("aid");
        logIn(PHONE, PASSWORD);
        QuestionAnswerDetailActivity a = answer("2");
        assertEquals("宝马3系冷启动时发动机有哒哒异响怎么办", text(a, R.id.help_answer_detail_title));
        assertTrue(html(a, R.id.help_answer_detail_web).contains("液压挺柱冷车时油压建立慢"));
        // a link in the answer opens in the browser, not in the page that holds the app's bridges
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        WebView page = (WebView) a.findViewById(R.id.help_answer_detail_web);
        // Returning true tells the WebView not to load the link itself. The client starts an
        // ACTION_VIEW intent for the same URL instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/a"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/a", browser.getDataString());
        assertEquals("老张修车", text(a, R.id.person_name));
        assertEquals("1", text(a, R.id.comment_num));
        // Answer 2 is the logged-in user's own, and its report button is hidden. The other user's
        // answer further down shows the button.
        assertEquals(View.GONE, a.findViewById(R.id.report).getVisibility());
        // Praise and favourite are checked on this screen and then read back from the server on a
        // second one. The second screen turns both off again, back to "0赞" and "收藏".
        click(a, R.id.praise_click);
        awaitText(a, R.id.help_answer_detail_praise, "1赞");
        click(a, R.id.collection);
        awaitText(a, R.id.collection_text, "取消收藏");
        QuestionAnswerDetailActivity again = answer("2");
        assertEquals("1赞", text(again, R.id.help_answer_detail_praise));
        assertEquals("取消收藏", text(again, R.id.collection_text));
        click(again, R.id.praise_click);
        awaitText(again, R.id.help_answer_detail_praise, "0赞");
        click(again, R.id.collection);
        awaitText(again, R.id.collection_text, "收藏");

        QuestionAnswerDetailActivity other = answer(theirs);
        assertFalse(menu(other).findItem(R.id.share_edit).isVisible());
        assertEquals(View.VISIBLE, other.findViewById(R.id.report).getVisibility());

        // Answer 5 is the user's own, so it offers the edit item and its editor opens with the old
        // text. After saving, the reopened page must hold the new text and none of the old "OBD".
        QuestionAnswerDetailActivity mine = answer("5");
        assertTrue(menu(mine).findItem(R.id.share_edit).isVisible());
        shadowOf(mine).clickMenuItem(R.id.share_edit);
        AEAnswerActivity edit = open(AEAnswerActivity.class, nextStarted(AEAnswerActivity.class));
        assertTrue(text(edit, R.id.help_add_answer_edit).startsWith("先用 OBD 读一下故障码。"));
        type(edit, R.id.help_add_answer_edit, "先读故障码，再查点火线圈。");
        save(edit);
        QuestionAnswerDetailActivity edited = open(QuestionAnswerDetailActivity.class,
                nextStarted(QuestionAnswerDetailActivity.class));
        awaitPage(edited, R.id.help_answer_detail_web);
        assertTrue(html(edited, R.id.help_answer_detail_web).contains("先读故障码，再查点火线圈。"));
        assertFalse(html(edited, R.id.help_answer_detail_web).contains("OBD"));
    }

    @Test
    public void commentsPageAndAreWrittenWithEmojiRepliedPraisedFavouredAndCopied() throws Exception {
        String other = session(OTHER);
        // Fifteen comments from the other user on answer 2, together with SEED_COMMENT, give the
        // 16 rows and the count of 16 asserted below.
        for (int i = 1; i <= 15; i++) {
            call(other, "users/add_comment", "target", "2", "type", "1", "content", "第" + i + "条评论");
        }
        logIn(PHONE, PASSWORD);
        QuestionAnswerDetailActivity a = answer("2");
        assertEquals("16", text(a, R.id.comment_num));
        click(a, R.id.comment);
        Intent opened = nextStarted(CommentActivity.class);
        final CommentActivity c = open(CommentActivity.class, opened);
        ListView comments = list(c.findViewById(R.id.main_listView));
        // The list must reach all 16 rows, with the footer showing its end text. After the pull it
        // must settle at 16 again, not 32.
        awaitEnd(comments, 16);
        row(comments, SEED_COMMENT);
        pull(c.findViewById(R.id.main_listView));
        awaitEnd(comments, 16);

        // Each action on the comment popup is tapped in turn, and each is known here by the toast
        // or clipboard text it produces.
        comment(comments, SEED_COMMENT, R.id.tv_pop_favor);
        awaitToast("点赞成功");
        comment(comments, SEED_COMMENT, R.id.tv_pop_dislike);
        awaitToast("收藏成功");
        comment(comments, SEED_COMMENT, R.id.tv_pop_copy);
        assertEquals(SEED_COMMENT, clipboard());

        // The emoji keyboard is used only after InputHelper can turn "[微笑]" into text with an
        // image span, which means the emotion images are ready.
        await("the emotions", new Callable<Boolean>() {
            public Boolean call() { return hasImage(InputHelper.displayEmoji(c.getResources(), "[微笑]")); }
        });
        click(c, R.id.emoji_switch);
        final ViewPager keys = (ViewPager) c.findViewById(R.id.emoji_pager);
        await("the emoji keys", new Callable<Boolean>() {
            public Boolean call() { return keys.getChildCount() > 0; }
        });
        // The first cell of the first emoji page inserts "[微笑]" into the field as text carrying an
        // image span.
        GridView grid = (GridView) keys.getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        EditText edit = (EditText) c.findViewById(R.id.emoji_edit);
        assertEquals("[微笑]", edit.getText().toString());
        assertTrue(hasImage(edit.getText()));
        edit.append("真不错");
        click(c, R.id.emoji_send);
        // The sent comment appears as a row whose text view still carries the image span.
        TextView sent = (TextView) row(comments, "[微笑]真不错").findViewById(R.id.main_textView);
        assertTrue(hasImage(sent.getText()));

        // A reply is written from the popup's speech action. The new row also shows the text of
        // the comment it answers.
        comment(comments, SEED_COMMENT, R.id.tv_pop_speech);
        type(c, R.id.emoji_edit, "我也是换了机油就好了");
        click(c, R.id.emoji_send);
        assertTrue(shows(row(comments, "我也是换了机油就好了"), SEED_COMMENT));

        // When the comment screen hands back RESULT_OK, the answer screen reloads its count: 16
        // plus the two comments sent here make 18.
        shadowOf(a).receiveResult(opened, Activity.RESULT_OK, null);
        awaitText(a, R.id.comment_num, "18");
    }

    @Test
    public void answerWithPicturesShowsAndItsPictureOpensBig() throws Exception {
        logIn(PHONE, PASSWORD);
        QuestionDetailActivity q = question("6");
        click(q, R.id.question_add_answer);
        Intent write = nextStarted(AEAnswerActivity.class);
        // A new answer is opened with type 0 in its extras.
        assertEquals(0, write.getExtras().getInt("type"));
        AEAnswerActivity ae = open(AEAnswerActivity.class, write);
        type(ae, R.id.help_add_answer_edit, "按保养手册，每四万公里换一次。");
        // The two files differ in shape (120×90 and 90×120), so each can be told apart later by
        // its bitmap height. The first name contains a space and brackets.
        File wide = pngFile("wide (1).png", 120, 90), tall = pngFile("tall.png", 90, 120);
        pick(ae, wide);
        pick(ae, tall);
        ShadowToast.reset();
        // Picking the same file again is refused with a toast. That leaves exactly two image spans
        // in the text.
        pick(ae, wide);
        assertEquals("不能添加重复图片", ShadowToast.getTextOfLatestToast());
        Spanned text = ((EditText) ae.findViewById(R.id.help_add_answer_edit)).getText();
        assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
        save(ae);

        QuestionDetailActivity shown = open(QuestionDetailActivity.class, nextStarted(QuestionDetailActivity.class));
        ListView answers = list(shown.findViewById(R.id.help_quesiotn_list));
        tap(answers, row(answers, "按保养手册，每四万公里换一次。"));
        QuestionAnswerDetailActivity a = open(QuestionAnswerDetailActivity.class,
                nextStarted(QuestionAnswerDetailActivity.class));
        awaitPage(a, R.id.help_answer_detail_web);
        List<String> pictures = new ArrayList<String>();
        // The saved answer's HTML marks each picture with a small="…" attribute. The two values
        // collected here are the picture list passed to the viewer.
        Matcher small = Pattern.compile("small=\"([^\"]+)\"").matcher(html(a, R.id.help_answer_detail_web));
        while (small.find()) {
            pictures.add(small.group(1));
        }
        assertEquals(2, pictures.size());

        // what the page's script does on a tap on the second picture
        WebView content = (WebView) a.findViewById(R.id.help_answer_detail_web);
        ((JsObj) shadowOf(content).getJavascriptInterface("control")).skipBigImg(pictures.toArray(new String[0]), 1);
        ViewPagerActivity viewer = open(ViewPagerActivity.class, nextStarted(ViewPagerActivity.class));
        final ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pages.getCurrentItem());
        final String second = pictures.get(1);
        // The viewer must open at item 1, and the page tagged with the second picture must show a
        // bitmap 120 high, which is the tall file.
        await("the tall picture", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    ImageView page = (ImageView) pages.getChildAt(i);
                    if (second.equals(page.getTag()) && page.getDrawable() instanceof BitmapDrawable) {
                        return ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight() == 120;
                    }
                }
                return false;
            }
        });
        // the author edits it: the pictures come in while the cursor stays at the end of the text
        shadowOf(a).clickMenuItem(R.id.share_edit);
        AEAnswerActivity edit = open(AEAnswerActivity.class, nextStarted(AEAnswerActivity.class));
        final EditText field = (EditText) edit.findViewById(R.id.help_add_answer_edit);
        // A span counts only once its bitmap is wider than one pixel. The wait ends when two spans
        // are counted.
        await("both pictures in the editor", new Callable<Boolean>() {
            public Boolean call() {
                int shown = 0;
                for (ImageSpan span : field.getText().getSpans(0, field.length(), ImageSpan.class)) {
                    if (((BitmapDrawable) span.getDrawable()).getBitmap().getWidth() > 1) {
                        shown++;
                    }
                }
                return shown >= 2;
            }
        });
        assertEquals(field.length(), field.getSelectionStart());
    }

    /**
     * Opens the question with its id in the "qid" extra and returns once the description WebView
     * has been given its HTML.
     */
    static QuestionDetailActivity question(String qid) {
        QuestionDetailActivity q = open(QuestionDetailActivity.class,
                new Intent(app(), QuestionDetailActivity.class).putExtra("qid", qid));
        awaitPage(q, R.id.qd_data);
        return q;
    }

    /**
     * Opens the answer with its id in the "aid" extra and returns once the comment view can be
     * found.
     */
    static QuestionAnswerDetailActivity answer(String aid) {
        final QuestionAnswerDetailActivity a = open(QuestionAnswerDetailActivity.class,
                new Intent(app(), QuestionAnswerDetailActivity.class).putExtra("aid", aid));
        await("answer " + aid, new Callable<Boolean>() {
            public Boolean call() { return a.findViewById(R.id.comment) != null; }
        });
        return a;
    }

    static Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    static void awaitPage(final Activity activity, final int id) {
        await("the page", new Callable<Boolean>() {
            public Boolean call() { return html(activity, id) != null; }
        });
    }

    /**
     * Returns the data passed in the WebView's last loadDataWithBaseURL call, or null when there
     * has been none yet. Pages loaded any other way return null here.
     */
    static String html(Activity activity, int id) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /**
     * True only for spanned text that has at least one ImageSpan. Plain strings always give false.
     */
    static boolean hasImage(CharSequence text) {
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0;
    }

    /**
     * Returns the clipboard text as a string, for comparing with what a copy action should have
     * put there.
     */
    static String clipboard() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** The share sheet of the screen's menu: taps the entry and returns the screen it started (null: none). */
    static Intent share(Activity activity, String entry) {
        // The queue of started screens is emptied first, so the intent returned below can only
        // come from this tap.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // earlier screens are not what this share started
        }
        shadowOf(activity).clickMenuItem(R.id.share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter rather than taken from the grid's
            // children, so the entry is found even when it is not laid out. The sheet must close
            // after the tap. An entry that is missing fails the test.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (entry.equals(((TextView) cell.findViewById(R.id.title)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                assertFalse(sheet.isShowing());
                return shadowOf(app()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + entry + " in the share sheet");
    }

    /** Picks the picture from the gallery once the editor has its upload settings. */
    static void pick(AEAnswerActivity editor, File picture) {
        shadowOf(editor).clickMenuItem(R.id.help_add_photo);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A log entry under the "getUploadServer" tag marks that the editor has its upload
        // settings. Only after that is the picked file's URI returned as the gallery result.
        await("the upload settings", new Callable<Boolean>() {
            public Boolean call() { return !ShadowLog.getLogsForTag("getUploadServer").isEmpty(); }
        });
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Idling the main looper lets the editor finish handling the result before the caller
        // checks toasts or spans.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps a comment's text and the popup's action. */
    static void comment(ListView comments, String content, int action) {
        // The popup that opens from the comment's text is found as the application's latest popup
        // window. The action's view is then clicked inside it.
        row(comments, content).findViewById(R.id.main_textView).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(action).performClick();
    }

    static int rows(ListView list) {
        // Header and footer views count as adapter entries. For example, 17 entries with no header
        // and one footer give 16 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String footer(ListView list) {
        // The footer is taken to be the last adapter entry, built fresh. Its text tells whether
        // more pages remain.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.listview_footer_text)).getText().toString();
    }

    /** Waits for the list to have all its rows, n, and to show there are no more. */
    static void awaitEnd(final ListView list, final int n) {
        final String end = app().getString(R.string.listview_footer_end);
        await(n + " rows and the end", new Callable<Boolean>() {
            public Boolean call() {
                // the user scrolls to the bottom, where the footer asks for the next page
                list.scrollListBy(list.getHeight());
                return rows(list) == n && end.equals(footer(list));
            }
        });
    }

    /** What a pull down on the list ends in. */
    static void pull(View layout) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field. Reading
        // that field by reflection and calling onRefresh does what the end of a real pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls the list until a row on screen shows the text, and returns that row. */
    static View row(final ListView list, final String text) {
        final View[] found = new View[1];
        await("a row showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Rows already laid out are checked first. The row returned is a live child of the
                // list, so it can be tapped or searched further.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (shows(list.getChildAt(i), text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                // Otherwise the adapter position whose fresh view shows the text is selected. If
                // no position matches, the last one is selected, which can bring the footer on
                // screen and load another page before the next poll.
                int to = list.getCount() - 1;
                for (int i = 0; i < list.getCount(); i++) {
                    if (shows(list.getAdapter().getView(i, null, list), text)) {
                        to = i;
                        break;
                    }
                }
                list.setSelection(to);
                return false;
            }
        });
        return found[0];
    }

    static void tap(ListView list, View row) {
        // The row's adapter position and item id are passed to the click, just as a real tap would
        // pass them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static boolean shows(View view, String text) {
        // A view that is not visible, and everything inside it, never counts as showing text.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is a substring test. A row therefore matches a quoted text as well as its own.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Uploads one file with an upload token and returns its file id. */
    static String upload(String token, boolean video, String name, byte[] data) throws Exception {
        String boundary = "question-test";
        HttpURLConnection c = (HttpURLConnection) new URL(SITE + "upload/" + (video ? "video" : "image") + "?token=" + token)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file_upload\"; filename=\"" + name
                + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        Object result = new JSONObject(read(c)).get("result");
        JSONObject first = result instanceof JSONArray ? ((JSONArray) result).getJSONObject(0) : (JSONObject) result;
        return first.getJSONObject("save").getString("file_id");
    }

    /**
     * Returns an RGB image of the given size, with all pixels left at their initial value, encoded
     * as PNG in memory.
     */
    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static File pngFile(String name, int width, int height) throws IOException {
        // The file is written into the app's cache directory under the given name, so the editor
        // can read it through a file URI.
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(width, height));
        out.close();
        return file;
    }
}
