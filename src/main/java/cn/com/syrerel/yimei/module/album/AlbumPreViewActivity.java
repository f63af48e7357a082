/*
 * Shows a pageable full-screen preview of album photos and lets the user tick or untick each one
 * against a selection limit. onCreate reads the limit, start index, selected image paths and Photo
 * list from the intent extras, then builds the pager with AlbumPhotoBrowserAdapter and wires the
 * clicks. As the checkbox is toggled, the Photo objects' selected flags and the selectedImages
 * path list are updated together. Both exits return the path list with result code 502 and an
 * isDone flag. currentIndex, kept current by onPageSelected, decides which photo the checkbox
 * refers to.
 */
package cn.com.syrerel.yimei.module.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.Photo;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * 类描述：相册图片浏览
 *
 */

public class AlbumPreViewActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager pager_album_preview;
    private Button actionLeftIV;
    private CheckedTextView ct;
    private LinearLayout ll_ct;
    private RelativeLayout rel_top, rel_bottom;
    private TextView txt_num, txt_done;
    private LinearLayout ll_done;
    private TextView tv_photo_index;

    /**
     * Read from the extras; if the key is absent it stays 0, and then the limit check refuses
     * every addition.
     */
    private int limit = 0;
    private ArrayList<String> selectedImages = null;
    private AlbumPhotoBrowserAdapter adapter = null;
    /**
     * Each toggleActionBar call flips this flag: when it is true the bars are hidden, and when it
     * is false they are shown.
     */
    private boolean hideTopAndBottomView = true;
    private boolean isFirstScrolled = true;
    private int currentIndex = 0;
    private ArrayList<Photo> photoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_album_preview);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                limit = extras.getInt("limit");
                currentIndex = extras.getInt("currentIndex", 0);
                selectedImages = extras.getStringArrayList("selectedImages");
                photoList = (ArrayList<Photo>) extras.getSerializable("photoList");
            }
        }
        // The extras must be read first because initView builds the adapter, start page and index
        // label from them; setListener must follow initView because it needs the views it finds.
        initView();
        setListener();
    }

    /**
     * Called by the adapter when a photo is tapped; it flips both bars together and re-syncs the
     * checkbox with the current photo's selected flag.
     */
    public void toggleActionBar() {
        if (hideTopAndBottomView) {
            rel_top.setVisibility(View.GONE);
            rel_bottom.setVisibility(View.GONE);
            hideTopAndBottomView = false;
        } else {
            rel_top.setVisibility(View.VISIBLE);
            rel_bottom.setVisibility(View.VISIBLE);
            hideTopAndBottomView = true;
        }
        if (photoList.get(currentIndex).isSelected()) {
            ct.setChecked(true);
        } else {
            ct.setChecked(false);
        }
    }

    private void initView() {
        pager_album_preview = (ViewPager) findViewById(R.id.pager_album_preview);

        actionLeftIV = (Button) findViewById(R.id.actionLeftIV);

        ct = (CheckedTextView) findViewById(R.id.ct);
        ll_ct = (LinearLayout) findViewById(R.id.ll_ct);

        rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom);

        txt_num = (TextView) findViewById(R.id.txt_num);
        txt_done = (TextView) findViewById(R.id.txt_done);

        ll_done = (LinearLayout) findViewById(R.id.ll_done);
        tv_photo_index = (TextView) findViewById(R.id.tv_photo_index);

        adapter = new AlbumPhotoBrowserAdapter(AlbumPreViewActivity.this, photoList);
        pager_album_preview.setAdapter(adapter);
        pager_album_preview.setOnPageChangeListener(this);
        pager_album_preview.setCurrentItem(currentIndex);
        if (selectedImages != null) {
            // Shows how many images were already selected when the screen opened.
            txt_num.setText("" + selectedImages.size());
        }

        if(photoList != null){
            if (photoList.get(currentIndex).isSelected()) {
                ct.setChecked(true);
            } else {
                ct.setChecked(false);
            }
            // The label is 1-based, so currentIndex 2 with 12 photos reads 3/12.
            final String index = String.valueOf(currentIndex+1);
            tv_photo_index.setText(index + "/" + photoList.size());
        }

    }

    private void setListener() {
        actionLeftIV.setOnClickListener(this);
        ll_ct.setOnClickListener(this);
        ll_done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionLeftIV:
                // Back still returns the current selection, flagged isDone false; onBackPressed
                // then closes the screen with that result.
                Intent intent1 = new Intent();
                Bundle extras1 = new Bundle();
                extras1.putStringArrayList("selectedImages", selectedImages);
                extras1.putBoolean("isDone", false);
                intent1.putExtras(extras1);
                setResult(502, intent1);
                onBackPressed();
                break;
            case R.id.ll_ct:
                changeSelectedByCurrentViewStatus();
                break;
            case R.id.ll_done:
                // Done finishes only when at least one image is selected; otherwise a toast asks
                // for a selection and the screen stays open.
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("selectedImages", selectedImages);
                    extras.putBoolean("isDone", true);
                    intent.putExtras(extras);
                    setResult(502, intent);
                    onBackPressed();
                } else {
                    ToastUtils.show(AlbumPreViewActivity.this, "请选择要上传的图片!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前浏览状态改变已选择图片集合
     */
    private void changeSelectedByCurrentViewStatus() {
        Photo p = photoList.get(currentIndex);
        String imagePath = p.getImagePath();
        // The checkbox is taken as the current photo's state, so checked means deselect it and
        // remove its path from the list.
        if (ct.isChecked()) {
            ct.setChecked(false);
            p.setIsSelected(false);
            selectedImages.remove(imagePath);
        } else {
            // Adding is refused once the list already holds limit paths, and the toast reports the
            // limit.
            if (selectedImages.size() >= limit) {
                ct.setChecked(false);
                ToastUtils.show(this, "本次最多能选择" + limit + "张照片");
                return;
            }
            // For limits above 10, this warns when the addition leaves exactly 10 free slots. With
            // limit 20 and 9 already selected, 20 - 9 = 11, so the toast shows and the tenth photo
            // is still added.
            if (limit > 10 && limit - selectedImages.size() == 11) {
                ToastUtils.show(this, "图片太多会影响加载速度哦");
            }
            ct.setChecked(true);
            p.setIsSelected(true);
            selectedImages.add(imagePath);
        }
        // The counter is refreshed after either branch; the early return for a full list skips it
        // because nothing changed.
        txt_num.setText("" + selectedImages.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag the pager reports the left-hand page, so the checkbox follows that page
        // until onPageSelected settles on the new one.
        if (photoList.get(position).isSelected()) {
            ct.setChecked(true);
        } else {
            ct.setChecked(false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentIndex must be updated here because selection toggling, toggleActionBar and the
        // index label all read it.
        currentIndex = position;
        if (photoList.get(position).isSelected()) {
            ct.setChecked(true);
        } else {
            ct.setChecked(false);
        }
        final String index = String.valueOf(currentIndex+1);
        tv_photo_index.setText(index + "/" + photoList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume hooks pass each lifecycle change on to ToastUtils and Mofang;
        // onResume also passes this class's simple name.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
    }

}
