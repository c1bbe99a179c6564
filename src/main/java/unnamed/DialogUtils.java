/*
 * Builds and shows a CommonDialog as a confirm prompt in one call. It sets the title, left-aligned
 * tips text, and confirm and cancel buttons with their listeners. A touch outside the dialog does
 * not dismiss it.
 */
package unnamed;

import android.content.Context;

public class DialogUtils {

    public static void showConfirmDialog(Context context, String content, String title, String confirmText, String cancelText, ItemClickListener listener, ItemClickListener cancelListener) {
        CommonDialog loadingDialog = new CommonDialog(context, false);
        loadingDialog.setTitle(title);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTips(content);
        loadingDialog.setConfirmButton(confirmText, listener);
        loadingDialog.setCancelButton(cancelText, cancelListener);
        loadingDialog.alignTipsLeft();
        loadingDialog.show();
    }
}
