package listener;

import android.view.View;

/**
 * Click on an item of a RecyclerView or popup list, with its position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
