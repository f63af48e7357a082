/*
 * Feeds a ListView that shows diary entries first, then one middle row holding the comment-count
 * header, then one row per comment, each with a nested list of replies. getItemViewType splits a
 * position by the size of diaryItems, and getView inflates or reuses the view holder for that type
 * before handing off to setDetailView or setCommentView. Both binders read the state stored by
 * setData, so setData must run before the list is drawn; until then getCount reports a single
 * middle row. The inner RelpyListAdapter writes to outer fields such as ReplyContent and the three
 * click-listener fields on every row it binds. Clickable lets those listeners act as taps on parts
 * of the reply text.
 */
package cn.com.syrerel.yimei.module.diary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.CollapsibleTextView;
import cn.com.syrerel.widget.ExpandListView;
import cn.com.syrerel.widget.ReplyTextView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.CommentInfo;
import cn.com.syrerel.yimei.model.DiaryDetail;
import cn.com.syrerel.yimei.model.Reply;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SmileyParser;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.StringUtils;
import com.android.common.util.TimeUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited fields context, inflater, imageLoader and displayImageOptions, which are
 * used here but not declared in this class.
 */
public class DiaryDetailAdapter extends AbsBaseMulitiImgAdapter {

    /**
     * Diary entries, shown at positions 0 to size-1; a null list counts as zero entries.
     */
    private ArrayList<DiaryDetail.Diary> diaryItems;
    /**
     * Replaced by the current comment's replies each time setCommentView binds a comment, so it
     * only ever holds the list of the last comment bound.
     */
    private ArrayList<Reply> replyList = new ArrayList<Reply>();
    /**
     * Comments, shown after the middle row; comment index = list position - detailSize - 1.
     */
    private ArrayList<CommentInfo> commentList;
    /**
     * Comment being bound; reassigned on every setCommentView call and read within that same call.
     */
    private CommentInfo commentInfo;
    /**
     * Server time text in "yyyy-MM-dd HH:mm:ss", the reference point for every relative time shown
     * in diary, comment and reply rows.
     */
    private String sysTiem;
    /**
     * Login user id used to hide the reply button on one's own comments; only assigned while
     * logged in, and it starts empty.
     */
    private String userID2 = "";
    /**
     * Reply being bound by the latest RelpyListAdapter.getView call; shared by every nested
     * adapter, so it is only valid inside that call.
     */
    private Reply ReplyContent;
    /**
     * Diary count, refreshed by getCount and getItemViewType; getView uses it to offset comment
     * indexes, and setDetailView uses it to spot the last diary row.
     */
    private int detailSize;
    /**
     * Diary total passed to setData; setDetailView compares it with the loaded count to decide
     * whether the load-more text shows.
     */
    private int total;
    /**
     * Drives the middle row: below 1 its header is hidden, otherwise it reads "(count)".
     */
    private int commentCount;
    /**
     * Shown on the last diary row as "N人赞过"; zero or negative values show 0.
     */
    private int laudCount;
    /**
     * contentID and contentType go as extras to DynamicReplyActivity; hostID is compared with a
     * reply's target user id to pick the reply layout that carries the drawable badge.
     */
    private String contentID;
    private String contentType;
    private String hostID;
    private final SmileyParser mSmileyParser;
    /**
     * Avatar URL of the comment just bound; copied into a final local before click listeners
     * capture it, because the next bind overwrites it.
     */
    private String headURL;

    /**
     * A new instance is built for every comment with replies and set on that row's ExpandListView.
     */
    private RelpyListAdapter relpyListAdapter;

    /**
     * These three are rebuilt on every reply row bind; each Clickable span keeps the listener
     * object it was built with, so rows bound earlier keep their own.
     */
    private View.OnClickListener replyToClickListener;
    private View.OnClickListener userClickListener;
    private View.OnClickListener starterClickListener;
    private DisplayImageOptions headImageOptions;
    /**
     * Formatted into the ?time= query of the logged-in user's own avatar URL, so changing it
     * through setcurrentTimeMillis changes that URL.
     */
    private long timeMillis;

    /**
     * The types run 1 to 3 and the count is 4, so every value getItemViewType returns stays below
     * getViewTypeCount, as ListView requires; 0 is unused.
     */
    private final static int DETAIL_TYPE = 1; //详情类型区别标志
    private final static int MIDDLE_TYPE = 2; //详情空白中间部分
    private final static int COMMENT_TYPE = 3;//评论类型区别标志
    private final static int TOTAL_TYPE_COUNT = 4;//类型总数

    /**
     * Builds the emoticon parser used on comment and reply text and the image options used for
     * comment avatars.
     */
    public DiaryDetailAdapter(Context context) {
        super(context);
        mSmileyParser = new SmileyParser(context);
        headImageOptions = ImageLoaderOptionUtils.faceOptionInstance();
    }


    /**
     * Stores the given references as they are and does not refresh the list, so the caller must
     * notify the adapter after calling it.
     */
    public void setData(ArrayList<DiaryDetail.Diary> diaryItems, int total, String sysTiem, int laudCount, int commentCount, ArrayList<CommentInfo> commentList, String contentType, String contentID, String hostID, long timeMillis) {

        this.diaryItems = diaryItems;
        this.sysTiem = sysTiem;
        this.commentList = commentList;
        this.contentID = contentID;
        this.contentType = contentType;
        this.commentCount = commentCount;
        this.laudCount = laudCount;
        this.hostID = hostID;
        this.total = total;
        this.timeMillis = timeMillis;
    }

