/*
 * Texture helpers for Xith3D scenes. One rescales interleaved texture coordinates into 0..1. Two
 * build a BufferedImage from a texture, either from its in-memory pixel buffer or from the file
 * its name points to. The last resets the texture state of eight units in both GL and the
 * OpenGLStatesCache; GLStatesUtilities.finishGlDraw calls it.
 */
package net.dalmedex.xith.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

import org.apache.log4j.Logger;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureMode;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureImage2D;

public class TextureUtilities {
    /**
     * The logger for this class
     */
    private static Logger logger = Logger.getLogger(TextureUtilities.class);
    
    /**
     * Normalizes 2-float uv's/texture coordinates.
     */

    public static void normalizeUvs(float[] uvs) {
        // Min and max start at opposite extremes so the first pair sets them.
        float min_u =  java.lang.Float.MAX_VALUE;
        float max_u = -java.lang.Float.MAX_VALUE;
        float min_v =  java.lang.Float.MAX_VALUE;
        float max_v = -java.lang.Float.MAX_VALUE;
    
        // The array is read as (u, v) pairs, so its length must be even or the v read overruns.
        for( int c = 0 ; c < uvs.length ; c += 2 ) {
            if(min_u > uvs[c + 0]) min_u = uvs[c + 0];
            if(min_v > uvs[c + 1]) min_v = uvs[c + 1];
            if(max_u < uvs[c + 0]) max_u = uvs[c + 0];
            if(max_v < uvs[c + 1]) max_v = uvs[c + 1];
        }
        
        float u_range = (max_u - min_u);
        float v_range = (max_v - min_v);
        
        // Each axis is mapped linearly to 0..1; e.g. u values 2..6 give range 4, so u = 3 becomes
        // 0.25. If either range is near zero, or the array is empty (ranges then come out
        // negative), nothing is changed and only an error is logged.
        if (u_range>.00001f && v_range>.00001f) {
            for(int c = 0 ; c < uvs.length ; c += 2) {
                uvs[c + 0] = (uvs[c + 0] - min_u) / u_range;
                uvs[c + 1] = (uvs[c + 1] - min_v) / v_range;
            }
        } else {
             logger.error("Texture coordinates cannot be normalized.  These texture coordinates should be fixed.");
        }
    }

    public static BufferedImage createBufferedImageFromBuffer(TextureImage2D texture) {
        BufferedImage image = null;
        
        // The names are swapped: tWidth holds the texture height and tHeight the width, so the
        // image built below is width by height.
        int tWidth = texture.getHeight();
        int tHeight = texture.getWidth();
        int tPixelSize = texture.getPixelSize();
        PixelBuffer buffer = texture.getDataBuffer();
        
        if (buffer != null) {
            byte[] bytes = new byte[tPixelSize];
                                           
            // Rewinding makes the read independent of any earlier buffer position.
            buffer.position(0);
            
            image = new BufferedImage(tHeight, tWidth, BufferedImage.TYPE_INT_ARGB);  
            int pixelFromBuffer = 0;
            for(int y = 0; y < tWidth; y++) {
                for(int x = 0; x < tHeight; x++) {
                    // Pixels are read row-major, row y starting at y times the texture width.
                    pixelFromBuffer = buffer.getPixel(y*tHeight + x);        
                    image.setRGB(x, y, pixelFromBuffer);
                }
            }
        }
        // Null when the texture has no data buffer.
        return image;
    }

    
    
    /**
     * Treats the texture name as a file URL. Only %20 is turned back into a space. Null is
     * returned if the URL is malformed, the file is missing, or reading fails.
     */
    public static BufferedImage createBufferedImageFromTextureFile(Texture texture) {
        BufferedImage bi = null;
        
        String textureName = texture.getName();
 
        try {
            textureName = textureName.replaceAll("\\%20", " ");
            URL url = new URL(textureName);
            File f = new File(url.getPath());
            if (f.exists()) {
                try {
                    bi = ImageIO.read(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
        return bi;
    }

    /**
     * For each of eight units: unbind every target, disable texturing, set modulate mode, load an
     * identity texture matrix and disable texgen, resetting the matching cache fields.
     */
    public static void clearTextureStates(GL gl, OpenGLStatesCache statesCache) {
    
        for( int t = 0 ; t < 8 ; t++ ) {
            gl.glActiveTexture( GL.GL_TEXTURE0 + t );
            
            gl.glBindTexture( GL.GL_TEXTURE_1D, 0 );
            statesCache.currentBoundTexture1D[t] = null;
            gl.glBindTexture( GL.GL_TEXTURE_2D, 0 );
            statesCache.currentBoundTexture2D[t] = null;
            gl.glBindTexture( GL.GL_TEXTURE_3D, 0 );
            statesCache.currentBoundTexture3D[t] = null;
            gl.glBindTexture( GL.GL_TEXTURE_CUBE_MAP, 0 );
            statesCache.currentBoundTextureCM[t] = null;
            
            gl.glDisable( GL.GL_TEXTURE_1D );
            statesCache.texture1DEnabled[t] = false;
            gl.glDisable( GL.GL_TEXTURE_2D );
            statesCache.texture2DEnabled[t] = false;
            gl.glDisable( GL.GL_TEXTURE_3D );
            statesCache.texture3DEnabled[t] = false;
            gl.glDisable( GL.GL_TEXTURE_CUBE_MAP );
            statesCache.textureCMEnabled[t] = false;
            
            gl.glTexEnvf( GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE );
            statesCache.currentTextureMode[t] = TextureMode.MODULATE;
            
            // Texture matrix mode acts on the active unit, so the identity loaded here resets only
            // unit t's matrix.
            gl.glMatrixMode( GL.GL_TEXTURE );
            gl.glLoadIdentity();
            statesCache.currentTextureMatrix[t] = null;
            
            gl.glDisable( GL.GL_TEXTURE_GEN_S );
            gl.glDisable( GL.GL_TEXTURE_GEN_T );
            gl.glDisable( GL.GL_TEXTURE_GEN_R );
            gl.glDisable( GL.GL_TEXTURE_GEN_Q );
            statesCache.currentTexCoordGen[t] = null;
            statesCache.texGenEnableMask[t] = 0;
        }
    
        // Restores modelview so later matrix calls don't land on the texture matrix; unit 7 is
        // left active.
        gl.glMatrixMode( GL.GL_MODELVIEW );
    }

}
