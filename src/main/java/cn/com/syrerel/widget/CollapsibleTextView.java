/*
 * Shows diary text, with smileys replaced by SmileyParser, and cuts it to five lines behind a
 * toggle label when it is longer. The expanded or collapsed choice is stored on the Diary at the
 * given index of the caller's list, so a recycled row shows that item's own state again. setDesc
 * must run before any click or layout check, because onClick and InnerRunnable read that list.
 * setDesc and onClick each clear flag and request layout. The next onLayout then checks the line
 * count once and posts InnerRunnable, which sets maxLines and the label text.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.DiaryDetail;
import cn.com.syrerel.yimei.utils.SmileyParser;

import java.util.ArrayList;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Text with more lines than this gets the toggle label. Shorter text is shown whole, with the
     * label hidden.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 5;
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;
    private static final int COLLAPSIBLE_STATE_NONE = 0;
    private Context context;
    private SmileyParser mSmileyParser;
    private TextView desc;
    private TextView descOp;
    private String shrinkup;
    private String spread;
    private int mState;
    /**
     * True once onLayout has checked the line count since the last setDesc or click, so later
     * layout passes change nothing.
     */
    private boolean flag;
    private int position;
    private ArrayList<DiaryDetail.Diary> diaryItems;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.shrinkup = "收起";
        this.spread = "全文";
        View view = inflate(context, R.layout.collapsible_textview, this);
        view.setPadding(0, -1, 0, 0);
        this.desc = ((TextView) view.findViewById(R.id.desc_tv));
        this.descOp = view.findViewById(R.id.desc_op_tv);
        descOp.setOnClickListener(this);
    }

    public final void setDesc(CharSequence charSequence, TextView.BufferType bufferType, ArrayList<DiaryDetail.Diary> diaryItems, int position) {
        this.diaryItems = diaryItems;
        this.position = position;
        if (this.mSmileyParser == null) {
            this.mSmileyParser = new SmileyParser(this.context);
        }
        this.desc.setText(this.mSmileyParser.replace(charSequence), bufferType);
        // Starting in SPREAD makes InnerRunnable follow the item's stored isAllShow flag, so a
        // reused view restores that item's state instead of toggling.
        this.mState = COLLAPSIBLE_STATE_SPREAD;
        this.flag = false;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Resetting flag lets the next onLayout run its check again, and InnerRunnable then reads
        // the isAllShow value flipped below.
        flag = false;
        if (diaryItems.get(position).isAllShow()) {
            diaryItems.get(position).setAllShow(false);
        } else {
            diaryItems.get(position).setAllShow(true);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!this.flag) {
            this.flag = true;
            // getLineCount reflects the text as it was last laid out. Because of the branch at 74,
            // this check runs only on the first layout after setDesc or a click.
            if (this.desc.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
                this.mState = COLLAPSIBLE_STATE_NONE; // 显示全部
                this.descOp.setVisibility(View.GONE);
                this.desc.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
            } else {
                // The runnable runs after this layout pass finishes, and its setMaxLines call
                // requests another layout.
                post(new InnerRunnable());
            }
        }
    }

    class InnerRunnable implements Runnable {

        @Override
        public void run() {

            // After a click mState still holds the last applied state. Expanded: mState is SPREAD
            // and the click sets allShow to false, so this branch collapses the text.
            if (mState == COLLAPSIBLE_STATE_SPREAD) {
                if (diaryItems.get(position).isAllShow()) {
                    CollapsibleTextView.this.desc.setMaxLines(Integer.MAX_VALUE);
                    CollapsibleTextView.this.descOp.setVisibility(VISIBLE);
                    CollapsibleTextView.this.descOp.setText(CollapsibleTextView.this.shrinkup);
                    CollapsibleTextView.this.mState = COLLAPSIBLE_STATE_SPREAD;
                    diaryItems.get(position).setAllShow(true);
                } else {
                    CollapsibleTextView.this.desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                    CollapsibleTextView.this.descOp.setVisibility(VISIBLE);
                    CollapsibleTextView.this.descOp.setText(CollapsibleTextView.this.spread);
                    CollapsibleTextView.this.mState = COLLAPSIBLE_STATE_SHRINKUP;
                    diaryItems.get(position).setAllShow(false);
                }
            } else if (CollapsibleTextView.this.mState == COLLAPSIBLE_STATE_SHRINKUP) {
                CollapsibleTextView.this.desc.setMaxLines(Integer.MAX_VALUE);
                CollapsibleTextView.this.descOp.setVisibility(VISIBLE);
                CollapsibleTextView.this.descOp.setText(CollapsibleTextView.this.shrinkup);
                CollapsibleTextView.this.mState = COLLAPSIBLE_STATE_SPREAD;
                diaryItems.get(position).setAllShow(true);
            }
        }
    }
}
