/*
 * Supplies rows for a list of collected cases (Illustration objects), each showing title, author,
 * time, an optional description, two flag icons and up to three thumbnails. The owner hands in a
 * list through setIllustrations and then calls notifyDataSetChanged; getCount reports zero until a
 * list is set. getView reuses rows through a ViewHolder kept in the row's tag, and on each call it
 * sets the visibility of every optional view again, because a recycled row still carries the
 * previous item's visibility and images.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.module.discount.DisCountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionCasesAdapter extends BaseAdapter {
    private Activity context;
    private List<Illustration> illustrations;

    /**
     * One shared loader and one option set serve every thumbnail this adapter shows.
     */
    private ImageLoader imageloader = ImageLoader.getInstance();
    protected DisplayImageOptions displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);

    public CollectionCasesAdapter(Activity context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the reference, not a copy; the fragment keeps appending to this same list, so new
     * items appear once notifyDataSetChanged is called.
     */
    public void setIllustrations(List<Illustration> illustrations) {
        this.illustrations = illustrations;
    }

    @Override
    public int getCount() {
        return illustrations == null ? 0 : illustrations.size();
    }

    @Override
    public Object getItem(int i) {
        return illustrations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_mycollectioncases_item, null);
            holder = new ViewHolder();
            holder.tv_caseTitle = (TextView) view.findViewById(R.id.tv_caseTitle);
            holder.jinhua = (ImageView) view.findViewById(R.id.iv_illustration_jingghua);
            holder.saidan = (ImageView) view.findViewById(R.id.iv_illustration_saidan);
            holder.tv_caseDesc = (TextView) view.findViewById(R.id.tv_caseDesc);
            holder.iv_case_img1 = (ImageView) view.findViewById(R.id.iv_case_img1);
            holder.iv_case_img2 = (ImageView) view.findViewById(R.id.iv_case_img2);
            holder.iv_case_img3 = (ImageView) view.findViewById(R.id.iv_case_img3);
            holder.tv_caseUser = (TextView) view.findViewById(R.id.tv_caseUser);
            holder.tv_caseTime = (TextView) view.findViewById(R.id.tv_caseTime);
            // The tag lets a recycled row take the else branch and skip all the findViewById
            // calls.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Hide every thumbnail first, so a recycled row that showed three images does not keep
        // stale ones for an item with fewer.
        holder.iv_case_img1.setVisibility(View.GONE);
        holder.iv_case_img2.setVisibility(View.GONE);
        holder.iv_case_img3.setVisibility(View.GONE);
        // The array lets the loop below address thumbnails by image index.
        holder.ivArray = new ImageView[]{holder.iv_case_img1, holder.iv_case_img2, holder.iv_case_img3};

        Illustration illustration = illustrations.get(i);
        holder.tv_caseTitle.setText(DisCountUtils.escapeHmtl(illustration.getTitle()));
        holder.tv_caseUser.setText(illustration.getUsername());
        // Only the first ten characters of the time string are shown.
        holder.tv_caseTime.setText(illustration.getTime().substring(0, 10));

        // An empty description hides its text view, so the row closes up instead of leaving a
        // blank line.
        if(illustration.getDesc().isEmpty()){
            holder.tv_caseDesc.setVisibility(View.GONE);
        }
        else{
            holder.tv_caseDesc.setVisibility(View.VISIBLE);
            holder.tv_caseDesc.setText(DisCountUtils.escapeHmtl(illustration.getDesc()));
        }

        if ( 1 == illustration.getEssence()) {// 精华案例
            holder.jinhua.setVisibility(View.VISIBLE);
        } else {
            holder.jinhua.setVisibility(View.GONE);
        }

        if (1 == illustration.getPublicationPhoto()) {// 晒单图片
            holder.saidan.setVisibility(View.VISIBLE);
        } else {
            holder.saidan.setVisibility(View.GONE);
        }

        ArrayList<String> imageUrl = illustration.getImageUrl();
        // Splits the screen width, less 52 dp, evenly into three squares; for example, a 1080 px
        // screen at 3x density loses 156 px and gives (1080 - 156) / 3 = 308 px per side. The 52
        // dp includes the two 13 dp left margins set below.
        int illustration_iv_width = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 52)) / 3;
        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(illustration_iv_width, illustration_iv_width);
        holder.iv_case_img1.setLayoutParams(lp);
        // The second and third thumbnails share this one params object, which has a 13 dp left
        // margin; the first has none.
        LinearLayout.LayoutParams lp2 = new  LinearLayout.LayoutParams(illustration_iv_width, illustration_iv_width);
        lp2.setMargins(DisplayUtils.convertDIP2PX(context, 13), 0, 0, 0);
        holder.iv_case_img2.setLayoutParams(lp2);
        holder.iv_case_img3.setLayoutParams(lp2);
        if (imageUrl != null && imageUrl.size() > 0) {
            // The loop is bounded by both sizes, so five URLs still show three thumbnails, and two
            // URLs show two while the third stays hidden from the reset above.
            for (int j = 0; j < imageUrl.size() && j < holder.ivArray.length; j++) {

                // A null URL leaves its slot hidden rather than loading nothing into a visible
                // view.
                if (imageUrl.get(j) != null) {
                    imageloader.displayImage(imageUrl.get(j), holder.ivArray[j], displayImageOptions);
                    holder.ivArray[j].setVisibility(View.VISIBLE);
                } else {
                    holder.ivArray[j].setVisibility(View.GONE);
                }
            }
        } else {
            holder.iv_case_img1.setVisibility(View.GONE);
            holder.iv_case_img2.setVisibility(View.GONE);
            holder.iv_case_img3.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Holds the row's child views for reuse; ivArray is rebuilt on every getView call.
     */
    private class ViewHolder {
        TextView tv_caseTitle;
        ImageView jinhua;
        ImageView saidan;
        TextView tv_caseDesc;
        TextView tv_caseUser;
        TextView tv_caseTime;
        ImageView iv_case_img1;
        ImageView iv_case_img2;
        ImageView iv_case_img3;
        private ImageView[] ivArray = null;
    }
}
