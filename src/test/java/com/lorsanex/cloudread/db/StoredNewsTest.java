package com.lorsanex.cloudread.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.ReadNewsInfo;
import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;
import com.lorsanex.cloudread.module.news.parser.XuanCollectPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the app's own database keeps for favourites and read history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoredNewsTest {

    private XuanCollectInfo favourite(String id) {
        XuanCollectInfo info = new XuanCollectInfo();
        info.setNewsId(id);
        info.setTitle("<b>标题" + id + "</b>");
        info.setAuthor("记者" + id);
        info.setTime("2026-12-1" + id);
        info.setTitleImg("http://img.example/" + id + ".jpg");
        info.setSummary("摘要" + id);
        info.setShareUrl("http://share.example/" + id);
        info.setWeixinUrl("http://wx.example/" + id);
        info.setUrl("http://news.example/" + id + ".html");
        info.setCollectDate("2026-12-17");
        info.setFileUuid("uuid" + id);
        info.setCommAmount("1" + id);
        info.setCommentFlag("1");
        info.setTimeline("t" + id);
        return info;
    }

    @Test
    public void favouriteIsReadBackFieldByFieldAndDeletedByNewsId() {
        Application app = RuntimeEnvironment.getApplication();
        CollectInfoHelper helper = new CollectInfoHelper(app).open(app);
        helper.insert(favourite("7"));
        helper.insert(favourite("8"));

        XuanCollectPage page = new CollectInfoHelper(app).open(app).queryCollectinfos(1, 2);
        XuanCollectInfo back = page.getItemlist().get(0);
        assertEquals(1, page.getItemlist().size());
        assertEquals("8", back.getNewsId());
        assertEquals("8", back.getCollectId());
        assertEquals("标题8", back.getTitle());
        assertEquals("记者8", back.getAuthor());
        assertEquals("2026-12-18", back.getTime());
        assertEquals("http://img.example/8.jpg", back.getTitleImg());
        assertEquals("摘要8", back.getSummary());
        assertEquals("http://share.example/8", back.getShareUrl());
        assertEquals("http://wx.example/8", back.getWeixinUrl());
        assertEquals("http://news.example/8.html", back.getUrl());
        assertEquals("2026-12-17", back.getCollectDate());
        assertEquals("uuid8", back.getFileUuid());
        assertEquals("18", back.getCommAmount());
        assertEquals("1", back.getCommentFlag());
        assertEquals("t8", back.getTimeline());

        assertTrue(new CollectInfoHelper(app).open(app).deleteCollect("8"));
        assertFalse(new CollectInfoHelper(app).open(app).deleteCollect("8"));
        assertNull(new CollectInfoHelper(app).open(app).queryCollectinfos(1, 2));
    }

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
            assertTrue(helper.insertNewsInfo(read(i, i % 2 == 0 ? "265" : "549")) > 0);
        }
        assertEquals(-1, helper.insertNewsInfo(read(5, "549")));

        assertTrue(helper.insertNewsInfo(read(301, "549")) > 0);
        assertEquals(300, helper.getReadNewsIdCount());
        assertFalse(helper.isHasNewsInfo("1"));
        assertTrue(helper.isHasNewsInfo("300"));

        List<ReadNewsInfo> odd = helper.getReadNewsListInfoByChannelId("549");
        assertEquals("301", odd.get(0).getNewsId());
        assertEquals("299", odd.get(1).getNewsId());
        assertEquals("新闻301", odd.get(0).getTitle());
        assertEquals(150, odd.size());
        assertEquals("300", helper.getReadNewsListInfoByChannelId("265").get(0).getNewsId());
        helper.close();
    }
}
