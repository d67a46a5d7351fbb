package com.lorsanex.cloudread.module.news.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A news-list answer from the server, as the first channel's feed reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirstNewsParserTest {

    @Test
    public void listAndBannerBecomeTheFeedItems() throws Exception {
        String json = "{\"channelId\":\"265\",\"siteId\":\"1\","
                + "\"banner\":[{\"id\":\"90\",\"title\":\"头条\",\"img720\":\"http://img.example/b.jpg\",\"typeId\":\"6\"},"
                + "{\"id\":\"91\",\"title\":\"次条\"}],"
                + "\"list\":[{\"id\":\"1\",\"title\":\"<b>第一条</b>\",\"abstract\":\"摘要一\",\"urlv2\":\"http://news.example/1v2.html\","
                + "\"url\":\"http://news.example/1.html\",\"titleImg\":\"http://img.example/1.jpg\",\"typeId\":\"6\",\"commAmount\":\"3\"},"
                + "{\"title\":\"第二条\",\"abstract\":\"null\",\"url\":\"http://news.example/2.html\",\"mp4Path\":\"http://video.example/2.mp4\",\"typeId\":\"10\"}]}";
        FirstNewsMessage message = new FirstNewsParser().parse(json);

        assertEquals("265", message.getChannelId());
        assertEquals(2, message.getmNewsInfos().size());
        NewsInfo first = message.getmNewsInfos().get(0);
        assertEquals("1", first.getNewsId());
        assertEquals("第一条", first.getTitle());
        assertEquals("摘要一", first.getSummary());
        assertEquals("http://news.example/1v2.html", first.getUrl());
        assertEquals("http://img.example/1.jpg", first.getTitleImg());
        assertEquals("3", first.getCommAmount());
        assertEquals("1", first.getBannerType());
        NewsInfo second = message.getmNewsInfos().get(1);
        assertEquals("", second.getSummary());
        assertEquals("http://news.example/2.html", second.getUrl());
        assertEquals("http://video.example/2.mp4", second.getVideoUrl());
        assertEquals("10", second.getTypeId());

        NewsInfo banner = message.getmBannerNewsInfo();
        assertEquals("90", banner.getNewsId());
        assertEquals("0", banner.getBannerType());
        assertEquals("http://img.example/b.jpg", banner.getBanner());
        assertEquals(2, message.getBannerArray().length());
    }

    @Test
    public void answerWithoutListOrBannerGivesAnEmptyFeed() throws Exception {
        FirstNewsMessage message = new FirstNewsParser().parse("{\"channelId\":\"265\"}");
        assertTrue(message.getmNewsInfos().isEmpty());
        assertNull(message.getmBannerNewsInfo());
    }
}
