/*
 * Binds a list of circles to grid cells that show an icon and a name. Each circle's selected flag
 * picks its icon from one of two maps keyed by image id. Clicking a cell toggles it; selecting one
 * clears all the others, so after any click at most one is selected. The listener is then told the
 * new state, and the grid is redrawn. The list and both maps are shared with the caller, so the
 * caller sees selection changes directly.
 */
package cn.com.syrerel.yimei.module.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.CircleType;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCircleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CircleType> circleTypes;
    private HashMap<Integer, Integer> imageMap;
    private HashMap<Integer, Integer> imageMapSelected;
    public OnItemChangeListener onItemChangeListener;

    class ViewHolder {
        ImageView circleImg;
        TextView circleTv;
    }

    public SelectCircleAdapter(Context context, ArrayList<CircleType> circleTypes, HashMap<Integer, Integer> imageMap, HashMap<Integer, Integer> imageMapSelected) {
        this.context = context;
        this.circleTypes = circleTypes;
        this.imageMap = imageMap;
        this.imageMapSelected = imageMapSelected;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of failing.
        return circleTypes != null ? circleTypes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers read circleTypes directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemChangeListener(OnItemChangeListener onChange) {
        this.onItemChangeListener = onChange;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.selectcircle_type_item, null);
            holder = new ViewHolder();
            holder.circleImg = (ImageView) convertView.findViewById(R.id.iv_selectcircle_type);
            holder.circleTv = (TextView) convertView.findViewById(R.id.tv_selectcircle_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every circle's image id must be a key in both maps, because a missing key unboxes null
        // and throws.
        if(circleTypes.get(position).getSelected()){
            holder.circleImg.setImageResource(imageMapSelected.get(circleTypes.get(position).getImageID()));
        } else {
            holder.circleImg.setImageResource(imageMap.get(circleTypes.get(position).getImageID()));
        }
        holder.circleTv.setText(circleTypes.get(position).getName());
        // A final copy so the click listener can update this cell's icon.
        final ViewHolder holder1 = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three circles, 1 selected: clicking 2 clears 0 and 1 and selects 2.
                // Clicking 2 again only clears it, leaving none selected.
                if (circleTypes.get(position).getSelected()) {
                    circleTypes.get(position).setSelected(false);
                } else {
                    for (int i = 0; i < circleTypes.size(); i++) {
                    if (i != position) {
                        circleTypes.get(i).setSelected(false);
                    } else {
                        circleTypes.get(i).setSelected(true);
                    }
                    }
                }

                // The clicked cell's icon is updated at once. notifyDataSetChanged then redraws
                // the other cells, so a previously selected one goes back to its normal icon.
                if(circleTypes.get(position).getSelected()){
                    holder1.circleImg.setImageResource(imageMapSelected.get(circleTypes.get(position).getImageID()));
                } else {
                    holder1.circleImg.setImageResource(imageMap.get(circleTypes.get(position).getImageID()));
                }

                if (onItemChangeListener != null) {
                    // Passes the clicked cell's new state, so a deselect reports false together
                    // with that position.
                    onItemChangeListener.OnItemChange(circleTypes.get(position).getSelected(), position);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
     public interface OnItemChangeListener{
         void OnItemChange(Boolean isSelect,int position);
     }
}
