/*
 * Checks the app's two local database helpers against Robolectric's application context, each
 * opened at the start of a test and closed at its end. The first test fills the read-history table
 * past its limit and reads it back per channel. The second stores one channel feed and pages it
 * back. Both build their items through read().
 */
package com.lorsanex.cloudread.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.ReadNewsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the app's own database keeps as read history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoredNewsTest {

    /**
     * Builds a bare item holding only an id, a title derived from the id and a channel; for id 7
     * in channel "549" that is id "7" and title "新闻7".
     */
    private NewsInfo read(int id, String channel) {
        NewsInfo info = new NewsInfo();
        info.setNewsId(String.valueOf(id));
        info.setTitle("新闻" + id);
        info.setChannelId(channel);
        return info;
    }

    @Test
    public void readHistoryIsNewestFirstPerChannelAndCappedByDroppingTheOldest() {
        ReadNewsInfoHelper helper = new ReadNewsInfoHelper(RuntimeEnvironment.getApplication()).open();
        for (int i = 1; i <= 300; i++) {
            // Even ids go to channel "265" and odd ids to "549", 150 each; every insert of a new
            // id must report a positive row id.
            assertTrue(helper.insertNewsInfo(read(i, i % 2 == 0 ? "265" : "549")) > 0);
        }
        // Id 5 is already stored, so inserting it again is refused with -1 rather than a second
        // row.
        assertEquals(-1, helper.insertNewsInfo(read(5, "549")));

        // The 301st distinct id stays within the 300-row limit by pushing out the oldest row, id
        // 1, which the next three checks confirm.
        assertTrue(helper.insertNewsInfo(read(301, "549")) > 0);
        assertEquals(300, helper.getReadNewsIdCount());
        assertFalse(helper.isHasNewsInfo("1"));
        assertTrue(helper.isHasNewsInfo("300"));

        // With id 1 gone, channel "549" holds the odd ids 3 to 301, which is 150 rows, newest
        // first: 301, then 299.
        List<ReadNewsInfo> odd = helper.getReadNewsListInfoByChannelId("549");
        assertEquals("301", odd.get(0).getNewsId());
        assertEquals("299", odd.get(1).getNewsId());
        assertEquals("新闻301", odd.get(0).getTitle());
        assertEquals(150, odd.size());
        assertEquals("300", helper.getReadNewsListInfoByChannelId("265").get(0).getNewsId());
        helper.close();
    }

    @Test
    public void aStoredFeedComesBackInTheFeedsOrder() {
        // as the widget's channel feed sends them: newest first, ids rising as the time goes back
        List<NewsInfo> feed = new java.util.ArrayList<NewsInfo>();
        // 26 items, ids 10004 to 10029, all in group "1024", added in this order.
        for (int id = 10004; id <= 10029; id++) {
            NewsInfo info = read(id, "1024");
            info.setGroupId("1024");
            feed.add(info);
        }
        NewsInfoHelper helper = new NewsInfoHelper(RuntimeEnvironment.getApplication()).open();
        helper.insertAllNewsInfos(feed, "1024");
        // Asks for 20 items of group "1024". They come back in insertion order, 10004 through
        // 10023, and not sorted by id.
        List<NewsInfo> shown = helper.getNewsListInfo("0", null, "1024", 20);
        helper.close();
        assertEquals(20, shown.size());
        assertEquals("10004", shown.get(0).getNewsId());
        assertEquals("10023", shown.get(19).getNewsId());
    }
}
