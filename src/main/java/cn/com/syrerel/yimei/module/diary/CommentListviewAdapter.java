/*
 * Binds a list of comments to rows. Each row shows the author's avatar, nickname, relative time
 * and smiley-parsed text, plus a nested list of replies drawn by the inner RelpyListAdapter.
 * setIllustration must supply the comment list, content identity, host ID, server time and avatar
 * timestamp, because getView and the reply rows read those fields directly when rows are bound.
 * Taps on a comment's reply button or on a reply row open DynamicReplyActivity with the content
 * and comment IDs, or LoginActivity when no one is logged in. Taps on avatars and nicknames open
 * UserHomePageActivity. Reply text is built from Clickable and color spans whose offsets come from
 * nickname lengths.
 */
package cn.com.syrerel.yimei.module.diary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.ExpandListView;
import cn.com.syrerel.widget.ReplyTextView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.CommentInfo;
import cn.com.syrerel.yimei.model.Reply;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SmileyParser;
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
 * Uses context and inflater from AbsBaseMulitiImgAdapter; the rows depend on data passed in
 * through setIllustration.
 */
public class CommentListviewAdapter extends AbsBaseMulitiImgAdapter {
    /**
     * Rebuilt for each comment row that has replies, so it holds only the adapter of the row bound
     * most recently.
     */
    private RelpyListAdapter relpyListAdapter;
    private String contentID;
    private String contentType;
    /**
     * Supplied by setIllustration. getCount reports zero rows while it is still null.
     */
    private ArrayList<CommentInfo> commentList;
    private CommentInfo commentInfo;
    /**
     * Overwritten with the current comment's replies on each bind. Each reply adapter keeps its
     * own reference, so later binds don't change rows that are already bound.
     */
    private ArrayList<Reply> replyList = new ArrayList<Reply>();
    /**
     * Set in RelpyListAdapter.getView for the reply being bound and read right after, in the same
     * call, to build that row's text. Listeners instead read replyList again when tapped.
     */
    private Reply ReplyContent;
    private final SmileyParser mSmileyParser;
    private DisplayImageOptions headImageOptions;
    /**
     * The logged-in user's ID, compared with each comment's author to hide the reply button on
     * one's own comments. It starts empty, so before any login is seen the button is hidden only
     * on comments whose author ID is empty.
     */
    private String userID2 = "";
    /**
     * Formatted into the avatar URL query for the logged-in user's own comments.
     */
    private long timeMillis = 0;
    private int replyType;
    /**
     * Created anew for each reply row that is bound. Each span gets the instance current at that
     * moment, so a later reassignment doesn't reach spans already built.
     */
    private View.OnClickListener hostListener;
    private View.OnClickListener replyOtherListener;
    private View.OnClickListener otherListener;
    /**
     * Assigned per comment by getView and overwritten by otherListener on click. Rows therefore
     * take a final copy of it before binding their listeners.
     */
    private String headURL;
    /**
     * Compared with a reply's reply-to user ID to choose the layout that shows the louzhu image
     * after the target.
     */
    private String hostID;
    /**
     * Server time in "yyyy-MM-dd HH:mm:ss" form. The relative times on comments and replies are
     * measured against it rather than against the device clock.
     */
    private String systime;

    /**
     * The smiley parser and the avatar display options are created once here and reused for every
     * row.
     */
    public CommentListviewAdapter(Context context) {
        super(context);

        mSmileyParser = new SmileyParser(context);
        new ImageLoaderOptionUtils();
        headImageOptions = ImageLoaderOptionUtils.faceOptionInstance();
    }

