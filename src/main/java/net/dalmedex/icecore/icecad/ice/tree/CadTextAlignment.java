/*
 * Maps text alignment constants to a current CAD code and, for some of them, to an older code, and
 * converts an older code back to its constant by a linear scan.
 */
package net.dalmedex.icecore.icecad.ice.tree;

public enum CadTextAlignment
{
    TOP_LEFT(1, 6),
    TOP_CENTER(2, 7),
    TOP_RIGHT(3, 8),
    MIDDLE_LEFT(4, 9),
    MIDDLE_CENTER(5, 10),
    MIDDLE_RIGHT(6, 11),
    BOTTOM_LEFT(7, 12),
    BOTTOM_CENTER(8, 13),
    BOTTOM_RIGHT(9, 14),
    BOTTOM_ALIGN(14),
    MIDDLE_ALIGN(15, 4),
    TOP_ALIGN(16),
    BOTTOM_FIT(18),
    MIDDLE_FIT(19, 5),
    TOP_FIT(20),
    BOTTOM_MID(22),
    MIDDLE_MID(23),
    TOP_MID(24);
    
    private static final int NO_OLD_CAD = -1;
    private final int cadValue;
    private final int oldCadValue;
    
    private CadTextAlignment(int cadValue)
    {
        this(cadValue, NO_OLD_CAD);
    }
    
    private CadTextAlignment(int cadValue,int oldCadValue)
    {
        this.cadValue = cadValue;
        this.oldCadValue = oldCadValue;
    }
    
    public boolean hasOldCadValue()
    {
        return oldCadValue != NO_OLD_CAD;
    }
    
    public int getOldCadValue()
    {
        return oldCadValue;
    }

    public int getCadValue()
    {
        return cadValue;
    }
    
    /**
     * Returns the first constant, in declaration order, whose older code equals oldValue; for
     * example 10 gives MIDDLE_CENTER (current code 5) and 4 gives MIDDLE_ALIGN. Constants without
     * an older code are skipped, so -1 and unmapped codes such as 1 throw
     * IllegalArgumentException.
     */
    static public CadTextAlignment convertTextAlignment(int oldValue)
    {
        CadTextAlignment[] types = CadTextAlignment.values();

        for (CadTextAlignment align : types)
        {
            if (align.hasOldCadValue() && align.getOldCadValue() == oldValue)
            {
                return align;
            }
        }
        
        throw new IllegalArgumentException("Invalid cad text alignment value " + oldValue);
    }    
}
