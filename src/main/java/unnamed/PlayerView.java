/*
 * One method, setActive, which takes a boolean active flag.
 */
package unnamed;

public interface PlayerView {
    void setActive(boolean active);
}
