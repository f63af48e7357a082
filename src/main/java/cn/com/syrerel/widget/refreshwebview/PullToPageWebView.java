/*
 * Puts a BaseWebView in the paging frame and tells the frame about the page's edges from the web
 * view's scroll position.
 */
package cn.com.syrerel.widget.refreshwebview;

import android.content.Context;

import cn.com.syrerel.widget.activity.BaseWebView;

/**
 * A web page read page by page; see PullToPageBase.
 */
public class PullToPageWebView extends PullToPageBase<BaseWebView> {

    public PullToPageWebView(Context context) {
        super(context);
    }

    @Override
    protected BaseWebView createLoadableView(Context context) {
        return new BaseWebView(context);
    }

    @Override
    protected boolean isAtTop() {
        return getLoadableView().getScrollY() <= 0;
    }

    @Override
    protected boolean isAtBottom() {
        BaseWebView web = getLoadableView();
        // Content height is in page units, so it is multiplied by the scale to get pixels; the 1
        // px slack allows for rounding.
        return web.getScrollY() + web.getHeight() >= web.getContentHeight() * web.getScale() - 1;
    }
}
