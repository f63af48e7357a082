/*
 * Groups four home page sections into one bean: hot activities, guess-you-like, focus pictures and
 * the show section. Each has a getter and setter and stays null until set.
 */
package cn.com.syrerel.yimei.model;

/**
 * des:首页数据
 */

public class HomeCollection {
    /**
     * Index carries these same four section fields under the same names, plus an indexEnter field.
     */
    private ActivityInfo activities;//热门活动
    private ActivityLikeInfo guessYouLike;//猜你喜欢
    private FocsuPicInfo listFocus;//焦点图
    private SpecialActivityInfo show;//晒图活动

    public ActivityInfo getActivities() {
        return activities;
    }

    public void setActivities(ActivityInfo activities) {
        this.activities = activities;
    }

    public ActivityLikeInfo getGuessYouLike() {
        return guessYouLike;
    }

    public void setGuessYouLike(ActivityLikeInfo guessYouLike) {
        this.guessYouLike = guessYouLike;
    }

    public FocsuPicInfo getListFocus() {
        return listFocus;
    }

    public void setListFocus(FocsuPicInfo listFocus) {
        this.listFocus = listFocus;
    }

    public SpecialActivityInfo getShow() {
        return show;
    }

    public void setShow(SpecialActivityInfo show) {
        this.show = show;
    }
}
