/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served: a signed-in platform user, icons[0] small and icons[1] large.
 */
package com.velrelin.android.develop.sns;

public class MFSnsUser {

    private final String openId;
    private final String accessToken;
    private final String nickname;
    private final String brief;
    private final String[] icons;

    MFSnsUser(String openId, String accessToken, String nickname, String brief, String[] icons) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickname = nickname;
        this.brief = brief;
        this.icons = icons;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBrief() {
        return brief;
    }

    /**
     * Hands out the stored array itself, not a copy.
     */
    public String[] getIcons() {
        return icons;
    }
}
