/*
 * EditText that passes each selection change to one optional listener after the framework has
 * handled it.
 */
package cn.com.syrerel.yimei.module.diary.editor;

import android.content.Context;
import android.widget.EditText;

/**
 * A text box of the diary editor that reports where its selection moves.
 */
public class CustomEditText extends EditText {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    private OnSelectionChangedListener listener;

    public CustomEditText(Context context) {
        super(context);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The super call runs first so the view's own selection handling is done before the
        // listener sees the new range.
        super.onSelectionChanged(selStart, selEnd);
        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
    }
}
