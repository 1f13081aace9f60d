// Stand-in for the app's hidden string table: nothing is decoded; each entry is a placeholder that names its index.
package io.tables;

public class ShortTableData {
    public static String decodeString(int index) {
        return "entry " + index;
    }
}
