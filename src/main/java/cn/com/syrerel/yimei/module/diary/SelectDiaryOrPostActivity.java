/*
 * Shows a chooser between writing a diary and writing a post, plus a list of the user's recent
 * diaries to continue. onCreate binds views and listeners, then getData requests the first page of
 * diaries for the logged-in user. On a non-empty answer the list is filled and the hint and
 * divider shown; otherwise the hint stays hidden. Each choice, and each tap on a listed diary,
 * finishes this activity after starting the next screen, so the chooser does not stay on the back
 * stack.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.MyDiary;
import cn.com.syrerel.yimei.module.illustration.FindProjectActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.List;

public class SelectDiaryOrPostActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private	RelativeLayout	rel_diary;
    private RelativeLayout  rel_post;
    private ImageView       diary_close;
    private TextView        txt_continue_hint;
    private ListView        lv_continue;
    private ImageView       public_line;
    /**
     * Assigned only when the request returns at least one diary; onItemClick checks it for null
     * before indexing.
     */
    private List<MyDiary.DiaryItem> diaryItemList;
    private DiaryContinueAdapter    diaryContinueAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectdiaryorpost);
        initView();
        setListener();
        getData();
    }

    private void initView() {
        diaryContinueAdapter = new DiaryContinueAdapter(this);
        rel_diary = (RelativeLayout) findViewById(R.id.rel_diary);
        public_line = (ImageView) findViewById(R.id.iv_publilc_line);
        rel_post  = (RelativeLayout) findViewById(R.id.rel_post);
        diary_close = (ImageView) findViewById(R.id.diary_close);
        lv_continue = (ListView)findViewById(R.id.lv_continue);
        txt_continue_hint = (TextView)findViewById(R.id.txt_continue_hint);
        txt_continue_hint.setVisibility(View.GONE);
        lv_continue.setAdapter(diaryContinueAdapter);
    }

    private void setListener() {
        rel_diary.setOnClickListener(this);
        rel_post.setOnClickListener(this);
        diary_close.setOnClickListener(this);
        lv_continue.setOnItemClickListener(this);
    }

    private void getData(){
        // Dots are removed from the version name for the appVersion parameter, so "2.3.1" becomes
        // "231".
        String version = Env.versionName.replace(".", "");
        // Requests page 1 with a page size of 2 for the current user id.
        String url = Urls.GET_USER_DIARY + "?pageNo=1&pageSize=" + 2 + "&appVersion=" + version + "&userId=" + AccountUtils.getUserID(this);
        // The logged-in account's session id is sent with the request; the callbacks below update
        // the views.
        HttpToObjectUtil.RequestT(this, url, MyDiary.class, AccountUtils.getLoginAccount(SelectDiaryOrPostActivity.this).getSessionId(), null, new HttpToObjectUtil.HttpToObjectHelper<MyDiary>() {
            @Override
            public void onSuccess(int statusCode, MyDiary obj) {
                super.onSuccess(statusCode, obj);
                // A null object changes nothing, so the hint stays hidden as initView left it.
                if (obj != null) {
                    List<MyDiary.DiaryItem> partDiaryList = obj.getData();
                    if (partDiaryList!=null && partDiaryList.size()>0){
                        txt_continue_hint.setVisibility(View.VISIBLE);
                        public_line.setVisibility(View.VISIBLE);
                        diaryItemList = partDiaryList;
                        // The server time is handed to the adapter only when it is non-empty,
                        // before the list data is set.
                        if (!TextUtils.isEmpty(obj.getSysTime())){
                            diaryContinueAdapter.setRelTime(obj.getSysTime());
                        }
                        diaryContinueAdapter.setData(diaryItemList);
                    }else{
                        public_line.setVisibility(View.GONE);
                        txt_continue_hint.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Context context, String msg) {
                super.onFailure(context, msg);
                // Both failure callbacks only hide the hint and leave the list and divider as they
                // were.
                txt_continue_hint.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                txt_continue_hint.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.diary_close:
               // Closing goes through onBackPressed so the same exit animation is applied.
               onBackPressed();
            break;
            
            case R.id.rel_diary:
            	// Opens FindProjectActivity with jumpType 1, then finishes this chooser.
            	Mofang.onEvent(this, "发日记数/帖子数", "发日记数");
                Bundle bundle = new Bundle();
                bundle.putInt("jumpType", 1);
                IntentUtils.startActivity(this, FindProjectActivity.class, bundle);
                finish();
                break;

            case R.id.rel_post:
                // Opens PublishDiaryActivity with type 2 and request code 603, then finishes.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 2);
                IntentUtils.startActivityForResult(this, PublishDiaryActivity.class, bundle1, 603);
                finish();
            	Mofang.onEvent(this, "发日记数/帖子数", "发帖子数");
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom exit animation is applied after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.bottom_fade_out, R.anim.sham_translate);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped diary in PostsActivity with type 1. This activity finishes whether or
        // not the list was loaded.
        if (diaryItemList != null && diaryItemList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("contentID", diaryItemList.get(position).getContentID());
            bundle.putInt("type", 1);
            IntentUtils.startActivity(this, PostsActivity.class, bundle);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this,"点击发日记按键页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
