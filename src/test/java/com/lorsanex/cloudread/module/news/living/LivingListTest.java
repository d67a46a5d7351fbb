/*
 * Parses one hand-written live-guide page with VideoLivingListParser and checks that a post keeps
 * its video list, by reading the first video's thumbnail.
 */
package com.lorsanex.cloudread.module.news.living;

import static org.junit.Assert.assertEquals;

import com.lorsanex.cloudread.model.LivingListMessage;
import com.lorsanex.cloudread.parser.VideoLivingListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live guide list that LivingListFragment reads. */
@RunWith(RobolectricTestRunner.class)
public class LivingListTest {

    @Test
    public void aVideoPostKeepsItsVideos() throws Exception {
        // The page is a single post with releaseType '3' and one video, written with unquoted keys
        // and single-quoted values.
        String page = "{code:'200',currentPage:1,totalPage:1,content:[{publishAt:'10:00',content:'live',releaseType:'3',"
                + "liveUser:{xuanName:'host'},videoList:[{videoId:'v1',thumbnail:'http://img.example/v1.jpg',mp4Url:'http://v.example/v1.mp4'}]}]}";
        LivingListMessage post = new VideoLivingListParser().parse(page).getList().get(0);
        assertEquals("http://img.example/v1.jpg", post.getVideoList().get(0).getThumbnail());
    }
}
