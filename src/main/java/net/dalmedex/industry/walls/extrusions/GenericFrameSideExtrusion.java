/*
 * Declares a frame side extrusion with attribute key checks and string value lookup.
 */
package net.dalmedex.industry.walls.extrusions;

public interface GenericFrameSideExtrusion
{
    public boolean containsAttributeKey(String key);
    
    public String getAttributeValueAsString(String key);
}
