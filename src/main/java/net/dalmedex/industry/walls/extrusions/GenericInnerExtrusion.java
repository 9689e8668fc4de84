/*
 * Extends the general extrusion with orientation, real side and symmetry queries, plus operations
 * that add, modify and remove on-the-fly attributes.
 */
package net.dalmedex.industry.walls.extrusions;

public interface GenericInnerExtrusion extends GenericExtrusion
{
    public static final float SOUTHBEACH_PRICE_INCREASE = 1.25f;
    
    boolean isVertical();
    
    int getRealSide();
    
    boolean isNonSymmetricalInnerExtrusion();
    
    void addOnTheFlyAttribute();
    
    void modifyAttributeValue(String name, String data);
    
    void setFieldsFromDynamicAttribute(String attributeName, boolean add);
    
    void removeOnTheFlyAttribute();
}
