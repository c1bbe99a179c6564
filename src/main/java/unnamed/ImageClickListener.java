/*
 * One callback, onImageClick, with no arguments and no result.
 */
package unnamed;

public interface ImageClickListener {
    void onImageClick();
}
