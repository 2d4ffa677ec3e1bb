/*
 * Robolectric tests for search, finding and following people, the message tabs, push
 * notifications, favourites and feedback. List and query helpers come from PersonTest, and its
 * as(...) issues server calls under a given user to prepare data before the logged-in user opens a
 * screen. Some tests reach into the Server stub's static "api" object with ReflectionHelpers,
 * either to change stored messages or to read stored feedback. The push test also connects its own
 * MQTT client to the broker and watches the status topics that the push service publishes.
 */
package com.gallalio.zuoke.wencheka;

import static com.gallalio.zuoke.wencheka.PersonTest.as;
import static com.gallalio.zuoke.wencheka.PersonTest.awaitRows;
import static com.gallalio.zuoke.wencheka.PersonTest.find;
import static com.gallalio.zuoke.wencheka.PersonTest.more;
import static com.gallalio.zuoke.wencheka.PersonTest.query;
import static com.gallalio.zuoke.wencheka.PersonTest.row;
import static com.gallalio.zuoke.wencheka.PersonTest.rows;
import static com.gallalio.zuoke.wencheka.PersonTest.tab;
import static com.gallalio.zuoke.wencheka.PersonTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.stubs.server.Server;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.ui.CollectionActivity;
import com.gallalio.zuoke.wencheka.ui.FeedBackActivity;
import com.gallalio.zuoke.wencheka.ui.InfoActivity;
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.ui.person.PersonFindPeopleActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionSearchActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareSearchActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Search, messages and push, favourites, feedback. */
public class SearchMessageTest extends AppTestCase {
    @Test
    public void searchHighlightsPagesAndRefusesBlank() throws Exception {
        // Fifteen added questions plus question 1, whose title also contains "异响", give 16 hits.
        // The first page shows 15, and "more" brings the 16th.
        for (int i = 1; i <= 15; i++) {
            as(OTHER, "questions/add", "title", "变速箱异响" + i, "brand", "30", "category", "3", "description", "行驶中有异响");
        }
        logIn(PHONE, PASSWORD);

        MainSearchActivity mixed = open(MainSearchActivity.class, new Intent(app(), MainSearchActivity.class));
        query(mixed, "异响");
        assertFalse("no scolding before anything is typed", ShadowToast.showedToast("请输入正确的搜索内容"));
        ListView hits = rows(mixed, R.id.pager_comprehen_list);
        awaitRows(hits, 15);
        // The newest added question, "变速箱异响15", comes first, with its key coloured.
        assertHighlighted(hits, "变速箱异响15", "异响");
        more(hits);
        awaitRows(hits, 16);
        // The row at index 15 appears only after "more". It is question 1.
        tap(hits, 15);
        assertEquals("1", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));
        // A query of spaces alone is refused with a toast.
        query(mixed, "  ");
        awaitToast("请输入正确的搜索内容");

