/*
 * Replaces the rendered frame with the live image from a capture device, drawn as a full-screen
 * quad through a GLSL shader that flips it vertically and draws a thin black crosshair through the
 * centre. ViewFilter.applyPostProcess drives the single pass. First copyFrameBufferToTexture
 * uploads the device's bytes into the shared screenTexture, then applyHardwarePostProcessFilter
 * binds the shader and draws the quad. setEnabled finds and opens a device at 1920x1080, and
 * disabling closes and forgets it. Its sorting weight is 1000, above the base class default of 100
 * and below VideoPostProcess's 2000.
 */
package net.lanmerex.icebox.ice3dviewer.postprocess;

import com.github.sarxos.webcam.Webcam;

import java.awt.Dimension;
import java.nio.ByteBuffer;
import java.util.List;

import javax.media.opengl.GL;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.render.RenderPeer;
import org.xith3d.render.jsr231.GLSLShaderProgramStateUnitPeer;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLFragmentShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.GLSLVertexShader;
import org.xith3d.scenegraph.View;

public class VideoCompositeFilter extends ViewFilter
{
    /**
     * The chosen capture device: null until setEnabled(true) finds one, and set back to null on
     * disable.
     */
    private Webcam webcam = null;
    
    private static final int NUM_PASSES = 1;
    
    private static GLSLContext blitShaderProg = null;

    /**
     * Built once at class load and shared by every instance, since blitShaderProg is static.
     */
    static
    {
        final GLSLFragmentShader blitFragmentShader = VideoCompositeFilter.getBlitFragmentShader();
        final GLSLVertexShader vertShader = getVertexShader();
        
        blitShaderProg = new GLSLContext(new GLSLShaderProgram(vertShader, blitFragmentShader));
    }

    @Override
    public int getNumPasses()
    {
        return NUM_PASSES;
    }

    @Override
    public int getSortingWeight()
    {
        return 1000;
    }
    
    private static GLSLVertexShader getVertexShader()
    {
        final StringBuilder vertexShaderString = new StringBuilder();

        vertexShaderString.append("void main(void){\n");
        
        // Pass the texcoords and transformed vertex positions through to the
        // fragment program.
        vertexShaderString.append("    gl_TexCoord[0]=gl_MultiTexCoord0;\n");
        vertexShaderString.append("    gl_Position=ftransform();\n"); // ftransform applies mvpmatrix.
        
        vertexShaderString.append("}");
        
        return new GLSLVertexShader(vertexShaderString.toString());
    }
    
    private static GLSLFragmentShader getBlitFragmentShader()
    {
        final StringBuilder fragShaderString = new StringBuilder();
        fragShaderString.append("uniform sampler2D image0;\n");
        fragShaderString.append("uniform int doCrosshairs;\n");
        fragShaderString.append("void main(void)\n");
        fragShaderString.append("{\n");

        // Reads rows bottom-up: the quad's bottom edge (t=0) samples v.y=1, so the first row of
        // uploaded bytes appears at the top of the screen.
        fragShaderString.append("\tvec2 v = vec2 (gl_TexCoord[0].x, 1.0-gl_TexCoord[0].y);\n");
        // Alpha is forced to 1 so the quad fully covers the frame.
        fragShaderString.append("\tgl_FragColor = vec4 (texture2D(image0, v).rgb, 1);\n");
        fragShaderString.append("\tfloat vertPixel = 1.0 / 1080.0;\n");
        fragShaderString.append("\tfloat horzPixel = 1.0 / 1920.0;\n");
        // With horzPixel=1/1920, the vertical line covers v.x from 0.5-1/1920 to 0.5+1/1920, a
        // band about two texels wide of the 1920x1080 image; the horizontal line works the same
        // way with 1/1080.
        fragShaderString.append("\tif (doCrosshairs != 0 && (abs(v.x - 0.5) < horzPixel || abs(v.y - 0.5) < vertPixel))\n");
        fragShaderString.append("\t\tgl_FragColor = vec4(0,0,0,1);\n");

        fragShaderString.append("}");

        return new GLSLFragmentShader(fragShaderString.toString());
    }