    /**
     * Also refreshes detailSize. With 3 diaries, positions 0-2 are DETAIL_TYPE, position 3 is
     * MIDDLE_TYPE and positions 4 and up are COMMENT_TYPE.
     */
    public int getItemViewType(int position) {
        int type;
        detailSize = diaryItems != null ? diaryItems.size() : 0;
        if (position < detailSize) {
            type = DETAIL_TYPE;
        } else if (position == detailSize) {
            type = MIDDLE_TYPE;
        } else {
            type = COMMENT_TYPE;
        }
        return type;
    }

    public int getViewTypeCount() {
        return TOTAL_TYPE_COUNT;
    }

    /**
     * Diaries plus comments plus the single middle row: 3 diaries and 5 comments give 9, and with
     * both lists null the count is 1.
     */
    public int getCount() {
        detailSize = diaryItems != null ? diaryItems.size() : 0;
        int commentSize = commentList != null ? commentList.size() : 0;
        return detailSize + commentSize + 1;
    }

    /**
     * Returns the boxed position rather than a data item; rows read their data straight from
     * diaryItems and commentList.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void setcurrentTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * Called when the load-more text on the last diary row is tapped; may stay null, in which case
     * the tap does nothing.
     */
    public OnLoadMoreDiaryListener onLoadMoreDiaryListener;

    public void setOnLoadMoreDiaryListener(OnLoadMoreDiaryListener onLoadMoreDiaryListener) {
        this.onLoadMoreDiaryListener = onLoadMoreDiaryListener;
    }

