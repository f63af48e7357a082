/*
 * Accepts a keyword from the search button, the keyboard's search key or a tap on a history row.
 * All three go to search, which rejects an empty keyword with a toast and otherwise opens
 * FindResultActivity with the keyword as "key". The history list is rebuilt from SearchUtils in
 * onResume, so it shows what is stored each time the screen comes back.
 */
package cn.com.syrerel.yimei.module.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.util.IntentUtils;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.SearchUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

/**
 * The search box, over the keywords searched before. A search, or a tap on an earlier keyword,
 * opens the results for that "key".
 */
public class FindActivity extends CustomActionBarActivity {

    private EditText keyEt;
    private ListView historyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        actionBar.showLeftButton();
        actionBar.getTitleTV().setText("搜索");
        keyEt = (EditText) findViewById(R.id.et_find_key);
        historyList = (ListView) findViewById(R.id.lv_find_history);
        findViewById(R.id.btn_find_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a box holding only spaces counts as empty.
                search(keyEt.getText().toString().trim());
            }
        });
        keyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keyEt.getText().toString().trim());
                    // Returning true consumes the action, so the key has no further effect.
                    return true;
                }
                return false;
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // History rows are the stored keywords themselves, so they are searched as stored,
                // with no trimming.
                search((String) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built on each resume. getHistoryData answers at most 10 keywords,
        // newest first.
        historyList.setAdapter(new ArrayAdapter<String>(this, R.layout.search_history_item, SearchUtils.getHistoryData(this)));
    }

    private void search(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtils.show(this, "请输入搜索内容");
            return;
        }
        // search itself saves nothing to the history; it only opens the results screen.
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        IntentUtils.startActivity(this, FindResultActivity.class, bundle);
    }
}
