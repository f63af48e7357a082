/*
 * Mutable bean for one purchasable activity, mixing ints for counts and scores with strings for
 * money amounts. Setters store values unchecked, so the totals and scores can disagree with each
 * other unless callers keep them consistent.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ArticleModel implements Serializable {

    /**
     * total, surplusTotal and canBuyTotal are separate ints with no rule tying them, so for
     * example surplusTotal is not capped at total here.
     */
    private int total;
    private int surplusTotal;
    private int canBuyTotal;
    private String title;
    /**
     * frontMoney and discountPrice stay strings, so callers parse them before any sum, and a value
     * that cannot be parsed fails at the caller, not here.
     */
    private String frontMoney;
    private String discountPrice;
    /**
     * needScore, canUseScore and totalScore are independent; nothing checks that canUseScore stays
     * within totalScore.
     */
    private int needScore;
    private int canUseScore;
    private int totalScore;
    /**
     * activitiesID is an int here, while ActivityCollectionItem holds it as a string, so moving it
     * between them needs a conversion.
     */
    private int activitiesID;
    private String imageUrl;
    private int id;
    private String price;
    private int state;
    /**
     * hasCollect is an int rather than a boolean, so the meaning of each value is settled by the
     * caller.
     */
    private int hasCollect;
    private String countUrl;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSurplusTotal() {
        return surplusTotal;
    }

    public void setSurplusTotal(int surplusTotal) {
        this.surplusTotal = surplusTotal;
    }

    public int getCanBuyTotal() {
        return canBuyTotal;
    }

    public void setCanBuyTotal(int canBuyTotal) {
        this.canBuyTotal = canBuyTotal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrontMoney() {
        return frontMoney;
    }

    public void setFrontMoney(String frontMoney) {
        this.frontMoney = frontMoney;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getNeedScore() {
        return needScore;
    }

    public void setNeedScore(int needScore) {
        this.needScore = needScore;
    }

    public int getCanUseScore() {
        return canUseScore;
    }

    public void setCanUseScore(int canUseScore) {
        this.canUseScore = canUseScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getActivitiesID() {
        return activitiesID;
    }

    public void setActivitiesID(int activitiesID) {
        this.activitiesID = activitiesID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(int hasCollect) {
        this.hasCollect = hasCollect;
    }

    public void setCountUrl(String countUrl) {
        this.countUrl = countUrl;
    }
}
