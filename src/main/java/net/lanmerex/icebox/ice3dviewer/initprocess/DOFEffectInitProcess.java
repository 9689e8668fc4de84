/*
 * Hands the fragment and vertex shader paths for the depth-of-field lite blur to
 * ShaderProgram.initProgram during GL initialization. The fragment path is passed before the
 * vertex path. The process always reports itself enabled, with sorting weight zero.
 */
package net.lanmerex.icebox.ice3dviewer.initprocess;

import javax.media.opengl.GL;

import net.dalmedex.render.shaders.ShaderProgram;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.InitProcess;

public class DOFEffectInitProcess
implements org.xith3d.render.InitProcess
{

    public void applyInitProcess( GL gl, CanvasPeer canvasPeer )
    {
        ShaderProgram.initProgram( gl, true, ShaderProgram.ShaderProgramEnum.POST_PROCESS_DOF_LITE_BLUR,
                                          "resources/shaders/postprocess/dof/dof_lite_blur.frag.glsl",
                                          "resources/shaders/postprocess/dof/dof_lite_blur.vert.glsl" );
    }

    public int getSortingWeight()
    {
        return 0;
    }

    public boolean isEnabled()
    {
        return true;
    }
}
