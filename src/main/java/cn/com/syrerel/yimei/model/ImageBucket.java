/*
 * One photo album: its name, id, photo list and a count field that nothing here keeps equal to the
 * list size.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

/**
 * 所有照片分类
 */
public class ImageBucket implements Serializable {

    private static final long serialVersionUID = 1L;
    public int count = 0;//相册中照片个数
    public String bucketName;//相册的名字
    public List<ImageItem> imageList;
    public String bucketId = "";
}
