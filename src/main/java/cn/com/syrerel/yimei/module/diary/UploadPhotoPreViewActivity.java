/*
 * Shows a pager preview of selected images, held as strings, lets the user delete the current one,
 * and returns the remaining list. The caller passes "selectedImages" and a starting
 * "currentIndex". currentIndex follows the pager through onPageSelected, and the delete control
 * removes that entry. The back button, the back key and deleting the last image all go through
 * getBack, which sets result code DEL_PHOTO with the updated list before closing.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class UploadPhotoPreViewActivity extends Activity implements View.OnClickListener,
        android.support.v4.view.ViewPager.OnPageChangeListener {

    /**
     * Result code set by getBack; the caller receives the list, possibly shortened, under
     * "selectedImages".
     */
    public static final int DEL_PHOTO = 701;

    private Button actionLeftIV;
    private ViewPager pager_album_preview;
    private LinearLayout ll_ct;
    private RelativeLayout rel_top;
    private TextView tv_photo_index;

    private ArrayList<String> selectedImages = null;
    private PhotoBrowserAdapter adapter = null;

    /**
     * True while the top bar is visible; toggleActionBar flips it together with the bar's
     * visibility.
     */
    private boolean hideTopAndBottomView = true;
    private boolean isFirstScrolled = true;
    /**
     * 0-based index of the shown image; the label shows it 1-based.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_uploadphoto_preview);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                currentIndex = bundle.getInt("currentIndex", 0);
                selectedImages = bundle.getStringArrayList("selectedImages");
            }
        }

        initView();
        setListener();
    }

    public void toggleActionBar() {
        if (hideTopAndBottomView) {
            rel_top.setVisibility(View.GONE);
            hideTopAndBottomView = false;
        } else {
            rel_top.setVisibility(View.VISIBLE);
            hideTopAndBottomView = true;
        }
    }

    private void initView() {
        pager_album_preview = (ViewPager) findViewById(R.id.pager_album_preview);
        actionLeftIV = (Button) findViewById(R.id.actionLeftIV);
        ll_ct = (LinearLayout) findViewById(R.id.ll_ct);
        rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        tv_photo_index = (TextView) findViewById(R.id.tv_photo_index);

        adapter = new PhotoBrowserAdapter(this, selectedImages);
        pager_album_preview.setAdapter(adapter);
        pager_album_preview.setOnPageChangeListener(this);
        pager_album_preview.setCurrentItem(currentIndex);

        // The label is 1-based: index 2 of 5 images shows "3/5". It is left blank when the list is
        // null or empty.
        String key = String.valueOf((currentIndex + 1));
        if (selectedImages != null && selectedImages.size() > 0) {
            tv_photo_index.setText(key + "/" + selectedImages.size());
        }
    }

    private void setListener() {
        actionLeftIV.setOnClickListener(this);
        ll_ct.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionLeftIV:
                getBack();
                break;

            case R.id.ll_ct:
                onPhotoDel(currentIndex);
                break;

            default:
                break;
        }
    }

    public void getBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedImages", selectedImages);
        intent.putExtras(bundle);
        setResult(DEL_PHOTO, intent);
        // The result is set before onBackPressed finishes the activity, so the caller receives the
        // edited list.
        onBackPressed();
    }

    public void onPhotoDel(int position) {
        selectedImages.remove(position);
        // Removing the last entry pulls the index back by one. For example, with 3 images at index
        // 2, a delete leaves 2 images and index 1. Index 0 stays 0.
        if (currentIndex >= selectedImages.size() && currentIndex > 0) {
            currentIndex = selectedImages.size() - 1;
        }
        if (selectedImages != null && selectedImages.size() > 0) {
            String key = String.valueOf((currentIndex + 1));
            tv_photo_index.setText(key + "/" + selectedImages.size());
        }
        // The adapter receives the updated list and is told to redraw.
        adapter.setData(selectedImages);
        adapter.notifyDataSetChanged();

        // When no image remains, the preview closes at once and returns the empty list.
        if(selectedImages.size() == 0){
        	getBack();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with the pager, so delete removes the image being shown.
        currentIndex = position;

        String key = String.valueOf((currentIndex + 1));

        tv_photo_index.setText(key + "/" + selectedImages.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyState = false;
        // The back key is consumed and routed through getBack so the edited list is returned;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getBack();
            keyState = true;
        } else {
            keyState = super.onKeyDown(keyCode, event);
        }
        return keyState;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, this.getClass().getSimpleName());
    }
}
