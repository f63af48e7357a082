/*
 * Grid adapter that draws each Photo as a thumbnail loaded from its local file path, with a check
 * box that follows the Photo's isSelected flag. Tapping the check area first toggles the box, then
 * passes the box and the position to the CheckListener, which decides whether the new state stays.
 */
package cn.com.syrerel.yimei.module.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.Photo;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

import com.android.common.util.DisplayUtils;

import java.util.List;

//系统相册详情适配器
public class SysAlbumDetailAdapter extends AbsBaseMulitiImgAdapter<Photo> {

    private RelativeLayout.LayoutParams lp = null;
    private CheckListener checkListener;

    
    public SysAlbumDetailAdapter(Context mCtx, boolean initOption, List<Photo> list, CheckListener checkListener) {
        super(mCtx, list);

        // Cell height is a quarter of the screen width less 25dp, e.g. 1080px wide with 25dp =
        // 75px gives (1080 - 75) / 4 = 251px; all cells share this one LayoutParams object.
        int spacingSize = Env.screenWidth - DisplayUtils.convertDIP2PX(context, 25.0F);

        int length = spacingSize / 4;
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, length);
        
        this.checkListener = checkListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sys_album_detail_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);

            holder.iv.setLayoutParams(lp);
            holder.iv.requestLayout();

            holder.ct = (CheckedTextView) convertView.findViewById(R.id.ct);
            holder.ll_ct = (LinearLayout) convertView.findViewById(R.id.ll_ct);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder clickHolder = holder;

        // The listener is set again on every bind so that a recycled view reports its current
        // position, not the one it was first made for.
        holder.ll_ct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHolder.ct.toggle();
                if(checkListener != null){
                	checkListener.onCheck(clickHolder.ct, position);
                }
            }
        });

        Photo photo = data.get(position);
        if (photo != null) {
            String path = photo.getImagePath();
            imageLoader.displayImage("file://" + path, holder.iv, displayImageOptions);
            
            // The check state is set on every bind because a recycled view keeps the state of the
            // row it showed before.
            if (photo.isSelected()) {
                holder.ct.setChecked(true);
            } else {
                holder.ct.setChecked(false);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView iv = null;
        CheckedTextView ct = null;
        LinearLayout ll_ct = null;
    }
    
    /**
     * The callback gets the view after it has been toggled and may set it back.
     */
    public interface CheckListener{
    	void onCheck(CheckedTextView ct, int position);
    }
}
