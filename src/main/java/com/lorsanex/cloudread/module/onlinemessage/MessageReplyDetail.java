/*
 * A serializable bean for one reply, filled by MessageNewParser.parseChild and read by
 * ActionButtonView for its audio path and duration. Every field is a String, including the
 * duration, which readers parse as an int when they need it.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

 /**
  * 留言回复明细
  */
class MessageReplyDetail implements BaseType, Serializable{
   
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String messageReplyId;//留言答复ID
    private String replySenderId ;//留言回复人ID
    private String replySenderNick ;//回复人昵称
    private String replySenderUserName ;//回复人账号
    private String replySenderUserType ;//回复人账号类型
    private String replycreatedTimeStr ;//显示时间
    private String replycontent ;//答复文本内容
    /**
     * The shown parser never sets this field; it puts senderPic into replyUserImgUrl instead.
     */
    private String replySenderPic;//回复人头像URL
    private String replyUserImgUrl;
    /**
     * Passed to setReplyMessage, this becomes ActionButtonView's audioPlayUrl and the URL handed
     * to the download.
     */
    private String replyAudioPath;//音频URL
    /**
     * ActionButtonView treats an empty string as no duration; any other value must be a decimal
     * integer or Integer.valueOf throws.
     */
    private String replyAudioDuration;//音频时长

    public String getReplyUserImgUrl() {
        return replyUserImgUrl;
    }

    public void setReplyUserImgUrl(String replyUserImgUrl) {
        this.replyUserImgUrl = replyUserImgUrl;
    }
    
    public String getMessageReplyId() {
        return messageReplyId;
    }

    public void setMessageReplyId(String messageReplyId) {
        this.messageReplyId = messageReplyId;
    }
    
    public String getReplySenderId() {
        return replySenderId;
    }

    public void setReplySenderId(String replySenderId) {
        this.replySenderId = replySenderId;
    }

    public String getReplySenderNick() {
        return replySenderNick;
    }

    public void setReplySenderNick(String replySenderNick) {
        this.replySenderNick = replySenderNick;
    }

    public String getReplySenderUserName() {
        return replySenderUserName;
    }

    public void setReplySenderUserName(String replySenderUserName) {
        this.replySenderUserName = replySenderUserName;
    }

    public String getReplySenderUserType() {
        return replySenderUserType;
    }

    public void setReplySenderUserType(String replySenderUserType) {
        this.replySenderUserType = replySenderUserType;
    }

    public String getReplycreatedTimeStr() {
        return replycreatedTimeStr;
    }

    public void setReplycreatedTimeStr(String replycreatedTimeStr) {
        this.replycreatedTimeStr = replycreatedTimeStr;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getReplySenderPic() {
        return replySenderPic;
    }

    public void setReplySenderPic(String replySenderPic) {
        this.replySenderPic = replySenderPic;
    }
    public String getReplyAudioPath() {
        return replyAudioPath;
    }

    public void setReplyAudioPath(String replyAudioPath) {
        this.replyAudioPath = replyAudioPath;
    }

 /**
  * The accessor name differs from the field: getAudioReplyDuration and setAudioReplyDuration read
  * and write replyAudioDuration.
  */
 public String getAudioReplyDuration() {
        return replyAudioDuration;
    }

    public void setAudioReplyDuration(String audioReplyDuration) {
        this.replyAudioDuration = audioReplyDuration;
    }

    
}
