/*
 * Caches a grid cell's interest checkbox in its view tag.
 */
package cn.com.syrerel.yimei.module.launcher;

import android.widget.CheckBox;

class ViewHolder {
	CheckBox name;
}
