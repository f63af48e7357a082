/*
 * Feeds the article list inside the detail page's header, one title per row. Tapping a row opens
 * FullScreenActivity with that article's url and title. PostSelectedDetailActivity.setHeadView
 * fills it through setArticleListses and then notifies it.
 */
package cn.com.syrerel.yimei.module.post;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.syrerel.widget.activity.FullScreenActivity;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.PostSelectedDetail;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

import com.android.common.util.IntentUtils;

import java.util.ArrayList;

/**
 * 美帖精选 详情头
 */
public class PostSelectedDetailHeadAdapter extends AbsBaseMulitiImgAdapter {
    private Context context;
    /**
     * Held by reference; it stays null until setArticleListses, which gives zero rows.
     */
    ArrayList<PostSelectedDetail.ArticleEntity> articleListses;

    public PostSelectedDetailHeadAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    public void setArticleListses(ArrayList<PostSelectedDetail.ArticleEntity> articleListses) {
        this.articleListses = articleListses;
    }

    @Override
    public int getCount() {
        return articleListses == null ? 0 : articleListses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a null element; an out-of-range position still throws
        // from ArrayList.get.
        return articleListses == null || articleListses.get(position) == null ? null : articleListses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // View-holder pattern: inflate and find the title view once, then reuse it from the tag on
        // recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_selected_detail_head_item, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_post_selected_detail_head_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PostSelectedDetail.ArticleEntity aritcle = articleListses.get(position);
        holder.titleTv.setText(aritcle.getTitle());
        // Rebound on every bind so the click opens this row's article, not the one a recycled view
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", aritcle.getUrl());
                bundle.putString("title", aritcle.getTitle());
                IntentUtils.startActivity((Activity) context, FullScreenActivity.class, bundle);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView titleTv;
    }
}
