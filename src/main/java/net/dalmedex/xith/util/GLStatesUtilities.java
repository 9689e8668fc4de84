/*
 * Puts OpenGL back into a fixed baseline after custom drawing, updating the Xith3D
 * OpenGLStatesCache alongside the GL calls so Xith3D's cached view matches the real state.
 */
package net.dalmedex.xith.util;

import javax.media.opengl.GL;

import org.xith3d.render.OpenGLStatesCache;

public class GLStatesUtilities {

    public static void finishGlDraw(GL gl, OpenGLStatesCache statesCache) {
        
        
        // Restore default settings
        gl.glColor4f( 1, 1, 1, 1 );
        statesCache.color.r(1f);
        statesCache.color.g(1f);
        statesCache.color.b(1f);
        statesCache.color.a(1f);
    
        
        // Unit 0 is cleared here first; clearTextureStates below then resets all eight units.
        gl.glActiveTexture( GL.GL_TEXTURE0 );
        gl.glBindTexture( GL.GL_TEXTURE_1D, 0 );
        statesCache.currentBoundTexture1D[0] = null;
        gl.glBindTexture( GL.GL_TEXTURE_2D, 0 );
        statesCache.currentBoundTexture2D[0] = null;
        gl.glBindTexture( GL.GL_TEXTURE_3D, 0 );
        statesCache.currentBoundTexture3D[0] = null;
        gl.glBindTexture( GL.GL_TEXTURE_CUBE_MAP, 0 );
        statesCache.currentBoundTextureCM[0] = null;
        
        gl.glEnable( GL.GL_DEPTH_TEST );
        statesCache.depthTestEnabled = true;
        gl.glDisable( GL.GL_CULL_FACE );
        statesCache.cullFaceEnabled = false;
        statesCache.lightingEnabled = false;
        gl.glDisable( GL.GL_LIGHTING );
        statesCache.blendingEnabled = false;
        gl.glDisable( GL.GL_BLEND );
        statesCache.alphaTestEnabled = false;
        gl.glDisable( GL.GL_ALPHA_TEST );
        
        // This leaves unit 7 active and the matrix mode on modelview, so the lines below must
        // select each texture unit explicitly.
        TextureUtilities.clearTextureStates(gl, statesCache);
        
        
        // Unit 1 is enabled before unit 0 so that unit 0 is the active unit on return, matching
        // currentServerTextureUnit = 0.
        gl.glActiveTexture( GL.GL_TEXTURE1 );
        statesCache.currentServerTextureUnit = 1;
        statesCache.texture2DEnabled[1] = true;
        gl.glEnable( GL.GL_TEXTURE_2D );
        gl.glActiveTexture( GL.GL_TEXTURE0 );
        statesCache.currentServerTextureUnit = 0;
        statesCache.texture2DEnabled[0] = true;
        gl.glEnable( GL.GL_TEXTURE_2D );
    }
    
}
