/*
 * Stand-in for the maker's feedback SDK (com.velrelin.android.basic.feedback), which is not
 * served: one piece of feedback.
 */
package com.velrelin.android.basic.feedback;

public class MFFeedback {

    private final String feedback;
    private String userInfo;
    private int userType;

    public MFFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    String getUserInfo() {
        return userInfo;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    int getUserType() {
        return userType;
    }
}
