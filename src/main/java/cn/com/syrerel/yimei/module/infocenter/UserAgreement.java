/*
 * Activity that shows the static agreement layout with a back button and the title "用户协议"; all
 * text comes from the layout.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.os.Bundle;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;

/**
 * The user agreement that registering accepts.
 */
public class UserAgreement extends CustomActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        actionBar.showLeftButton();
        actionBar.getTitleTV().setText("用户协议");
    }
}
