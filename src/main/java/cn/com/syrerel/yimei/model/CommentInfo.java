/*
 * Read-only comment with its replies. reply is a list of Reply and userTypeImage is an array, and
 * both are returned as the stored objects, so callers writing into them change this comment.
 * Absent keys leave them null.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentInfo implements Serializable {

    private String userID;
    private String nickName;
    private String commentID;
    private String commentTime;
    private String commentContent;
    private ArrayList<Reply> reply;
    private String[] userTypeImage;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCommentID() {
        return commentID;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public ArrayList<Reply> getReply() {
        return reply;
    }

    public String[] getUserTypeImage() {
        return userTypeImage;
    }
}
