/*
 * Parses a JSON response into NewMessages. It always reads "code" and "message". Only when the
 * code is 200 does it read content.itemList, turning each entry into a NewMessageDetail whose
 * "answer" array becomes its list of MessageReplyDetail through parseChild. Any other code returns
 * the object with only code and message set.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 在线消息新更新解析
 **/
class MessageNewParser extends AbstractParser<NewMessages>{
    private static final boolean DEBUG = false;

    @Override
    protected NewMessages parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        JSONObject jsonObject = null;
        JSONObject jsonItem = null;
        jsonObject = new JSONObject(jsonString);
        NewMessages newMsg = new NewMessages();
        // The code is read twice: once through the AbstractParser helper into the result, and once
        // with JSONObject.getInt for the check, which throws JSONException if "code" is missing or
        // not numeric.
        newMsg.setCode(getInt(jsonObject,"code"));
        newMsg.setMessage(getString(jsonObject,"message"));
        if(200 == jsonObject.getInt("code"))
        {
          ArrayList<NewMessageDetail> list = new ArrayList<NewMessageDetail>();
          // getJSONObject and getJSONArray throw JSONException when the key is absent. So a 200
          // response needs content.itemList, and each item needs an "answer" array, which may be
          // empty.
          JSONObject jContent = jsonObject.getJSONObject("content");
          JSONArray chJsonArray = jContent.getJSONArray("itemList");
          for (int i = 0; i < chJsonArray.length(); i++) {
              jsonItem = chJsonArray.getJSONObject(i);
              NewMessageDetail item = new NewMessageDetail();
              item.setMessageId(getString(jsonItem, "id"));
              item.setUserId(getString(jsonItem, "userId"));
              item.setUserName(getString(jsonItem,"userName"));
              item.setNickName(getString(jsonItem,"userNickName"));
              item.setSenderId(getString(jsonItem,"senderId"));
              item.setSenderNick(getString(jsonItem,"senderNickName"));
              item.setSenderUserName(getString(jsonItem,"senderUserName"));
              item.setSenderUserType(getString(jsonItem,"senderUserType"));
              item.setContent(getString(jsonItem,"content"));
              item.setCreatedTimeStr(getString(jsonItem, "createdTimeStr"));
              // "secure" is the only item field read as an int. audioDuration stays a string,
              // which ActionButtonView later parses with Integer.valueOf.
              item.setSecure(getInt(jsonItem, "secure"));
              item.setUserImgUrl(getString(jsonItem, "senderPic"));
              item.setAudioPath(getString(jsonItem, "audioPath"));
              item.setAudioDuration(getString(jsonItem, "audioDuration"));
              
              
              JSONArray rJsonArray = jsonItem.getJSONArray("answer");
              ArrayList<MessageReplyDetail> replylist = new ArrayList<MessageReplyDetail>();
              for (int j = 0; j < rJsonArray.length(); j++) {
                  JSONObject replyJson = rJsonArray.getJSONObject(j);
                  replylist.add(parseChild(replyJson));
              }
              item.setMessageReplyDetailList(replylist);
              
              // Items keep the order of itemList, and replies keep the order of answer.
              list.add(item);
          }
          newMsg.setNewMessageDetailList(list);
          return newMsg;
        }else{
            // Any code other than 200 skips content entirely, so no detail list is set on the
            // result.
            return newMsg;  
        }
    }

    /**
     * Maps one reply object using the same keys as a top-level item, minus the user fields and
     * "secure". "senderPic" goes into replyUserImgUrl.
     */
    private MessageReplyDetail parseChild(JSONObject itemObj) {
        MessageReplyDetail item = new MessageReplyDetail();
        item.setMessageReplyId(getString(itemObj, "id"));
        item.setReplySenderId(getString(itemObj,"senderId"));
        item.setReplySenderNick(getString(itemObj,"senderNickName"));
        item.setReplySenderUserName(getString(itemObj,"senderUserName"));
        item.setReplySenderUserType(getString(itemObj,"senderUserType"));
        item.setReplycontent(getString(itemObj,"content"));
        item.setReplycreatedTimeStr(getString(itemObj,"createdTimeStr"));
        item.setReplyUserImgUrl(getString(itemObj, "senderPic"));
        item.setReplyAudioPath(getString(itemObj, "audioPath"));
        item.setAudioReplyDuration(getString(itemObj, "audioDuration"));
        
        return item;
    }

}
