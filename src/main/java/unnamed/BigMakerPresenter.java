/*
 * Contract for loading category data from a URL and detaching its view.
 */
package unnamed;

import android.content.Context;

public interface BigMakerPresenter {

    void loadBigMaker(Context context, String url);

    void detachView();
}
