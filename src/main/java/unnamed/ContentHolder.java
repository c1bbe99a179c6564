/*
 * Holds one private string, set by the constructor and read nowhere in this class.
 */
package unnamed;

public class ContentHolder {
    private String content;

    public ContentHolder(String content) {
        this.content = content;
    }
}
