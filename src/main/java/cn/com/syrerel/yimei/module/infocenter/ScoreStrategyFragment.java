/*
 * Fragment that only inflates the static score strategy layout, the same layout ScoreExplain shows
 * as a full screen.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.syrerel.yimei.R;

/**
 * How to earn score points.
 */
public class ScoreStrategyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score_strategy, container, false);
    }
}
