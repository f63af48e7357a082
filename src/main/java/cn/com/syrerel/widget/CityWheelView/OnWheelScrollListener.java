/*
 * WheelView calls these once when a drag first moves and once when the finger lifts.
 */
package cn.com.syrerel.widget.CityWheelView;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
