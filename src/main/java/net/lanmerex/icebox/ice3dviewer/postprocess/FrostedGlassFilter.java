/*
 * Blurs stencil-tagged regions of the rendered view into a frosted-glass look over three passes
 * chosen by whichPass. The mask pass paints opaque black wherever the stencil is 0. The two blur
 * passes run an 11-tap jittered blur along crossing diagonals, with the widest spread for stencil
 * 0x70 and narrower ones for 0x71 and 0x72. The second blur pass then copies the original image
 * back over the stencil-0 pixels. copyFrameBufferToTexture prepares the source and target textures
 * before each pass, and the static shared programs get their uniforms on every apply.
 */
package net.lanmerex.icebox.ice3dviewer.postprocess;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

import net.dalmedex.render.FBO;
import net.dalmedex.xith.util.GLStatesUtilities;

import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.render.RenderPeer;
import org.xith3d.render.jsr231.GLSLShaderProgramStateUnitPeer;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLFragmentShader;
import org.xith3d.scenegraph.GLSLParameters;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.GLSLVertexShader;
import org.xith3d.scenegraph.View;

/**
 * Frosted glass filter.
 */
public class FrostedGlassFilter extends ViewFilter
{
    /**
     * Blur step sizes in texels for the three tagged regions; each is divided by the viewport
     * width to become a texture-coordinate step.
     */
    private final float HEAVY_TEXEL_SAMPLE_SPREAD = 3.0f;
    private final float MEDIUM_TEXEL_SAMPLE_SPREAD = 2.0f;
    private final float LITE_TEXEL_SAMPLE_SPREAD = 1.0f;
    
    /**
     * CPU storage for the mask texture, kept at the same capacity as the screen buffer.
     */
    private ByteBuffer maskBuffer = null;
    /**
     * GL handle of the mask texture, with -1 meaning none exists.
     */
    private int[] maskTexture = new int[] { -1 };
    
    /**
     * Values of whichPass, in the order the passes run; NUM_PASSES is what getNumPasses reports.
     */
    private static final int MASK_PASS = 0;
    private static final int FIRST_BLUR_PASS = 1;
    private static final int SECOND_BLUR_PASS = 2;
    private static final int NUM_PASSES = 3;
    
    private static GLSLContext blurShaderProg = null;
    private static GLSLContext maskShaderProg = null;
    private static GLSLContext blitShaderProg = null;
    
    /**
     * One vertex shader object is shared by all three programs.
     */
    static
    {
        GLSLFragmentShader frag = getBlurFragmentShader();
        GLSLVertexShader vert = getVertexShader();
        blurShaderProg = new GLSLContext(new GLSLShaderProgram(vert, frag));
        
        frag = getMaskFragmentShader ();
        maskShaderProg = new GLSLContext(new GLSLShaderProgram(vert, frag));
        
        frag = getBlitFragmentShader ();
        blitShaderProg = new GLSLContext(new GLSLShaderProgram(vert, frag));
    }
    
    @Override
    public int getNumPasses() { return NUM_PASSES; }
    
    @Override
    public int getSortingWeight() { return 50; }
    
    private static GLSLVertexShader getVertexShader ()
    {
        StringBuilder source = new StringBuilder ();
        source.append("void main(void){\n");
        // Unlike ColorFilter, texture coordinates pass through without the texture matrix.
        source.append("    gl_TexCoord[0]=gl_MultiTexCoord0;\n");
        source.append("    gl_Position=ftransform();\n");
        source.append("}");
        return new GLSLVertexShader(source.toString());
    }

