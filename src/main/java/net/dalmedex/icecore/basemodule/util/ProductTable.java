/*
 * Value holder mapping a product name, optionally qualified by a prefix, to a type name and an
 * option name, plus the match test that product lookups use.
 */
package net.dalmedex.icecore.basemodule.util;

public class ProductTable {
    private String prefix = null;
    private String productName = null;
    private String iLineTypeName = null;
    private String ILineOptionName = null;
    
    public ProductTable(String productName, String iLineTypeName,
            String iLineOptionName) {
        // Leaves the prefix null, so this table matches only lookups made with a null prefix.
        this(null, productName, iLineTypeName, iLineOptionName);
    }

    public ProductTable(String prefix, String productName, String iLineTypeName,
            String iLineOptionName) {
        this.prefix = prefix;
        this.productName = productName;
        this.iLineTypeName = iLineTypeName;
        ILineOptionName = iLineOptionName;
    }

    public String getILineOptionName() {
        return ILineOptionName;
    }
    public void setILineOptionName(String lineOptionName) {
        ILineOptionName = lineOptionName;
    }
    public String getILineTypeName() {
        return iLineTypeName;
    }
    public void setILineTypeName(String lineTypeName) {
        iLineTypeName = lineTypeName;
    }
    /**
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }
    /**
     * @param prefix the prefix to set
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }
    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    /**
     * The name must be equal and the prefixes must agree exactly: a null argument prefix matches
     * only a table without a prefix, and a non-null one must equal the table's prefix. Example: a
     * table built as (null, "Desk", ...) matches (null, "Desk") but not ("X", "Desk"). A null
     * productName argument throws NullPointerException at the equals call.
     */
    public boolean match(String prefix, String productName)
    {
        boolean result = productName.equals(this.productName);
        
        if (result) {
            if (prefix != null)
            {
                result = prefix.equals(this.prefix);
            }
            else
            {
                result = this.prefix == null;
            }
        }
        
        return result;
    }
}
