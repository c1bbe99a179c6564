/*
 * Starts and force-stops an edit session and reports whether one is running and which is current.
 */
package unnamed;

public interface EditController {
     void startEdit(String editID, EditCallback callbacks, int isBtnOpen);
     void stopEdit();//强制停止编辑
     boolean isEditing();
     int getCurEdit();
}