    private static GLSLFragmentShader getBlurFragmentShader ()
    {
        StringBuilder source = new StringBuilder ();
        
        source.append ("uniform vec3 imageSize;\n");
        source.append ("uniform sampler2D image0;\n");
        source.append ("uniform vec3 uvScale;\n");
        source.append ("const int kernelSize = 11;\n");
        // samples holds each tap's color and valid marks the taps to include; both are rewritten
        // for every fragment.
        source.append ("vec4 samples[kernelSize];\n");
        source.append ("int valid[kernelSize];\n");
        source.append ("\n");
        source.append ("vec2 noiseFunc(vec2 texCoord, float modder, float modRange)\n");
        source.append ("{\n");
        // Jitter: for a positive modder, mod(...) lies in [0, modder) and is multiplied by
        // 1/modder, giving less than one uvScale step per component.
        source.append ("\treturn mod(vec2(1,1) * texCoord.s * texCoord.t + texCoord, modder) * modRange * uvScale.xy;\n");
        source.append ("}\n");
        source.append ("\n");
        source.append ("void main(void)\n");
        source.append ("{\n");
        source.append ("\tvec2 texCoord = gl_TexCoord[0].st;\n");
        source.append ("\tvec4 baseColor = texture2D(image0, gl_TexCoord[0].st);\n");
        // The modulus depends on the coordinates and on the pixel's own red and green, so the
        // jitter differs between neighbouring pixels.
        source.append ("\tfloat modder = 17.13 + texCoord.s+texCoord.t + baseColor.g + baseColor.r + gl_TexCoord[0].x;\n");
        source.append ("\tfloat modRange = 1.0/modder;\n");
        source.append ("\tvec2 noise = noiseFunc (texCoord, modder, modRange);\n");
        source.append ("\tfloat halfKernel = floor(float(kernelSize) / 2.0);\n");
        // Starts halfKernel (5) steps behind the pixel, so the 11 taps are roughly centred on it.
        source.append ("\tvec2 uvBase=gl_TexCoord[0].st - uvScale.xy * halfKernel + noise;\n");
        source.append ("\tvec2 uv=uvBase;\n");
        source.append ("\tvec4 color = baseColor;\n");
        source.append ("\tfloat totalWeight = 1.0;\n");
        source.append ("\tfor (int x=0; x < kernelSize; x++)\n");
        source.append ("\t\tvalid[x] = 1;\n");
        source.append ("\tfor (int x=0; x < kernelSize; x++)\n");
        source.append ("\t{\n");
        source.append ("\t\tsamples[x] = texture2D(image0, clamp(uv, 0.0, 1.0));\n");
        // A tap whose squared rgb length is under 0.01 is near black, like the black the mask pass
        // writes; that tap and both its neighbours are excluded so the dark area does not bleed
        // into the blur.
        source.append ("\t\tif (dot (samples[x].rgb, samples[x].rgb) < 1e-2)\n");
        source.append ("\t\t{\n");
        source.append ("\t\t\tvalid[x] = 0;\n");
        source.append ("\t\t\tvalid[int(max(float(x-1),0.0))] = 0;\n");
        source.append ("\t\t\tvalid[int(min(float(x+1),float(kernelSize-1)))] = 0;\n");
        source.append ("\t\t}\n");
        source.append ("\t\tnoise = noiseFunc(uv, modder, modRange);\n");
        source.append ("\t\tuv += uvScale.xy + noise;\n");
        source.append ("\t}\n");
        // Only taps 1 to 9 can contribute; the end taps serve only to invalidate neighbours. The
        // centre color always counts once, so a pixel whose taps are all invalid keeps its own
        // color.
        source.append ("\tfor (int x=1; x < kernelSize-1; x++)\n");
        source.append ("\t{\n");
        source.append ("\t\tif (valid[x] == 1)\n");
        source.append ("\t\t{\n");
        source.append ("\t\t\tcolor.rgb += samples[x].rgb;\n");
        source.append ("\t\t\ttotalWeight++;\n");
        source.append ("\t\t}\n");
        source.append ("\t}\n");
        source.append ("\tcolor /= totalWeight;\n");
        source.append ("\tgl_FragColor=vec4(color.rgb, 1);\n");
        source.append("}");
        return new GLSLFragmentShader(source.toString());
    }
    
    private static GLSLFragmentShader getMaskFragmentShader ()
    {
        StringBuilder source = new StringBuilder ();
        source.append ("uniform sampler2D image0;\n");
        source.append ("void main(void)\n");
        source.append ("{\n");
        // Opaque black; with the stencil test set in the mask pass, it lands only on stencil-0
        // pixels.
        source.append ("\tgl_FragColor = vec4 (0, 0, 0, 1);\n");
        source.append ("}");
        return new GLSLFragmentShader(source.toString());
    }
    
    private static GLSLFragmentShader getBlitFragmentShader ()
    {
        StringBuilder source = new StringBuilder ();
        source.append ("uniform sampler2D image0;\n");
        source.append ("void main(void)\n");
        source.append ("{\n");
        // Copies the bound texture with alpha forced to 1.
        source.append ("\tgl_FragColor = vec4 (texture2D(image0, gl_TexCoord[0].st).rgb, 1);\n");
        source.append ("}");
        return new GLSLFragmentShader(source.toString());
    }
    
