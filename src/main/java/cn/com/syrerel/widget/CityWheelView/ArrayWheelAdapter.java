/*
 * Turns each item into text with String.valueOf and hands it to WheelView by index. A maxLength of
 * zero or less leaves the text whole.
 */
package cn.com.syrerel.widget.CityWheelView;

/**
 * The items of a WheelView, each shown as its text cut to maxLength characters.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;
    private final int maxLength;

    public ArrayWheelAdapter(T[] items, int maxLength) {
        this.items = items;
        this.maxLength = maxLength;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, -1);
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        String text = String.valueOf(items[index]);
        // With maxLength 4, "Shanghai" comes back as "Shan"; an index out of range gives null,
        // which WheelView skips when drawing.
        return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
