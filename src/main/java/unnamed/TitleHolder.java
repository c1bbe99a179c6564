/*
 * Holds one private string, set by the constructor and read nowhere in this class.
 */
package unnamed;

public class TitleHolder {
    private String title;

    public TitleHolder(String title) {
        this.title = title;
    }
}
