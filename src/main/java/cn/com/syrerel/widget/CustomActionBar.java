/*
 * A header bar inflated from the header layout. It exposes its left and right buttons, share and
 * collect buttons, title text and title image through getters, so each screen attaches its own
 * text and listeners. Every constructor casts the context to Activity to get its inflater, then
 * initialize looks up the children and applies the RED colour mode. The show methods only make a
 * button visible. setColorMode restyles the two side buttons, the title and the header background.
 */
package cn.com.syrerel.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;

/**
 * 自定义ActionBar组件
 *
 */

@SuppressLint("NewApi")
public class CustomActionBar extends LinearLayout {

    // view
    private Button btn_share;
    private Button btn_collect;
    private Button actionLeftIV;
    private Button actionRightIV;
    private TextView titleTV;
    private ImageView imageView;
    private Context mContext;
    /**
     * The container whose background each colour mode replaces.
     */
    private LinearLayout customHeader;

    // 颜色模式
    public static enum COLORMODE {
        RED, WHITE,BLACK
    }

    public Button getActionLeftIV() {
        return actionLeftIV;
    }

    public Button getActionRightIV() {
        return actionRightIV;
    }

    public Button getShareBtn() {
        return btn_share;
    }

    public Button getCollectBtn() {
        return btn_collect;
    }

    public TextView getTitleTV() {
        return titleTV;
    }

    public ImageView getTitleIV() {
        return imageView;
    }

    public CustomActionBar(Context context) {
        super(context);
        // Throws ClassCastException when the context is not an Activity, such as an application
        // context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        inflater.inflate(R.layout.header, this);
        this.mContext = context;
        initialize();

    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        inflater.inflate(R.layout.header, this);
        this.mContext = context;
        initialize();

    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        inflater.inflate(R.layout.header, this);
        this.mContext = context;
        initialize();
    }

    /**
     * Only turns visibility on. Nothing in this class hides these buttons again, so their starting
     * visibility comes from the header layout.
     */
    public void showLeftButton() {
        actionLeftIV.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        actionRightIV.setVisibility(VISIBLE);
    }

    public void showShareButton() {
        btn_share.setVisibility(VISIBLE);
    }

    public void showCollectButton() {
        btn_collect.setVisibility(VISIBLE);
    }

    /**
     * Passing null throws NullPointerException, because Java switches on an enum through its
     * ordinal.
     */
    public void setColorMode(COLORMODE mode) {
        switch (mode) {
            case WHITE:
                setWhiteColorMode();
                break;
            case RED:
                setRedColorMode();
                break;
            case BLACK:
                setBlackMode();
                break;
        }
    }
    /**
     * Clears both button backgrounds so only white text shows on a black bar.
     */
    private void setBlackMode()
    {
        actionLeftIV.setTextColor(Color.WHITE);
        actionLeftIV.setBackgroundDrawable(null);
        actionRightIV.setTextColor(Color.WHITE);
        actionRightIV.setBackgroundDrawable(null);
        titleTV.setTextColor(Color.WHITE);
        customHeader.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * The left button's text colour is not set here, so it keeps its layout colour or the one from
     * a previous mode. For example, it stays dark after WHITE.
     */
    private void setRedColorMode() {
        actionLeftIV
                .setBackgroundResource(R.drawable.app_header_button_bg_orange_selector);
        actionRightIV.setTextColor(Color.WHITE);
        actionRightIV
                .setBackgroundResource(R.drawable.app_header_button_bg_orange_selector);
        titleTV.setTextColor(Color.WHITE);
        customHeader.setBackgroundResource(R.drawable.app_main_top_banner);
    }

    /**
     * Dark text on the light banner, with white-style selectors on both side buttons.
     */
    private void setWhiteColorMode() {
        actionLeftIV.setTextColor(getResources().getColor(
                R.color.text_black_main));
        actionLeftIV
                .setBackgroundResource(R.drawable.app_header_button_bg_white_selector);
        actionRightIV.setTextColor(getResources().getColor(
                R.color.text_black_main));
        actionRightIV
                .setBackgroundResource(R.drawable.app_header_button_bg_white_selector);
        titleTV.setTextColor(getResources().getColor(R.color.text_black_main));
        customHeader.setBackgroundResource(R.drawable.app_top_banner);
    }

    /**
     * Must run after inflation, since findViewById searches the children just added. Ending with
     * RED makes it the starting look of every bar.
     */
    private void initialize() {
        btn_share =  findViewById(R.id.btn_share);
        btn_collect = (Button) findViewById(R.id.btn_collect);

        actionLeftIV = (Button) findViewById(R.id.actionLeftIV);
        actionRightIV = (Button) findViewById(R.id.actionRightIV);
        titleTV = (TextView) findViewById(R.id.titleTV);
        imageView=findViewById(R.id.iv_title);
        customHeader = (LinearLayout)findViewById(R.id.customHeader);
        setColorMode(COLORMODE.RED);
    }

}
