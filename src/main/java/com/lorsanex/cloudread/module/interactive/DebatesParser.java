/*
 * Turns a JSON response into a Debates object that holds the code, the message and a list of
 * Debate items. The data field may be an array, a single object or absent, giving a list of many,
 * one or zero entries. parserItem reads each item and accepts two key styles for most fields,
 * camelCase first and then snake_case. Timestamps found only under snake_case keys are formatted
 * through TimeUtils as yyyy-MM-dd HH:mm.
 */
package com.lorsanex.cloudread.module.interactive;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;
import com.lorsanex.cloudread.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebatesParser extends AbstractParser<Debates> {
    private static final boolean DEBUG = false;

    @Override
    protected Debates parseInner(String response) throws JSONException, IOException, BaseException, ParseException {
        JSONObject json = new JSONObject(response);
        Debates debatingMessage = new Debates();
        ArrayList<Debate> debateList = new ArrayList<Debate>();
        String code = getString(json, "code");
        String message = getString(json, "message");

        // optJSONArray returns null when data is missing or is not an array, which leads to the
        // single-object branch.
        JSONArray jsonArr = json.optJSONArray("data");

        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // A non-object array entry yields null here, and parserItem then returns an empty
                // Debate, so the list length still matches the array length.
                JSONObject js = jsonArr.optJSONObject(i);
                Debate debate = parserItem(js);
                debateList.add(debate);
            }
        } else {
            // If data is neither an array nor an object, the list stays empty but the code and
            // message are still set.
            JSONObject js = json.optJSONObject("data");
            if (js != null) {
                Debate debate = parserItem(js);
                debateList.add(debate);
            }
        }

        debatingMessage.setCode(code);
        debatingMessage.setMessage(message);
        debatingMessage.setDebateList(debateList);
        return debatingMessage;
    }

    private Debate parserItem(JSONObject js) {
        Debate debate = new Debate();
        // A null input still produces a Debate, with every field left unset, rather than null.
        if (js != null) {
            debate.setId(getString(js, "id"));
            debate.setTitle(getString(js, "title"));
            debate.setContent(getString(js, "content"));
            
            debate.setNegative(getString(js, "negative"));
            // The snake_case key is used only when the camelCase one is empty or missing; for
            // example, {"negative_count":"3"} yields "3".
            String negativeCount = getString(js, "negativeCount");
            if (TextUtils.isEmpty(negativeCount)) {
                negativeCount = getString(js, "negative_count");
            }
            debate.setNegativeCount(negativeCount);
            
            debate.setPositive(getString(js, "positive"));
            String positiveCount = getString(js, "positiveCount");
            if (TextUtils.isEmpty(positiveCount)) {
                positiveCount = getString(js, "positive_count");
            }
            debate.setPositiveCount(positiveCount);
            
            // The poster id is stored through setUserName; DebatingAdapter reads it back with
            // getUserName and passes it as the userId extra.
            String userId = getString(js, "postUserId");
            if (TextUtils.isEmpty(userId)) {
                userId = getString(js, "create_user");
            }
            debate.setUserName(userId);
            String userName = getString(js, "postUserName");
            if (TextUtils.isEmpty(userName)) {
                userName = getString(js, "create_user_nickname");
            }
            debate.setUserNickName(userName);
            // Only fallback values pass through TimeUtils; camelCase times are kept exactly as the
            // server sent them.
            String postTime = getString(js, "postTime");
            if (TextUtils.isEmpty(postTime)) {
                postTime = TimeUtils.getDateTime("yyyy-MM-dd HH:mm", getString(js, "public_time"));
            }
            debate.setPostTime(postTime);
            String startTime = getString(js, "startTime");
            if (TextUtils.isEmpty(startTime)) {
                startTime = TimeUtils.getDateTime("yyyy-MM-dd HH:mm", getString(js, "start_time"));
            }
            debate.setStartTime(startTime);
            String endTime = getString(js, "endTime");
            if (TextUtils.isEmpty(endTime)) {
                endTime = TimeUtils.getDateTime("yyyy-MM-dd HH:mm", getString(js, "end_time"));
            }
            debate.setEndTime(endTime);
            // create_time has no camelCase alternative and is always passed through the formatter.
            debate.setCreateTime(TimeUtils.getDateTime("yyyy-MM-dd HH:mm", getString(js, "create_time")));
            debate.setEnd(getBoolean(js, "isEnd"));
            // Prefers the 100-size poster avatar and falls back to the plain avatar key.
            String avatar = getString(js, "postUserAvatar100");
            if (TextUtils.isEmpty(avatar)) {
                avatar = getString(js, "avatar");
            }
            debate.setUserImgUrl(avatar);
            debate.setStatus(getString(js, "status"));
            debate.setPicUrl(getString(js, "pic"));
            debate.setShareUrl(getString(js, "wx_url"));
        }
        return debate;
    }
}
