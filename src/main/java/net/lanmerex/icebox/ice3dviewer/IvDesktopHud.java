/*
 * OpenGL HUD layer that runs as a post-process after the scene is drawn. applyPostProcess clears
 * shaders and refreshes the annotation textures, then draws the HUD and any annotation. It wraps
 * that drawing in GL state setup and teardown only when something may be shown. The enabled flag
 * is kept apart from the visibility that show() sets.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.media.opengl.GL;

import net.dalmedex.audio.MutableAudio;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.ui.gl.IvHud;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.util.GLStatesUtilities;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.View;

public class IvDesktopHud extends IvHud implements OpenGLProcess
{
    /**
     * Defines whether or not the HUD is enabled
     */
    private boolean hudEnabled = true;
    
    public IvDesktopHud(final int width, final int height, final MutableAudio mutableAudio, final IvHudRefreshListener listener)
    {
        super(width, height, mutableAudio, listener);
        show();
    }

    @Override
    public void applyPostProcess(GL gl, OpenGLStatesCache glStates, CanvasPeer canvasPeer, View view)
    {
        clearShaders(gl, glStates);
        updateBookMarkAnnotationTextures(gl);
        
        boolean visible = isVisible();
        boolean menuDrawn = false;
        boolean annotationDrawn = false;
        
        // GL state is prepared if the HUD is visible, an annotation is showing, a drag is under
        // way, isShowdofui holds or video recorder mode is on; draw runs either way with the
        // visibility flag.
        if ((visible || isShowingAnnotation() || dragging || isShowdofui() || Ice3d.ice3dClient.isVideoRecorderModeActive()))
        {
            initGlDraw(gl, glStates);
            menuDrawn = true;
        }
        
        draw(gl, null, visible);
        
        if (drawAnnotation(gl))
        {
            annotationDrawn = true;
        }
        
        // Teardown runs whenever setup ran, and also when the HUD is visible or an annotation was
        // drawn.
        if (visible || annotationDrawn || menuDrawn)
        {
            GLStatesUtilities.finishGlDraw(gl, glStates);
        }
    }
    
    @Override
    public boolean isEnabled()
    {
        return hudEnabled;
    }
    
    /**
     * Sets whether or not the OpenGL based HUD is rendered
     * 
     * @param enabled Whether or not it is enabled
     */
    public void setEnabled(final boolean enabled)
    {
        hudEnabled = enabled;
    }

    @Override
    public int getSortingWeight()
    {
        return 1000;
    }
}
