/*
 * Tests the interactive tab of SlidingActivity against a fresh StubServer for each test. Tests
 * sign in with loginAs where they need to, and some stay signed out. Helpers open the tab, open a
 * ranked list from a shortcut, and read group titles by building group views directly. They also
 * unfold a row and press its Enter button, and read store rows while holding the store's monitor.
 * Several tests seed extra rows into store tables before a screen loads, and some start screens
 * for a result whose answer returnResult delivers by hand.
 */
package com.lorsanex.cloudread.module.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.view.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The interactive tab: carousel, ranked lists, votes, publishing, debates and their points. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {

    /**
     * Created anew for each test in startServer.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // No one is signed in here. Tests that need a user call loginAs, and the sign-in rule
        // tests start out signed out.
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        // Activities are closed before their server is stopped.
        AppHost.closeAll();
        server.stop();
    }

    // ---- helpers

    private AppCompatActivity main;

    /** The main screen on its interactive tab. */
    private InteractiveFragment interactiveTab() {
        // Services are bound before the main screen starts.
        AppHost.bindServices();
        main = (AppCompatActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        // The radio_attention tab swaps the center frame to the interactive fragment. The settle
        // lets that transaction run before the fragment lookup. The main field is kept so later
        // clicks can be followed from it.
        main.findViewById(R.id.radio_attention).performClick();
        AppHost.settle(200);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
        assertTrue(shown instanceof InteractiveFragment);
        return (InteractiveFragment) shown;
    }

    /** A ranked list opened from its shortcut on the interactive tab, once its first page is in. */
    private SortInteractiveActivity rankedList(int shortcut) {
        // Waits until the list holds at least one group, that is, until its first page has
        // arrived.
        InteractiveFragment tab = interactiveTab();
        tab.getView().findViewById(shortcut).performClick();
        final SortInteractiveActivity list = (SortInteractiveActivity) AppHost.follow(main);
        AppHost.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return groups(list).getExpandableListAdapter().getGroupCount() > 0;
            }
        }, 20000);
        return list;
    }

    private static ExpandableListView groups(Activity list) {
        return (ExpandableListView) list.findViewById(R.id.elv_interactive);
    }

    private static List<String> groupTitles(Activity list) {
        List<String> titles = new ArrayList<String>();
        ExpandableListView view = groups(list);
        for (int i = 0; i < view.getExpandableListAdapter().getGroupCount(); i++) {
            // getGroupView with a null convertView builds a fresh row for each group, so titles
            // are read without any layout or scrolling.
            View row = view.getExpandableListAdapter().getGroupView(i, false, null, view);
            titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** Unfolds a row of a ranked list and taps its Enter button; the screen it opens, started. */
    private static Activity enter(Activity list, int group) {
        ExpandableListView view = groups(list);
        // The group is expanded, then its first child row is built directly; that row's Enter
        // button starts the detail screen, which AppHost.follow returns.
        view.expandGroup(group);
        View child = view.getExpandableListAdapter().getChildView(group, 0, true, null, view);
        child.findViewById(R.id.bt_enter).performClick();
        return AppHost.follow(list);
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Every wait in this class uses the same 20 second limit.
     */
    private static void waitFor(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    /**
     * Returns the first row whose "id" string matches, or null when none does.
     */
    private JSONObject row(String table, String id) {
        synchronized (server.store()) {
            for (JSONObject row : server.store().table(table)) {
                if (id.equals(row.optString("id"))) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * The newest row is the last one appended; an empty table would make get throw
     * IndexOutOfBoundsException.
     */
    private JSONObject lastRow(String table) {
        synchronized (server.store()) {
            List<JSONObject> rows = server.store().table(table);
            return rows.get(rows.size() - 1);
        }
    }

    private int rows(String table) {
        synchronized (server.store()) {
            return server.store().table(table).size();
        }
    }

    /**
     * Finds an option by id in the poll's "options" array and returns its count, which is 0 when
     * the field is absent. An unknown id fails the test.
     */
    private static int optionCount(JSONObject poll, String optionId) throws Exception {
        JSONArray options = poll.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (optionId.equals(options.getJSONObject(i).optString("id"))) {
                return options.getJSONObject(i).optInt("count");
            }
        }
        throw new AssertionError("no option " + optionId);
    }

    private static void tapToolbarItem(Activity activity, int toolbarId, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        // performIdentifierAction returns true only when the item exists and was handled, so the
        // assert also proves the toolbar has the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
    }

    /** What Android does when a screen started for a result finishes: the result goes back. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        // The screen must already be finishing; the result code and intent its shadow recorded are
        // then passed to the starting activity.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    // ---- job 1: carousel and ranked lists

    @Test
    public void carouselAndRankedListsShowTheServersItemsAndPageOn() throws Exception {
        final InteractiveFragment tab = interactiveTab();
        final ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.vp_interactive);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() > 0;
            }
        });
        // 15 items a page, plus the two wrap-around pages; newest first.
        assertEquals(17, pager.getAdapter().getCount());
        // Position 1 holds the first real item, because position 0 is the wrap-around copy of the
        // last item.
        View first = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("地铁里能不能吃东西", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("晨读者", ((TextView) first.findViewById(R.id.tv_inter_username)).getText().toString());

        // The counter shows the item on screen; the wrap-around pages count as the last and the first.
        assertEquals("1/15", counter(tab));
        // Position 2 shows item 2. Position 0 is the copy of item 15, so it shows "15/15", and
        // position 16 is the copy of item 1.
        pager.setCurrentItem(2);
        assertEquals("2/15", counter(tab));
        pager.setCurrentItem(0);
        assertEquals("15/15", counter(tab));
        pager.setCurrentItem(16);
        assertEquals("1/15", counter(tab));

        // seven older debates make a second page of ten
        synchronized (server.store()) {
            for (int i = 1; i <= 7; i++) {
                // Each copy is a new JSONObject parsed from debate 1, given the ids 21 to 27 ("2"
                // + i).
                server.store().table("debates").add(new JSONObject(row("debates", "1").toString())
                        .put("id", "2" + i).put("title", "较早的辩题" + i).put("time", "2026-11-0" + i + " 09:00"));
            }
        }
        // as on a phone, the list is in touch mode: no row is selected, so it stays where it is scrolled
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        tab.getView().findViewById(R.id.tv_debate).performClick();
        final SortInteractiveActivity debates = (SortInteractiveActivity) AppHost.follow(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first page is awaited: at least ten groups.
                return groupTitles(debates).size() >= 10;
            }
        });
        assertEquals("地铁里能不能吃东西", groupTitles(debates).get(0));
        // Scrolling to the end (or a screen tall enough to show the footer) loads the next page
        // after the last one shown.
        final ExpandableListView debateRows = groups(debates);
        // Selecting the last row, which is the footer, triggers the next page; exactly 20 groups
        // means one more page of ten.
        debateRows.setSelection(debateRows.getCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groupTitles(debates).size() == 20;
            }
        });
        assertEquals("宠物犬应该统一登记吗", groupTitles(debates).get(12));
        // Back at the top, a pull to refresh starts the list over, and scrolling to its end loads the next page again.
        debateRows.setSelection(0);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) AppHost.field(
                debates.findViewById(R.id.layout_swipe), "mListener")).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groupTitles(debates).size() == 10;
            }
        });
        debateRows.setSelection(debateRows.getCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groupTitles(debates).size() == 20;
            }
        });

        // Each remaining shortcut must open a list that shows at least one group. The opened lists
        // are left open while the next shortcut is tapped.
        for (int shortcut : new int[] {R.id.tv_vote, R.id.tv_survey, R.id.tv_topic, R.id.tv_faq}) {
            tab.getView().findViewById(shortcut).performClick();
            final Activity list = AppHost.follow(main);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !groupTitles(list).isEmpty();
                }
            });
        }
    }

    /**
     * Joins the page number and page size texts as "n/m".
     */
    private static String counter(InteractiveFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.tv_pageno)).getText() + "/"
                + ((TextView) tab.getView().findViewById(R.id.tv_pagesize)).getText();
    }

    // ---- job 2: a vote

    /** The vote list from the interactive tab, and the vote of the given row opened from it. */
    private VoteDetailActivity openVote(int row, final String title) {
        // The title at the row is checked before entering, so a change in list order fails here
        // instead of at a later step. The wait requires more than one option row.
        SortInteractiveActivity votes = rankedList(R.id.tv_vote);
        assertEquals(title, groupTitles(votes).get(row));
        final VoteDetailActivity vote = (VoteDetailActivity) enter(votes, row);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return optionRows(vote).size() > 1;
            }
        });
        return vote;
    }

    /** The option rows on screen, by their text. */
    private static List<View> optionRows(Activity vote) {
        ListView list = (ListView) vote.findViewById(R.id.lv_vote);
        // The list is measured and laid out at 480 by 4000 pixels, so it creates child views for
        // the options; before a layout it has no children. Only children with a checkbox are kept,
        // which leaves out header and footer rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.cb_vote_option) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View option(Activity vote, String text) {
        for (View row : optionRows(vote)) {
            if (text.equals(((TextView) row.findViewById(R.id.tv_option_content)).getText().toString())) {
                return row;
            }
        }
        // A missing option text fails the test.
        throw new AssertionError("no option " + text);
    }

    private static String shownCount(Activity vote, String text) {
        return ((TextView) option(vote, text).findViewById(R.id.tv_option_count)).getText().toString();
    }

    @Test
    public void votingOnAVoteFromTheListCountsTheChoiceOnce() throws Exception {
        AppHost.loginAs(server, "1002");
        final VoteDetailActivity vote = openVote(0, "你希望客户端增加什么功能");
        // The count before voting. After two options are ticked and the vote is sent, the first
        // option must reach 49 and option 41 of poll 12 must hold 49 in the store.
        assertEquals("48票", shownCount(vote, "听新闻"));
        ((CheckBox) option(vote, "听新闻").findViewById(R.id.cb_vote_option)).performClick();
        ((CheckBox) option(vote, "夜间模式").findViewById(R.id.cb_vote_option)).performClick();
        tapToolbarItem(vote, R.id.toolbar_inter, R.id.action_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "49票".equals(shownCount(vote, "听新闻"));
            }
        });
        assertEquals("36票", shownCount(vote, "夜间模式"));
        assertEquals("30票", shownCount(vote, "离线下载"));
        JSONObject poll = row("polls", "12");
        assertEquals(49, optionCount(poll, "41"));
        // The newest ballot must belong to the voter, user 1002.
        assertEquals("1002", lastRow("poll_ballots").optString("userId"));

        // A second vote is turned away on the screen, and the server would refuse it too.
        tapToolbarItem(vote, R.id.toolbar_inter, R.id.action_done);
        assertEquals(vote.getString(R.string.voted_prompt), ShadowToast.getTextOfLatestToast());
        // Exactly one ballot row exists in total, so the table held none before this vote and the
        // second attempt added none.
        assertEquals(1, rows("poll_ballots"));
    }

    // ---- job 3: publishing

    /** Opens the publish overlay on the tab and taps one of its buttons; the screen it opens. */
    private Activity publish(InteractiveFragment tab, int button) {
        tab.getView().findViewById(R.id.bt_publish).performClick();
        // A 600 ms pause follows each tap, so the overlay and then the started screen settle
        // before the next step.
        AppHost.settle(600);
        tab.getView().findViewById(button).performClick();
        AppHost.settle(600);
        return AppHost.follow(main);
    }

    @Test
    public void publishedVoteAndDebateComeBackInTheLists() throws Exception {
        AppHost.loginAs(server, "1001");
        InteractiveFragment tab = interactiveTab();
        final PublishVoteActivity publishVote = (PublishVoteActivity) publish(tab, R.id.bt_vote);
        ((EditText) publishVote.findViewById(R.id.et_vote_title)).setText("午饭吃什么");
        // The first three rows of layout_votes are each given a choice text.
        ViewGroup options = (ViewGroup) publishVote.findViewById(R.id.layout_votes);
        String[] choices = {"面条", "米饭", "饺子"};
        for (int i = 0; i < choices.length; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.et_vote_item)).setText(choices[i]);
        }
        // Multiple choice with a minimum of 1 and a maximum of 2, which the stored poll must
        // record as type "1" and maxChoice "2".
        publishVote.findViewById(R.id.rb_multiple).performClick();
        ((EditText) publishVote.findViewById(R.id.et_vote_multiple_min_count)).setText("1");
        ((EditText) publishVote.findViewById(R.id.et_vote_multiple_max_count)).setText("2");
        // The picture button starts a chooser. Its intent is captured and answered with RESULT_OK
        // and an "image_path_loc" extra that points at a small temporary .png file.
        publishVote.findViewById(R.id.bt_vote_title_pic).performClick();
        Intent choose = shadowOf(publishVote).getNextStartedActivity();
        File picture = File.createTempFile("vote", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        shadowOf(publishVote).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("image_path_loc", picture.getPath()));
        shadowOf(publishVote).clickMenuItem(R.id.action_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publishVote.isFinishing();
            }
        });
        JSONObject poll = lastRow("polls");
        assertEquals("午饭吃什么", poll.optString("title"));
        assertEquals("1001", poll.optString("userId"));
        assertEquals("1", poll.optString("type"));
        assertEquals("2", poll.optString("maxChoice"));
        assertEquals(3, poll.getJSONArray("options").length());
        assertEquals("饺子", poll.getJSONArray("options").getJSONObject(2).optString("content"));
        // The uploaded picture must be saved as img/poll<id>.png under the server's data
        // directory.
        assertTrue(new File(server.store().dataDir(), "img/poll" + poll.optString("id") + ".png").isFile());

        final PublicationDebatingActivity publishDebate = (PublicationDebatingActivity) publish(tab, R.id.bt_debate);
        ((EditText) publishDebate.findViewById(R.id.edit_title_text)).setText("周末该不该补课");
        ((EditText) publishDebate.findViewById(R.id.edit_content_text)).setText("说说你的看法。");
        shadowOf(publishDebate).clickMenuItem(R.id.action_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publishDebate.isFinishing();
            }
        });
        assertEquals("1001", lastRow("debates").optString("userId"));

        // Both lists are opened and awaited together. Each list puts the newest item first, so the
        // just-published items are expected at index 0.
        tab.getView().findViewById(R.id.tv_vote).performClick();
        final Activity votes = AppHost.follow(main);
        tab.getView().findViewById(R.id.tv_debate).performClick();
        final Activity debates = AppHost.follow(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !groupTitles(votes).isEmpty() && !groupTitles(debates).isEmpty();
            }
        });
        assertEquals("午饭吃什么", groupTitles(votes).get(0));
        assertEquals("周末该不该补课", groupTitles(debates).get(0));
    }

    // ---- job 4: a debate, its points, a point and a reply

    private static DebatePointFragment page(DebateDetailActivity detail, int index) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_debate_point);
        // instantiateItem returns the fragment for that page: 0 is the support side and 1 the
        // oppose side.
        return (DebatePointFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static ListView pointList(DebatePointFragment page) {
        return ((SwipeListView) page.getView().findViewById(R.id.lv_debate_point)).getListView();
    }

    /** The rows of a points page (between its blank header and its footer), made as the list makes them. */
    private static List<View> pointRows(DebatePointFragment page) {
        ListView list = pointList(page);
        List<View> rows = new ArrayList<View>();
        // Indices run from 1 to the count minus the footers, skipping the blank header at 0. Each
        // row is built with a null convertView.
        for (int i = 1; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static List<String> pointTitles(DebatePointFragment page) {
        List<String> titles = new ArrayList<String>();
        for (View row : pointRows(page)) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private DebateDetailActivity openDebate(int row, String title) {
        SortInteractiveActivity debates = rankedList(R.id.tv_debate);
        assertEquals(title, groupTitles(debates).get(row));
        final DebateDetailActivity detail = (DebateDetailActivity) enter(debates, row);
        // Row 0 is the closed debate, which the test treats as having no points, so for it only
        // the two page views are awaited. For the other rows the wait also requires titles on both
        // sides.
        final boolean withPoints = row > 0;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(detail, 0).getView() != null && page(detail, 1).getView() != null
                        && (!withPoints || !pointTitles(page(detail, 0)).isEmpty() && !pointTitles(page(detail, 1)).isEmpty());
            }
        });
        AppHost.settle(300);
        return detail;
    }

    /** Writes a point on the screen a tap opened, sends it, and hands its result back. */
    private void writePoint(final DebateDetailActivity detail, String text) {
        // Peeking leaves the intent queued, so AppHost.follow below still finds it, and the same
        // intent is later passed to returnResult.
        Intent started = shadowOf(detail).peekNextStartedActivity();
        final Activity write = AppHost.follow(detail);
        assertTrue(write instanceof DebateSubmitChildPointActivity);
        ((EditText) write.findViewById(R.id.tv_debate_submit_child_content)).setText(text);
        shadowOf(write).clickMenuItem(R.id.action_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return write.isFinishing();
            }
        });
        // Without this step the detail screen would never receive the write screen's result.
        returnResult(write, detail, started);
    }

    @Test
    public void debateShowsBothSidesAndTakesAPointAndAReply() throws Exception {
        AppHost.loginAs(server, "1001");
        // nine older points make twelve on the support side, more than its first page of ten
        synchronized (server.store()) {
            for (int i = 1; i <= 9; i++) {
                // The seeded points get ids 101 to 109 on the support side, with an empty pid,
                // which marks them as top-level points.
                server.store().table("debate_points").add(new JSONObject().put("id", "10" + i).put("debateId", "12")
                        .put("userId", "1001").put("content", "较早的观点" + i).put("side", true).put("pid", "")
                        .put("time", "2026-11-27 0" + i + ":00"));
            }
        }
        final DebateDetailActivity detail = openDebate(1, "城市该不该全面禁放烟花");
        assertEquals("城市该不该全面禁放烟花", ((TextView) detail.findViewById(R.id.tv_debate_title)).getText().toString());
        assertEquals("86%", ((TextView) detail.findViewById(R.id.tv_debate_support_percent)).getText().toString());
        ListView supporting = pointList(page(detail, 0));
        // Scrolling to the last row loads the second page: 3 points on the first page plus 9
        // seeded makes 12.
        supporting.setSelection(supporting.getCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pointTitles(page(detail, 0)).size() == 12;
            }
        });
        assertEquals(java.util.Arrays.asList("划区燃放很难管，最后还是到处放。", "每年都有烟花伤人的事故，安全更要紧。",
                "烟花污染空气，禁放能让冬天的天更蓝。"), pointTitles(page(detail, 0)).subList(0, 3));
        // The seeded points are older, so they sort after the existing ones; the first of them
        // lands last, at index 11.
        assertEquals("较早的观点1", pointTitles(page(detail, 0)).get(11));
        assertEquals(java.util.Arrays.asList("污染主要来自工业和燃煤，烟花只有几天。", "过年放烟花是传统，划定区域燃放就好。"),
                pointTitles(page(detail, 1)));

        detail.findViewById(R.id.bt_debate_support).performClick();
        writePoint(detail, "禁放以后，除夕夜的急诊少了很多。");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pointTitles(page(detail, 0)).contains("禁放以后，除夕夜的急诊少了很多。");
            }
        });

        // Disagreeing with an opposing point backs the motion: the reply shows on the support side.
        View opposing = pointRows(page(detail, 1)).get(1);
        opposing.findViewById(R.id.layout_oppose).performClick();
        writePoint(detail, "传统也可以换成电子烟花。");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pointTitles(page(detail, 0)).contains("传统也可以换成电子烟花。");
            }
        });
        // The newest support-side row is the reply, and it shows its parent's author and text.
        View reply = pointRows(page(detail, 0)).get(0);
        assertEquals("夜行客", ((TextView) reply.findViewById(R.id.tv_parent_username)).getText().toString());
        assertEquals("过年放烟花是传统，划定区域燃放就好。",
                ((TextView) reply.findViewById(R.id.tv_parent_title)).getText().toString());
        JSONObject saved = lastRow("debate_points");
        // The reply's pid is the id of the opposing point it answers.
        assertEquals("2", saved.optString("pid"));
        assertEquals("1001", saved.optString("userId"));
        // 5 points already on debate 12, plus 9 seeded, plus the 2 just written, makes 16.
        assertEquals(16, pointCount("12"));
    }

    @Test
    public void aPointsPageWhoseViewThePagerMakesAgainShowsItsPointsAgain() {
        final DebateDetailActivity detail = openDebate(1, "城市该不该全面禁放烟花");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_debate_point);
        // what the pager does with a page it drops and later shows again
        pager.getAdapter().destroyItem(pager, 0, page(detail, 0));
        // finishUpdate commits the removal. Calling page again re-instantiates the fragment, and
        // the second finishUpdate commits that, so the page must build its view and load its 3
        // points once more.
        pager.getAdapter().finishUpdate(pager);
        page(detail, 0);
        pager.getAdapter().finishUpdate(pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(detail, 0).getView() != null && pointTitles(page(detail, 0)).size() == 3;
            }
        });
        assertEquals("划区燃放很难管，最后还是到处放。", pointTitles(page(detail, 0)).get(0));
    }

    private int pointCount(String debateId) {
        int count = 0;
        synchronized (server.store()) {
            for (JSONObject point : server.store().table("debate_points")) {
                if (debateId.equals(point.optString("debateId"))) {
                    count++;
                }
            }
        }
        return count;
    }

    // ---- job 5: a debater's page

    @Test
    public void debatersAvatarOpensTheirDebatesAndPoints() {
        AppHost.loginAs(server, "1001");
        DebateDetailActivity detail = openDebate(1, "城市该不该全面禁放烟花");
        detail.findViewById(R.id.uiv_debate_usericon).performClick();
        final DebaterActivity debater = (DebaterActivity) AppHost.follow(detail);
        // The action bar title shows the debater's nickname.
        assertEquals("夜行客", debater.getSupportActionBar().getTitle().toString());
        final ViewPager pager = (ViewPager) debater.findViewById(R.id.viewpager_debater);
        // Both tabs are instantiated directly so their lists load without paging through the
        // pager.
        final MotionFragment motions = (MotionFragment) pager.getAdapter().instantiateItem(pager, 0);
        final OpinionFragment opinions = (OpinionFragment) pager.getAdapter().instantiateItem(pager, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return motionList(motions).size() > 0 && opinionList(opinions).size() > 0;
            }
        });
        // Another user's page lists only open debates: the pending one stays hidden.
        List<String> titles = new ArrayList<String>();
        for (Debate debate : motionList(motions)) {
            titles.add(debate.getTitle());
        }
        // Six open debates are expected, with the pending one left out.
        assertEquals(6, titles.size());
        assertEquals("城市该不该全面禁放烟花", titles.get(0));
        assertFalse(titles.contains("夜跑安全谁来负责"));
        assertEquals(4, opinionList(opinions).size());
        assertEquals("污染主要来自工业和燃煤，烟花只有几天。", opinionList(opinions).get(0).getTitle());
    }

    @Test
    public void anotherUsersDebatesPageOnPastAHiddenOne() throws Exception {
        // four older open debates: the first page of ten holds the pending one and nine shown
        synchronized (server.store()) {
            for (int i = 1; i <= 4; i++) {
                // Copies of debate 12 with ids 31 to 34.
                server.store().table("debates").add(new JSONObject(row("debates", "12").toString())
                        .put("id", "3" + i).put("title", "较早的辩题" + i).put("time", "2026-11-0" + i + " 09:00"));
            }
        }
        AppHost.loginAs(server, "1001");
        DebateDetailActivity detail = openDebate(1, "城市该不该全面禁放烟花");
        detail.findViewById(R.id.uiv_debate_usericon).performClick();
        ViewPager pager = (ViewPager) AppHost.follow(detail).findViewById(R.id.viewpager_debater);
        final MotionFragment motions = (MotionFragment) pager.getAdapter().instantiateItem(pager, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Nine shown on the first page, because the pending debate takes one of its ten
                // slots.
                return motionList(motions).size() == 9;
            }
        });
        com.handmark.pulltorefresh.library.PullToRefreshListView list = (com.handmark.pulltorefresh.library.PullToRefreshListView)
                motions.getView().findViewById(R.id.listview_motion);
        assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH, list.getMode());
        // The mode is set to pull-from-end and onRefresh is called directly, as a pull from the
        // bottom would. This must load the tenth, oldest copy.
        list.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        motions.onRefresh(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return motionList(motions).size() == 10;
            }
        });
        assertEquals("较早的辩题1", motionList(motions).get(9).getTitle());
    }

    private static List<Debate> motionList(MotionFragment fragment) {
        // Returns an empty list until the fragment has a view, so polling conditions can call it
        // early. Otherwise it unwraps the HeaderViewListAdapter to reach the MotionAdapter's list.
        if (fragment.getView() == null) {
            return new ArrayList<Debate>();
        }
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) fragment.getView()
                .findViewById(R.id.listview_motion)).getRefreshableView();
        return ((MotionAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
    }

    private static List<Debate> opinionList(OpinionFragment fragment) {
        // Works the same way as motionList, but for the opinion tab's OpinionAdapter.
        if (fragment.getView() == null) {
            return new ArrayList<Debate>();
        }
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) fragment.getView()
                .findViewById(R.id.listview_opinion)).getRefreshableView();
        return ((OpinionAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
    }

    // ---- job 6: surveys, topics and FAQs open their page

    @Test
    public void surveyOpensItsPage() throws Exception {
        SortInteractiveActivity surveys = rankedList(R.id.tv_survey);
        assertEquals("年轻人阅读习惯调查", groupTitles(surveys).get(0));
        Activity page = enter(surveys, 0);
        assertTrue(page instanceof LinkTextActivity);
        // The page's WebView is found in its decor view, and the shadow reports the last URL
        // loaded into it.
        String url = shadowOf((android.webkit.WebView) findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals("http://www.portal.example/interactive/survey/4.html", url);
        // The "\A" delimiter makes Scanner read the whole stream as one token. Fetching the URL
        // checks that the server serves a page that contains the survey's title.
        java.util.Scanner html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(html.next().contains("年轻人阅读习惯调查"));
    }

    /**
     * Depth-first search that returns the first WebView found, or null when there is none.
     */
    private static View findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- rules the jobs rest on

    @Test
    public void votesKeepTheirLimitsAndSignIn() throws Exception {
        // Signed out, a vote that needs sign-in sends to the login screen.
        VoteDetailActivity vote = openVote(0, "你希望客户端增加什么功能");
        ((CheckBox) option(vote, "听新闻").findViewById(R.id.cb_vote_option)).performClick();
        tapToolbarItem(vote, R.id.toolbar_inter, R.id.action_done);
        // A signed-out vote must start the login screen instead of sending anything.
        Intent next = shadowOf(vote).getNextStartedActivity();
        assertEquals(LoginActivityNew2.class.getName(), next.getComponent().getClassName());

        // Signed in, three choices on a vote of at most two are refused before anything is sent.
        AppHost.closeAll();
        AppHost.loginAs(server, "1002");
        vote = openVote(0, "你希望客户端增加什么功能");
        for (String text : new String[] {"夜间模式", "听新闻", "离线下载"}) {
            ((CheckBox) option(vote, text).findViewById(R.id.cb_vote_option)).performClick();
        }
        tapToolbarItem(vote, R.id.toolbar_inter, R.id.action_done);
        assertEquals("最多选2个，最少选1个", ShadowToast.getTextOfLatestToast());
        AppHost.settle(300);
        // After the settle, the table still holds no ballot, so the refused choice never reached
        // the server.
        assertEquals(0, rows("poll_ballots"));

        // A vote that has ended is refused by the server, and the screen says so.
        final VoteDetailActivity ended = (VoteDetailActivity) AppHost.launch(new Intent(
                RuntimeEnvironment.getApplication(), VoteDetailActivity.class).putExtra("voteId", "13"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return optionRows(ended).size() > 1;
            }
        });
        ((CheckBox) option(ended, "第一组").findViewById(R.id.cb_vote_option)).performClick();
        tapToolbarItem(ended, R.id.toolbar_inter, R.id.action_done);
        waitFor(AppHost.toast("投票已结束"));
        assertEquals(0, rows("poll_ballots"));
    }

    @Test
    public void debatesRefusePointsWhenClosedOrEmptyAndPublishingNeedsSignIn() {
        // Publishing needs a signed-in user.
        InteractiveFragment tab = interactiveTab();
        tab.getView().findViewById(R.id.bt_publish).performClick();
        // Signed out, the publish button starts the login screen.
        assertEquals(LoginActivityNew2.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppHost.closeAll();

        AppHost.loginAs(server, "1001");
        DebateDetailActivity closed = openDebate(0, "地铁里能不能吃东西");
        closed.findViewById(R.id.bt_debate_support).performClick();
        // A closed debate refuses with a toast and starts no write screen.
        assertEquals(closed.getString(R.string.debate_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
        AppHost.closeAll();

        // An empty point is refused by the server, whose message the screen shows.
        DebateDetailActivity open = openDebate(1, "城市该不该全面禁放烟花");
        open.findViewById(R.id.bt_debate_oppose).performClick();
        // A text of spaces only is sent, and the server refuses it. The count stays at the 5
        // points debate 12 already has.
        writePoint(open, "   ");
        assertEquals("观点内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(5, pointCount("12"));
    }
}