    @Override
    public void applyHardwarePostProcessFilter (int whichPass, GL gl, OpenGLStatesCache tls, CanvasPeer peer, int vpw, int vph)
    {
        GLSLContext lask = null;
        
        // Only the mask program is bound before the common stencil setup; the blur and blit
        // programs are bound later, after their uniforms are set.
        if (whichPass == MASK_PASS)
        {
            lask = maskShaderProg;
            GLSLContext.setDebuggingEnabled (true);
            GLSLShaderProgramStateUnitPeer.apply (gl, lask, peer, tls, RenderPeer.RenderMode.NORMAL);
        }
        gl.glDisable (GL.GL_BLEND);
        gl.glBlendFunc (GL.GL_ZERO, GL.GL_ONE);
        // Stencil op KEEP leaves stencil values untouched, so the tags 0, 0x70, 0x71 and 0x72 are
        // the same in all three passes.
        gl.glEnable (GL.GL_STENCIL_TEST);
        gl.glStencilOp (GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);
        final int SW_MASK = 0xFF;
        
        if (whichPass == MASK_PASS) // mask pass
        {
            gl.glStencilFunc (GL.GL_EQUAL, 0, SW_MASK);
            renderFullScreenQuad (gl, vpw, vph);
        }
        else
        {
            Vector3f uvScale = null;
            // The first pass blurs along (1,1) and the second along (-1,1), so the two blurs
            // cross.
            if (whichPass == FIRST_BLUR_PASS) // blurring pass
                uvScale = new Vector3f (1, 1, 0);
            else // second blurring pass
                uvScale = new Vector3f (-1, 1, 0);
            
            lask = blurShaderProg;
            GLSLParameters lsup = lask.getUniformParameters ();
            lsup.setUniformVar ("imageSize", new Vector3f (vpw, vph, 0.0f));
            Vector3f uu = new Vector3f (uvScale);
            // Example: with vpw 1000 the heavy step is 3/1000 = 0.003 in both u and v.
            uu.scale (HEAVY_TEXEL_SAMPLE_SPREAD / vpw);
            lsup.setUniformVar ("uvScale", uu);
            // The blur samples texture unit 1, which copyFrameBufferToTexture filled for this
            // pass.
            lsup.setUniformVar ("image0", new int [] { 1 });
            GLSLShaderProgramStateUnitPeer.apply (gl, lask, peer, tls, RenderPeer.RenderMode.NORMAL);
                    
            gl.glStencilFunc (GL.GL_EQUAL, 0x70, SW_MASK);
            renderFullScreenQuad (gl, vpw, vph);
            
            uu = new Vector3f (uvScale);
            uu.scale (MEDIUM_TEXEL_SAMPLE_SPREAD / vpw);
            lsup.setUniformVar ("uvScale", uu);
            // Applied again so the changed uvScale reaches the program before the 0x71 region is
            // drawn; the same happens for 0x72 below.
            GLSLShaderProgramStateUnitPeer.apply (gl, lask, peer, tls, RenderPeer.RenderMode.NORMAL);

            gl.glStencilFunc (GL.GL_EQUAL, 0x71, SW_MASK);
            renderFullScreenQuad (gl, vpw, vph);
            
            uu = new Vector3f (uvScale);
            uu.scale (LITE_TEXEL_SAMPLE_SPREAD / vpw);
            lsup.setUniformVar ("uvScale", uu);
            GLSLShaderProgramStateUnitPeer.apply (gl, lask, peer, tls, RenderPeer.RenderMode.NORMAL);
            
            gl.glStencilFunc (GL.GL_EQUAL, 0x72, SW_MASK);
            renderFullScreenQuad (gl, vpw, vph);
        }
        if (whichPass == SECOND_BLUR_PASS) // copy the unmasked pixels
        {
            lask = blitShaderProg;
            GLSLParameters lsup = lask.getUniformParameters ();
            lsup.setUniformVar ("image0", new int [] { 0 }); // texture unit 0 holds the original image
            
            // Runs after the second blur, replacing the mask pass's black on stencil-0 pixels with
            // the original image from unit 0.
            gl.glStencilFunc (GL.GL_EQUAL, 0, SW_MASK);
            GLSLShaderProgramStateUnitPeer.apply(gl, lask, peer, tls, RenderPeer.RenderMode.NORMAL);
            renderFullScreenQuad (gl, vpw, vph);
        }
        
        // Stencil testing is turned off and its function reset to always-pass, so later drawing is
        // not filtered.
        gl.glDisable (GL.GL_STENCIL_TEST);
        gl.glStencilFunc (GL.GL_ALWAYS, 0, SW_MASK);
    }
    
