/*
 * Binds a list of user messages to rows of a list view and sends taps on those rows to other
 * screens. Callers pass the message list and a server time string through setUserMessages. getView
 * then inflates or reuses a row, caches its child views in a ViewHolder, and picks which parts to
 * show from the message's int messageType and its string urlType. The per-row click listeners
 * re-read the message by position when tapped and hand it to gotoUrl or to a user home page, while
 * gotoUrl maps urlType to a target activity. Every launch casts the context to Activity, so the
 * adapter must be built with an Activity.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.activity.FullScreenActivity;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.UserMessageList;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SmileyParser;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.StringUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Extends BaseAdapter so a ListView can ask it for the row count, the items and the row views;
 * every row is drawn from userMessages.
 */
public class UserMessageAdapter extends BaseAdapter {
    /**
     * Kept by reference exactly as passed to setUserMessages; null means an empty list, as
     * getCount then reports 0.
     */
    private List<UserMessageList.UserMessage> userMessages;

    private Context context;

    /**
     * Server time string in yyyy-MM-dd HH:mm:ss form; each getView parses it as the reference time
     * for the row's date label.
     */
    private String sysTime;

    /**
     * Applied only to comment and reply text in messageType 1 and 2 rows; system rows show their
     * text without it.
     */
    private SmileyParser smileyParser;

    private ImageLoader imageloader; // 获得的是同一个实例  
    /**
     * Used for project images and system card images, while headImageOptions below is used only
     * for the circular avatar.
     */
    protected DisplayImageOptions displayImageOptions;
    private DisplayImageOptions headImageOptions; // 头像photo 显示  

