/*
 * Stand-in for the zhy TagFlowLayout: a FlowLayout with one child per adapter item. A click on a
 * child toggles it in single selection (selecting one clears the other; clicking the selected one
 * clears it), marks the selected child with setSelected(true) and tells the OnSelectListener the
 * positions now selected (an empty set when none is).
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private final Set<Integer> selected = new HashSet<Integer>();
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tag.setClickable(true);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            addView(tag);
        }
    }

    /**
     * Selection is always single in this stub, while the zhy TagFlowLayout reads its limit from
     * the max_select attribute, whose default of -1 lets any number of tags be selected.
     */
    private void toggle(int position) {
        boolean select = !selected.contains(position);
        for (Integer old : selected) {
            getChildAt(old).setSelected(false);
        }
        selected.clear();
        if (select) {
            selected.add(position);
            getChildAt(position).setSelected(true);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<Integer>(selected));
        }
    }
}
