/*
 * One reply under a post or under another reply: who wrote it, what they wrote, when, and who it
 * answers, plus the thread's starter. Every field is a String, including the IDs and the time, so
 * nothing is parsed or validated and each field stays null until set. The class is Serializable,
 * so a Reply can travel whole where Java serialization is used.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

/**
 * des:回复数据
 */

public class Reply implements Serializable {
    private String nickName;//回复人昵称 回复帖子时为楼层信息
    private String replyContent;//内容
    private String replyID;//回复ID
    private String replyStarter;//回复发起人ID
    /**
     * The time is kept as raw text; comparing replies by this value uses string ordering, not date
     * ordering.
     */
    private String replyTime;//回复时间
    /**
     * replyToNickName and replyToUserID name the person answered; nothing here checks that both
     * are set together.
     */
    private String replyToNickName;//被回复人昵称
    private String replyToUserID;//被回复人ID
    private String starterID;//发起人ID
    private String starterNickName;//发起人昵称
    private String userID;//回复人ID //回复帖子时userID即为starterID

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public String getReplyStarter() {
        return replyStarter;
    }

    public void setReplyStarter(String replyStarter) {
        this.replyStarter = replyStarter;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReplyToNickName() {
        return replyToNickName;
    }

    public void setReplyToNickName(String replyToNickName) {
        this.replyToNickName = replyToNickName;
    }

    public String getReplyToUserID() {
        return replyToUserID;
    }

    public void setReplyToUserID(String replyToUserID) {
        this.replyToUserID = replyToUserID;
    }

    public String getStarterID() {
        return starterID;
    }

    public void setStarterID(String starterID) {
        this.starterID = starterID;
    }

    public String getStarterNickName() {
        return starterNickName;
    }

    public void setStarterNickName(String starterNickName) {
        this.starterNickName = starterNickName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
