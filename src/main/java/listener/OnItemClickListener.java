package listener;

import android.view.View;

/**
 * Reports a tap on an item of a list or sheet with the item's position or type.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