    /**
     * These per-row scratch fields are overwritten on every getView call for the row being bound.
     * The click listeners never read them; they fetch the message again by position.
     */
    private String imageUrl;
    private String title;
    private String commentContent;
    private String replyContent;
    private long timeMillis;
    /**
     * Swaps in the list and server time but does not notify the ListView, so the caller has to
     * call notifyDataSetChanged for visible rows to redraw.
     */
    public void setUserMessages(List<UserMessageList.UserMessage> userMessages, String sysTime) {
        this.userMessages = userMessages;
        this.sysTime = sysTime;
    }
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
    /**
     * The context is used to inflate rows, to convert dp to pixels and, cast to Activity, to start
     * screens. Both image option sets are built once here and shared by all rows.
     */
    public UserMessageAdapter(Context context) {
        this.context = context;
        smileyParser = new SmileyParser(context);
        imageloader = ImageLoader.getInstance();
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
        headImageOptions = ImageLoaderOptionUtils.faceOptionInstance();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never calls getItem or getView before
        // setUserMessages has supplied a list.
        return userMessages == null ? 0 : userMessages.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null guard, which relies on the ListView asking only for positions below
        // getCount.
        return userMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids are not stable across list replacements.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The ListView recycles rows. A fresh row is inflated and its child views are looked up
        // once and stored in the tag. A reused row takes them from the tag, and it still carries
        // every visibility, text and listener set for its previous message, so each branch below
        // must set explicitly what it needs.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.usermessage_item, parent, false);
            holder.rlayout_top = (RelativeLayout) convertView.findViewById(R.id.rlayout_top);
            holder.ci_avatar = (CircularImage) convertView.findViewById(R.id.ci_avatar);
            holder.tv_replyAccountName = (TextView) convertView.findViewById(R.id.tv_replyAccountName);
            holder.tv_commentorreplay = (TextView) convertView.findViewById(R.id.tv_commentorreplay);
            holder.tv_me = (TextView) convertView.findViewById(R.id.tv_me);
            holder.tv_ofmycommnetorreplay = (TextView) convertView.findViewById(R.id.tv_ofmycommentorreplay);
            holder.rlayout_parent = (RelativeLayout) convertView.findViewById(R.id.rlayout_parent);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_dateTime = (TextView) convertView.findViewById(R.id.tv_dateTime);
            holder.tv_commentContent = (TextView) convertView.findViewById(R.id.tv_commentContent);
            holder.iv_project = (ImageView) convertView.findViewById(R.id.iv_project);
            holder.iv_sysImage = (ImageView) convertView.findViewById(R.id.iv_sysImage);
            holder.tv_messageType = (TextView) convertView.findViewById(R.id.tv_messageType);
            holder.tv_replayContent = (TextView) convertView.findViewById(R.id.tv_replayContent);
            holder.llayout_sysMsg = (LinearLayout) convertView.findViewById(R.id.llayout_sysMsg);
            holder.rlayout_readAll = (RelativeLayout) convertView.findViewById(R.id.rlayout_readAll);
            holder.tv_sysCommentContent = (TextView) convertView.findViewById(R.id.tv_sysCommentContent);
            holder.iv_divider = (ImageView) convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserMessageList.UserMessage userMessage = userMessages.get(position);
        // 显示头像
        String userId = userMessage.getReplyAccountId();
        // The avatar URL is the prefix, then the value divisionByP returns for the id, then "/",
        // then the id with "_50x50" appended. For an id "123456" it ends in "/123456_50x50".
        String headPre = "http://img.cdn.example/images/upload/upc/face/";
        String temp = StringUtils.divisionByP(userId, 2, "/");
        String headUrl = headPre + temp + "/" + userId + "_50x50";
        // A null or "0" account id gets the bundled system icon instead of a network avatar.
        if (!"0".equals(userId) && userId != null) {
            imageloader.displayImage(headUrl, holder.ci_avatar, headImageOptions);
        } else {
            holder.ci_avatar.setImageResource(R.mipmap.icon_system);
        }
        // urlType is compared as a string ("0" to "5"), while messageType below is an int.
        String urlType = userMessage.getUrlType();
        title = userMessage.getTitle();
        commentContent = userMessage.getCommentContent();
        replyContent = userMessage.getReplyContent();
        // Only replyContent gets the "&#x2F;" to "/" replacement; title and commentContent are
        // shown as received. replaceAll takes a regex, but this pattern has no metacharacters, so
        // it matches literally.
        if(!TextUtils.isEmpty(replyContent)){
	        if(replyContent.indexOf("&#x2F;")!=-1){
	        	replyContent = replyContent.replaceAll("&#x2F;", "/");
	        }else{
	    		replyContent = userMessage.getReplyContent();
	        }
        }
        
        // Only messageType 0 to 3 have branches. Any other value changes none of the views set in
        // the cases, so such a row shows whatever the recycled row last held.
        int messageType = userMessage.getMessageType();
        switch (messageType) {
            // messageType 0 is shown under a fixed sender name with the "commented on me" labels
            // hidden. urlType then chooses between an inline reply block (rlayout_parent) and a
            // system card (llayout_sysMsg).
            case 0:
                holder.tv_messageType.setVisibility(View.GONE);
                holder.tv_commentorreplay.setVisibility(View.GONE);
                holder.tv_me.setVisibility(View.GONE);
                holder.tv_ofmycommnetorreplay.setVisibility(View.GONE);
                holder.tv_replyAccountName.setText("樱桃帮");
                // urlType "0" is text-only. The reply block stays visible when there is an image
                // or reply text, and it is hidden only when both are empty.
                if ("0".equals(urlType)) {
                    holder.llayout_sysMsg.setVisibility(View.GONE);
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    imageUrl = userMessage.getImageUrl();
                    if (imageUrl != null && !"".equals(imageUrl)) {
                        holder.rlayout_parent.setVisibility(View.VISIBLE);
                        holder.iv_project.setVisibility(View.VISIBLE);
                        imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
                    } else {
                        holder.iv_project.setVisibility(View.GONE);
                        if (replyContent == null || "".equals(replyContent)) {
                            holder.rlayout_parent.setVisibility(View.GONE);
                        } else {
                            holder.rlayout_parent.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.tv_commentContent.setText(commentContent);
                    holder.tv_replayContent.setText(replyContent);
                } else if ("1".equals(urlType)) {// 日记
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    imageUrl = userMessage.getImageUrl();
                    if (imageUrl != null && !"".equals(imageUrl)) {
                        String url = userMessage.getUrl();
                        // 系统消息
                        if (url != null && !"".equals(url)) {
                            holder.rlayout_parent.setVisibility(View.GONE);
                            holder.llayout_sysMsg.setVisibility(View.VISIBLE);
                            holder.tv_sysCommentContent.setText(commentContent);
                            if(TextUtils.isEmpty(title)){
                            	holder.tv_commentContent.setVisibility(View.GONE);
                            }else{
                            	holder.tv_commentContent.setVisibility(View.VISIBLE);
                            	holder.tv_commentContent.setText(title);
                            }
                            imageloader.displayImage(imageUrl, holder.iv_sysImage, displayImageOptions);
                            // The listener is set again on each bind so it captures this row's
                            // position; gotoUrl maps urlType "1" to PostsActivity with type 1.
                            holder.llayout_sysMsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoUrl(position);
                                }
                            });
                        } else {
                            holder.rlayout_parent.setVisibility(View.VISIBLE);
                            holder.iv_project.setVisibility(View.VISIBLE);
                            holder.llayout_sysMsg.setVisibility(View.GONE);
                            holder.tv_replayContent.setVisibility(View.VISIBLE);
                            imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
                            holder.tv_commentContent.setText(commentContent);
                            holder.tv_replayContent.setText(replyContent);
                        }
                    } else {
                        holder.iv_project.setVisibility(View.GONE);
                        holder.llayout_sysMsg.setVisibility(View.GONE);
                        holder.tv_commentContent.setText(commentContent);
                        if (replyContent != null && !"".equals(replyContent)) {
                            holder.rlayout_parent.setVisibility(View.VISIBLE);
                            holder.tv_replayContent.setText(replyContent);
                        } else {
                            holder.rlayout_parent.setVisibility(View.GONE);
                        }
                    }
                } else if ("2".equals(urlType)) { // 帖子
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    imageUrl = userMessage.getImageUrl();
                    if (imageUrl != null && !"".equals(imageUrl)) {
                        String url = userMessage.getUrl();
                        // 系统消息
                        if (url != null && !"".equals(url)) {
                            holder.rlayout_parent.setVisibility(View.GONE);
                            holder.llayout_sysMsg.setVisibility(View.VISIBLE);
                            holder.tv_sysCommentContent.setText(commentContent);
                            if(TextUtils.isEmpty(title)){
                            	holder.tv_commentContent.setVisibility(View.GONE);
                            }else{
                            	holder.tv_commentContent.setVisibility(View.VISIBLE);
                            	holder.tv_commentContent.setText(title);
                            }
                            imageloader.displayImage(imageUrl, holder.iv_sysImage, displayImageOptions);
                            holder.llayout_sysMsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoUrl(position);
                                }
                            });
                        } else {
                            holder.rlayout_parent.setVisibility(View.VISIBLE);
                            holder.iv_project.setVisibility(View.VISIBLE);
                            holder.llayout_sysMsg.setVisibility(View.GONE);
                            holder.tv_replayContent.setVisibility(View.VISIBLE);
                            imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
                            holder.tv_commentContent.setText(commentContent);
                            holder.tv_replayContent.setText(replyContent);
                        }
                    } else {
                        holder.iv_project.setVisibility(View.GONE);
                        holder.llayout_sysMsg.setVisibility(View.GONE);
                        holder.tv_commentContent.setText(commentContent);
                        // The tests are in the reverse order of the other branches, but the result
                        // is the same: "".equals(null) is false, so a null reply also fails this
                        // test and hides the block.
                        if (!"".equals(replyContent) && replyContent != null) {
                            holder.rlayout_parent.setVisibility(View.VISIBLE);
                            holder.tv_replayContent.setText(replyContent);
                        } else {
                            holder.rlayout_parent.setVisibility(View.GONE);
                        }
                    }
                } else if ("3".equals(urlType)) {
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    imageUrl = userMessage.getImageUrl();
                    if (imageUrl != null && !"".equals(imageUrl)) {
                        holder.rlayout_parent.setVisibility(View.GONE);
                        holder.iv_project.setVisibility(View.GONE);
                        holder.llayout_sysMsg.setVisibility(View.VISIBLE);
                        imageloader.displayImage(imageUrl, holder.iv_sysImage, displayImageOptions);
                        if(TextUtils.isEmpty(title)){
                        	holder.tv_commentContent.setVisibility(View.GONE);
                        }else{
                        	holder.tv_commentContent.setVisibility(View.VISIBLE);
                        	holder.tv_commentContent.setText(title);
                        }
                        holder.tv_sysCommentContent.setText(commentContent);
                        String url = userMessage.getUrl();
                        // "Read all" and the card click exist only when a url is present. Without
                        // one the card shows and its click listener is cleared.
                        if (url != null && !"".equals(url)) {
                            holder.rlayout_readAll.setVisibility(View.VISIBLE);
                            holder.llayout_sysMsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For urlType "3", gotoUrl parses the url as an int activity
                                    // id for DetailActivity.
                                    gotoUrl(position);
                                }
                            });
                        } else {
                            holder.rlayout_readAll.setVisibility(View.GONE);
                            holder.llayout_sysMsg.setOnClickListener(null);
                        }
                    } else {
                        holder.tv_commentContent.setText(commentContent);
                        holder.llayout_sysMsg.setVisibility(View.GONE);
                        holder.iv_project.setVisibility(View.GONE);
                        if (replyContent != null && !"".equals(replyContent)) {
                            holder.rlayout_parent.setVisibility(View.VISIBLE);
                            holder.tv_replayContent.setText(replyContent);
                        } else {
                            holder.rlayout_parent.setVisibility(View.GONE);
                        }
                    }
                } else if ("4".equals(urlType)) {
                    holder.tv_sysCommentContent.setText(commentContent);
                    holder.rlayout_parent.setVisibility(View.GONE);
                    holder.iv_project.setVisibility(View.GONE);
                    holder.llayout_sysMsg.setVisibility(View.VISIBLE);
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(title)){
                    	holder.tv_commentContent.setVisibility(View.GONE);
                    }else{
                    	holder.tv_commentContent.setVisibility(View.VISIBLE);
                    	holder.tv_commentContent.setText(title);
                    }
                    imageUrl = userMessage.getImageUrl();
                    imageloader.displayImage(imageUrl, holder.iv_sysImage, displayImageOptions);
                    // Declared final so the anonymous listener below can capture it.
                    final String url = userMessage.getUrl();
                    if (url != null && !"".equals(url)) {
                        holder.rlayout_readAll.setVisibility(View.VISIBLE);
                        holder.llayout_sysMsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                IntentUtils.startActivity((Activity) context, FullScreenActivity.class, bundle);
                            }
                        });
                    } else {
                        holder.rlayout_readAll.setVisibility(View.GONE);
                        holder.llayout_sysMsg.setOnClickListener(null);
                    }
                } else if ("5".equals(urlType)) {
                    holder.rlayout_parent.setVisibility(View.GONE);
                    holder.llayout_sysMsg.setVisibility(View.GONE);
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    holder.tv_commentContent.setText(commentContent);
                } else {
                    holder.rlayout_parent.setVisibility(View.GONE);
                    holder.tv_commentContent.setText(userMessage.getCommentContent());
                    holder.llayout_sysMsg.setVisibility(View.GONE);
                }
                break;
            // messageType 1 is someone commenting on the user's diary or post. It shows the
            // commenter's name and the label views, and never shows the system card.
            case 1:
                holder.tv_replyAccountName.setText(userMessage.getReplyAccountName());
                holder.tv_commentContent.setVisibility(View.VISIBLE);
                holder.llayout_sysMsg.setVisibility(View.GONE);
                holder.tv_messageType.setVisibility(View.VISIBLE);
                holder.tv_commentorreplay.setVisibility(View.VISIBLE);
                holder.tv_me.setVisibility(View.VISIBLE);
                holder.tv_ofmycommnetorreplay.setVisibility(View.VISIBLE);
                // The reply block is made visible first. It is then hidden below only when there
                // is neither an image nor reply text.
                holder.rlayout_parent.setVisibility(View.VISIBLE);
                imageUrl = userMessage.getImageUrl();
                if (imageUrl != null && !"".equals(imageUrl)) {
                    holder.iv_project.setVisibility(View.VISIBLE);
                    holder.rlayout_parent.setVisibility(View.VISIBLE);
                    imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
                } else {
                    holder.iv_project.setVisibility(View.GONE);
                    if (replyContent == null || "".equals(replyContent)) {
                        holder.rlayout_parent.setVisibility(View.GONE);
                    }
                }
                // Labels and texts are set only for urlType "1" and "2". For any other urlType,
                // these TextViews keep the text of the recycled row.
                if ("1".equals(urlType)) {
                    holder.tv_messageType.setText("我的日记：");
                    holder.tv_commentorreplay.setText(" 评论了");
                    holder.tv_me.setText(" 我 ");
                    holder.tv_ofmycommnetorreplay.setText(" 的日记:");
                    // smileyParser.replace runs only on non-empty text; empty text is set as it
                    // is.
                    if (TextUtils.isEmpty(commentContent)) {
                        holder.tv_commentContent.setText(commentContent);
                    } else {
                        holder.tv_commentContent.setText(smileyParser.replace(commentContent));
                    }
                    if (TextUtils.isEmpty(replyContent)) {
                        holder.tv_replayContent.setText(replyContent);
                    } else {
                        holder.tv_replayContent.setText(smileyParser.replace(replyContent));
                    }
                } else if ("2".equals(urlType)) {
                    holder.tv_messageType.setText("我的帖子：");
                    holder.tv_commentorreplay.setText(" 评论了");
                    holder.tv_me.setText(" 我 ");
                    holder.tv_ofmycommnetorreplay.setText(" 的帖子:");
                    if (TextUtils.isEmpty(commentContent)) {
                        holder.tv_commentContent.setText(commentContent);
                    } else {
                        holder.tv_commentContent.setText(smileyParser.replace(commentContent));
                    }
                    if (TextUtils.isEmpty(replyContent)) {
                        holder.tv_replayContent.setText(replyContent);
                    } else {
                        holder.tv_replayContent.setText(smileyParser.replace(replyContent));
                    }
                }
                break;
            // messageType 2 is a reply to the user. Its labels and the smiley processing of
            // comment and reply do not depend on urlType.
            case 2:
                holder.tv_replyAccountName.setText(userMessage.getReplyAccountName());
                holder.tv_commentContent.setVisibility(View.VISIBLE);
                holder.llayout_sysMsg.setVisibility(View.GONE);
                holder.tv_messageType.setVisibility(View.VISIBLE);
                holder.tv_commentorreplay.setVisibility(View.VISIBLE);
                holder.tv_me.setVisibility(View.VISIBLE);
                holder.tv_ofmycommnetorreplay.setVisibility(View.VISIBLE);
                holder.rlayout_parent.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(commentContent)) {
                    holder.tv_commentContent.setText(commentContent);
                } else {
                    holder.tv_commentContent.setText(smileyParser.replace(commentContent));
                }
                imageUrl = userMessage.getImageUrl();
                if (imageUrl != null && !"".equals(imageUrl)) {
                    holder.rlayout_parent.setVisibility(View.VISIBLE);
                    holder.iv_project.setVisibility(View.VISIBLE);
                    imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
                } else {
                    holder.iv_project.setVisibility(View.GONE);
                    if (replyContent == null || "".equals(replyContent)) {
                        holder.rlayout_parent.setVisibility(View.GONE);
                    }
                }
                // Set after the image branch, and unconditional, so every messageType 2 row gets
                // the same four labels.
                holder.tv_messageType.setText("回复我的：");
                if (TextUtils.isEmpty(replyContent)) {
                    holder.tv_replayContent.setText(replyContent);
                } else {
                    holder.tv_replayContent.setText(smileyParser.replace(replyContent));
                }
                holder.tv_commentorreplay.setText(" 回复了");
                holder.tv_me.setText(" 我 ");
                holder.tv_ofmycommnetorreplay.setText(" 的回复:");
                break;
            // messageType 3 renders like urlType "0" under messageType 0: fixed sender name,
            // labels hidden, no card, and the reply block shown if an image or reply text exists.
            case 3:
                holder.tv_messageType.setVisibility(View.GONE);
                holder.tv_commentorreplay.setVisibility(View.GONE);
                holder.tv_me.setVisibility(View.GONE);
                holder.tv_ofmycommnetorreplay.setVisibility(View.GONE);
                holder.llayout_sysMsg.setVisibility(View.GONE);
                holder.tv_replyAccountName.setText("樱桃帮");
                holder.tv_commentContent.setText(commentContent);
                holder.tv_replayContent.setText(replyContent);
                imageUrl = userMessage.getImageUrl();
                if (imageUrl != null && !"".equals(imageUrl)) {
                    holder.rlayout_parent.setVisibility(View.VISIBLE);
                    holder.iv_project.setVisibility(View.VISIBLE);
                    imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
                } else {
                    holder.iv_project.setVisibility(View.GONE);
                    if (replyContent == null || "".equals(replyContent)) {
                        holder.rlayout_parent.setVisibility(View.GONE);
                    } else {
                        holder.rlayout_parent.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        // 系统消息图片设置宽高比
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_sysImage.getLayoutParams();
        lp.width = Env.screenWidth - DisplayUtils.convertDIP2PX(context, 20);
        // The height uses the full screen width, not lp.width, with integer division. For a 1080px
        // screen it is 1080 * 276 / 592 = 503 px.
        lp.height = Env.screenWidth * 276 / 592;
        lp.rightMargin = DisplayUtils.convertDIP2PX(context, 10);
        lp.leftMargin = DisplayUtils.convertDIP2PX(context, 10);
        holder.iv_sysImage.setLayoutParams(lp);
        holder.iv_sysImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both times are parsed with the same pattern, and the label is computed from the server
        // time given in setUserMessages, not from the device clock.
        long systemTime = TimeUtils.stringToLong(sysTime, "yyyy-MM-dd HH:mm:ss");
        long messageTime = TimeUtils.stringToLong(userMessage.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        holder.tv_dateTime.setText(TimeUtils.getTime(systemTime, messageTime, 2));

        // The listener looks the message up by position when tapped, so it follows the list
        // currently held. It skips null and "0" ids, which are the rows that show the system icon.
        holder.ci_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userMessages.get(position).getReplyAccountId();
                if (!"0".equals(userId) && userId != null) {
                    String headPre = "http://img.cdn.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(userId, 2, "/");
                    String headUrl = headPre + temp + "/" + userId + "_50x50";
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("userID", userId);
                    intent.putExtra("headUrl", headUrl);
                    IntentUtils.startActivity((Activity) context, intent);
                }
            }
        });
        // Opens the same home page with the same extras as the avatar tap. This listener checks
        // only for "0", not for null.
        holder.tv_replyAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userMessages.get(position).getReplyAccountId();
                if (!"0".equals(userId)) {
                    String headPre = "http://img.cdn.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(userId, 2, "/");
                    String headUrl = headPre + temp + "/" + userId + "_50x50";
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("userID", userId);
                    intent.putExtra("headUrl", headUrl);
                    IntentUtils.startActivity((Activity) context, intent);
                }
            }
        });

        // Set on every row regardless of type; gotoUrl does nothing for urlTypes other than "1",
        // "2" and "3".
        holder.rlayout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUrl(position);
            }
        });
        // In lists shorter than 6 messages every row, the last included, keeps its divider. In
        // longer lists only the last row hides it: with 8 messages, position 7 hides it and
        // positions 0 to 6 show it.
        if (userMessages.size() < 6) {
            holder.iv_divider.setVisibility(View.VISIBLE);
        } else {
            if (position == userMessages.size() - 1) {
                holder.iv_divider.setVisibility(View.GONE);
            } else {
                holder.iv_divider.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Maps the message's urlType to a target screen and passes the message's url as the content
     * id. Types other than "1", "2" and "3" fall through, and no screen opens.
     */
    private void gotoUrl(final int position) {
        final UserMessageList.UserMessage userMessage = userMessages.get(position);
        String type = userMessage.getUrlType();
        String contentID = userMessage.getUrl();
        // This bundle reaches only the PostsActivity launches; the type "3" path builds its own
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentID);
        if ("1".equals(type)) {
            bundle.putInt("type", 1);
            IntentUtils.startActivity((Activity) context, PostsActivity.class, bundle);
        } else if ("2".equals(type)) {
            bundle.putInt("type", 2);
            IntentUtils.startActivity((Activity) context, PostsActivity.class, bundle);
        } else if ("3".equals(type)) {
            // Type "3" opens DetailActivity with an explicit Intent whose extras carry the parsed
            // id and fixed values for type, ad, title and isCollected.
            Intent intent = new Intent(context, DetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("type", 1);
            // Integer.valueOf throws NumberFormatException when the url is null or not a decimal
            // integer, so type "3" messages need a numeric url.
            b.putInt("activitiesID", Integer.valueOf(contentID));
            b.putInt("ad", 84);
            b.putString("title", "优惠详情");
            b.putBoolean("isCollected", false);
            intent.putExtras(b);
            IntentUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * Caches the row's child views from one findViewById pass. It is stored as the row's tag and
     * read back whenever the row is reused.
     */
    class ViewHolder {
        RelativeLayout rlayout_top;
        RelativeLayout rlayout_parent;
        RelativeLayout rlayout_readAll;
        CircularImage ci_avatar;
        TextView tv_replyAccountName;
        TextView tv_messageType;
        TextView tv_commentorreplay;
        TextView tv_me;
        TextView tv_ofmycommnetorreplay;
        TextView tv_title;
        TextView tv_dateTime;
        TextView tv_commentContent;
        ImageView iv_project;
        TextView tv_replayContent;
        LinearLayout llayout_sysMsg;
        ImageView iv_sysImage;
        TextView tv_sysCommentContent;
        ImageView iv_divider;
    }

}
