/*
 * Callback giving the clicked View and its data position in a list.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int datePosition);
}
