/*
 * Holds the state of a diary timeline page or a circle post page and fetches it. type chooses
 * which URL getPostUrl builds: 1 for a diary, which also carries the sort order, and 2 for a post.
 * currentPage sets the page requested. getContent downloads the page, calls parseArticleMetadata
 * to fill the counters, title and page count, and then calls the OnRequestListener. The overload
 * that takes a handler skips parsing. The getContent4* and sort methods reset currentPage to 1
 * before fetching.
 */
package cn.com.syrerel.yimei.module.post;

import android.content.Context;
import android.util.Log;

import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;

import com.android.common.util.MetadataUtils;
import com.android.common.util.StringUtils;

/**
 * 日记时光轴和贴子页面
 */
public class Posts {
    private static final String TAG = Posts.class.getSimpleName();
    /**
     * Only reached through its getter and setter; the page actually requested is currentPage.
     */
    private int pageNo;
    /**
     * Set only by parseArticleMetadata and never below 1 when parsing succeeds.
     */
    private int pageCount;
    private int type;// 1是日记 2是贴子
    private int commentCount;
    private int laudCount;
    private int total;
    private int hasCollect;
    private int hasLaud;
    private int currentPage = 1;
    /**
     * Only the diary URL (type 1) carries this value.
     */
    private int order = 1; // 1升序 2降序
    private String userID;
    private String title;
    private String contentID;
    private String url;
    private String surgeryDate;
    private String circleName;
    private Context context;
    private OnRequestListener onRequestListener;
    /**
     * Set to true by parseArticleMetadata when no metadata is found; nothing here sets it back
     * except setError.
     */
    private boolean isError = false;

    public Posts(Context context, OnRequestListener onRequestListener) {
        this.context = context;
        this.onRequestListener = onRequestListener;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLaudCount(int laudCount) {
        this.laudCount = laudCount;
    }

    public void setHasCollect(int hasCollect) {
        this.hasCollect = hasCollect;
    }

    public void setHasLaud(int hasLaud) {
        this.hasLaud = hasLaud;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCircleName() {
        return circleName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public int getHasLaud() {
        return hasLaud;
    }

    public String getUserID() {
        return userID;
    }

    public String getTitle() {
        return title;
    }

    public String getSurgeryDate() {
        return surgeryDate;
    }

    public void setSurgeryDate(String surgeryDate) {
        this.surgeryDate = surgeryDate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Any type other than 1 or 2 yields an empty string. The query text follows the base constant
     * directly, with no separator added here. For example, type 2, contentID "5" and currentPage 3
     * give POST_DETAIL + "postID=5&userId=…&appVersion=210&deviceID=…&pageNo=3&pageSize=10".
     */
    public String getPostUrl() {
        String url = "";
        switch (type) {
            case 1: // 日记页面
                url = Urls.DIARY_DETAIL + "diaryID=" + getContentID() + "&userId="
                        + AccountUtils.getUserID(context) + "&appVersion=210"
                        + "&deviceID=" + Count.DEVIEC_ID + "&pageNo="
                        + currentPage + "&pageSize=10&order=" + order;
                break;
            case 2: // 圈子贴子页面
                url = Urls.POST_DETAIL + "postID=" + getContentID() + "&userId="
                        + AccountUtils.getUserID(context) + "&appVersion=210"
                        + "&deviceID=" + Count.DEVIEC_ID + "&pageNo="
                        + currentPage + "&pageSize=10";
                break;
        }
        return url;
    }

    /**
     * 获取贴子内容
     */
    public void getContent() {
        String url = getPostUrl();
        Log.d(TAG, "帖子页Url = " + url);
        AsyncDownloadUtils.getString(context, url, null, null,
                new AsyncDownloadUtils.AsyncHttpHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Parsing runs before the listener is called, so the listener already sees
                        // the updated counts and title.
                        parseArticleMetadata(content);
                        onRequestListener.onSuccess(content);
                    }
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The listener gets no error detail, only the signal that the request
                        // failed.
                        onRequestListener.onFail();
                    }
                });
    }

    /**
     * The response is not parsed here; the caller's handler must call parseArticleMetadata if it
     * needs the fields updated.
     */
    public void getContent(AsyncDownloadUtils.AsyncHttpHandler handle) {
        String url = getPostUrl();
        AsyncDownloadUtils.getString(context, url, null, null, handle);
    }

    /**
     * 获取主贴
     */
    public void getContent4Moderator() {
        // Same as getContent4All: both only reset to the first page, leaving type and order
        // unchanged.
        currentPage = 1;
        getContent();
    }

    /**
     * 获取全部贴子
     */
    public void getContent4All() {
        currentPage = 1;
        getContent();
    }

    /**
     * 获取最新贴子
     */
    public void getContentDesc() {
        currentPage = 1;
        // Switching order restarts at page one; for a post (type 2) this changes nothing in the
        // URL.
        order = 2;
        getContent();
    }

    public void getContenAsc() {
        currentPage = 1;
        order = 1;
        getContent();
    }

    /**
     * 将返回的数据设置为对应的属性
     *
     * @param html
     */
    public void parseArticleMetadata(String html) {
        MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(html, 2);
        if (metadata != null && metadata.size() > 0) {
            // A missing total counts as 1. A total of 0 still gives one page, and any other total
            // is split at 10 per page, matching the pageSize in the URL.
            total = metadata.getInt("total", 1);
            if (total == 0) {
                pageCount = 1;
            } else {
                pageCount = GetPageTotalUtils.getPageTotal(total, 10);
            }
            // Only the field for the current type is updated; any other type leaves both
            // surgeryDate and circleName as they were.
            switch (type) {
                case 1:
                    surgeryDate = metadata.getString("surgeryDate", "");
                    break;
                case 2:
                    circleName = metadata.getString("circleName", "");
                    break;
            }
            commentCount = metadata.getInt("commentCount", 0);
            laudCount = metadata.getInt("laudCount", 0);
            hasCollect = metadata.getInt("hasCollect", 0);
            hasLaud = metadata.getInt("hasLaud", 0);
            userID = metadata.getString("userID", "");
            // The title goes through StringUtils.replaceFromHTMLToCode before it is stored.
            title = StringUtils.replaceFromHTMLToCode(metadata.getString("title",
                    ""));
        } else {
            // No metadata leaves every field as it was and only raises the error flag.
            setError(true);
        }
    }

    /**
     * 请求的监听接口
     */
    public interface OnRequestListener {
        /**
         * Receives the raw response body, after the fields have been parsed from it.
         */
        void onSuccess(String message);

        void onFail();
    }
}
