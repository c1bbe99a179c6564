/*
 * Holds one private string, set by the constructor and read nowhere in this class.
 */
package unnamed;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
