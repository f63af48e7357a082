/*
 * Bean for the home page index data: the same four section fields as HomeCollection plus an
 * IndexEnter entry, each with a plain getter and setter and null until set.
 */
package cn.com.syrerel.yimei.model;

public class Index {
    private ActivityInfo activities;
    private ActivityLikeInfo guessYouLike;
    private FocsuPicInfo listFocus;
    private SpecialActivityInfo show;
    /**
     * The one field HomeCollection lacks, so code reading a HomeCollection cannot reach this
     * value.
     */
    private IndexEnter indexEnter;

    public IndexEnter getIndexEnter() {
        return indexEnter;
    }

    public void setIndexEnter(IndexEnter indexEnter) {
        this.indexEnter = indexEnter;
    }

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
