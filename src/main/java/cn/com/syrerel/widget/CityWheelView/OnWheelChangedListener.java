/*
 * WheelView.setCurrentItem calls this only when the index really changes, passing the old index
 * and the new one.
 */
package cn.com.syrerel.widget.CityWheelView;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
