/*
 * Fragment that lists the logged-in user's score records. onCreateView attaches the adapter and
 * then requests page 1 of up to 50 records, sending the user id and session id. On success the
 * records are copied into a new list for the adapter, and the empty text shows when there are
 * none; a failed request also shows the empty text.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.model.ScoreRecord;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

/**
 * The user's score income and spending, newest first.
 */
public class ScoreRecordFragment extends Fragment {

    private ScoreRecordAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_record, container, false);
        ListView listView = (ListView) view.findViewById(R.id.score_record_list);
        emptyView = (TextView) view.findViewById(R.id.score_record_empty);
        adapter = new ScoreRecordAdapter(getActivity(), ImageLoaderOptionUtils.instanceOption(null));
        listView.setAdapter(adapter);
        // The request starts after the adapter is attached, so the reply always has an adapter to
        // fill.
        loadData();
        return view;
    }

    private void loadData() {
        // Only page 1 is requested, so at most 50 records are shown.
        String url = Urls.GET_USER_SCORE_LIST + "?userId=" + AccountUtils.getUserID(getActivity()) + "&pageNo=1&pageSize=50";
        // getLoginAccount is dereferenced directly, so this fragment needs a logged-in user.
        HttpJsonToObjectUtils.RequestTList(getActivity(), url, ScoreRecord.class,
                AccountUtils.getLoginAccount(getActivity()).getSessionId(), null,
                new HttpJsonToObjectUtils.HttpToObjectHelper<ScoreRecord>() {
                    @Override
                    public void onSuccess(int statusCode, Json2List<ScoreRecord> list) {
                        // The reply can arrive after the fragment is detached; its views are then
                        // left alone.
                        if (!isAdded()) {
                            return;
                        }
                        // A null data list becomes an empty one and a non-null one is copied, so
                        // the adapter keeps its own list.
                        ArrayList<ScoreRecord> records = list.getData() == null ? new ArrayList<ScoreRecord>()
                                : new ArrayList<ScoreRecord>(list.getData());
                        adapter.SetScoreRecord(records);
                        // SetScoreRecord alone does not redraw the list, so the notify follows it
                        // here.
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Context context, String errorMessage) {
                        if (isAdded()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
