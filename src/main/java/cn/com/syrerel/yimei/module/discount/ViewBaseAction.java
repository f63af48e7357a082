/*
 * Lets a caller ask an implementer to show the view at an index.
 */
package cn.com.syrerel.yimei.module.discount;

public interface ViewBaseAction {
    public void showView(int viewIndex);
}
