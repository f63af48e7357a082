/*
 * Mutable bean for one user's account and profile, read and written through plain getters and
 * setters. The setters do no checks, so any value, including null, is stored as given. It is
 * Serializable, so a whole instance can pass through Java serialization. No serialVersionUID is
 * declared, so the JVM derives one from the class shape, and adding or removing a field makes
 * earlier serialized copies unreadable.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

public class Account implements Serializable {

    private String sessionId;
    private String userId;
    private String password;
    /**
     * type, pwGrade, percent, noUse, score and age are ints, so a missing value reads as 0, and
     * the class cannot tell that apart from a real 0.
     */
    private int type;
    private String username;
    private String phoneNum;
    private int pwGrade;
    private String nickname;
    /**
     * birthday and age are held separately and never derived from one another, so setting one
     * leaves the other unchanged.
     */
    private String birthday;
    /**
     * This city is independent of Env.cityName; nothing in this class copies a value between them.
     */
    private String city;
    private String signature;
    private String sex;
    private int percent;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * getUserTypeImage.
     */
    private List<String> userTypeImage;
    private int noUse;
    private int score;
    private long loginTime;
    private String headUrl;
    private int age;
    private String useProject;
    private String likeProject;
    private String description;
    private String icon1;
    private String icon2;
    private String photoUrl;

    /**
     * Null until setSessionId runs, since no constructor or initializer sets it.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getPwGrade() {
        return pwGrade;
    }

    public void setPwGrade(int pwGrade) {
        this.pwGrade = pwGrade;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * Returns the stored list itself, not a copy, and null when it was never set.
     */
    public List<String> getUserTypeImage() {
        return userTypeImage;
    }

    public void setUserTypeImage(List<String> userTypeImage) {
        this.userTypeImage = userTypeImage;
    }

    public int getNoUse() {
        return noUse;
    }

    public void setNoUse(int noUse) {
        this.noUse = noUse;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getUseProject() {
        return useProject;
    }

    public void setUseProject(String useProject) {
        this.useProject = useProject;
    }

    public String getLikeProject() {
        return likeProject;
    }

    public void setLikeProject(String likeProject) {
        this.likeProject = likeProject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}

