/*
 * Holds one private boolean, set by the constructor and read nowhere in this class.
 */
package unnamed;

public class FlagHolder {
    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
