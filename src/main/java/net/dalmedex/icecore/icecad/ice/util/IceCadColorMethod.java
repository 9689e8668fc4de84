/*
 * Enumerates nine colour methods; declaration order fixes each ordinal.
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum IceCadColorMethod
{
    ByLayer,
    ByBlock,
    ByColor,
    ByAci,
    ByPen,
    Foreground,
    LayerOff,
    LayerFrozen,
    None
}
