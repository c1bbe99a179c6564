/*
 * Holds one mutable static string, empty by default, shared across the process.
 */
package unnamed;

public class UpdateConfig {
    public static String value = "";
}