    @Override
    public void applyHardwarePostProcessFilter(int pass, GL gl, OpenGLStatesCache states, CanvasPeer peer, int width, int height)
    {
        // If the device is not open, nothing is drawn and the rendered frame stays as it is.
        if (webcam.isOpen())
        {
            RenderPeer.RenderMode renderMode = RenderPeer.RenderMode.NORMAL;
            boolean debug = false;

            if (debug)
                blitShaderProg = new GLSLContext(new GLSLShaderProgram(getVertexShader(), getBlitFragmentShader()));

            // Set to 1 on every frame, so the crosshair is always drawn.
            blitShaderProg.getUniformParameters().setUniformVar("doCrosshairs", 1);
            GLSLContext.setDebuggingEnabled(true);
            GLSLShaderProgramStateUnitPeer.apply(gl, blitShaderProg, peer, states, renderMode);

            gl.glDisable(GL.GL_BLEND);

            gl.glBlendFunc(GL.GL_ZERO, GL.GL_ONE);
            // Texture coordinates run 0..1 across the width x height orthographic space that
            // setRenderStates set up.
            renderFullScreenQuad(gl, width, height);

        }

    }


    @Override
    protected void copyFrameBufferToTexture(int pass, GL gl, OpenGLStatesCache states, int width, int height)
    {
        if (0 == rememberedFBO)
        {
            if (webcam.isOpen())
            {
                gl.glActiveTexture(GL.GL_TEXTURE0);
                states.currentServerTextureUnit = GL.GL_TEXTURE0;
                gl.glEnable(GL.GL_TEXTURE_2D);
                states.texture2DEnabled[states.currentServerTextureUnit - GL.GL_TEXTURE0] = true;
                gl.glBindTexture(GL.GL_TEXTURE_2D, screenTexture[0]);
                final ByteBuffer imageBytes = webcam.getImageBytes();
                // Reallocates the texture on every frame at the device's view size as 3-byte RGB.
                // This replaces the storage createTexture made; the UNPACK_ALIGNMENT of 1 set
                // before the passes lets rows of any width unpack correctly.
                gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB, (int)webcam.getViewSize().getWidth(), (int)webcam.getViewSize().getHeight(), 0, 
                        GL.GL_RGB, GL.GL_UNSIGNED_BYTE, imageBytes);
                
            }
        }
    }

    @Override
    protected void deleteTextures(GL gl)
    {
        super.deleteTextures(gl);

    }

    @Override
    public void applyPostProcess(GL gl, OpenGLStatesCache states, CanvasPeer peer, View view)
    {
        super.applyPostProcess(gl, states, peer, view);
    }

    /**
     * Left empty: this filter remembers no FBO.
     */
    @Override
    protected void initRememberedValues()
    {
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        if (isEnabled)
        {
            
            // The device lookup runs only while no device is held, so enabling again reuses the
            // same device.
            if (webcam == null)
            {
                // The default device is the fallback; the loop replaces it with the last listed
                // device whose name contains the fixed substring.
                webcam = Webcam.getDefault();
                List<Webcam> webcams = Webcam.getWebcams();
                for( Webcam cam : webcams )
                {
                    if( cam.getName().contains("XSplit"))
                        webcam = cam;
                }
            }
                
            
            // If no device is found, the filter ends up disabled at the final super.setEnabled
            // call.
            if (webcam!=null)
            {
                super.setEnabled(isEnabled);

                final Dimension desired = new Dimension(1920, 1080);
                
                // The device is closed first so that the new size takes effect on the open that
                // follows.
                if (webcam.isOpen())
                {
                    webcam.close();
                }
                // Registers 1920x1080 as a custom size so the webcam library accepts it in
                // setViewSize.
                webcam.setCustomViewSizes(new Dimension[] { desired });
                webcam.setViewSize(desired);
                webcam.open();
                
            }
        }
        else
        {
            // Closes and forgets the device, so the next enable searches for it again.
            if (webcam != null)
                webcam.close();
            webcam = null;
        }
        // Leaves the filter enabled only when enabling was requested and a device is held.
        super.setEnabled(isEnabled && webcam != null);
    }
    
    /**
     * Releases the device through the disable path.
     */
    public void shutdown()
    {
        setEnabled(false);
    }


}