        QuestionSearchActivity questions = open(QuestionSearchActivity.class, new Intent(app(), QuestionSearchActivity.class));
        query(questions, "异响");
        ListView asked = rows(questions, R.id.pager_comprehen_list);
        awaitRows(asked, 15);
        // The first row is the newest of the added questions, which opens with qid 24.
        tap(asked, 0);
        assertEquals("24", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));
        query(questions, "没有这种问题");
        awaitToast("您搜索的内容不存在");

        // Share search finds one article. It is highlighted the same way and opens
        // ShareImgActivity with its id in the "zid" extra.
        ShareSearchActivity shares = open(ShareSearchActivity.class, new Intent(app(), ShareSearchActivity.class));
        query(shares, "保养");
        ListView shared = rows(shares, R.id.pager_comprehen_list);
        awaitRows(shared, 1);
        assertHighlighted(shared, "冬季用车保养小贴士", "保养");
        tap(shared, 0);
        assertEquals("7", nextStarted(ShareImgActivity.class).getStringExtra("zid"));
    }

    @Test
    public void findPeopleAndFollow() throws Exception {
        logIn(PHONE, PASSWORD);
        PersonFindPeopleActivity search = open(PersonFindPeopleActivity.class, new Intent(app(), PersonFindPeopleActivity.class));
        query(search, "小王");
        ListView people = rows(search, R.id.person_find_list);
        awaitRows(people, 1);
        assertEquals("新手小王", text(people, 0, R.id.person_name));
        // The follow button is found by its "+关注" text. After the toast, the same row shows
        // "取消关注".
        find(row(people, 0), "+关注").performClick();
        awaitToast("关注成功");
        assertNotNull(find(row(people, 0), "取消关注"));

        // A fresh query reloads the row from the server, so the follow state seen there is the
        // stored one.
        query(search, "新手小王");
        awaitRows(people, 1);
        assertNotNull("the server kept the follow", find(row(people, 0), "取消关注"));
        tap(people, 0);
        assertEquals("2", nextStarted(Hisperson.class).getStringExtra("uid"));
        query(search, "查无此人");
        awaitToast("您搜索的用户不存在");
    }

    @Test
    public void messagesArePagedAndOpenTheirTargets() throws Exception {
        // The other user follows user 1 and question 6, invites user 1 to question 1, and comments
        // 14 times on article 7. Each of these becomes a message for the logged-in user.
        as(OTHER, "users/attention_operation", "target", "1", "type", "1", "operation", "add");
        as(OTHER, "users/attention_operation", "target", "6", "type", "2", "operation", "add");
        as(OTHER, "users/invite", "qid", "1", "user_id", "1");
        for (int i = 1; i <= 14; i++) {
            as(OTHER, "users/add_comment", "target", "7", "content", "评论" + i);
        }
        // the welcome notice dates from a year ago, on the same day of the month
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // Every stored message of type 2 gets the year-old time, and the notice tab is expected to
        // show that time as date and hour, in the year-month-day format asserted below.
        for (Object m : ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getStaticField(Server.class, "api"), "msgs")) {
            if (ReflectionHelpers.<Integer>getField(m, "type") == 2) {
                ReflectionHelpers.setField(m, "time", yearAgo.getTimeInMillis());
            }
        }
        logIn(PHONE, PASSWORD);
        InfoActivity info = open(InfoActivity.class, new Intent(app(), InfoActivity.class));

        // The follow tab holds the question follow in row 0, which opens question 6, and the user
        // follow in row 1, which opens the follower's page with uid 2.
        ListView follows = tab(info, 0);
        awaitRows(follows, 2);
        assertEquals("新手小王", text(follows, 1, R.id.info_name));
        assertEquals("关注了你。", text(follows, 1, R.id.info_comment));
        tap(follows, 0);
        assertEquals("6", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));
        tap(follows, 1);
        assertEquals("2", nextStarted(Hisperson.class).getStringExtra("uid"));

        ListView notices = tab(info, 1);
        awaitRows(notices, 1);
        assertEquals("欢迎加入问车咖！提问、回答、分享，和车友一起解决用车问题。", text(notices, 0, R.id.info_comment));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(yearAgo.getTime()), text(notices, 0, R.id.info_time));

        ListView comments = tab(info, 2);
        // The comment tab's first page holds 15 rows, with the newest, "评论14", on top. The row at
        // index 15 exists only after "more", and it opens answer 2.
        awaitRows(comments, 15);
        assertEquals("评论14", text(comments, 0, R.id.info_comment));
        tap(comments, 0);
        assertEquals("7", nextStarted(ShareImgActivity.class).getStringExtra("zid"));
        more(comments);
        awaitRows(comments, 16);
        tap(comments, 15);
        assertEquals("2", nextStarted(QuestionAnswerDetailActivity.class).getStringExtra("aid"));

        ListView invites = tab(info, 3);
        awaitRows(invites, 1);
        tap(invites, 0);
        assertEquals("1", nextStarted(QuestionDetailActivity.class).getStringExtra("qid"));

        // the phone turned: the tabs come back from their saved state and keep their kinds
        ActivityController<InfoActivity> turned = Robolectric.buildActivity(InfoActivity.class,
                new Intent(app(), InfoActivity.class)).setup();
        turned.recreate();
        ListView again = tab(turned.get(), 0);
        awaitRows(again, 2);
        assertEquals("关注了你。", text(again, 1, R.id.info_comment));
    }

    @Test
    public void messagesLeftBeforeTheirPageComesDoNotCrash() throws Exception {
        as(OTHER, "users/attention_operation", "target", "6", "type", "2", "operation", "add");
        logIn(PHONE, PASSWORD);
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(app(), InfoActivity.class)).setup();
        // the first page has been asked for; the user leaves before it comes
        info.pause().stop().destroy();
        // The wait only lets two seconds pass so the reply arrives after destroy. The test passes
        // if nothing throws in that time.
        final long until = System.currentTimeMillis() + 2000;
        await("the page's reply", () -> System.currentTimeMillis() > until);
    }

    @Test
    public void pushedMessageBecomesNotification() throws Exception {
        MqttClient watcher = new MqttClient("tcp://www.service-main.example:1883", "status-watcher-" + System.nanoTime(),
                new MemoryPersistence());
        List<String> states = new CopyOnWriteArrayList<>();
        // the broker may still be dropping the sessions of earlier tests' devices: try again once
        for (int attempt = 1; ; attempt++) {
            try {
                watcher.connect();
                watcher.subscribe("wencheka/status/#", (topic, m) -> states.add(topic + "=" + new String(m.getPayload(), "UTF-8")));
                break;
            } catch (MqttException e) {
                if (attempt == 2) throw e;
                Thread.sleep(1000);
            }
        }
        ServiceController<PushService> push = null;
        try {
            // Starting AppStart registers the device, and the device id is stored in the
            // "WenchekaPushService" preferences.
            Robolectric.buildActivity(AppStart.class).setup();
            SharedPreferences device = app().getSharedPreferences("WenchekaPushService", Context.MODE_PRIVATE);
            await("device registered", () -> device.getString("deviceID", null) != null);
            logIn(PHONE, PASSWORD);
            Intent[] started = new Intent[1];
            // Logging in asks for PushService to start. Robolectric only records that start, so
            // the service is built here from the captured intent.
            await("push service started", () -> {
                Intent s = shadowOf(app()).getNextStartedService();
                if (s != null && s.getComponent() != null && s.getComponent().getClassName().equals(PushService.class.getName())) {
                    started[0] = s;
                }
                return started[0] != null;
            });
            push = Robolectric.buildService(PushService.class, started[0]).create().startCommand(0, 1);
            // The service publishes "0" on its device's status topic. Seeing that through the
            // watcher shows the service is connected and counts as foreground.
            String foreground = "wencheka/status/" + device.getString("deviceID", null) + "=0";
            await("foreground state published", () -> states.contains(foreground));

            // A follow from the other user must end in a notification titled with their nickname
            // and the text "关注", whose tap opens InfoActivity.
            as(OTHER, "users/attention_operation", "target", "1", "type", "1", "operation", "add");
            NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification[] shown = new Notification[1];
            await("notification", () -> {
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    if ("新手小王".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                        shown[0] = n;
                    }
                }
                return shown[0] != null;
            });
            assertEquals("关注", String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertEquals(InfoActivity.class.getName(),
                    shadowOf(shown[0].contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            if (push != null) {
                push.destroy();
            }
            // the app's ThreadPoolRunnable.unlock interrupts the thread that answers on the main looper
            Thread.interrupted();
            watcher.disconnect();
            watcher.close();
        }
    }

    @Test
    public void favouritesArePagedAndOpenAnswersAndShares() throws Exception {
        // Thirteen article favourites, then three more of types 1, 2 and 3, give 16 in all. The
        // newest are listed first, so "收藏1" ends up at index 15.
        for (int i = 1; i <= 13; i++) {
            String zid = new JSONObject(as(OTHER, "articles/add", "title", "收藏" + i, "brand", "30", "category", "7",
                    "content", "正文" + i)).getString("id");
            as(PHONE, "users/fav_operation", "target", zid, "type", "2", "operation", "add");
        }
        as(PHONE, "users/fav_operation", "target", "3", "type", "1", "operation", "add");
        as(PHONE, "users/fav_operation", "target", "7", "type", "2", "operation", "add");
        as(PHONE, "users/fav_operation", "target", "2", "type", "3", "operation", "add");
        logIn(PHONE, PASSWORD);
        CollectionActivity favourites = open(CollectionActivity.class, new Intent(app(), CollectionActivity.class));
        ListView faved = rows(favourites, R.id.view_list);
        awaitRows(faved, 15);
        more(faved);
        awaitRows(faved, 16);
        assertEquals("收藏1", text(faved, 15, R.id.cc_content));

        // The type 3 favourite added last is row 0, an answer that opens aid 2. The article
        // favourite added before it is row 1. The type 1 favourite, a comment, is row 2 and opens
        // nothing.
        assertEquals("回答", text(faved, 0, R.id.cc_type));
        tap(faved, 0);
        assertEquals("2", nextStarted(QuestionAnswerDetailActivity.class).getStringExtra("aid"));
        assertEquals("冬季用车保养小贴士", text(faved, 1, R.id.cc_content));
        tap(faved, 1);
        assertEquals("7", nextStarted(ShareImgActivity.class).getStringExtra("zid"));
        tap(faved, 2);
        assertNull("a favourite comment opens nothing", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void feedbackRefusesShortOrHintTextAndIsSent() {
        logIn(PHONE, PASSWORD);
        FeedBackActivity feedback = open(FeedBackActivity.class, new Intent(app(), FeedBackActivity.class));
        // Both the spaced short text and the field's own hint text must be refused with the same
        // toast. The toast is reset on each pass so the check belongs to that pass.
        for (String refused : new String[]{"太 慢 了", feedback.getString(R.string.ic_feedback_hint)}) {
            ShadowToast.reset();
            type(feedback, R.id.feed_back_et, refused);
            shadowOf(feedback).clickMenuItem(R.id.share_save);
            assertEquals("请填写有效反馈信息", ShadowToast.getTextOfLatestToast());
        }
        // An accepted text is cleared from the field after sending. The server stub must have
        // stored it exactly, "||" included, as its latest feedback entry.
        type(feedback, R.id.feed_back_et, "搜索结果希望能按时间||热度排序");
        shadowOf(feedback).clickMenuItem(R.id.share_save);
        awaitToast("反馈信息成功");
        assertEquals("", text(feedback, R.id.feed_back_et));
        List<Map<String, Object>> sent = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Server.class, "api"), "feedback");
        assertEquals("搜索结果希望能按时间||热度排序", sent.get(sent.size() - 1).get("content"));
    }

    /** The row's title shows the hit without its &lt;em&gt; tags, the key coloured. */
    private static void assertHighlighted(ListView l, String title, String key) {
        // For "变速箱异响15" with key "异响", the single colour span must cover characters 3 to 5 of the
        // shown text.
        CharSequence shown = ((TextView) row(l, 0).findViewById(R.id.comprehen_title)).getText();
        assertEquals(title, shown.toString());
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(key, shown.subSequence(((Spanned) shown).getSpanStart(spans[0]), ((Spanned) shown).getSpanEnd(spans[0])).toString());
    }
}
