/*
 * Lays out one part's style groups, each a title over a CustomListView of child projects taken
 * from the "project" argument. Every group gets its own FindProjectAdapter, kept in adapterList so
 * notifyStatusChange can redraw them all at once. The host activity must implement
 * OnProjectSelectedListener: onAttach casts it and initView hands it to each adapter. The root
 * view is built once and reused on later onCreateView calls, which lets the pager re-show the same
 * fragment instance.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.flowlist.CustomAdapter;
import cn.com.syrerel.widget.flowlist.CustomListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.ChildProjectItem;
import cn.com.syrerel.yimei.model.StyleProjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:    查项目主frament
 */
public class FindProjectFragment extends Fragment {

    private LayoutInflater mInflater;
    private View mRootView = null;
    private LinearLayout illustration_content;
    private ArrayList<StyleProjectItem> projectstyle = null;
    private List<CustomAdapter> adapterList = new ArrayList<>();
    private OnProjectSelectedListener selectedListener;
    private int jumpType = 0;//跳转到页面类型，0为查问项目页，1为发产品日记页

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a ClassCastException.
        selectedListener = (OnProjectSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from ProjectAdapter.getItem. Without them projectstyle stays null and
        // initView adds no groups.
        if (getArguments() != null) {
            jumpType = getArguments().getInt("jumpType");
            projectstyle = (ArrayList<StyleProjectItem>) getArguments().getSerializable("project");
        }
        mInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once. adapterList is cleared first so it holds just the adapters
        // of this view.
        if (mRootView == null) {
            mRootView = inflater
                    .inflate(R.layout.fragment_find_project, null);
            adapterList.clear();
            initView(mRootView);
        } else {
            // A view can have only one parent, so the kept root is detached before it is returned.
            // Only this root is removed from that old parent.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    /**
     * The activity calls this when the page is selected and after a pick is removed, so every
     * group reflects the items' selected state.
     */
    public void notifyStatusChange(){
        for (int i = 0; i < adapterList.size(); i++) {
            adapterList.get(i).notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        illustration_content = (LinearLayout) view
                .findViewById(R.id.illustration_content);
        if (projectstyle != null) {
            for (int i = 0; i < projectstyle.size(); i++) {
                final View content = mInflater
                        .inflate(R.layout.illustration_findproject_lvitem, null);
                TextView title = (TextView) content
                        .findViewById(R.id.tv_find_project2);
                final CustomListView customListView = (CustomListView) content
                        .findViewById(R.id.sexangleView);
                final TextView more = (TextView) content
                        .findViewById(R.id.tv_find_project_more);
                LinearLayout ll_more = (LinearLayout) content.findViewById(R.id.ll_more);
                final ArrayList<ChildProjectItem> childProjec = projectstyle
                        .get(i).getItem();
                customListView.setOnRowListener(new CustomListView.OnRowListener() {

                    @Override
                    public void onRow(int row) {
                        // The expand link is hidden for row values below 4 and shown from 4
                        // upward, for example hidden at 3 and shown at 4.
                        if (row < 4) {
                            more.setVisibility(View.GONE);
                        } else {
                            more.setVisibility(View.VISIBLE);
                        }

                    }
                });
                title.setText(projectstyle.get(i).getName());
                final FindProjectAdapter adapter = new FindProjectAdapter(getActivity(), childProjec, jumpType);
                adapterList.add(adapter);
                if(selectedListener != null){
                    adapter.setSelcetecdListener(selectedListener);
                }
                customListView.setAdapter(adapter);
                // Toggles one group between showing all items and the collapsed view.
                // customListView.hasShowAll tracks the state, and the link text and arrow change
                // with it.
                ll_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.setShowAll(true);
                        adapter.notifyDataSetChanged();
                        if (customListView.hasShowAll) {
                            adapter.setShowAll(false);
                            adapter.notifyDataSetChanged();
                            customListView.hasShowAll = false;
                            more.setText("展开查看更多");
                            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.illustration_findproject_more, 0);
                        } else {
                            adapter.setShowAll(true);
                            adapter.notifyDataSetChanged();
                            customListView.hasShowAll = true;
                            more.setText("收起");
                            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.illustration_findproject_less, 0);
                        }
                    }
                });
                illustration_content.addView(content);
            }
        }
    }

    /**
     * Called by the adapters on a pick or an unpick. The activity reads the item's selected flag
     * to tell the two apart.
     */
    public interface OnProjectSelectedListener{
        void onSelectedItem(ChildProjectItem item);
    }

}
