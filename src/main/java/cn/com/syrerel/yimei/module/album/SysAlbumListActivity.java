/*
 * Lists the device's image buckets and, as soon as they load, opens the detail page for the first
 * bucket, so the user lands in a photo grid and comes back here with back. Each detail page gets
 * the caller's limit and the selection carried over from earlier buckets. A SEL_PHOTO_FROM_SYS
 * result with isBack keeps the returned selection here; any other result with that code is passed
 * unchanged to this page's caller and the page finishes. Cancel returns isDone false.
 */
package cn.com.syrerel.yimei.module.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.ImageBucket;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.DialogUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

//系统相册列表页面
public class SysAlbumListActivity extends CustomActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    
    private ListView listView = null;
    private SysAlbumListAdapter adapter = null;
    private AlbumHelper albumHelper = null;
    
    private int limit = 0;
    /**
     * Selection carried across bucket visits; replaced by the list the detail page sends back on
     * back.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_album_choose_layout);
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                limit = bundle.getInt("limit");
            }
        }
        
        initConfig();
        initView();
        initData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every setResult in the detail page sends an intent with this code, and that intent is
        // what data is read from here.
        if(resultCode == SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS){
            boolean isBack = data.getBooleanExtra("isBack", false);
            if(isBack){
                selectedImages = data.getExtras().getStringArrayList("selectedImages");
            }else{
                // Done or cancel from the detail page: the same code and extras go up, so the
                // caller gets one result shape whether it ended here or in the grid.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    private void initView() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("选照片");
        actionBar.showLeftButton();
        actionBar.getActionRightIV().setText("取消");
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.black));
        
        listView = (ListView)findViewById(R.id.list);
        adapter = new SysAlbumListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        actionBar.getActionRightIV().setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Cancel here gives the same result shape as cancel in the grid.
        case R.id.actionRightIV:
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDone", false);
            intent.putExtras(bundle);
            setResult(SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS, intent);
            
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped bucket with the limit and the selection gathered so far.
        ImageBucket imageBucket = (ImageBucket)adapter.getItem(position);
        if(imageBucket != null){
            Bundle bundle = new Bundle();
            bundle.putInt("limit", limit);
            bundle.putString("bucketId", imageBucket.bucketId);
            bundle.putStringArrayList("selectedImages", selectedImages);
            IntentUtils.startActivityForResult(this, SysAlbumDetailActivity.class, bundle, SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS);
        }
    }
    
    private void initData(){
        DialogUtils.showProgressDialog(this);
        Handler handler = new Handler();
        // Runs on the main thread after onCreate returns; once the adapter is filled, the first
        // bucket opens at once.
        handler.post(new Runnable() {
            public void run() {
                final List<ImageBucket> tempList = albumHelper.getImagesBucketList(true);
                adapter.replaceAll(tempList);
                
                DialogUtils.hideProgressDialog();
                if(tempList != null && tempList.size() > 0){
                    final ImageBucket item = tempList.get(0);
                    if(item != null){
                        Bundle bundle = new Bundle();
                        bundle.putInt("limit", limit);
                        bundle.putString("bucketId", item.bucketId);
                        bundle.putStringArrayList("selectedImages", selectedImages);
                        IntentUtils.startActivityForResult(SysAlbumListActivity.this, SysAlbumDetailActivity.class, bundle, SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS);
                    }
                }
            }
        });
    }
    
    private void initConfig(){
        // The detail page calls the same getHelper and init before it uses the helper.
        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(this);
    }
    
    /**
     * Pause and resume are reported to Mofang, resume with the activity's simple class name; pause
     * also tells ToastUtils.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }
    
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
    }
}
