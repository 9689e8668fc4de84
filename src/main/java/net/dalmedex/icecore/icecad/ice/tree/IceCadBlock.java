/*
 * A block symbol table record whose metric flag decides how referencing nodes send scales.
 */
package net.dalmedex.icecore.icecad.ice.tree;

public interface IceCadBlock extends IceCadSymbolTableRecord
{
    public final static String NAME_KEY = "BLK_NAME";

    public boolean shouldDoMetricConversion();
}
