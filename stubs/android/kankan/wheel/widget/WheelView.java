/*
 * Stand-in for the kankan wheel widget's WheelView, built on android.widget.NumberPicker:
 * the adapter's texts become the picker's displayed values, the current item is the picker's
 * value, and both a user turn and setCurrentItem to a different index call every changing
 * listener with (wheel, old, new). An empty adapter shows one blank entry and has no current item
 * to change. NumberPicker always shows three rows, so setVisibleItems only records the wish.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends NumberPicker {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private WheelViewAdapter adapter;
    private int visibleItems = 5;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The wheel is turned, never typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        super.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal) {
                    notifyChangingListeners(oldVal, newVal);
                }
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        String[] values = new String[Math.max(count, 1)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            CharSequence text = viewAdapter.getItemText(i);
            values[i] = text == null ? "" : text.toString();
        }
        // The old values must go before the range shrinks or grows.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // An index outside the items is clamped here to the first or last one, while the kankan
        // WheelView ignores it, or wraps it when the wheel is cyclic.
        index = Math.max(0, Math.min(index, count - 1));
        int old = getValue();
        if (index != old) {
            setValue(index);
            notifyChangingListeners(old, index);
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
