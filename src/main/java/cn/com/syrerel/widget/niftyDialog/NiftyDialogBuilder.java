/*
 * Builds its whole view in code when constructed: a padded vertical panel with a centred message
 * above a row of two buttons. The with and set methods fill in text and click handlers after
 * construction and return the dialog itself, so the calls can be chained before show. A button
 * gets no click handler of its own, so tapping it does not close the dialog unless the listener
 * does.
 */
package cn.com.syrerel.widget.niftyDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirmation dialog: a message over two buttons, built step by step.
 */
public class NiftyDialogBuilder extends Dialog {

    private final TextView message;
    private final Button button1;
    private final Button button2;

    /**
     * @param cancelable whether a touch outside or back closes the dialog
     */
    public NiftyDialogBuilder(Context context, int theme, boolean cancelable) {
        super(context, theme);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // 16 dp turned into pixels for this screen; at a density of 2 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        root.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xff333333);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        button1 = new Button(context);
        button2 = new Button(context);
        // Width 0 and weight 1 for each button make the two share the row equally, whatever their
        // text.
        buttons.addView(button1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public NiftyDialogBuilder withMessage(String text) {
        message.setText(text);
        return this;
    }

    public NiftyDialogBuilder withButton1Text(String text) {
        button1.setText(text);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(String text) {
        button2.setText(text);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
        button1.setOnClickListener(listener);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
        button2.setOnClickListener(listener);
        return this;
    }
}
