/*
 * Shows a small drop-down menu in a PopupWindow, built from a fixed list of icon and label rows
 * chosen by the type given to the constructor: six rows for type 1, four for type 2. A caller sets
 * an item click listener, then anchors the menu to a view with showAsDropDown. The setters change
 * flags that the inner adapter reads in getView to hide rows and their dividers. Rows are only
 * hidden, never removed, so a clicked position still indexes the full row list. setIsUser only
 * stores its flag, so it takes effect on the next redraw, such as the first showing.
 */
package cn.com.syrerel.yimei.module.post;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;

import java.util.ArrayList;
import java.util.List;

public class PostsPopMenu {

	private static final String TAG = PopAdapter.class.getSimpleName();
	private List<Menu> itemList;
	private ListView listView;
	private Context context;
	private PopupWindow popupWindow;

	private int type;
	/**
	 * Set to the row being bound on each getView call, so it ends up holding the last row drawn.
	 */
	Menu menu;
	private PopAdapter mAdapter = null;
	private boolean isUser;
	private boolean isCheckAll = false;
	/**
	 * True shows row 0 and hides row 1; false does the reverse, so only one of the two collect
	 * rows is visible.
	 */
	private boolean isCollection = true;
	/**
	 * Used for type 1 only: true hides row 4, false hides row 3, so one of the two sort rows
	 * shows.
	 */
	private boolean isAsc = true;

	/**
	 * Any type other than 1 or 2 leaves itemList empty, which gives an empty menu.
	 */
	public PostsPopMenu(Context context, int type) {
		this.context = context;
		this.type = type;
		itemList = new ArrayList<Menu>();
		switch (type) {
		case 1:

			itemList.add(new Menu(R.mipmap.diaryinfo_collection_icon, R.string.diary_detai_collect));
			itemList.add(new Menu(R.mipmap.diaryinfo_collection_icon, R.string.detai_collect_cancle));
			itemList.add(new Menu(R.mipmap.diaryinfo_share_icon, R.string.diary_detai_share));
			itemList.add(new Menu(R.mipmap.diaryinfo_order_icon, R.string.diary_detai_Desc));
			itemList.add(new Menu(R.mipmap.diaryinfo_order_icon, R.string.diary_detai_Asc));
			itemList.add(new Menu(R.mipmap.diaryinfo_add_icon, R.string.diary_detai_write));

			break;
		case 2:
			itemList.add(new Menu(R.mipmap.diaryinfo_collection_icon, R.string.post_detai_collect));
			itemList.add(new Menu(R.mipmap.diaryinfo_collection_icon, R.string.detai_collect_cancle));
			itemList.add(new Menu(R.mipmap.diaryinfo_share_icon, R.string.post_detai_share));
			itemList.add(new Menu(R.mipmap.diaryinfo_add_icon, R.string.post_detai_write));
			break;
		}

		mAdapter = new PopAdapter();
		View layout = LayoutInflater.from(context).inflate(R.layout.active_detail_popmenu, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(mAdapter);
		// The width is fixed by the margin120 dimension; the height wraps the list.
		popupWindow = new PopupWindow(layout, context.getResources().getDimensionPixelSize(R.dimen.margin120),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set so that touches outside the window dismiss it; on older platform
		// versions PopupWindow ignores outside touches without one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View view) {
		// The negative x offset moves the menu left of the anchor's left edge by the margin90
		// dimension. Focus and outside touch are set after the window is shown, so update() is
		// needed to apply them.
		popupWindow.showAsDropDown(view, -context.getResources().getDimensionPixelSize(R.dimen.margin90), 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setIsUser(boolean user) {
		isUser = user;
	}

	public void setDetailAsc(boolean Asc) {

		this.isAsc = Asc;

		mAdapter.notifyDataSetChanged();
	}

	public void setCollectionIsVisible(boolean collection) {
		isCollection = collection;
		mAdapter.notifyDataSetChanged();
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row may have been hidden for another position, so its text is made
			// visible again before the rules below run.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.active_detail_pomenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.textItem = (TextView) convertView.findViewById(R.id.textView);
				holder.divide = convertView.findViewById(R.id.divide);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.textItem.setVisibility(View.VISIBLE);
			}

			menu = itemList.get(position);
			holder.textItem.setText(menu.getDescription());

			//收藏与取消收藏只显示其一
			if (isCollection) {
				// For example, with isCollection true, row 0 shows with its divider and row 1
				// collapses completely.
				if (position == 0) {
					holder.divide.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					holder.textItem.setVisibility(View.GONE);
					holder.divide.setVisibility(View.GONE);
				}
			} else {
				if (position == 1) {

					holder.divide.setVisibility(View.VISIBLE);
				} else if (position == 0) {
					holder.textItem.setVisibility(View.GONE);
					holder.divide.setVisibility(View.GONE);
				}
			}

			// Each type's rules run after the collect rules and can override them. A break inside
			// an isUser block leaves the whole switch, so the non-user rules run only when isUser
			// is false.
			switch (type) {
			case 1:

				// Example for a user with isAsc true: row 4 is gone, row 3 shows with its divider,
				// and row 5 shows without one.
				if (isUser) {
					if (isAsc && position == 4) {
						holder.textItem.setVisibility(View.GONE);
						holder.divide.setVisibility(View.GONE);
					} else if (isAsc && position == 3) {
						holder.divide.setVisibility(View.VISIBLE);
					}
					if (!isAsc && position == 3) {
						holder.textItem.setVisibility(View.GONE);
						holder.divide.setVisibility(View.GONE);
					} else if (!isAsc && position == 4) {
						holder.divide.setVisibility(View.VISIBLE);
					}
					if(position==5){
						//写日志处位置的分隔线隐藏
						holder.divide.setVisibility(View.GONE);
					}
					break;
				}

				// Non-user, type 1: rows from 3 on lose their dividers, one sort row is hidden by
				// isAsc, and the write row 5 is hidden.
				if (position > 2) {
					holder.divide.setVisibility(View.GONE);
				}
				if (isAsc && position == 4) {
					holder.textItem.setVisibility(View.GONE);
					holder.divide.setVisibility(View.GONE);
				} else if (!isAsc && position == 3) {
					holder.textItem.setVisibility(View.GONE);
					holder.divide.setVisibility(View.GONE);
				}
				if (position == 5) {

					holder.textItem.setVisibility(View.GONE);
					holder.divide.setVisibility(View.GONE);
				}

				break;
			case 2:

				// User, type 2: the share row 2 gets a divider and the write row 3 shows without
				// one.
				if (isUser) {

					if (position == 2) {
						holder.divide.setVisibility(View.VISIBLE);
					}

					if (position == 3) {
						holder.divide.setVisibility(View.GONE);
					}

					break;
				}

				// Non-user, type 2: rows from 2 on lose their dividers and the write row 3 is
				// hidden.
				if (position > 1) {
					holder.divide.setVisibility(View.GONE);
				}
				if (position == 3) {
					holder.textItem.setVisibility(View.GONE);
				}
				break;
			}

			// setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are set
			// to its minimum size first.
			Drawable drawable = context.getResources().getDrawable(menu.getIcon());
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.textItem.setCompoundDrawables(drawable, null, null, null);
			return convertView;
		}

		private final class ViewHolder {
			TextView textItem;
			View divide;
		}
	}

	/**
	 * Holds the resource ids of one row's icon and label string.
	 */
	private class Menu {

		private int icon = 0;
		private int description = 0;

		public Menu(int icon, int description) {
			this.icon = icon;
			this.description = description;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getDescription() {
			return description;
		}

		public void setDescription(int description) {
			this.description = description;
		}
	}

}
