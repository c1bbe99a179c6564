/*
 * Callback receiving an activity's request code, result code and returned Intent.
 */
package unnamed;

import android.content.Intent;

public interface ActivityResultListener {

    public void onActivityResult(int requestCode, int resultCode, Intent data);

}
