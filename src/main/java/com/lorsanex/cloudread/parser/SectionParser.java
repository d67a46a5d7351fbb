/*
 * Parses the channel list response into a SectionPage. If code is 200, it walks the channels of
 * the first outer channel entry. It keeps entries whose template id does not exceed the maximum,
 * turns each into a Section, and records in shared preferences whether any kept entry is new.
 * Entries that throw while being read are skipped one by one. A kept entry that lacks either URL
 * makes the whole parse return null.
 */
package com.lorsanex.cloudread.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.constant.SectionConsts;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.model.SectionPage;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Description:</b><br>频道列表解析Parser
 */
public class SectionParser extends AbstractParser<SectionPage> {

    @Override
    protected SectionPage parseInner(final String response) throws JSONException, IOException, BaseException,
        ParseException {
        final SectionPage newsSections = new SectionPage();

        final JSONObject returnJsonObject = new JSONObject(response);
        // getInt throws if code is missing. Any other code returns an empty SectionPage whose news
        // list is never set.
        if (returnJsonObject.getInt("code") == 200) {
            final JSONArray array = returnJsonObject.getJSONArray("channels");
            /**
             * {
             * "channelId":"0510","typeId":"0006","mobileName":"推荐","controlWidget":["setting"],"url":"","tplId":1,
             * "baoliao":"0", "superChannel":"", "channelPage":"", "isDefaultChannel":1, "channelIndex":"",
             * "isNew":false, "isTop":false }
             */
            final ArrayList<Section> newsList = new ArrayList<Section>();
            // Only the first element of the outer channels array is read; any further elements are
            // ignored.
            JSONArray newsArray = array.getJSONObject(0).getJSONArray("channels");

            SharedPreferencesUtil.saveBoolean("hasnewsection", false);
            for (int i = 0; i < newsArray.length(); i++) {
                // A failure inside one entry, such as a missing tplId or isTop, is swallowed by
                // the catch below and skips only that entry.
                try {
                    final JSONObject subObject = newsArray.getJSONObject(i);
                    if (subObject.getInt("tplId") > SectionConsts.MAX_TEMPLATE_ID) { 
                        /**
                         * 13以后是非新闻列表
                         */
                    } else{
	                    final Section section = new Section();
	                    section.setName(getString(subObject, "mobileName"));
	                    // getInt converts numeric strings, so a channelId of "0510" becomes 510
	                    // and its leading zero is lost.
	                    section.setId(getInt(subObject, "channelId"));
	                    section.setTypeId(getInt(subObject, "typeId"));
	                    section.setUrl(getString(subObject, "url"));// 频道url
	                    section.setTemplateId(getInt(subObject, "tplId"));
	                    // isTop can override this below: a top channel is always marked
	                    // subscribed.
	                    section.setSubscribed(getInt(subObject, "isDefaultChannel") == 1);// isDefaultChannel
	                    section.setStaticUrl(getString(subObject, "channelIndex"));// 第一页数据地址
	                    section.setDynamicUrl(getString(subObject, "channelPage"));// 其他页数据地址
	                    section.setNewSection(getBoolean(subObject, "isNew"));
	                    if (subObject.getBoolean("isTop")) {
	                        section.setFixed(true);
	                        section.setSubscribed(true);
	                    }
	                    else {
	                        section.setFixed(false);
	                    }
	                    // The order is the index in the raw array, so skipped entries leave gaps;
	                    // for example, if entry 1 is skipped, the kept orders are 0, 2, 3.
	                    section.setOrder(i);
	                    if (section.isNewSection()) {
	                        SharedPreferencesUtil.saveBoolean("hasnewsection", true);
	                    }
	                    // Returning null here discards every section gathered so far, and the
	                    // hasnewsection flag may already have been set to true.
	                    if (TextUtils.isEmpty(section.getStaticUrl()) || TextUtils.isEmpty(section.getDynamicUrl())) {
	                        return null;
	                    }
	                    newsList.add(section);
                    }
                }
                catch (final Exception e) {
                }

            }
            newsSections.setNewsList(newsList);
        }
        return newsSections;
    }

}
