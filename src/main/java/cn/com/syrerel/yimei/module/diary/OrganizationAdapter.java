/*
 * Binds organization entries from a shared list to reusable list rows, each showing a cover image,
 * name, address, three sub-scores and a star rating. getView inflates a row once, caches its child
 * views in a ViewHolder stored as the view tag, and then rebinds every field from the entry at
 * that position on each call, including when a row is recycled. The rating bar shows a half-star
 * value converted from a 0–10 score. The total count set through setTotal decides which row gets
 * no bottom margin, so it must be set before the list is redrawn.
 */
package cn.com.syrerel.yimei.module.diary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.OrgItem;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrganizationAdapter extends AbsBaseMulitiImgAdapter<OrgItem>
{
    /**
     * Server-side total item count, used to find the final row; -1 until setTotal is called, and
     * no position equals -2, so until then every row keeps the 10dp bottom margin.
     */
    private int total=-1;
    public  OrganizationAdapter(Context context,List<OrgItem> data){
        super(context,data);
        // Loading and failure placeholders both use the same default cover, which also appears
        // when an entry has no image URL.
        this.buildParams = new ImageLoaderOptionUtils.BuildParams();
        this.buildParams.setLoadingImg(R.mipmap.default_592x276);
        this.buildParams.setFailImg(R.mipmap.default_592x276);
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);
        this.context = context;
    }

    /**
     * Callers need to redraw the list after this for the last-row margin to move.
     */
    public void setTotal(int total){
        this.total=total;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        ViewHolder viewHolder = null;
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView=inflater.inflate(R.layout.adapter_org_item,parent,false);
            viewHolder.img_org = (ImageView)convertView.findViewById(R.id.img_org);
            // The cover height is half the screen width, set only when the row is inflated;
            // recycled rows keep these layout params.
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.getScreenWidth(context)/2);
            viewHolder.img_org.setLayoutParams(params);


            viewHolder.txt_org = (TextView)convertView.findViewById(R.id.txt_org);
            viewHolder.txt_address = (TextView)convertView.findViewById(R.id.txt_address);
            viewHolder.txt_tec = (TextView)convertView.findViewById(R.id.txt_tec);
            viewHolder.txt_envir = (TextView)convertView.findViewById(R.id.txt_envir);
            viewHolder.txt_service = (TextView)convertView.findViewById(R.id.txt_service);
            viewHolder.rtb_score=(RatingBar)convertView.findViewById(R.id.rtb_score);
            viewHolder.rel_pj=(RelativeLayout)convertView.findViewById(R.id.rel_pj);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // An empty URL, address or name resets that view, so a recycled row does not keep the
        // earlier item's value.
        if(!TextUtils.isEmpty(data.get(position).getImageUrl())) {
            // Loading is asynchronous; the image loader binds the request to this ImageView, so a
            // recycled row gets the newest URL.
            ImageLoader.getInstance().displayImage(data.get(position).getImageUrl(), viewHolder.img_org, displayImageOptions);
        }else{
            // Cancelling first stops a still-running load for an earlier item from replacing the
            // placeholder.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.img_org);
            viewHolder.img_org.setImageResource(R.mipmap.default_592x276);
        }
        if(!TextUtils.isEmpty(data.get(position).getAddress())) {
            viewHolder.txt_address.setText(data.get(position).getAddress());
        }else{
            viewHolder.txt_address.setText("");
        }
        if(!TextUtils.isEmpty(data.get(position).getName())) {
            viewHolder.txt_org.setText(data.get(position).getName());
        }else{
            viewHolder.txt_org.setText("");
        }
        // Every row's rating is set, so no recycled row keeps an old value.
        viewHolder.rtb_score.setRating(showRatingNum(data.get(position).getPlScore()));
        viewHolder.txt_tec.setText("效果 "+data.get(position).getTechnologyScore());
        viewHolder.txt_envir.setText("环境 "+data.get(position).getEnvironmentScore());
        viewHolder.txt_service.setText("服务 "+data.get(position).getServiceScore());

        // Compares against the server total rather than the loaded size, so the margin drops only
        // on the very last item of all pages; both branches set a margin because rows are
        // recycled.
        if (position==total -1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewHolder.rel_pj.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            viewHolder. rel_pj.setLayoutParams(lp);
        }else{
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewHolder. rel_pj.getLayoutParams();
            lp.setMargins(0, 0, 0, DisplayUtils.convertDIP2PX(context,10));
            viewHolder.rel_pj.setLayoutParams(lp);
        }
        return convertView;
    }

    private class ViewHolder{
        private ImageView img_org;
        private TextView txt_address;
        private TextView txt_org;
        private TextView txt_tec;
        private TextView txt_envir;
        private TextView txt_service;
        private RatingBar rtb_score;
        private RelativeLayout rel_pj;
    }

    /**
     * Maps a 0–10 score to 0.5–5 stars in half-star steps, rounding up within each whole point:
     * 6.5 fails the 6.0 check, passes 7.0, and gives 3.5. Any score up to 1.0, negatives included,
     * gives 0.5, while scores above 10 or NaN fall through every branch and give 0.
     */
    private float showRatingNum(float plScore) {
        float num = 0.0f;
        if (plScore <= 1.0f) {
            num = 0.5f;
        } else if (plScore <= 2.0f) {
            num = 1f;
        } else if (plScore <= 3.0f) {
            num = 1.5f;
        } else if (plScore <= 4.0f) {
            num = 2f;
        } else if (plScore <= 5.0f) {
            num = 2.5f;
        } else if (plScore <= 6.0f) {
            num = 3f;
        } else if (plScore <= 7.0f) {
            num = 3.5f;
        } else if (plScore <= 8.0f) {
            num = 4f;
        } else if (plScore <= 9.0f) {
            num = 4.5f;
        } else if (plScore <= 10.0f) {
            num = 5f;
        }
        return num;
    }

}
