/*
 * Page of a special topic: status, message and paging numbers, a header block, a guide and the
 * page's list of single items. Unlike PostSelectedDetail it derives nothing: total and pageSize
 * are returned as set and no page count is computed. GuideEntity and its nested GuideImageEntity
 * hold a guide message with a list of images and their sizes.
 */
package cn.com.syrerel.yimei.model;

import java.util.List;

public class Special {

    private String msg;
    /**
     * pageNo, pageSize and total are plain ints, and nothing here enforces any link between them.
     */
    private int pageNo;
    private int pageSize;
    private int status;
    private int total;
    private SpecialDetailTop special;//headerview 数据
    /**
     * Guide block with a message and images; it stays null until setGuide is called.
     */
    private GuideEntity guide;
    private List<SpecialDetailBottom> data;//分页加载的单品信息

    public void setGuide(GuideEntity guide) {
        this.guide = guide;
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

    public void setSpecial(SpecialDetailTop special) {
        this.special = special;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setData(List<SpecialDetailBottom> data) {
        this.data = data;
    }

    public GuideEntity getGuide() {
        return guide;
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

    public SpecialDetailTop getSpecial() {
        return special;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public List<SpecialDetailBottom> getData() {
        return data;
    }

    /**
     * Pairs a guide message with its ordered list of guide images.
     */
    public static class GuideEntity {

        private String guideMessage;
        private List<GuideImageEntity> guideImage;

        public void setGuideMessage(String guideMessage) {
            this.guideMessage = guideMessage;
        }

        public void setGuideImage(List<GuideImageEntity> guideImage) {
            this.guideImage = guideImage;
        }

        public String getGuideMessage() {
            return guideMessage;
        }

        public List<GuideImageEntity> getGuideImage() {
            return guideImage;
        }

        /**
         * One guide image's URL with its width and height as ints. The sizes are stored as given,
         * not measured from the image, and are 0 when unset.
         */
        public static class GuideImageEntity {
            private String imageUrl;
            private int width;
            private int height;

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