    /**
     * Each type keeps its own layout; a recycled view is reused only when its tag holds the
     * matching holder class. The middle row has no holder and is rebuilt from its layout on every
     * call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailViewHolder detailViewHolder = null;
        CommentViewHolder commentViewHolder = null;
        // Computing the type also refreshes detailSize, which the comment-index offset further
        // down depends on.
        final int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case DETAIL_TYPE:
                    detailViewHolder = new DetailViewHolder();
                    // Nine slots fill the three-row image grid of up to three images per row.
                    detailViewHolder.imageViews = new ImageView[9];
                    convertView = inflater.inflate(R.layout.activity_diary_detail_item, parent, false);
                    detailViewHolder.diaryTime = (TextView) convertView.findViewById(R.id.tv_diarydetail_item_time);
                    detailViewHolder.diaryDay = (TextView) convertView.findViewById(R.id.tv_diarydetail_item_day);
                    detailViewHolder.diaryMonth = (TextView) convertView.findViewById(R.id.tv_diarydetail_item_month);
                    detailViewHolder.myTextView = (CollapsibleTextView) convertView.findViewById(R.id.ll_diarydetail_item_content);
                    detailViewHolder.picSecondRow = (LinearLayout) convertView.findViewById(R.id.diarydetail_item_image_row2);
                    detailViewHolder.picThirdRow = (LinearLayout) convertView.findViewById(R.id.diarydetail_item_image_row3);
                    detailViewHolder.imageViews[0] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img1);
                    detailViewHolder.imageViews[1] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img2);
                    detailViewHolder.imageViews[2] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img3);
                    detailViewHolder.imageViews[3] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img4);
                    detailViewHolder.imageViews[4] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img5);
                    detailViewHolder.imageViews[5] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img6);
                    detailViewHolder.imageViews[6] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img7);
                    detailViewHolder.imageViews[7] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img8);
                    detailViewHolder.imageViews[8] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img9);
                    detailViewHolder.laudCountTv = (TextView) convertView.findViewById(R.id.tv_diarydetail_laudcount);
                    detailViewHolder.loadMoreTv = (TextView) convertView.findViewById(R.id.tv_diarydetail_loadmore);

                    convertView.setTag(detailViewHolder);
                    break;
                // The break inside the if leaves the switch early once both header views are
                // hidden.
                case MIDDLE_TYPE:
                    convertView = inflater.inflate(R.layout.activity_diary_detail_item_middle, parent, false);
                    View diaryView = convertView.findViewById(R.id.v2_diarydetail);
                    RelativeLayout allcommentRl = (RelativeLayout) convertView.findViewById(R.id.rl_all_comment);
                    TextView allcommentTv = (TextView) convertView.findViewById(R.id.tv_all_comment_num);
                    if (commentCount < 1) {
                        diaryView.setVisibility(View.GONE);
                        allcommentRl.setVisibility(View.GONE);
                        break;
                    }
                    diaryView.setVisibility(View.VISIBLE);
                    allcommentRl.setVisibility(View.VISIBLE);
                    allcommentTv.setText("(" + commentCount + ")");
                    break;
                case COMMENT_TYPE:
                    convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
                    commentViewHolder = new CommentViewHolder();
                    commentViewHolder.comment_Head = (CircularImage) convertView.findViewById(R.id.comment_head);
                    commentViewHolder.llayout_identity = (LinearLayout) convertView.findViewById(R.id.llayout_identity);
                    commentViewHolder.comment_Nickname = (TextView) convertView.findViewById(R.id.comment_nickname);
                    commentViewHolder.comment_Time = (TextView) convertView.findViewById(R.id.comment_time);
                    commentViewHolder.comment_Reply = (TextView) convertView.findViewById(R.id.comment_reply);
                    commentViewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_info);
                    commentViewHolder.comment_ReplyList = (ExpandListView) convertView.findViewById(R.id.comment_reply_list);
                    convertView.setTag(commentViewHolder);
                    break;
            }
        } else {

            // Exceptions raised while reusing or rebuilding a row are printed and the method
            // carries on with whatever holder it has.
            try {
                switch (type) {
                    case DETAIL_TYPE:
                        // A recycled view whose tag holds another holder class, or none at all, is
                        // replaced by a freshly inflated detail layout.
                        if (convertView.getTag() instanceof DetailViewHolder) {
                            detailViewHolder = (DetailViewHolder) convertView.getTag();
                        } else {
                            detailViewHolder = new DetailViewHolder();
                            detailViewHolder.imageViews = new ImageView[9];
                            convertView = inflater.inflate(R.layout.activity_diary_detail_item, parent, false);
                            detailViewHolder.diaryTime = (TextView) convertView.findViewById(R.id.tv_diarydetail_item_time);
                            detailViewHolder.diaryDay = (TextView) convertView.findViewById(R.id.tv_diarydetail_item_day);
                            detailViewHolder.diaryMonth = (TextView) convertView.findViewById(R.id.tv_diarydetail_item_month);
                            detailViewHolder.myTextView = (CollapsibleTextView) convertView.findViewById(R.id.ll_diarydetail_item_content);
                            detailViewHolder.picSecondRow = (LinearLayout) convertView.findViewById(R.id.diarydetail_item_image_row2);
                            detailViewHolder.picThirdRow = (LinearLayout) convertView.findViewById(R.id.diarydetail_item_image_row3);
                            detailViewHolder.imageViews[0] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img1);
                            detailViewHolder.imageViews[1] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img2);
                            detailViewHolder.imageViews[2] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img3);
                            detailViewHolder.imageViews[3] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img4);
                            detailViewHolder.imageViews[4] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img5);
                            detailViewHolder.imageViews[5] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img6);
                            detailViewHolder.imageViews[6] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img7);
                            detailViewHolder.imageViews[7] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img8);
                            detailViewHolder.imageViews[8] = (ImageView) convertView.findViewById(R.id.diarydetail_item_img9);
                            detailViewHolder.laudCountTv = (TextView) convertView.findViewById(R.id.tv_diarydetail_laudcount);
                            detailViewHolder.loadMoreTv = (TextView) convertView.findViewById(R.id.tv_diarydetail_loadmore);
                            convertView.setTag(detailViewHolder);
                        }
                        break;
                    case MIDDLE_TYPE:
                        // The recycled view is discarded and the middle layout inflated again, so
                        // the header always reflects the current commentCount.
                        convertView = inflater.inflate(R.layout.activity_diary_detail_item_middle, parent, false);
                        View diaryView = convertView.findViewById(R.id.v2_diarydetail);
                        RelativeLayout allcommentRl = (RelativeLayout) convertView.findViewById(R.id.rl_all_comment);
                        TextView allcommentTv = (TextView) convertView.findViewById(R.id.tv_all_comment_num);
                        if (commentCount < 1) {
                            diaryView.setVisibility(View.GONE);
                            allcommentRl.setVisibility(View.GONE);
                            break;
                        }
                        diaryView.setVisibility(View.VISIBLE);
                        allcommentRl.setVisibility(View.VISIBLE);
                        allcommentTv.setText("(" + commentCount + ")");
                        break;
                    case COMMENT_TYPE:
                        // Reuses the holder stored on the recycled comment view; no new view is
                        // inflated in this branch.
                        if (convertView.getTag() instanceof CommentViewHolder) {
                            commentViewHolder = (CommentViewHolder) convertView.getTag();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The middle row needs no further binding; it was fully set up above.
        switch (type) {
            case DETAIL_TYPE:
                setDetailView(detailViewHolder,position);
                break;
            case COMMENT_TYPE:
                // Turns the list position into a comment index: with 3 diaries, position 4 maps to
                // comment 0.
                setCommentView(commentViewHolder, position - detailSize - 1);
                break;
        }

        return convertView;
    }

    /**
     * Binds the text, the time, up to nine thumbnails and, on the last diary row only, the laud
     * count and load-more text. Every view it hides in one case it shows again in another, because
     * recycled rows keep their old visibility.
     */
    private void setDetailView(DetailViewHolder detailViewHolder,final int position) {
        //--------- 加载详情-------

        String content = diaryItems.get(position).getDiaryContent();
        // Empty content hides the collapsible text; otherwise the whole diary list and this
        // position are handed to setDesc.
        if (TextUtils.isEmpty(content)) {
            detailViewHolder.myTextView.setVisibility(View.GONE);
        } else {
            detailViewHolder.myTextView.setVisibility(View.VISIBLE);
            detailViewHolder.myTextView.setDesc(content, TextView.BufferType.NORMAL, diaryItems, position);
        }

        //------------发布时间----------

        String creatTime = diaryItems.get(position).getCreateTime();
        // Both times are parsed with the same pattern. getTime in mode 1 either returns the text
        // to show or the marker "DIARYDATE"; for the marker, the day and the Chinese month name
        // are shown in place of the time text.
        long serverTime = TimeUtils.stringToLong(sysTiem, "yyyy-MM-dd HH:mm:ss");
        long pubTime = TimeUtils.stringToLong(creatTime, "yyyy-MM-dd HH:mm:ss");
        String timeString = TimeUtils.getTime(serverTime, pubTime, 1);
        if (timeString.equals("DIARYDATE")) {
            detailViewHolder.diaryTime.setVisibility(View.GONE);
            detailViewHolder.diaryDay.setVisibility(View.VISIBLE);
            detailViewHolder.diaryMonth.setVisibility(View.VISIBLE);
            detailViewHolder.diaryDay.setText(TimeUtils.getDay(pubTime));
            detailViewHolder.diaryMonth.setText(TimeUtils.getMonthChinese(pubTime));
        } else {
            detailViewHolder.diaryTime.setVisibility(View.VISIBLE);
            detailViewHolder.diaryDay.setVisibility(View.GONE);
            detailViewHolder.diaryMonth.setVisibility(View.GONE);
            detailViewHolder.diaryTime.setText(timeString);
        }

        //--------日志图片-----------

        final ArrayList<String> imageList = diaryItems.get(position).getImageList();
        final ArrayList<String> largeImageList = diaryItems.get(position).getLargeImageList();

        // Three square thumbnails share the screen width minus 110dp. On a 1080px screen at
        // density 3, 110dp is 330px, so each side is 750 / 3 = 250px.
        int picsWidth = Env.screenWidth - DisplayUtils.convertDIP2PX(context, 110F);
        int width = picsWidth / 3;
        int height = width;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Only the slots in use get the square size; the rest are hidden next.
        for (int i = 0; i < imageList.size(); i++) {
            detailViewHolder.imageViews[i].setLayoutParams(params);
        }

        // Hides the slots from the image count up to the ninth: with 4 images, slots 4-8 are
        // hidden.
        for (int i = imageList.size(); i < 9; i++) {
            detailViewHolder.imageViews[i].setVisibility(View.GONE);
        }

        // With up to 3 images both extra rows are hidden; with 4-6 only the third row is. Rows
        // that are needed are shown again after loading.
        if (imageList.size() <= 6) {
            detailViewHolder.picThirdRow.setVisibility(View.GONE);
            if (imageList.size() <= 3) {
                detailViewHolder.picSecondRow.setVisibility(View.GONE);
            }
        }

        // Each thumbnail is loaded from imageList, and tapping it opens ImageShowLargerActivity
        // with the large-image list and its own index, so the two lists must stay index-aligned.
        for (int i = 0; i < imageList.size(); i++) {
            final int imagePos = i;
            imageLoader.displayImage(imageList.get(i), detailViewHolder.imageViews[i], displayImageOptions);
            detailViewHolder.imageViews[i].setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (imageList != null && imageList.size() > 0) {
                        Intent intent = new Intent(context, ImageShowLargerActivity.class);
                        intent.putExtra("pos", imagePos);
                        intent.putStringArrayListExtra("images", largeImageList);
                        IntentUtils.startActivity((Activity) context, intent);
                    }
                }
            });
            detailViewHolder.imageViews[i].setVisibility(View.VISIBLE);
        }

        // Shows the rows again, since a recycled row may have had them hidden: 5 images show row
        // 2, 7 show rows 2 and 3.
        if (imageList.size() > 3) {
            detailViewHolder.picSecondRow.setVisibility(View.VISIBLE);
            if (imageList.size() > 6) {
                detailViewHolder.picThirdRow.setVisibility(View.VISIBLE);
            }
        }

        // Only the last diary row carries the laud count and the load-more text; every other row
        // hides both.
        if (position == detailSize - 1) {
            detailViewHolder.laudCountTv.setVisibility(View.VISIBLE);
            // Load-more shows only when total isn't 10, the loaded count is a multiple of 10 and
            // it differs from total. For example, total 25 with 20 loaded shows it; 25 with 25
            // loaded (remainder 5) hides it; total 20 with 20 loaded hides it.
            int remainder = diaryItems.size() % 10;
            if (!(total == 10) && !(remainder < 10 && remainder > 0) && !(total == diaryItems.size())) {
                detailViewHolder.loadMoreTv.setVisibility(View.VISIBLE);
            } else {
                detailViewHolder.loadMoreTv.setVisibility(View.GONE);
            }
            if (laudCount > 0) {
                detailViewHolder.laudCountTv.setText(laudCount + "人赞过");
            } else {
                detailViewHolder.laudCountTv.setText("0人赞过");
            }
            // The tap goes through the listener field at click time, so a listener set after
            // binding still receives it.
            detailViewHolder.loadMoreTv.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (onLoadMoreDiaryListener != null) {
                        onLoadMoreDiaryListener.OnLoadMore();
                    }
                }
            });
        } else {
            detailViewHolder.laudCountTv.setVisibility(View.GONE);
            detailViewHolder.loadMoreTv.setVisibility(View.GONE);
        }
    }

    /**
     * position is already the comment index, not the list position. The method binds the reply
     * button, identity badges, avatar, name, time, text and the nested reply list, and does
     * nothing if commentList is null or empty.
     */
    private void setCommentView(CommentViewHolder commentViewHolder, final int position) {
        //--------- 加载评论及回复 -------------
        if (commentList != null && commentList.size() > 0) {

            commentInfo = commentList.get(position);

            // Only updated while logged in; the comparison below then hides the reply button on
            // the user's own comments.
            if (AccountUtils.isLogin(context)) { //未登录获取不到当前登录账号uid
                userID2 = AccountUtils.getLoginAccount(context).getUserId();
            }
            if (userID2.equals(commentList.get(position).getUserID())) {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift.
                commentViewHolder.comment_Reply.setVisibility(View.INVISIBLE);
            } else {
                commentViewHolder.comment_Reply.setVisibility(View.VISIBLE);
                // Logs the "post_comments" event. When logged in it opens DynamicReplyActivity
                // with the comment author's nickname and comment id; otherwise it sets
                // Env.isFromLoginBack and opens the login screen.
                commentViewHolder.comment_Reply.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        Mofang.onEvent(context, "post_comments", "回复按钮点击数");

                        if (AccountUtils.isLogin(context)) {

                            Intent intent = new Intent(context, DynamicReplyActivity.class);
                            intent.putExtra("contentID", contentID);
                            intent.putExtra("contentType", contentType);
                            intent.putExtra("replyName", commentList.get(position).getNickName());
                            intent.putExtra("replyID", commentList.get(position).getCommentID());
                            context.startActivity(intent);
                        } else {//跳转登录界面

                            Env.isFromLoginBack = true;
                            IntentUtils.startActivity((Activity) context, LoginActivity.class, null);
                        }
                    }
                });
            }
            commentViewHolder.comment_Nickname.setText(commentInfo.getNickName());
            final String[] userTypeImage = commentInfo.getUserTypeImage();
            // Old badges are removed first because a recycled row keeps the ones added for its
            // previous comment. Each badge image is 29x13dp with a 2dp right margin, centred
            // vertically.
            if(userTypeImage != null && userTypeImage.length > 0){
                commentViewHolder.llayout_identity.removeAllViews();
                for(int i= 0;i< userTypeImage.length;i++){
                    Log.i("test","position==>"+position+"  nickName==>"+commentInfo.getNickName()+" userTypeImage==>"+userTypeImage[i]);
                    final ImageView iv_userIdentity = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = DisplayUtils.convertDIP2PX(context, 2F);
                    params.width = DisplayUtils.convertDIP2PX(context, 29F);
                    params.height = DisplayUtils.convertDIP2PX(context, 13F);
                    iv_userIdentity.setLayoutParams(params);
                    commentViewHolder.llayout_identity.addView(iv_userIdentity);
                    ImageLoader.getInstance().displayImage(userTypeImage[i], iv_userIdentity, displayImageOptions);

                }
            }else{
                Log.i("test","position==>"+position+"  nickName==>"+commentInfo.getNickName());
                commentViewHolder.llayout_identity.removeAllViews();

            }
            // The avatar address is a fixed prefix, the segment StringUtils.divisionByP builds
            // from the user id, then the id plus "_50x50".
            final String userID = commentInfo.getUserID();
            String headPre = "http://img.avatar.example/images/upload/upc/face/";
            String temp = StringUtils.divisionByP(userID, 2, "/");
            String url = headPre + temp + "/" + userID + "_50x50";
            // Only the logged-in user's own avatar gets the ?time= query built from timeMillis;
            // everyone else's URL is left plain.
            if (AccountUtils.isLogin(context)) {
                if (userID.equals(AccountUtils.getUserID(context))) {
                    headURL = url + "?time=" + TimeUtils.getTimeFromStampWithHour(timeMillis);
                } else {
                    headURL = url;
                }
            } else {
                headURL = url;
            }
            // 每条评论的头像地址
            final String userHeadURL = headURL;

            imageLoader.displayImage(headURL, commentViewHolder.comment_Head, headImageOptions);
            // The avatar and the nickname open the same user home page with that user's id and
            // avatar URL.
            commentViewHolder.comment_Head.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", userID);
                    bundle.putString("headUrl", userHeadURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            });
            commentViewHolder.comment_Nickname.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", userID);
                    bundle.putString("headUrl", userHeadURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            });

            // 设置时间
            long serverTime = TimeUtils.stringToLong(sysTiem, "yyyy-MM-dd HH:mm:ss");
            long pubTime = TimeUtils.stringToLong(commentList.get(position).getCommentTime(), "yyyy-MM-dd HH:mm:ss");
            // Mode 2 of getTime formats the comment time against the server time; reply rows use
            // the same mode.
            commentViewHolder.comment_Time.setText(TimeUtils.getTime(serverTime, pubTime, 2));

            // The text is passed through ToDBC first, then emoticon codes are replaced with
            // images.
            commentViewHolder.comment_content.setText(mSmileyParser.replace(StringUtils.ToDBC(commentInfo.getCommentContent())));

            replyList = commentInfo.getReply();
            if (replyList != null && replyList.size() > 0) {
                commentViewHolder.comment_ReplyList.setVisibility(View.VISIBLE);
                // The comment id is passed as replyID; the nested rows send it as "replyID" and
                // their own reply id as "replySecondID".
                relpyListAdapter = new RelpyListAdapter(context, replyList, commentInfo.getCommentID());

                commentViewHolder.comment_ReplyList.setAdapter(relpyListAdapter);
            } else {
                commentViewHolder.comment_ReplyList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then posts a delete request. A replyID of "0" means the Reply
     * object's own id is sent; any other value is sent as the id instead. The session id goes in a
     * Cookie header and stays empty when logged out. Status 0 shows a toast and posts a Message
     * with what = 22 on the event bus for other screens to react to. A non-zero status is ignored,
     * and JSON errors are only printed.
     */
    private void DeleteCommentOrReply(final Reply reply, final String replyID) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle("删除评论").setMessage("你确定删除此评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        RequestParams params = new RequestParams();

                        if (replyID.equals("0")) {
                            params.put("replyID", reply.getReplyID());
                        } else {
                            params.put("replyID", replyID + "");
                        }

                        Map<String, String> clientHeaderMap = new HashMap<String, String>();
                        String sessionId = "";
                        if (AccountUtils.isLogin(context)) {
                            sessionId = AccountUtils.getLoginAccount(context).getSessionId();
                        }
                        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
                        // 删除评论或回复
                        AsyncHttpClient.getHttpClientInstance().post(context, Urls
                                .COMMENT_DELETE, clientHeaderMap, params, null, new
                                AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String content) {
                                        super.onSuccess(content);
                                        if (content != null && !"".equals(content)) {

                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(content);
                                                int status = jsonObject.optInt("status");
                                                if (status == 0) {
                                                    ToastUtils.show(context, "删除成功");
                                                    Message message = Message.obtain();
                                                    message.what = 22;
                                                    BusProvider.getEventBusInstance().post(message);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        super.onFailure(error, content);
                                        // Network failures go to the shared exception handler with
                                        // the application context rather than the activity.
                                        AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                                    }

                                }

                );

                    }
                }

        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog; no request is sent.
                        dialog.cancel();

                    }
                }

        );

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

    }

    /**
     * Implemented by the screen to fetch the next page of diaries when the load-more text is
     * tapped.
     */
    public interface OnLoadMoreDiaryListener {
        void OnLoadMore();
    }

    /**
     * Holds one diary row's views; imageViews is always sized 9, matching the nine grid slots in
     * the layout.
     */
    class DetailViewHolder {
        private TextView diaryTime, diaryDay, diaryMonth, laudCountTv, loadMoreTv;
        private ImageView[] imageViews;
        private CollapsibleTextView myTextView;
        private LinearLayout picSecondRow;
        private LinearLayout picThirdRow;
    }

    /**
     * Holds one reply row's time and content text views.
     */
    class ReplayViewHolder {
        private TextView comment_reply_time, comment_reply_content;
    }

    /**
     * Holds one comment row's views; llayout_identity receives the badge images built at bind
     * time.
     */
    class CommentViewHolder {
        private TextView comment_Reply;
        private CircularImage comment_Head;
        private TextView comment_Nickname, comment_Time, comment_content;
        private ExpandListView comment_ReplyList;
        private LinearLayout llayout_identity;
    }

    /**
     * Lists the replies of one comment. replyID holds the parent comment's id, not a reply's own
     * id. The constructor is only called with a non-empty list.
     */
    class RelpyListAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<Reply> replyList;
        private final String replyID;
        private final LayoutInflater layoutInflater;

        public RelpyListAdapter(Context context, ArrayList<Reply> replyList, String replyID) {
            this.context = context;
            this.replyList = replyList;
            this.replyID = replyID;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return replyList.size();
        }

        public Object getItem(int position) {
            return replyList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses the row, creates three name-tap listeners, then chooses one of four
         * text layouts. The choice depends on whether getReplyStarter is "1", whether
         * getReplyToUserID is empty, and whether that target equals hostID.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReplayViewHolder holder;
            if (convertView == null) {
                holder = new ReplayViewHolder();
                convertView = layoutInflater.inflate(R.layout.reply_list_item, parent, false);

                holder.comment_reply_content = (TextView) convertView.findViewById(R.id.comment_reply_content);
                holder.comment_reply_time = (TextView) convertView.findViewById(R.id.comment_reply_time);
                convertView.setTag(holder);
            } else {
                holder = (ReplayViewHolder) convertView.getTag();
            }

            if (replyList != null && replyList.size() > 0) {

                // Stores the reply in the outer shared field; the rest of this call reads it from
                // there.
                ReplyContent = replyList.get(position);

            }
            // Each of the three listeners sets Env.isFromReplyNickname, which makes the content
            // click listener below do nothing. Each opens the home page of the starter, the
            // replier or the reply target, with an avatar URL stamped with the current time.
            starterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Env.isFromReplyNickname = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", replyList.get(position).getStarterID());
                    String headPre = "http://img.avatar.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(replyList.get(position).getStarterID(), 2, "/");
                    String url = headPre + temp + "/" + replyList.get(position).getStarterID() + "_50x50";
                    String headURL = url + "?time=" + TimeUtils.getTimeFromStampWithHour(System.currentTimeMillis());
                    bundle.putString("headUrl", headURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            };
            userClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Env.isFromReplyNickname = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", replyList.get(position).getUserID());
                    String headPre = "http://img.avatar.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(replyList.get(position).getUserID(), 2, "/");
                    String url = headPre + temp + "/" + replyList.get(position).getUserID() + "_50x50";
                    String headURL = url + "?time=" + TimeUtils.getTimeFromStampWithHour(System.currentTimeMillis());
                    bundle.putString("headUrl", headURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            };
            replyToClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Env.isFromReplyNickname = true;
                    Bundle bundle = new Bundle();
                    String headPre = "http://img.avatar.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(replyList.get(position).getReplyToUserID(), 2, "/");
                    String url = headPre + temp + "/" + replyList.get(position).getReplyToUserID() + "_50x50";
                    String headURL = url + "?time=" + TimeUtils.getTimeFromStampWithHour(System.currentTimeMillis());
                    bundle.putString("headUrl", headURL);
                    bundle.putString("userID", replyList.get(position).getReplyToUserID());
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            };

            // A LinkMovementMethod is needed for the Clickable spans to receive taps inside the
            // text.
            holder.comment_reply_content.setClickable(true);
            holder.comment_reply_content.setMovementMethod(ReplyTextView.LocalLinkMovementMethod.getInstance());

            // Starter layout "nick   : text" with three spaces: the name is tappable and black,
            // and the second space (index n+1 for a name of length n) is replaced by the
            // R.mipmap.louzhu drawable, 30x16dp. For the four-letter name "Anna", the drawable
            // sits at index 5.
            if (ReplyContent.getReplyStarter().equals("1")) {

                String c = StringUtils.ToDBC(ReplyContent.getStarterNickName() + "   : " + ReplyContent.getReplyContent());

                SpannableStringBuilder style = new SpannableStringBuilder(c);
                style.setSpan(new Clickable(starterClickListener), 0, ReplyContent.getStarterNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable d = context.getResources().getDrawable(R.mipmap.louzhu);
                d.setBounds(0, 0, DisplayUtils.convertDIP2PX(context, 30), DisplayUtils.convertDIP2PX(context,
                        16));

                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getStarterNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(span, ReplyContent.getStarterNickName().length() + 1, ReplyContent.getStarterNickName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.comment_reply_content.setTextColor(context.getResources().getColor(R.color.color_777777));
                holder.comment_reply_content.setText(mSmileyParser.replace(style));

                // A starter reply aimed at someone replaces the text just set. With a
                // four-character starter name, the drawable covers index 5, the colour span covers
                // indexes 8-9, and the target span starts at index 10 and runs for the target name
                // length plus one.
                if (!ReplyContent.getReplyToUserID().equals("")) {
                    holder.comment_reply_content.setText("");
                    String content3 = StringUtils.
                            ToDBC(ReplyContent.getStarterNickName() + "   回复了 " + ReplyContent.getReplyToNickName() + " : " + mSmileyParser.replace(ReplyContent.getReplyContent() + " "));
                    SpannableStringBuilder style1 = new SpannableStringBuilder(content3);

                    style1.setSpan(new Clickable(starterClickListener), 0, ReplyContent.getStarterNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getStarterNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style1.setSpan(span, ReplyContent.getStarterNickName().length() + 1, ReplyContent.getStarterNickName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getStarterNickName().length() + 4, ReplyContent.getStarterNickName().length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    style1.setSpan(new Clickable(replyToClickListener), ReplyContent.getStarterNickName().length() + 6, ReplyContent.getStarterNickName().length() + 6 + ReplyContent.getReplyToNickName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), ReplyContent.getStarterNickName().length() + 6, ReplyContent.getStarterNickName().length() + 6 + ReplyContent.getReplyToNickName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.comment_reply_content.setText(mSmileyParser.replace(style1));
                }
            } else {

                // Plain reply "nick : text ": the name is tappable and black, and everything after
                // it takes color_projectsel_next.
                if (ReplyContent.getReplyToUserID().equals("")) {
                    SpannableStringBuilder style = new SpannableStringBuilder(ReplyContent.getNickName() + " : " + ReplyContent.getReplyContent() + " ");
                    style.setSpan(new Clickable(userClickListener), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length(), style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.comment_reply_content.setText(mSmileyParser.replace(style));
                } else {
                    // Reply to the user whose id equals hostID: "nick 回复了 target   : text ", with
                    // the target starting at n+5. For names "Bo" and "Cy", the target spans 7-9
                    // and the drawable replaces index 10, the middle of the three spaces.
                    if (replyList.get(position).getReplyToUserID().equals(hostID)) {

                        SpannableStringBuilder style3 = new SpannableStringBuilder(ReplyContent.getNickName() + " 回复了 " + ReplyContent.getReplyToNickName() + "   : " + ReplyContent.getReplyContent() + " ");
                        style3.setSpan(new Clickable(userClickListener), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length(), ReplyContent.getNickName().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        style3.setSpan(new Clickable(replyToClickListener), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        Drawable d = context.getResources().getDrawable(R.mipmap.louzhu);
                        d.setBounds(0, 0, DisplayUtils.convertDIP2PX(context, 30), DisplayUtils.convertDIP2PX(context,
                                16));
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                        style3.setSpan(span, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length() + 1, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        style3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length() + 1, style3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.comment_reply_content.setText(mSmileyParser.replace(style3));
                    } else {
                        // Reply to anyone else: the same offsets as the hostID layout, with a
                        // single space before the colon and no drawable.
                        SpannableStringBuilder style2 = new SpannableStringBuilder(ReplyContent.getNickName() + " 回复了 " + ReplyContent.getReplyToNickName() + " : " + ReplyContent.getReplyContent() + " ");
                        style2.setSpan(new Clickable(userClickListener), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length(), ReplyContent.getNickName().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style2.setSpan(new Clickable(replyToClickListener), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color
                                .text_black_main)), ReplyContent.getNickName().length() + 5, ReplyContent
                                .getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), style2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.comment_reply_content.setText(mSmileyParser.replace(style2));
                    }
                }

            }
            long serverTime = TimeUtils.stringToLong(sysTiem, "yyyy-MM-dd HH:mm:ss");
            long pubTime = TimeUtils.stringToLong(replyList.get(position).getReplyTime(), "yyyy-MM-dd HH:mm:ss");
            holder.comment_reply_time.setText(TimeUtils.getTime(serverTime, pubTime, 2));
            // Tapping the text, unless a name span just set Env.isFromReplyNickname, logs the
            // event and opens DynamicReplyActivity to answer this reply. Tapping one's own reply
            // does nothing, and a logged-out tap opens the login screen. Only the starter branch
            // uses the starter nickname as replyName.
            holder.comment_reply_content.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    //--动态回复回复内容点击 dynamicReplyActivity----
                    if (!Env.isFromReplyNickname) {
                        if (replyList != null && replyList.size() > 0) {
                            Mofang.onEvent(context, "post_comments", "回复按钮点击数");
                            if (AccountUtils.isLogin(context)) {
                                if (replyList.get(position).getReplyStarter().equals("1")) {//回复楼主

                                    String userID = AccountUtils.getLoginAccount(context).getUserId();

                                    if (!userID.equals(replyList.get(position).getUserID())) {
                                        Intent intent = new Intent(context, DynamicReplyActivity.class);
                                        intent.putExtra("contentID", contentID);
                                        intent.putExtra("contentType", contentType);
                                        intent.putExtra("replyName", replyList.get(position).getStarterNickName());
                                        intent.putExtra("replyID", replyID);
                                        intent.putExtra("replySecondID", replyList.get(position).getReplyID());
                                        context.startActivity(intent);
                                    }
                                } else if (replyList.get(position).getReplyToUserID().equals("")) {//直接回复
                                    String userID = AccountUtils.getLoginAccount(context).getUserId();
                                    if (!userID.equals(replyList.get(position).getUserID())) {
                                        Intent intent = new Intent(context, DynamicReplyActivity.class);
                                        intent.putExtra("contentID", contentID);
                                        intent.putExtra("contentType", contentType);
                                        intent.putExtra("replyName", replyList.get(position).getNickName());
                                        intent.putExtra("replyID", replyID);
                                        intent.putExtra("replySecondID", replyList.get(position).getReplyID());
                                        context.startActivity(intent);
                                    }

                                } else {                             //回复某人
                                    String userID = AccountUtils.getLoginAccount(context).getUserId();

                                    if (!userID.equals(replyList.get(position).getUserID())) {
                                        Intent intent = new Intent(context, DynamicReplyActivity.class);
                                        intent.putExtra("contentID", contentID);
                                        intent.putExtra("contentType", contentType);
                                        intent.putExtra("replyName", replyList.get(position).getNickName());
                                        intent.putExtra("replyID", replyID);
                                        intent.putExtra("replySecondID", replyList.get(position).getReplyID());
                                        context.startActivity(intent);
                                    }
                                }
                            } else {

                                Env.isFromLoginBack = true;
                                IntentUtils.startActivity((Activity) context, LoginActivity.class, null);

                            }
                        }
                    }
                }
            });

            // Tapping the rest of the row follows the same reply rules as the text tap, but
            // without the nickname-flag check or event logging.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    //--动态回复回复条目点击 dynamicReplyActivity---
                    if (replyList != null && replyList.size() > 0) {

                        if (AccountUtils.isLogin(context)) {
                            if (replyList.get(position).getReplyStarter().equals("1")) {  //回复楼主

                                String userID = AccountUtils.getLoginAccount(context).getUserId();

                                if (!userID.equals(replyList.get(position).getUserID())) {
                                    Intent intent = new Intent(context, DynamicReplyActivity.class);
                                    intent.putExtra("contentID", contentID);
                                    intent.putExtra("contentType", contentType);
                                    intent.putExtra("replyName", replyList.get(position).getStarterNickName());
                                    intent.putExtra("replyID", replyID);
                                    intent.putExtra("replySecondID", replyList.get(position).getReplyID());
                                    context.startActivity(intent);
                                }
                            } else if (replyList.get(position).getReplyToUserID().equals("")) {//直接回复
                                String userID = AccountUtils.getLoginAccount(context).getUserId();
                                if (!userID.equals(replyList.get(position).getUserID())) {
                                    Intent intent = new Intent(context, DynamicReplyActivity.class);
                                    intent.putExtra("contentID", contentID);
                                    intent.putExtra("contentType", contentType);
                                    intent.putExtra("replyName", replyList.get(position).getNickName());
                                    intent.putExtra("replyID", replyID);
                                    intent.putExtra("replySecondID", replyList.get(position).getReplyID());
                                    context.startActivity(intent);
                                }

                            } else {                             //回复某人
                                String userID = AccountUtils.getLoginAccount(context).getUserId();
                                if (!userID.equals(replyList.get(position).getUserID())) {
                                    Intent intent = new Intent(context, DynamicReplyActivity.class);
                                    intent.putExtra("contentID", contentID);
                                    intent.putExtra("contentType", contentType);
                                    intent.putExtra("replyName", replyList.get(position).getNickName());
                                    intent.putExtra("replyID", replyID);
                                    intent.putExtra("replySecondID", replyList.get(position).getReplyID());
                                    context.startActivity(intent);
                                }
                            }
                        } else {

                            Env.isFromLoginBack = true;
                            IntentUtils.startActivity((Activity) context, LoginActivity.class, null);

                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Lets a View.OnClickListener act as a ClickableSpan; one onClick(View) method satisfies both
     * types, since their signatures match.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * Keeps the link styling the superclass sets but turns off the underline.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