    @Override
    public int getCount() {
        // Returns the list size, or 0 while no list has been set.
        if (commentList != null && commentList.size() > 0) {
            return commentList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // First use of this row view: inflate it without attaching it to parent, since the
        // ListView attaches it, and cache the child views in a ViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_item, parent,
                    false);
            holder = new ViewHolder();
            holder.comment_Head = (CircularImage) convertView
                    .findViewById(R.id.comment_head);
            holder.comment_Nickname = (TextView) convertView
                    .findViewById(R.id.comment_nickname);
            holder.comment_Time = (TextView) convertView
                    .findViewById(R.id.comment_time);
            holder.comment_Reply = (TextView) convertView
                    .findViewById(R.id.comment_reply);
            holder.comment_content = (TextView) convertView
                    .findViewById(R.id.comment_info);
            holder.comment_ReplyList = (ExpandListView) convertView.findViewById(R.id.comment_reply_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With no comments the view is returned unbound. getCount returns 0 in that case, so this
        // path only guards.
        if (commentList != null && commentList.size() > 0) {
            commentInfo = commentList.get(position);
        } else {
            return convertView;
        }
        // Refreshes userID2 on every bind while someone is logged in.
        if (AccountUtils.isLogin(context)) {
            userID2 = AccountUtils.getLoginAccount(context).getUserId();
        }
        if (userID2.equals(commentList.get(position).getUserID())) {
            holder.comment_Reply.setVisibility(View.INVISIBLE);
        } else {
            holder.comment_Reply.setVisibility(View.VISIBLE);
            // A fresh listener on each bind replaces any listener left on a recycled view, so the
            // tap always targets this position's comment.
            holder.comment_Reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs a "post_comments" event first. The login check runs at tap time rather
                    // than bind time, so a user who logs in after the list was drawn can reply
                    // without a rebind.
                    Mofang.onEvent(context, "post_comments", "回复按钮点击数");
                    if (AccountUtils.isLogin(context)) {
                        // Opens the reply editor aimed at this top-level comment, with replyName
                        // set to its author's nickname and replyID to its comment ID. No
                        // replySecondID is sent, unlike taps on reply rows.
                        Intent intent = new Intent(context, DynamicReplyActivity.class);
                        intent.putExtra("contentID", contentID);
                        intent.putExtra("contentType", contentType);
                        intent.putExtra("replyName", commentList.get(position).getNickName());
                        intent.putExtra("replyID", commentList.get(position).getCommentID());
                        context.startActivity(intent);
                    } else {
                        // The flag is set before the login screen opens so that code reading it
                        // later sees that the user came through login.
                        Env.isFromLoginBack = true;
                        IntentUtils.startActivity((Activity) context, LoginActivity.class, null);
                    }
                }
            });
        }
        holder.comment_Nickname.setText(commentInfo.getNickName());
        final String userID = commentInfo.getUserID();
        // The face-image URL joins this base path, a segment from StringUtils.divisionByP(userID,
        // 2, "/"), the user ID and the "_50x50" suffix.
        String headPre = "http://img.example/images/upload/upc/face/";
        String temp = StringUtils.divisionByP(userID, 2, "/");
        String url = headPre + temp + "/" + userID + "_50x50";
        // Only the logged-in user's own avatar gets the time query. A different query string makes
        // a different URL for the image loader, so a new timeMillis makes it fetch again instead
        // of reusing the entry cached for the plain URL.
        if (AccountUtils.isLogin(context)) {
            if (userID.equals(AccountUtils
                    .getUserID(context))) {
                headURL = url + "?time=" + TimeUtils.getTimeFromStampWithHour(timeMillis);
            } else {
                headURL = url;
            }
        } else {
            headURL = url;
        }
        // 保存本行头像地址，点击时不受其他行覆盖
        final String userHeadURL = headURL;
        ImageLoader.getInstance().displayImage(headURL,
                holder.comment_Head, headImageOptions);
        // Avatar and nickname taps open the same profile screen, passing this row's user ID and
        // the URL saved above.
        holder.comment_Head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("userID", userID);
                bundle.putString("headUrl", userHeadURL);
                IntentUtils.startActivity((Activity) context,
                        UserHomePageActivity.class, bundle);
            }
        });
        holder.comment_Nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("userID", userID);
                bundle.putString("headUrl", userHeadURL);
                IntentUtils.startActivity((Activity) context,
                        UserHomePageActivity.class, bundle);
            }
        });
        // Both times are parsed with the same pattern, and getTime receives 2 as its third
        // argument, matching the reply rows.
        long serverTime = TimeUtils.stringToLong(systime, "yyyy-MM-dd HH:mm:ss");
        long pubTime = TimeUtils.stringToLong(
                commentList.get(position).getCommentTime(), "yyyy-MM-dd HH:mm:ss");
        holder.comment_Time.setText(TimeUtils.getTime(serverTime, pubTime, 2));
        // Smileys in the comment text are replaced through the shared parser before display.
        holder.comment_content.setText(mSmileyParser.replace(commentInfo.getCommentContent()));
        replyList = commentInfo.getReply();
        if (replyList != null && replyList.size() > 0) {
            holder.comment_ReplyList.setVisibility(View.VISIBLE);
            // A new adapter on each bind, given the comment ID so that reply-row taps can send it
            // as replyID. The ExpandListView shows the replies inside this row.
            relpyListAdapter = new RelpyListAdapter(context, replyList, commentInfo.getCommentID());
            holder.comment_ReplyList.setAdapter(relpyListAdapter);
        } else {
            // GONE rather than INVISIBLE, so rows without replies take no space for the list. A
            // recycled row's old adapter stays set but hidden.
            holder.comment_ReplyList.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void DeleteCommentOrReply(final Reply reply, final String replyId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle("删除评论").setMessage("你确定删除此评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                RequestParams params = new RequestParams();
                if (replyId.equals("0")) {
                    params.put("replyID", reply.getReplyID());
                } else {
                    params.put("replyID", "" + replyId);
                }
                Map<String, String> clientHeaderMap = new HashMap<>();
                String sessionId = AccountUtils.isLogin(context) ? AccountUtils.getLoginAccount(context).getSessionId() : "";
                clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
                AsyncHttpClient.getHttpClientInstance().post(context, Urls.COMMENT_DELETE, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (content == null || "".equals(content)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(content);
                            int status = json.optInt("status");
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

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Only stores the values. No refresh is triggered here, so rows pick them up the next time the
     * list asks for views.
     */
    public void setIllustration(ArrayList<CommentInfo> commentList, String contentType, String contentID, String hostID, String systime, long timeMillis) {
        this.commentList = commentList;
        this.contentID = contentID;
        this.contentType = contentType;
        this.hostID = hostID;
        this.systime = systime;
        this.timeMillis = timeMillis;
    }

    /**
     * Adapter for one comment's replies. Each reply's text is assembled from spans whose layout
     * depends on the starter flag and on whether the reply has a reply-to target.
     */
    class RelpyListAdapter extends BaseAdapter {

        /**
         * These fields shadow the outer adapter's fields of the same names, so inside this class
         * context, replyList and inflater are the ones passed to the constructor.
         */
        private final Context context;
        private final ArrayList<Reply> replyList;
        private final LayoutInflater inflater;
        private final String replyID;

        /**
         * replyID is the parent comment's ID, sent as "replyID" when the user replies to any reply
         * in this list.
         */
        public RelpyListAdapter(Context context, ArrayList<Reply> replyList, String replyID) {
            this.context = context;
            this.replyList = replyList;
            this.replyID = replyID;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Size of the passed list, so getView is only called when at least one reply exists.
            return replyList.size();
        }

        @Override
        public Object getItem(int position) {
            return replyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @TargetApi(16)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.reply_list_item, null);
                holder.comment_reply_content = (TextView) convertView
                        .findViewById(R.id.comment_reply_content);
                holder.comment_reply_time = (TextView) convertView
                        .findViewById(R.id.comment_reply_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            // Picks the reply for this row. The listeners below read replyList.get(position) again
            // when tapped.
            if (replyList != null && replyList.size() > 0) {
                ReplyContent = replyList.get(position);
            }

            // Opens the profile of the reply's starter, building the face URL without the time
            // query that own avatars get in comment rows. It sets Env.isFromReplyNickname first,
            // and the text-view click handler below checks that flag before opening the reply
            // editor.
            hostListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Env.isFromReplyNickname = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", replyList.get(position).getStarterID());
                    String headPre = "http://img.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(replyList.get(position).getStarterID(), 2, "/");
                    String url = headPre + temp + "/" + replyList.get(position).getStarterID() + "_50x50";
                    String headURL = url;
                    bundle.putString("headUrl", headURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            };
            // Works like hostListener but for the reply's own author, getUserID().
            replyOtherListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Env.isFromReplyNickname = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", replyList.get(position).getUserID());
                    String headPre = "http://img.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(replyList.get(position).getUserID(), 2, "/");
                    String url = headPre + temp + "/" + replyList.get(position).getUserID() + "_50x50";
                    String headURL = url;
                    bundle.putString("headUrl", headURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            };
            // Works the same for the reply-to target, except that it writes the outer headURL
            // field instead of a local.
            otherListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Env.isFromReplyNickname = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", replyList.get(position).getReplyToUserID());
                    String headPre = "http://img.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(replyList.get(position).getReplyToUserID(), 2, "/");
                    String url = headPre + temp + "/" + replyList.get(position).getReplyToUserID() + "_50x50";
                    headURL = url;
                    bundle.putString("headUrl", headURL);
                    IntentUtils.startActivity((Activity) context, UserHomePageActivity.class, bundle);
                }
            };
            // ClickableSpan taps reach their listeners only through a movement method such as the
            // one set next.
            holder.comment_reply_content.setClickable(true);
            holder.comment_reply_content.setMovementMethod(ReplyTextView.LocalLinkMovementMethod.getInstance());
            // There are four layouts. Starter flag "1" puts a louzhu image after the starter
            // nickname, plus a reply-to section when a target exists. The others are no reply-to
            // target, a reply to the host (image after the target), and a reply to anyone else.
            if (ReplyContent.getReplyStarter().equals("1")) {

                // The text is starterNickName, three spaces, ": " and the content. Example:
                // starter "Ann" (3 chars) gets the clickable and dark spans over [0,3), and the
                // image span at [4,5) replaces the middle of the three spaces.
                SpannableStringBuilder style = new SpannableStringBuilder(ReplyContent.getStarterNickName() + "   : " + ReplyContent.getReplyContent());
                style.setSpan(new Clickable(hostListener), 0, ReplyContent.getStarterNickName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable d = context.getResources().getDrawable(
                        R.mipmap.louzhu);
                d.setBounds(0, 0, DisplayUtils.convertDIP2PX(context, 30), DisplayUtils.convertDIP2PX(context, 16));//设置楼主图标的显示大小
                // ImageSpan draws the drawable at its bounds, which is why setBounds runs first.
                // The same span object is reused in style2.
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getStarterNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(span, ReplyContent.getStarterNickName().length() + 1, ReplyContent.getStarterNickName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.comment_reply_content.setTextColor(context.getResources().getColor(R.color.color_777777));
                // Default text for this layout. It is replaced below when the reply also names a
                // reply-to user.
                holder.comment_reply_content.setText(mSmileyParser.replace(style));
                if (!ReplyContent.getReplyToUserID().equals("")) {
                    holder.comment_reply_content.setText("");
                    // The text is starterNickName, three spaces, "回复了 ", the target nickname, " :
                    // " and the smiley-parsed content. All of its spans sit at offsets counted
                    // from the starter nickname's length, with steps of 1, 2, 4 and 6.
                    SpannableStringBuilder style2 = new SpannableStringBuilder(ReplyContent.getStarterNickName() + "   回复了 " + ReplyContent.getReplyToNickName() + " : " + mSmileyParser.replace(ReplyContent.getReplyContent()));
                    style2.setSpan(new Clickable(hostListener), 0, ReplyContent.getStarterNickName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getStarterNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style2.setSpan(span, ReplyContent.getStarterNickName().length() + 1, ReplyContent.getStarterNickName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getStarterNickName().length() + 4, ReplyContent.getStarterNickName().length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The target span starts at starter length + 6 and covers the target name's
                    // length + 1 characters. It is made clickable through otherListener and drawn
                    // in text_black_main.
                    style2.setSpan(new Clickable(otherListener), ReplyContent.getStarterNickName().length() + 6, ReplyContent.getStarterNickName().length() + 6 + ReplyContent.getReplyToNickName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), ReplyContent.getStarterNickName().length() + 6, ReplyContent.getStarterNickName().length() + 6 + ReplyContent.getReplyToNickName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.comment_reply_content.setText(mSmileyParser.replace(style2));
                }
            } else if (ReplyContent.getReplyToUserID().equals("")) {
                // The text is nickname, " : " and content. The nickname opens its author's profile
                // and everything after it takes color_projectsel_next. Example: in "Ann : hi" the
                // name covers [0,3) and the rest [3,8).
                SpannableStringBuilder style = new SpannableStringBuilder(ReplyContent.getNickName() + " : " + ReplyContent.getReplyContent());
                style.setSpan(new Clickable(replyOtherListener), 0, ReplyContent.getNickName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length(), style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.comment_reply_content.setText(mSmileyParser.replace(style));

            } else {
                // A reply addressed to the host ID gets the louzhu image after the target's
                // nickname.
                if (replyList.get(position).getReplyToUserID().equals(hostID)) {
                    // " 回复了 " is five characters (space, three characters, space), which gives the
                    // +5 steps. Example: nickname "Ann" and target "Bob" give name [0,3),
                    // connector [3,8) and target [8,11). The three spaces follow, and the image
                    // covers [12,13), the middle one.
                    SpannableStringBuilder style = new SpannableStringBuilder(ReplyContent.getNickName() + " 回复了 " + ReplyContent.getReplyToNickName() + "   : " + mSmileyParser.replace(ReplyContent.getReplyContent()));
                    style.setSpan(new Clickable(replyOtherListener), 0, ReplyContent.getNickName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length(), ReplyContent.getNickName().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new Clickable(otherListener), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Drawable d2 = context.getResources().getDrawable(
                            R.mipmap.louzhu);
                    d2.setBounds(0, 0, DisplayUtils.convertDIP2PX(context, 30), DisplayUtils.convertDIP2PX(context, 16));//设置楼主图标的显示大小
                    ImageSpan span2 = new ImageSpan(d2, ImageSpan.ALIGN_BASELINE);
                    style.setSpan(span2, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length() + 1, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Everything from the image onward takes color_projectsel_next, so the content
                    // shares the connector's color.
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length() + 1, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.comment_reply_content.setText(mSmileyParser.replace(style));
                } else {
                    // Same offsets as the host case, but with a single space before the colon and
                    // no image. Everything from the end of the target name onward takes
                    // color_projectsel_next.
                    SpannableStringBuilder style = new SpannableStringBuilder(ReplyContent.getNickName() + " 回复了 " + ReplyContent.getReplyToNickName() + " : " + mSmileyParser.replace(ReplyContent.getReplyContent()));
                    style.setSpan(new Clickable(replyOtherListener), 0, ReplyContent.getNickName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), 0, ReplyContent.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length(), ReplyContent.getNickName().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new Clickable(otherListener), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_main)), ReplyContent.getNickName().length() + 5, ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_projectsel_next)), ReplyContent.getNickName().length() + 5 + ReplyContent.getReplyToNickName().length(), style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.comment_reply_content.setText(mSmileyParser.replace(style));
                }


            }
            // Reply age is measured against the same server time as the comments.
            long serverTime = TimeUtils.stringToLong(systime, "yyyy-MM-dd HH:mm:ss");
            long pubTime = TimeUtils.stringToLong(
                    replyList.get(position).getReplyTime(), "yyyy-MM-dd HH:mm:ss");
            holder.comment_reply_time.setText(TimeUtils.getTime(serverTime, pubTime, 2));
            // A tap on the text opens the reply editor only while Env.isFromReplyNickname is
            // false. The nickname span listeners above set that flag to true.
            holder.comment_reply_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Env.isFromReplyNickname) {
                        if (replyList != null && replyList.size() > 0) {
                            if (AccountUtils.isLogin(context)) {

                                // All three branches skip the user's own replies and send replyID
                                // (the parent comment) and replySecondID (this reply). They differ
                                // only in replyName: the starter nickname when the starter flag is
                                // "1", the author's nickname otherwise.
                                if (replyList.get(position).getReplyStarter().equals("1")) {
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

                                } else if (replyList.get(position).getReplyToUserID().equals("")) {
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
                                } else {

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
                                // Same login path as the comment reply button.
                                Env.isFromLoginBack = true;
                                IntentUtils.startActivity((Activity) context, LoginActivity.class, null);
                            }
                        }
                    }
                }
            });
            // Taps elsewhere on the row do the same as a text tap, but without checking
            // Env.isFromReplyNickname.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyList != null && replyList.size() > 0) {
                        if (AccountUtils.isLogin(context)) {
                            if (replyList.get(position).getReplyStarter().equals("1")) {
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

                            } else if (replyList.get(position).getReplyToUserID().equals("")) {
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
                            } else {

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

    // 自己定义的ClickableSpan
    class Clickable extends ClickableSpan implements View.OnClickListener {
        /**
         * Listener run when the span is tapped. In this adapter it is always one of the per-row
         * profile listeners.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        /**
         * super applies the paint's link color and underline. Turning the underline off after that
         * call keeps the color and drops only the line.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
        }
    }

    /**
     * Child views of a comment row, cached in the row's tag on first inflate.
     */
    class ViewHolder {
        private CircularImage comment_Head;
        private TextView comment_Nickname;
        private TextView comment_Time;
        private TextView comment_Reply;
        private TextView comment_content;
        private RelativeLayout rl_comment_reply_content;
        private ExpandListView comment_ReplyList;
    }

    /**
     * Child views of a reply row, cached in the same way.
     */
    class ViewHolder2 {
        private TextView comment_reply_content;
        private TextView comment_reply_time;
    }

}
