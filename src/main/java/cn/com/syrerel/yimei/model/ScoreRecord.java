/*
 * One score record: content, time and score as text, plus an int type.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ScoreRecord implements Serializable {

    private String content;
    private String time;
    private int type;
    private String score;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    /**
     * score is a String, so it must be parsed before it is summed or compared as a number.
     */
    public String getScore() {
        return score;
    }
}
