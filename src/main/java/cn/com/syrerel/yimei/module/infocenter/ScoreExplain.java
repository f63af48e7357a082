/*
 * Activity that shows the score strategy layout under a back button and the title "积分说明"; it loads
 * nothing and handles no input.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.os.Bundle;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;

/**
 * What score points are and how they are earned and spent.
 */
public class ScoreExplain extends CustomActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_score_strategy);
        actionBar.showLeftButton();
        actionBar.getTitleTV().setText("积分说明");
    }
}
