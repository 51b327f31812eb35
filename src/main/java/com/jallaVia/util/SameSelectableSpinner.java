package com.jallaVia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A Spinner that calls onItemSelected even when the already selected position is chosen again.
 */
public class SameSelectableSpinner extends AppCompatSpinner {
    public SameSelectableSpinner(Context context) {
        super(context);
    }

    public SameSelectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SameSelectableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 同じ要素を選択するとonItemSelectedが呼ばれるように
     *
     * @param position     the position of the selected item
     * @param animate      whether to animate the selection change
     */
    @Override
    public void setSelection(int position, boolean animate) {
        // The comparison must happen before super.setSelection; afterwards the current position
        // always equals the new one.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // For a different position the base class notifies the listener itself. Calling it here as
        // well would notify twice.
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            AdapterView.OnItemSelectedListener li = getOnItemSelectedListener();
            if (li != null) {
                li.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        }
    }

    /**
     * 同じ要素を選択するとonItemSelectedが呼ばれるように
     *
     * @param position the position of the selected item
     */
    @Override
    public void setSelection(int position) {
        // Same check as the two-argument overload, and it likewise must run before
        // super.setSelection.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            AdapterView.OnItemSelectedListener li = getOnItemSelectedListener();
            if (li != null) {
                li.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        }
    }

}
