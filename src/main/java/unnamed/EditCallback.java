/*
 * Callback for the confirm, cancel and dismiss outcomes of an edit.
 */
package unnamed;

public interface EditCallback {
      void onConfirm();
      void onCancel();
      void onDismiss();
}