    @Override
    protected void copyFrameBufferToTexture(int whichPass, GL gl, OpenGLStatesCache tls, int vpw, int vph)
    {
        // The mask texture is created before every blur pass, and before the mask pass as well
        // when an FBO was bound.
        if (whichPass != MASK_PASS || rememberedFBO != 0)
        {
            // Reallocates on first use or when the screen buffer capacity has changed, for example
            // after a resize.
            if (maskBuffer == null || maskBuffer.capacity() != screenBufferCapacity)
            {
                maskBuffer = ByteBuffer.allocate(screenBufferCapacity);
                if (maskTexture [0] != -1)
                {
                    gl.glDeleteTextures(1, maskTexture, 0);
                }
                maskTexture [0] = -1; // forces re-creation of texture as well
            }
            
            createTexture(maskTexture, GL.GL_TEXTURE1, maskBuffer, gl, tls, vpw, vph);
        }

        // Unit 0 always holds screenTexture, which the blit in the second blur pass reads as the
        // original image.
        gl.glActiveTexture (GL.GL_TEXTURE0);
        gl.glEnable (GL.GL_TEXTURE_2D);
        tls.texture2DEnabled[0] = true;
        gl.glBindTexture (GL.GL_TEXTURE_2D, screenTexture[0]);
        
        // With a remembered FBO the passes ping-pong. The mask pass copies the bound framebuffer
        // into both screen textures, and the first blur reads screenTexture2 and renders into the
        // mask texture. The second blur reads the mask texture and renders back into
        // screenTexture2.
        if (rememberedFBO != 0)
        {
            if (whichPass == MASK_PASS)
            {
                fbo.bind(gl);
                
                // blit the remembered frame buffer into the first screen texture
                gl.glFramebufferTexture2DEXT (GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, screenTexture[0], 0);
                // Blits from the remembered framebuffer, at its own size, into this filter's fbo.
                FBO.setupBlit(gl, rememberedFBO, rememberedFBOWidth, rememberedFBOHeight, fbo.getFrameBuffer(), fbo.getWidth(), fbo.getHeight(), false, true);

                // blit the remembered frame buffer into the second screen texture
                gl.glFramebufferTexture2DEXT (GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, screenTexture2[0], 0);
                FBO.setupBlit(gl, rememberedFBO, rememberedFBOWidth, rememberedFBOHeight, fbo.getFrameBuffer(), fbo.getWidth(), fbo.getHeight(), false, true);
            }
            else if (whichPass == FIRST_BLUR_PASS) // read from the second screen texture, render into the mask texture
            {
                gl.glActiveTexture (GL.GL_TEXTURE1);
                gl.glEnable (GL.GL_TEXTURE_2D);
                tls.texture2DEnabled[1] = true;
                gl.glBindTexture (GL.GL_TEXTURE_2D, screenTexture2[0]);
                
                gl.glFramebufferTexture2DEXT (GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, maskTexture[0], 0);
            }
            else if (whichPass == SECOND_BLUR_PASS) // read from the mask texture, render into the second screen texture
            {
                gl.glActiveTexture (GL.GL_TEXTURE1);
                gl.glEnable (GL.GL_TEXTURE_2D);
                tls.texture2DEnabled[1] = true;
                gl.glBindTexture (GL.GL_TEXTURE_2D, maskTexture[0]);
                
                gl.glFramebufferTexture2DEXT (GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, screenTexture2[0], 0);
            }
        }
        
        // Blur passes copy through the overload aimed at unit 1 and the mask texture; the mask
        // pass uses the base class copy.
        if (whichPass != MASK_PASS)
            copyFrameBufferToTexture(gl, tls, vpw, vph, GL.GL_TEXTURE1, maskTexture[0]);
        else // mask pass
            super.copyFrameBufferToTexture(whichPass, gl, tls, vpw, vph);
    }
    
    @Override
    protected void deleteTextures (GL gl)
    {
        // The mask texture is freed after the inherited ones, and its handle is reset to -1 so
        // later calls see it as absent.
        super.deleteTextures (gl);
        if (maskTexture[0] != -1)
        {
            gl.glDeleteTextures (1, maskTexture, 0);
            maskTexture [0] = -1;
        }
    }
    
    @Override
    public void applyPostProcess(GL gl, OpenGLStatesCache cache, CanvasPeer peer, View view)
    {
        // The bound FBO is captured first because the pass code branches on rememberedFBO.
        initRememberedValues();
        super.applyPostProcess(gl, cache, peer, view);
        GLStatesUtilities.finishGlDraw (gl, cache);
        // Reset to 0 afterwards, so a copy outside this method takes the non-FBO branches until
        // the next capture.
        rememberedFBO = 0;
    }

    @Override
    protected void initRememberedValues()
    {
        // Captures the framebuffer currently bound and its size into the inherited remembered
        // fields.
        rememberedFBO = FBO.getCurrentBoundFrameBuffer();
        rememberedFBOWidth = FBO.getCurrentFrameBufferWidth();
        rememberedFBOHeight = FBO.getCurrentFrameBufferHeight();
    }
}
