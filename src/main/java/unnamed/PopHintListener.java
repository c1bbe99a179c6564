/*
 * Callback receiving the View passed in when onPopHint is triggered.
 */
package unnamed;

import android.view.View;

public interface PopHintListener {

	public void onPopHint(View v);
}
