/*
 * Drop-down panel with three filter lists: project category, city and sort order. Each list is a
 * ListView backed by a DiscountChooseAdapter, and showView makes one of them visible at a time.
 * Category rows come from a project list cached on disk plus a leading all-projects entry, sort
 * rows are built in code, and city rows come from the caller. Tapping a row notifies the matching
 * listener, marks only that row as selected, redraws the list and fires a click on the tab view
 * given to the constructor. Tapping a list's background area fires that same tab view.
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.DiscountChooseBean;
import cn.com.syrerel.yimei.model.PartProjectItem;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 优惠列表，项目分类
 */
public class DiscountChooseView extends RelativeLayout {

	public Context context;
	/**
	 * Static, so every instance shares it. It records the last panel number, 1 to 3, passed to
	 * showView.
	 */
	public static int currentPage;

	private DiscountChooseAdapter partAdapter; // 优惠 项目分类
	public DiscountChooseAdapter cityAdapter; // 优惠 城市
	private DiscountChooseAdapter sortAdapter; // 排序

	private ArrayList<DiscountChooseBean> partVaule = new ArrayList<DiscountChooseBean>();
	private ArrayList<DiscountChooseBean> cityVaule;
	private ArrayList<DiscountChooseBean> sortVaule = new ArrayList<DiscountChooseBean>();

	private boolean isShowFilterKill = true;

	private ListView partListView;
	private ListView cityListView;
	private ListView sortListView;

	public LinearLayout part_layout;
	public LinearLayout city_layout;
	public LinearLayout sort_layout;
	
	private View part_back_dismiss;
	private View city_back_dismiss;
	private View sort_back_dismiss;
	
	private View partView;
	private View cityView;
	private View sortView;

	public ArrayList<PartProjectItem> projectpart = null;
	/**
	 * Maps project type ids to category icons and is filled in initPartData.
	 */
	private Map<Integer, Integer> proMap = null;

	/**
	 * The three tab views receive performClick calls when a row or a background area is tapped.
	 * isShowFilterKill is assigned before initView runs because initSortTestData reads it there.
	 */
	public DiscountChooseView(Context context, View partView, View cityView, View sortView, ArrayList<DiscountChooseBean> cityVaule,
			ArrayList<DiscountChooseBean> partVaule, boolean isShowFilterKill) {
		super(context);
		this.context = context;
		this.partView = partView;
		this.cityView = cityView;
		this.sortView = sortView;
		this.cityVaule = cityVaule;
		this.isShowFilterKill = isShowFilterKill;
		initView(context);
	}

