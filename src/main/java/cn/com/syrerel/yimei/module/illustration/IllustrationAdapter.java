/*
 * Renders illustration rows, each with a title, an optional description, user name, time, two flag
 * icons and up to three thumbnails. The caller supplies the data with setIllustration; nothing
 * here notifies observers, so the caller has to trigger the refresh. Rows are recycled through a
 * ViewHolder, and every visibility is set again on each bind, so state from a reused row does not
 * carry over. Tapping a row opens DetailActivity with a bundle describing the example. When ishome
 * is true, it first logs an analytics event and a counter hit.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DisCountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class IllustrationAdapter extends AbsBaseMulitiImgAdapter {

    private LayoutInflater mInflater = null;
    private Activity context = null;
    /**
     * Fixed at construction; only when true does a row tap also send the analytics event and
     * counter hit.
     */
    private final boolean ishome;
    private ArrayList<Illustration> illustrations = null;
    private ImageLoader imageLoader;

    public IllustrationAdapter(Activity context, boolean ishome) {
        this.mInflater = context.getLayoutInflater();
        this.context = context;
        this.ishome = ishome;
        if (null == this.imageLoader) {
            this.imageLoader = ImageLoader.getInstance();
        }
        // Hands default BuildParams to the base class; the displayImageOptions used in getView is
        // the base class's field.
        ImageLoaderOptionUtils.BuildParams params = new ImageLoaderOptionUtils.BuildParams();
        setImageLoaderParams(params);
    }

    /**
     * Stores the list reference without calling notifyDataSetChanged.
     */
    public void setIllustration(ArrayList<Illustration> illustrations) {
        this.illustrations = illustrations;
    }

    @Override
    public int getCount() {
        return illustrations == null ? 0 : illustrations.size();
    }

    /**
     * Returns the position index, not the Illustration at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.illustration_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_illustration_list_title);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_illustration_list_desc);
            holder.name = (TextView) convertView.findViewById(R.id.tv_illustration_list_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_illustration_list_time);
            holder.jinghua = (ImageView) convertView.findViewById(R.id.iv_illustration_jingghua);
            holder.saidan = (ImageView) convertView.findViewById(R.id.iv_illustration_saidan);
            holder.img1 = (ImageView) convertView.findViewById(R.id.iv_illustration_list_img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.iv_illustration_list_img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.iv_illustration_list_img3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three thumbnails start hidden on every bind; the loop below reveals only the slots
        // that get a URL.
        holder.img1.setVisibility(View.GONE);
        holder.img2.setVisibility(View.GONE);
        holder.img3.setVisibility(View.GONE);
        // Rebuilt on each bind so that URL index i always maps to thumbnail slot i.
        holder.ivArray = new ImageView[] {
            holder.img1, holder.img2, holder.img3
        };
        final Illustration illustration = illustrations.get(position);
        holder.title.setText(DisCountUtils.escapeHmtl(illustration.getTitle()));
        holder.name.setText(illustration.getUsername());
        holder.time.setText(illustration.getTime());
        // A non-empty description is shown with HTML escaping; an empty one collapses its view.
        if (illustration.getDesc().isEmpty()) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(DisCountUtils.escapeHmtl(illustration.getDesc()));
        }
        // The jinghua and saidan flags show only when their value is exactly 1; any other value
        // hides them.
        if (1 == illustration.getEssence()) {
            holder.jinghua.setVisibility(View.VISIBLE);
        } else {
            holder.jinghua.setVisibility(View.GONE);
        }
        if (1 == illustration.getPublicationPhoto()) {
            holder.saidan.setVisibility(View.VISIBLE);
        } else {
            holder.saidan.setVisibility(View.GONE);
        }

        final ArrayList<String> imageUrl = illustration.getImageUrl();

        // Three square thumbnails share the width left after 52dp; for example, 1080px at density
        // 3 gives (1080 - 156) / 3 = 308px per side.
        int width = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 52)) / 3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        holder.img1.setLayoutParams(lp);
        // img1 keeps no margin, so img2 needs a fresh params object; img2 and img3 then share one
        // params object with a 13dp left margin.
        lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(DisplayUtils.convertDIP2PX(context, 13), 0, 0, 0);
        holder.img2.setLayoutParams(lp);
        holder.img3.setLayoutParams(lp);
        if (imageUrl != null && imageUrl.size() > 0) {
            // At most three URLs are used and any beyond are ignored. Slots past the URL count
            // stay hidden from the reset above, and a null entry hides its slot.
            for (int i = 0; i < imageUrl.size() && i < holder.ivArray.length; i++) {
                if (imageUrl.get(i) != null) {
                    imageLoader.displayImage(imageUrl.get(i), holder.ivArray[i], displayImageOptions);
                    holder.ivArray[i].setVisibility(View.VISIBLE);
                } else {
                    holder.ivArray[i].setVisibility(View.GONE);
                }
            }
        } else {
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            holder.img3.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics and counter calls run only for the home variant; navigation
                // happens either way.
                if (ishome) {
                    Mofang.onEvent(context, "index_user_behavior", "点击文章");
                    CountUtils.incCounterAsyn(1023,
                            Urls.ILLUSTRATION_DETAIL + "exampleID=" + illustration.getExampleID() + "&ad=83",
                            Count.DEVIEC_ID);
                }
                // The detail screen gets the example id, fixed type and counter values, and the
                // raw title. img_url is the first thumbnail URL, or an empty string when there are
                // none.
                Bundle bundle = new Bundle();
                bundle.putInt("exampleID", illustration.getExampleID());
                bundle.putInt("type", 2);
                bundle.putString("title", "案例详情");
                bundle.putString("illustration_title", illustration.getTitle());
                bundle.putInt("counttype", 974);
                if (imageUrl != null && imageUrl.size() > 0) {
                    bundle.putString("img_url", imageUrl.get(0));
                } else {
                    bundle.putString("img_url", "");
                }
                IntentUtils.startActivity(context, DetailActivity.class, bundle);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView desc;
        private TextView name;
        private TextView time;
        private ImageView jinghua;
        private ImageView saidan;
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private ImageView[] ivArray = null;
    }
}
