/* Stand-in for the kankan wheel widget's adapter type: the item count and the text WheelView shows per item. */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The kankan WheelViewAdapter declares no getItemText, and WheelView takes item views from its
     * getItem instead.
     */
    CharSequence getItemText(int index);
}