	/**
	 * Replaces only the field that the city click handler and reSetCityArray read. cityAdapter
	 * keeps its own list, so the same list must also go to cityAdapter.setValue for positions to
	 * stay aligned.
	 */
	public void setCityVaule(ArrayList<DiscountChooseBean> cityVaule) {
		this.cityVaule = cityVaule;
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself with attachToRoot set to true, so the findViewById calls
		// below search the inflated layout. initPartData runs before the part adapter is built, so
		// the adapter starts with a filled list.
		inflater.inflate(R.layout.disount_choose_layout, this, true);

		// 优惠 项目分类
		initPartData(context);

		part_layout = (LinearLayout) findViewById(R.id.part_layout);
		partListView = (ListView) findViewById(R.id.part_listView);
		part_back_dismiss = findViewById(R.id.part_back_dismiss);
		partAdapter = new DiscountChooseAdapter(context, partVaule, false);
		partListView.setAdapter(partAdapter);
		partAdapter.setOnItemClickListener(new DiscountChooseAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// The listener is notified before the selection flags change. Position 0 is always
				// the all-projects row added in initPartData.
				if (OnPartSelectListener != null) {
					OnPartSelectListener.getValue(partVaule.get(position).getName(), position);
				}
				// Every flag is cleared before the tapped row is set, so only one row stays
				// selected.
				reSetPartArray();
				partVaule.get(position).setSelected(true);
				partAdapter.notifyDataSetChanged();
				partView.performClick();
			}
		});
		part_back_dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				partView.performClick();
			}
		});

		// 优惠 城市
		initCityTestData();
		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		cityListView = (ListView) findViewById(R.id.city_listView);
		// cityVaule is the list given to the constructor; if it is null, the city list has zero
		// rows until cityAdapter.setValue supplies a list.
		cityAdapter = new DiscountChooseAdapter(context, cityVaule, true);
		city_back_dismiss = findViewById(R.id.city_back_dismiss);
		cityListView.setAdapter(cityAdapter);
		cityAdapter.setOnItemClickListener(new DiscountChooseAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// Indexes the cityVaule field, so it must hold the same rows, in the same order,
				// as the list the adapter shows.
				if (onCitySelectListener != null) {
					onCitySelectListener.getValue(cityVaule.get(position).getName(), position);
				}

				reSetCityArray();
				cityVaule.get(position).setSelected(true);
				cityAdapter.notifyDataSetChanged();
				cityView.performClick();

			}
		});
		city_back_dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cityView.performClick();
			}
		});
		// 排序
		initSortTestData();
		sort_layout = (LinearLayout) findViewById(R.id.sort_layout);
		sortListView = (ListView) findViewById(R.id.sort_listView);
		sort_back_dismiss = findViewById(R.id.sort_back_dismiss);
		sortAdapter = new DiscountChooseAdapter(context, sortVaule, false);
		sortListView.setAdapter(sortAdapter);
		sortAdapter.setOnItemClickListener(new DiscountChooseAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (onSortSelectListener != null) {
					// The sort listener receives only the row name, not its position.
					onSortSelectListener.getValue(sortVaule.get(position).getName());
				}
				reSetSortArray();
				sortVaule.get(position).setSelected(true);
				sortAdapter.notifyDataSetChanged();
				sortView.performClick();
			}
		});
		sort_back_dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortView.performClick();
			}
		});
	}

	/**
	 * 活动分类
	 */
	public void showView(int showView) {
		// Any value other than 1, 2 or 3 shows the category panel but leaves currentPage
		// unchanged.
		switch (showView) {
		case 1:
			currentPage = 1;
			part_layout.setVisibility(View.VISIBLE);
			city_layout.setVisibility(View.GONE);
			sort_layout.setVisibility(View.GONE);
			break;
		case 2:
			currentPage = 2;
			part_layout.setVisibility(View.GONE);
			city_layout.setVisibility(View.VISIBLE);
			sort_layout.setVisibility(View.GONE);
			break;
		case 3:
			currentPage = 3;
			part_layout.setVisibility(View.GONE);
			city_layout.setVisibility(View.GONE);
			sort_layout.setVisibility(View.VISIBLE);
			break;
		default:
			part_layout.setVisibility(View.VISIBLE);
			city_layout.setVisibility(View.GONE);
			sort_layout.setVisibility(View.GONE);
			break;
		}
	}

	public void initPartData(Context context) {
		proMap = new HashMap<Integer, Integer>() {
			{
				put(0, R.mipmap.porject_type_discount_quanbu);
				put(11, R.mipmap.porject_type_discount_yanbu);
				put(12, R.mipmap.porject_type_discount_bibu);
				put(18, R.mipmap.porject_type_discount_qudou);
				put(17, R.mipmap.porject_type_discount_quzhou);
				put(16, R.mipmap.porject_type_discount_xiongbu);
				put(15, R.mipmap.porject_type_discount_shoushen);
				put(13, R.mipmap.porject_type_discount_lianxing);
				put(14, R.mipmap.porject_type_discount_lianjia);
			    put(21, R.mipmap.porject_type_discount_xiaba);
				put(83, R.mipmap.porject_type_discount_meibai);
				put(42, R.mipmap.porject_type_discount_zuichun);
				put(52, R.mipmap.porject_type_discount_zhimao);
				put(62, R.mipmap.porject_type_discount_kouqiang);
				put(72, R.mipmap.porject_type_discount_sichu);
				put(92, R.mipmap.porject_type_discount_xinxiangmu);
				put(82, R.mipmap.porject_type_discount_erduo);
				put(31, R.mipmap.porject_type_discount_qita);
				put(19, R.mipmap.porject_type_discount_meibai);
			}
		};

		// The cached object is read twice. When it is absent, an empty list is used, and only the
		// all-projects row remains.
		if (ObjectSeriToFileUtil.getObjectFromFile(context, "project") != null) {
			projectpart = (ArrayList<PartProjectItem>) ObjectSeriToFileUtil.getObjectFromFile(context, "project");
		}

		if (projectpart == null) {
			projectpart = new ArrayList<PartProjectItem>();
		}

		PartProjectItem allProject = new PartProjectItem();
		allProject.setName("全部项目");
		allProject.setTypeId(0);
		allProject.setItem(null);
		// Inserting at index 0 shifts the cached items down by one, so position p in partVaule
		// matches position p in projectpart.
		projectpart.add(0, allProject);

		for (int i = 0; i < projectpart.size(); i++) {
			PartProjectItem item = projectpart.get(i);
			DiscountChooseBean partBean1 = new DiscountChooseBean();
			partBean1.setName(item.getName());
			// Rows whose type id is not in proMap keep the bean's default image id, yet hasImage
			// is still set to true for them.
			if (proMap.containsKey(item.getTypeId())) {
				partBean1.setImageId(proMap.get(item.getTypeId()));
			}
			partBean1.setHasImage(true);
			partVaule.add(partBean1);
		}

	}

	public void initCityTestData() {
	}

	public void initSortTestData() {

		DiscountChooseBean sortBean1 = new DiscountChooseBean();
		sortBean1.setName("默认排序");
		sortVaule.add(sortBean1);

		DiscountChooseBean sortBean2 = new DiscountChooseBean();
		sortBean2.setName("销量从高到低");
		sortVaule.add(sortBean2);

		DiscountChooseBean sortBean3 = new DiscountChooseBean();
		sortBean3.setName("价格从低到高");
		sortVaule.add(sortBean3);
		// With isShowFilterKill false the list has three rows, otherwise four. Positions follow
		// the order in which rows are added.
		if (isShowFilterKill) {
			DiscountChooseBean sortBean4 = new DiscountChooseBean();
			sortBean4.setName("只看秒杀活动");
			sortVaule.add(sortBean4);
		}
	}

	public void reSetPartArray() {
		for (DiscountChooseBean partBean : partVaule) {
			partBean.setSelected(false);
		}
	}

	public void reSetCityArray() {
		// Iterates the current field, so after setCityVaule this clears the new list.
		for (DiscountChooseBean City : cityVaule) {
			City.setSelected(false);

		}
	}

	public void reSetSortArray() {

		for (DiscountChooseBean sort : sortVaule) {
			sort.setSelected(false);
		}
	}

	private OnPartSelectListener OnPartSelectListener;
	private OnCitySelectListener onCitySelectListener;
	private OnSortSelectListener onSortSelectListener;

	public interface OnPartSelectListener {
		/**
		 * Receives the tapped row's name and its position in partVaule.
		 */
		public void getValue(String distance, int position);

	}

	public interface OnCitySelectListener {
		public void getValue(String showText, int position);

	}

	public interface OnSortSelectListener {
		public void getValue(String showText);
	}

	public void setOnPartSelectListener(OnPartSelectListener OnPartSelectListener) {
		this.OnPartSelectListener = OnPartSelectListener;
	}

	public void setOnCitySelectListener(OnCitySelectListener onCitySelectListener) {
		this.onCitySelectListener = onCitySelectListener;
	}

	public void setOnSortSelectListener(OnSortSelectListener onSortSelectListener) {
		this.onSortSelectListener = onSortSelectListener;
	}
}
