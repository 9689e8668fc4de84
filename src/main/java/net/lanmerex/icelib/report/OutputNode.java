package net.lanmerex.icelib.report;

import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/// A node from a tree, holding the column values of one row to print out
public class OutputNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1670342828975312617L;
    // Map of columns values keyed by column header name
    private Map<String, String> csvMap;
    // SKU
    private String id;
    // Quantity that is added with the bucketing algorithm
    private int bucketedQuantity;

    // Constructor
    public OutputNode(Map<String, String> csvMap, String id,
            int bucketedQuantity) {
        this.csvMap = csvMap;
        this.id = id;
        // The map is stored as given, not copied.
        this.bucketedQuantity = bucketedQuantity;
    }

    // Getter for csvMap
    public Map<String, String> getCSVMap() {
        return csvMap;
    }

    // Getter for id
    public String getId() {
        return id;
    }

    // Setter for id
    public void setId(String id) {
        this.id = id;
    }

    // Getter for bucketedQuantity
    public int getBucketedQuantity() {
        return bucketedQuantity;
    }

    // Setter for bucketedQuantity
    public void setBucketedQuantity(int bucketedQuantity) {
        this.bucketedQuantity = bucketedQuantity;
    }

    // Getter for csvMap
    public Map<String, String> getCsvMap() {
        // Returns the same field as getCSVMap().
        return csvMap;
    }

    // Setter for csvMap
    public void setCsvMap(Map<String, String> csvMap) {
        this.csvMap = csvMap;
    }

    @Override
    public String toString() {
        // Gives labels such as "id x 4"; Swing tree views display a node's toString by default.
        return id + " x " + bucketedQuantity;
    }

    
    /**
     * Print a row with ordered values from a map
     * 
     * @param map map with values in a given order
     * @param list order of the fields in the row
     * @param sb buffer to append the values to
     * @param separator separator that splits the values in the row (comma or pipe)
     */
    public void printCSVMap(Map<String, String> map, List<String> list,
            StringBuffer sb, char separator) {
        // An empty map writes nothing, not even the line break.
        if (!map.isEmpty()) {
            boolean first = true;

            // Values are escaped only for pipe-separated output; comma-separated values are
            // written unchanged.
            boolean pipe = '|' == separator;
            // Columns follow the order of the list, not the map. The map argument is read instead
            // of this node's own map.
            for (String key : list) {
                if (!first) {
                    sb.append(separator);
                } else {
                    first = false;
                }

                // Keys missing from the map become empty cells so columns stay aligned. A key
                // mapped to null appends the text "null".
                String value = (map.containsKey(key) ? map.get(key) : "");
                if (value != null && pipe) {
                    value = Report.escapeStringToPSV(value);
                }
                sb.append(value);
            }
            // Every row ends with CRLF.
            sb.append("\r\n");
        }
    }
}
