/*
 * Page of selected posts as returned by the server: status and message, paging numbers, a list of
 * article links and a list of circle post entries. Its one piece of logic is getPageTotal, which
 * fills in the page count from total and pageSize when none was supplied.
 */
package cn.com.syrerel.yimei.model;

import cn.com.syrerel.yimei.utils.GetPageTotalUtils;

import java.util.List;

public class PostSelectedDetail {

    private String msg;
    private int pageNo;
    private int pageSize;
    private int status;
    private String sysTime;
    private int total;
    private int pageTotal;
    private List<ArticleEntity> article;
    private List<CircleList.CircleData> data;

    /**
     * Lazily computed: a stored 0 means unknown, so the count is derived by GetPageTotalUtils and
     * cached. Once the field holds a non-zero value, later setTotal or setPageSize calls no longer
     * change it, so set those first.
     */
    public int getPageTotal() {
        if (pageTotal == 0) {
            pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
        }
        return pageTotal;
    }

    /**
     * A non-zero value set here overrides the derived count; setting 0 makes the next getPageTotal
     * recompute.
     */
    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public List<CircleList.CircleData> getData() {
        return data;
    }

    public void setData(List<CircleList.CircleData> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setArticle(List<ArticleEntity> article) {
        this.article = article;
    }

    public String getMsg() {
        return msg;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStatus() {
        return status;
    }

    public String getSysTime() {
        return sysTime;
    }

    public int getTotal() {
        return total;
    }

    public List<ArticleEntity> getArticle() {
        return article;
    }

    /**
     * A title paired with a link URL, nothing more.
     */
    public static class ArticleEntity {
        private String title;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
