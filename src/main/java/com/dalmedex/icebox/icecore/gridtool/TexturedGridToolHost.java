package com.dalmedex.icebox.icecore.gridtool;

import java.io.IOException;

import org.xith3d.scenegraph.Texture2D;

/**
 * A grid host that also supplies textures for the top, bottom and edge surfaces of a 2D grid. Each
 * getter may throw IOException.
 */
public interface TexturedGridToolHost extends GridToolHost {

    /**
     * @return The texture which will be applied to the top surface of a 2D Grid
     * @throws IOException If the texture cannot be provided.
     */
    Texture2D getTopTexture() throws IOException;

    /**
     * @return The texture which will be applied to the bottom surface of a 2D Grid
     * @throws IOException If the texture cannot be provided.
     */
    Texture2D getBottomTexture() throws IOException;

    /**
     * @return The texture which will be applied to the edge surfaces of a 2D Grid
     * @throws IOException If the texture cannot be provided.
     */
    Texture2D getEdgeTexture() throws IOException;
}
