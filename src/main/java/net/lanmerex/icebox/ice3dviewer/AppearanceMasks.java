package net.lanmerex.icebox.ice3dviewer;

/**
 *
 * Contains masks used for custom Appearances.
 *
 */
public class AppearanceMasks {

    /** A mask for Layer transparency */
    public static final int LAYER_TRANSPARENCY =         1 << 10;

    /** A mask for the voxel texture capturer */
    public static final int VOXEL_TEXTURE_CAPTURER =     1 << 11;

}
