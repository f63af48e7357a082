/*
 * One entry of the editor's linked list. The two-argument constructor always creates an edit text
 * with the given id, insertImg adds an optional picture view, next links to the following entry,
 * and isFocus records which entry holds the cursor. The no-argument constructor leaves every view
 * null and serves as the list's sentinel.
 */
package cn.com.syrerel.yimei.module.diary.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.common.util.DisplayUtils;

/**
 * 图文
 */
public class NodeView {
	protected CustomEditText editText;// 输入框
	protected CustomImageView imageView;// 添加的图片
	public NodeView next;
	/**
	 * Saved by the two-argument constructor and used by insertImg to build the image view; the
	 * sentinel has none.
	 */
	private Context context;
	protected boolean isFocus = false;

	public NodeView() {
		next = null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public NodeView(Context context, int edtid) {
		this.context = context;
		if (editText == null) {
			editText = new CustomEditText(context);
			editText.setId(edtid);
			isFocus = false;
			// Full width, height wrapping its text, no background, and text size 17 in scaled
			// pixels.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(param);
			editText.setBackground(null);
			editText.setTextSize(17);
		}
	}

	public void insertImg(Bitmap bmp, int id) {
		imageView = new CustomImageView(context);
		imageView.setId(id);
		imageView.setImageBitmap(bmp);
		// The 10 dp side margins are converted to pixels for this screen; FIT_XY stretches the
		// bitmap to the view's bounds without keeping its aspect ratio.
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param1.leftMargin = DisplayUtils.dip2px(context, 10);
		param1.rightMargin = DisplayUtils.dip2px(context, 10);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(param1);
	}

	public void deleImg() {
		imageView = null;
	}

	public void deleEdt() {
		editText = null;
	}

	public CustomEditText getEditText() {
		return editText;
	}

	/**
	 * 获取当前控件的图片
	 * 
	 * @return
	 */
	public CustomImageView getImageView() {
		return imageView;
	}

	/**
	 * 设置当前的焦点
	 * 
	 * @param isFocus
	 */
	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	/**
	 * 获取当前控件的焦点
	 * 
	 * @return
	 */
	public boolean getFocus() {
		return isFocus;
	}

}
