/*
 * Shows one system-album bucket as a grid of photos the user can tick, keeping a list of selected
 * image paths within a limit passed in by the caller. onCreate reads the limit, any earlier
 * selection and the bucket id, wires the views, then loads the bucket through AlbumHelper and
 * copies each ImageItem into a Photo for the adapter. Several lists are kept in step: tempList and
 * photoList hold the same images in grid order, selectedImages holds the chosen paths, and
 * photoSelList holds one Photo per chosen path for the preview page. The done, back and cancel
 * buttons all set result code SEL_PHOTO_FROM_SYS and are told apart by isDone and isBack extras.
 */
package cn.com.syrerel.yimei.module.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.ImageItem;
import cn.com.syrerel.yimei.model.Photo;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.DialogUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

//系统相册详情页面
public class SysAlbumDetailActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SysAlbumDetailAdapter.CheckListener {

    /**
     * Used as the result code on every setResult in this page; the list page checks resultCode
     * against it and also uses it as the request code when it opens this page.
     */
    public static final int SEL_PHOTO_FROM_SYS = 501;
    /**
     * Request code for the preview page, but onActivityResult compares the result code against it,
     * so the preview page must return this value as its result code for its answer to be read.
     */
    public static final int PREVIEW_PHOTO = 502;

    private ImageView ivTitleLeft = null;
    private TextView tvTitleCenter = null;

    private TextView txt_preview = null;
    private TextView txt_done = null;
    private LinearLayout ll_done = null;
    private TextView txt_sele_num = null;

    private TextView tvTitleRight = null;

    private GridView gridView = null;

    private LinearLayout rel_empty = null;

    private String bucketId = null;

    private AlbumHelper albumHelper = null;
    private SysAlbumDetailAdapter adapter = null;

    /**
     * Chosen paths, handed back to the caller; stays null when no list is passed in, and onCheck
     * and onActivityResult create it on first use.
     */
    private ArrayList<String> selectedImages = null;

    /**
     * Items from AlbumHelper in grid order; onCheck indexes it by grid position, so it must line
     * up with photoList.
     */
    private ArrayList<ImageItem> tempList = null;
    private ArrayList<Photo> photoList = null;
    /**
     * One selected Photo per path in selectedImages, in selection order, so the preview page can
     * show only the chosen photos.
     */
    private ArrayList<Photo> photoSelList = null;

    /**
     * Maximum selection count; with no "limit" extra it stays 0, and then onCheck turns down every
     * tick because size >= 0 always holds.
     */
    private int limit = 0;

