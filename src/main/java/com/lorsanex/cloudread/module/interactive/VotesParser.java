/*
 * Turns a JSON response into a Votes object holding the response code, message and a list of Vote
 * entries. parseInner looks for vote data under "content" and then "data", accepts either an array
 * of votes or a single vote object, and hands each object to parserItem. parserItem copies the
 * vote's fields, trying camelCase keys before snake_case ones for several of them, and builds the
 * options from "xhPollOptionList". The vote list is always set and stays empty when neither key
 * holds an array or an object.
 */
package com.lorsanex.cloudread.module.interactive;

import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据
 */
public class VotesParser extends AbstractParser<Votes> {
	
	private static final boolean DEBUG = false;

	@Override
	protected Votes parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		
		Votes votes = new Votes();
		// A malformed response makes the JSONObject constructor throw JSONException, so no Votes
		// is returned.
		JSONObject json = new JSONObject(response);
		
		votes.setCode(getString(json, "code"));
		votes.setMessage(getString(json, "message"));
		ArrayList<Vote> voteList = new ArrayList<Vote>();
		// The list is attached before it is filled, so the entries added below appear in votes.
		votes.setVoteList(voteList);
		
		// Arrays are tried first: {"data":[{...},{...}]} yields two votes, {"content":{...}}
		// yields one. If "content" holds an array, "data" is not consulted.
		JSONArray jsonArr = json.optJSONArray("content");
		if (jsonArr == null) {
			jsonArr = json.optJSONArray("data");
		}
		
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				// A non-object element gives null here, and parserItem turns it into an empty Vote
				// that is still added, so the list length matches the array length.
				JSONObject js = jsonArr.optJSONObject(i);
				Vote vote = parserItem(js);
				voteList.add(vote);
			}
		} else {
		    JSONObject js = json.optJSONObject("content");
            if (js == null) {
                js = json.optJSONObject("data");
            }
            
            if (js != null) {
                Vote vote = parserItem(js);
                voteList.add(vote);
            }
		}
		return votes;
	}
	
	/**
	 * 
	 * @Description: 解析json格式
	 * @param json
	 * @return
	 */
	private Vote parserItem(JSONObject json) {
	    // For a null object an empty Vote is returned with no fields set.
	    Vote vote = new Vote();
        if (json != null) {
           
            vote.setId(getString(json, "id"));
            // Html.fromHtml followed by toString turns markup into plain text, so "<b>Poll</b>"
            // becomes "Poll".
            vote.setTitle(Html.fromHtml(
                    getString(json, "title")).toString());
            // Several keys map to differently named fields: "descp" to content, "createUser" to
            // user name, "type" to vote mode, "avatar" to user image and "wx_url" to share URL.
            vote.setContent(getString(json, "descp"));
            vote.setPicUrl(getString(json, "pic"));
            
            String createTime = getString(json, "createTime");
            // When the camelCase key gives an empty value the snake_case key is tried; the same
            // fallback applies to the creator, start time, end time and user count.
            if(TextUtils.isEmpty(createTime)) {
            	createTime = getString(json, "create_time"); 
            }
            vote.setCreateTime(createTime);
            
            String createUser = getString(json, "createUser");
            if (TextUtils.isEmpty(createUser)) {
                createUser = getString(json, "create_user");
            }
            vote.setUserName(createUser);
            vote.setIsLogin(getString(json, "isLogin"));
            vote.setIsVote(getString(json, "isVote"));
            vote.setMaxChoice(getString(json, "maxChoice"));
            vote.setMinChoice(getString(json, "minChoice"));
            
            String startTime = getString(json, "startTime");
            if (TextUtils.isEmpty(startTime)) {
                startTime = getString(json, "start_time");
            }
            vote.setStartTime(startTime);
            
            String endTime = getString(json, "endTime");
            if (TextUtils.isEmpty(endTime)) {
                endTime = getString(json, "end_time");
            }
            vote.setEndTime(endTime);
            vote.setStatus(getString(json, "status"));
            vote.setVoteMode(getString(json, "type"));
            vote.setTotal(getString(json, "total"));
            
            String userCount = getString(json, "userCount");
            if (TextUtils.isEmpty(userCount)) {
                userCount = getString(json, "user_count");
            }
            
            vote.setUserCount(userCount);
            vote.setUserImgUrl(getString(json, "avatar"));
            
            vote.setShareUrl((getString(json, "wx_url")));
           
            JSONArray jsonArray =
                    json.optJSONArray("xhPollOptionList");
                // The option list is set even when "xhPollOptionList" is absent, in which case it
                // is empty.
                ArrayList<Vote.VoteOption> voteOptions =
                        new ArrayList<Vote.VoteOption>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.optJSONObject(i);
                        // Each option is an inner-class instance bound to the vote being built.
                        Vote.VoteOption voteOption = vote.new VoteOption();
                        voteOption.setOptionContent(
                                Html.fromHtml(getString(jObject, "content")).toString());
                        voteOption.setOptionCount(
                                getString(jObject, "count"));
                        voteOption.setOptionId(
                                getString(jObject, "id"));
                        voteOption.setOptionIndex(
                                getString(jObject, "num"));
                        voteOption.setOptionVoteId(
                                getString(jObject, "pollId"));
                        voteOption.setOptionPic(getString(jObject, "pic"));
                        voteOption.setOptionPicSmall(getString(jObject, "picSmall"));
                        voteOptions.add(voteOption);
                    }
                }
                vote.setVoteOptions(voteOptions);
        }
        
        return vote;
	}

}
