/*
 * The user's points summary: total, consecutive sign-in days, this month's income and spending,
 * and points that can be claimed or have been claimed. Each has a plain getter and setter.
 */
package cn.com.syrerel.yimei.model;

/**
 * des:我的积分
 */
public class UserScore {
    /**
     * scoreTotal is text while the other amounts are ints, so it is not summed or compared
     * numerically here.
     */
    private String scoreTotal;//总积分
    private int days;//连续签到天数
    private int monthIn;//本月收入
    private int monthOut;//本月消费
    private int canGetScore;//明日连续签到，可领

    public String getScoreTotal() {
        return scoreTotal;
    }

    public void setScoreTotal(String scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getMonthIn() {
        return monthIn;
    }

    public void setMonthIn(int monthIn) {
        this.monthIn = monthIn;
    }

    public int getMonthOut() {
        return monthOut;
    }

    public void setMonthOut(int monthOut) {
        this.monthOut = monthOut;
    }

    public int getCanGetScore() {
        return canGetScore;
    }

    public void setCanGetScore(int canGetScore) {
        this.canGetScore = canGetScore;
    }

    public int getHasGetScore() {
        return hasGetScore;
    }

    public void setHasGetScore(int hasGetScore) {
        this.hasGetScore = hasGetScore;
    }

    /**
     * Declared after its accessors; field position has no effect in Java, and it defaults to 0
     * like the other ints.
     */
    private int hasGetScore;//今日已签到，可领

}
