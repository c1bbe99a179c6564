/*
 * Holds one private string, set by the constructor and read nowhere in this class.
 */
package unnamed;

public class PathHolder {
    private String path;

    public PathHolder(String path) {
        this.path = path;
    }
}