    private boolean isDone = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_album_detail_layout);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                limit = bundle.getInt("limit");
                selectedImages = bundle.getStringArrayList("selectedImages");
                bucketId = bundle.getString("bucketId");
            }
        }

        // initConfig must set albumHelper before initData's Runnable uses it, and initView must
        // create photoList, photoSelList and the adapter that initData fills.
        initConfig();
        initView();
        setListener();
        initData();
    }

    private void initView() {

        photoList = new ArrayList<Photo>();
        photoSelList = new ArrayList<Photo>();

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("选照片");
        actionBar.getActionRightIV().setText("取消");
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.black));
        actionBar.showLeftButton();

        txt_preview = (TextView) findViewById(R.id.txt_preview);
        txt_done = (TextView) findViewById(R.id.txt_done);
        ll_done = (LinearLayout) findViewById(R.id.ll_done);
        txt_sele_num = (TextView) findViewById(R.id.txt_sele_num);
        
        rel_empty = (LinearLayout) findViewById(R.id.rel_empty);

        gridView = (GridView) findViewById(R.id.gv);
        // The adapter starts without data and sends each checkbox tap back to this activity's
        // onCheck.
        adapter = new SysAlbumDetailAdapter(this, true, null, this);
        gridView.setAdapter(adapter);

        // The counter starts from the paths the caller already selected.
        if (selectedImages != null) {
            txt_sele_num.setText(selectedImages.size() + "");
        }
    }

    private void setListener() {

        actionBar.getActionRightIV().setOnClickListener(this);

        gridView.setOnItemClickListener(this);
        txt_preview.setOnClickListener(this);
        ll_done.setOnClickListener(this);

        actionBar.getActionLeftIV().setOnClickListener(this);
    }

    /**
     * Seeds photoSelList from the incoming selection, then loads the bucket's images.
     */
    private void initData() {
        DialogUtils.showProgressDialog(this);
        if (selectedImages != null) {
            for (String path : selectedImages) {
                Photo photo = new Photo();
                photo.setIsSelected(true);
                photo.setImagePath(path);

                photoSelList.add(photo);
            }
        }
        // The Handler is made on the main thread in onCreate, so the Runnable runs after onCreate
        // returns but still on the UI thread; the progress dialog stays up until the adapter has
        // the list.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // The helper gets the current selection too, and each item's isSelected flag is
                // copied into its Photo, so images that are already chosen appear ticked.
                tempList = albumHelper.getImageListByBucketId(bucketId, selectedImages);
                for (ImageItem item : tempList) {
                    Photo photo = new Photo();
                    photo.setImagePath(item.getImagePath());
                    if (item.isSelected()) {
                        photo.setIsSelected(true);
                        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.black));
                    } else {
                        photo.setIsSelected(false);
                    }
                    photoList.add(photo);
                }
                adapter.replaceAll(photoList);
                DialogUtils.hideProgressDialog();
                // An empty bucket replaces the grid with the empty-state layout.
                if (photoList == null || photoList.size() == 0){
                	showEmptyData();
                }
            }
        });
    }

    private void showEmptyData() {
		rel_empty.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
	}

	private void initConfig() {
        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(getApplicationContext());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.txt_preview:
            // Preview starts at index 0 and shows only photoSelList; with nothing selected a toast
            // is shown instead.
            if (selectedImages != null && !selectedImages.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt("limit", limit);
                bundle.putInt("currentIndex", 0);
                bundle.putSerializable("photoList", photoSelList);
                bundle.putSerializable("selectedImages", selectedImages);
                IntentUtils.startActivityForResult(this, AlbumPreViewActivity.class, bundle, PREVIEW_PHOTO);
            } else {
                ToastUtils.show(this, "请选择至少一张图片!");
            }
            break;
        case R.id.ll_done:
            // Done returns the path list with isDone true and closes; the list page passes this on
            // to its own caller.
            if (selectedImages != null && !selectedImages.isEmpty()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putBoolean("isDone", true);
                bundle.putStringArrayList("selectedImages", selectedImages);

                intent.putExtras(bundle);
                setResult(SEL_PHOTO_FROM_SYS, intent);

                onBackPressed();
            } else {
                ToastUtils.show(this, "请选择要上传的图片!");
            }
            break;
        // Back returns the current selection with isBack true, so the list page keeps it for the
        // next bucket it opens.
        case R.id.actionLeftIV: {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putBoolean("isBack", true);
            bundle.putStringArrayList("selectedImages", selectedImages);

            intent.putExtras(bundle);
            setResult(SEL_PHOTO_FROM_SYS, intent);

            onBackPressed();
            break;
        }
        // Cancel returns isDone false with no paths; the list page passes this on and closes as
        // well.
        case R.id.actionRightIV: {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putBoolean("isDone", false);
            intent.putExtras(bundle);
            setResult(SEL_PHOTO_FROM_SYS, intent);

            onBackPressed();
            break;
        }
        }
    }

    /**
     * Unticks every item of this bucket, drops those paths from selectedImages, then refreshes the
     * counter and the grid.
     */
    private void clearPageData() {
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {

                ImageItem item = tempList.get(i);
                item.setSelected(false);

                if (selectedImages != null && selectedImages.contains(item.getImagePath())) {
                    selectedImages.remove(item.getImagePath());
                }
            }

            txt_sele_num.setText(selectedImages.size() + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only when the preview page returns PREVIEW_PHOTO as its result code along with a
        // non-null path list.
        if (resultCode == PREVIEW_PHOTO && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {

                ArrayList<String> prevwSelectedImgs = bundle.getStringArrayList("selectedImages");

                if (prevwSelectedImgs != null) {

                    // isDone false means the selection was only edited in preview: the list is
                    // replaced and the grid flags and photoSelList are rebuilt from it, e.g.
                    // selected [a, b] and preview returns [b] gives a unticked and a count of 1.
                    if (!bundle.getBoolean("isDone")) {
                        if (selectedImages == null) {
                            selectedImages = new ArrayList<String>();
                        }
                        selectedImages.clear();
                        selectedImages.addAll(prevwSelectedImgs);

                        txt_sele_num.setText(selectedImages.size() + "");
                        updatePhotoList(selectedImages);
                        adapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        Bundle bundleParams = new Bundle();

                        bundleParams.putBoolean("isDone", true);
                        bundleParams.putStringArrayList("selectedImages", prevwSelectedImgs);

                        intent.putExtras(bundleParams);
                        setResult(SEL_PHOTO_FROM_SYS, intent);

                        onBackPressed();
                    }

                }

            }
        }
    }

    /**
     * Sets each grid Photo's flag by whether its path is in the list, then rebuilds photoSelList
     * in selection order; contains scans the list, so the cost is grid size times selection size.
     */
    private void updatePhotoList(ArrayList<String> selectedImages) {
        for (Photo photo : photoList) {
            if (selectedImages.contains(photo.getImagePath())) {
                photo.setIsSelected(true);
            } else {
                photo.setIsSelected(false);
            }
        }

        if (photoSelList != null) {
            photoSelList.clear();
            for (String path : selectedImages) {
                Photo photo = new Photo();
                photo.setImagePath(path);
                photo.setIsSelected(true);

                photoSelList.add(photo);
            }
        }

    }

    /**
     * Opens preview over the whole bucket at the tapped position, unlike the preview button, which
     * shows only the chosen photos.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle();
        bundle.putInt("limit", limit);
        bundle.putInt("currentIndex", position);

        bundle.putSerializable("photoList", photoList);
        bundle.putSerializable("selectedImages", selectedImages);

        IntentUtils.startActivityForResult(this, AlbumPreViewActivity.class, bundle, PREVIEW_PHOTO);

    }

    @Override
    public void onCheck(CheckedTextView ct, int position) {
        String imagePath = tempList.get(position).getImagePath();

        if (selectedImages == null) {
            selectedImages = new ArrayList<String>();
        }

        if (ct.isChecked()) {
            // At the limit the toggle is undone and a toast names the limit, e.g. with limit 9 and
            // 9 chosen the tenth tick is turned down.
            if (selectedImages.size() >= limit) {
                ct.setChecked(false);
                ToastUtils.show(this, "本次最多能选择" + limit + "张照片");
                return;
            }

            // The hint shows only when this tick leaves exactly 10 free slots, e.g. limit 20 with
            // 9 chosen: 20 - 9 = 11, and after the add 10 remain.
            if (limit > 10 && (limit - selectedImages.size()) == 11) {
                ToastUtils.show(this, "图片太多会影响加载速度哦");
            }

            // tempList, photoList, selectedImages and photoSelList all change together so the
            // grid, the counter and the preview agree.
            tempList.get(position).setSelected(true);
            photoList.get(position).setIsSelected(true);
            selectedImages.add(imagePath);
            addOrRemoveFromSelList(imagePath, true);
        } else {
            tempList.get(position).setSelected(false);
            photoList.get(position).setIsSelected(false);
            selectedImages.remove(imagePath);
            addOrRemoveFromSelList(imagePath, false);
        }
        txt_sele_num.setText(selectedImages.size() + "");
    }

    /**
     * Removing drops only the first Photo with an equal path and then returns; adding appends
     * without checking for an existing entry.
     */
    private void addOrRemoveFromSelList(String imagePath, boolean isAdd) {
        if (!isAdd) {
            for (int i = 0; i < photoSelList.size(); i++) {
                Photo photo = photoSelList.get(i);
                if (photo.getImagePath().equals(imagePath)) {
                    photoSelList.remove(photo);
                    return;
                }
            }
        } else {
            Photo photo = new Photo();
            photo.setImagePath(imagePath);
            photo.setIsSelected(true);

            photoSelList.add(photo);
        }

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
