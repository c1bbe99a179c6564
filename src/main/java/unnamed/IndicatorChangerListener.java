/*
 * One callback, onIndicatorChanged, which receives an int index.
 */
package unnamed;

public interface IndicatorChangerListener {
    void onIndicatorChanged(int index);
}
