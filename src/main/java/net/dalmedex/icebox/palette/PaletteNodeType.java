/*
 * Enumerates the kinds of palette node: stamps, categories and information nodes.
 */
package net.dalmedex.icebox.palette;

/**
 * @see PaletteNode
 */
public enum PaletteNodeType {
    STAMP_NODE,
    CATEGORY_NODE,
    INFORMATION_NODE
}
