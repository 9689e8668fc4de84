/*
 * Adapts the lite depth-of-field effect to the viewer. Enabling is gated on the global
 * depth-of-field setting and FBO support. The effect runs as a post-process with the GL state it
 * needs, and animation changes are reported to the control view's animating manager. When this
 * client publishes render options, focal distance, aperture factor and the enable flag are
 * mirrored into IceRender's options.
 */
package net.lanmerex.icebox.ice3dviewer.postprocess;

import javax.media.opengl.GL;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.dalmedex.IceRender;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.render.effects.dof.DOFEffectLite;
import net.dalmedex.render.effects.dof.DOFEffectSettings;
import net.dalmedex.xith.util.TextureUtilities;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.View;
import org.xith3d.scenegraph._SG_PrivilegedAccess;

public class DOFEffect extends DOFEffectLite implements OpenGLProcess
{
    public DOFEffect(boolean useGuide, int numGuideRings, DOFEffectSettings settings)
    {
        super(useGuide, numGuideRings);
        setDOFEffectSettings (settings);
    }

    /**
     * All three conditions must hold; the global setting is checked first, so the other two are
     * skipped when it is off.
     */
    @Override
    public boolean isEnabled()
    { return (ControlView3D.getDepthOfFieldUsage() && super.isEnabled() && isUnderlyingFBOTechnologyOK()); }

    public void applyPostProcess (GL gl, OpenGLStatesCache tls, CanvasPeer peer, View view)
    {
        // Starts from a known state: blending and alpha test off, depth writes on and white color,
        // with the cache tls updated alongside GL.
        gl.glDisable (GL.GL_BLEND);
        tls.blendingEnabled = false;
        gl.glDisable (GL.GL_ALPHA_TEST);
        tls.alphaTestEnabled = false;
        gl.glDepthMask (true);
        tls.depthWriteMask = true;
        gl.glColor4f(1, 1, 1, 1);
        tls.color.r(1);
        tls.color.g(1);
        tls.color.b(1);
        tls.color.a(1);
        
        TextureUtilities.clearTextureStates(gl, tls);
        
        // 2D texturing is enabled on units 1 and 0, leaving unit 0 active for the effect.
        gl.glActiveTexture (GL.GL_TEXTURE1);
        gl.glEnable (GL.GL_TEXTURE_2D);

        gl.glActiveTexture (GL.GL_TEXTURE0);
        gl.glEnable (GL.GL_TEXTURE_2D);
        
        ControlView3D cv3d = ControlView3D.getControlView3D();
        
        // The guide is drawn in view space, so the view's model-view matrix is loaded and fill
        // mode forced first; it is skipped when no control view exists.
        if (cv3d != null && isGuideVisible())
        {
            gl.glLoadMatrixf (_SG_PrivilegedAccess.getFloatBuffer (view.getModelViewTransform (false), true));
            gl.glPolygonMode (GL.GL_FRONT_AND_BACK, GL.GL_FILL);
            drawGuide (gl, cv3d.getCamera(), 0.0f);
        }
        
        // The effect covers the whole canvas at its current width and height.
        drawEffect (gl, peer.getWidth(), peer.getHeight(), 0.0f);

        // Afterwards texture units 1 and 0 are re-enabled, unit 0 is made both the active and
        // client-active unit, and depth test and writes are turned on, with each change recorded
        // in tls.
        TextureUtilities.clearTextureStates(gl, tls);

        gl.glActiveTexture (GL.GL_TEXTURE1);
        gl.glEnable (GL.GL_TEXTURE_2D);
        tls.texture2DEnabled[1] = true;

        gl.glActiveTexture (GL.GL_TEXTURE0);
        gl.glEnable (GL.GL_TEXTURE_2D);
        tls.texture2DEnabled[0] = true;
        gl.glClientActiveTexture (GL.GL_TEXTURE0);
        tls.currentClientTextureUnit = 0;
        gl.glEnable (GL.GL_DEPTH_TEST);
        tls.depthTestEnabled = true;
        gl.glDepthMask (true);
        tls.depthWriteMask = true;
    }

    /**
     * Sorting weight 90, between ColorFilter (100) and FrostedGlassFilter (50).
     */
    public int getSortingWeight()
    { return 90; }

    
    @Override
    protected void setAnimate(DOFAnimateType animate)
    {
        super.setAnimate(animate);
        ControlView3D cv3d = ControlView3D.getControlView3D();
        if (cv3d != null)
        {
            // Only KEEP_ON_NO_ANIMATION clears DOF_ANIMATING; every other value sets it.
            if (animate == DOFAnimateType.KEEP_ON_NO_ANIMATION)
                cv3d.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.DOF_ANIMATING, false);
            else
                cv3d.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.DOF_ANIMATING, true);
        }
    }
    
    @Override
    public void setFocalDistance(float focalDist)
    {
        super.setFocalDistance(focalDist);
        // The local effect changes in every case because super runs first; the option is written
        // only when this client is the IceRender publisher.
        if (Ice3d.ice3dClient.isIceRenderPublisher())
            IceRender.getOptionsToRenderWith().set("dofFocalDistance", focalDist);
    }

    @Override
    public void setShallowDeepFactor(float shallowDeepFactor)
    {
        super.setShallowDeepFactor(shallowDeepFactor);
        // The shallow/deep factor is published under the dofAperture key.
        if (Ice3d.ice3dClient.isIceRenderPublisher())
            IceRender.getOptionsToRenderWith().set("dofAperture", shallowDeepFactor);
    }    
    
    @Override
    public void setIsEnabled(boolean enable)
    {
        super.setIsEnabled(enable);
        if (Ice3d.ice3dClient.isIceRenderPublisher())
            IceRender.getOptionsToRenderWith().set("enableDepthOfField", enable);
    }
}
