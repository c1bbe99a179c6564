/*
 * Holds one private string, set by the constructor and read nowhere in this class.
 */
package unnamed;

public class UrlHolder {
    private String url;

    public UrlHolder(String url) {
        this.url = url;
    }
}
