/*
 * One picture in upload: its local filePath, the httpPath it gets, a status, the current progress
 * and an imgId. Every field has a setter, so the same object can be updated in place.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class UploadImage implements Serializable {

    private String filePath;
    /**
     * httpPath stays null until it is set.
     */
    private String httpPath;
    /**
     * status and curProgress are plain ints. The class sets no range or values for either, so
     * callers must agree on both.
     */
    private int status;
    private int curProgress;
    private int imgId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCurProgress() {
        return curProgress;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}

