/*
 * Tints the rendered view by reducing each pixel to its luminance, adding a per-channel weight to
 * that gray value and clamping the result, with alpha left as it was. The same formula runs two
 * ways. applyHardwarePostProcessFilter uploads the weights to a GLSL program built once at class
 * load and draws a full-screen quad. applySoftwarePostProcessFilter reads the framebuffer back,
 * recolors the bytes on the CPU and draws them back with glDrawPixels. setWeights stores weights
 * in 0–255 byte units, and both paths read them each time they run.
 */
package net.lanmerex.icebox.ice3dviewer.postprocess;

import javax.media.opengl.GL;

import net.dalmedex.render.FBO;

import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.render.RenderPeer;
import org.xith3d.render.jsr231.GLSLShaderProgramStateUnitPeer;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLFragmentShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.GLSLVertexShader;

/**
 * Color filter.
 */
public class ColorFilter extends ViewFilter
{
    /**
     * Tint added to each channel, in 0–255 byte units; with all three at 0 the filter produces
     * plain grayscale.
     */
    float redWeight = 0f; 
    float greenWeight = 0f;
    float blueWeight = 0f;
    /**
     * Shared by every instance, so each instance's weights must be uploaded as a uniform on every
     * hardware apply.
     */
    private static GLSLContext shaderProg = null;
    
    static
    {
        GLSLFragmentShader frag = getFragmentShader();
        GLSLVertexShader vert = getVertexShader();
        shaderProg = new GLSLContext(new GLSLShaderProgram(vert, frag));
    }
    
    @Override
    public int getNumPasses() { return 1; }
    
    @Override
    public int getSortingWeight() { return 100; }
    
    private static GLSLVertexShader getVertexShader ()
    {
        StringBuilder source = new StringBuilder ();
        source.append("void main(void){\n");
        source.append("    gl_TexCoord[0]=gl_TextureMatrix[0]*gl_MultiTexCoord0;\n");
        source.append("    gl_Position=ftransform();\n");
        source.append("}");
        return new GLSLVertexShader(source.toString());
    }

    private static GLSLFragmentShader getFragmentShader ()
    {
        StringBuilder source = new StringBuilder ();
        
        source.append("uniform vec3 inputWeight;");
        source.append("uniform sampler2D image0;");
        // Rec. 601 luma weights, the same coefficients the software path uses.
        source.append("const vec3 lumCoeff = vec3(0.299, 0.587, 0.114);");
        source.append("void main(void)");
        source.append("{");
        source.append("vec4 tex0=texture2D(image0,gl_TexCoord[0].st);");
        source.append("vec4 _pixel=tex0;");
        source.append("float alpha=_pixel.a;");
        source.append("vec3 color3=vec3(_pixel);");
        source.append("float grayScale = dot(color3, lumCoeff);");
        source.append("float weight = 1;");
        // 0.51 and 0.49 are about 130/255 and 125/255, the software thresholds in 0–1 units. Both
        // paths therefore give full tint weight up to that gray and then fall linearly to 0.5 at
        // white.
        source.append("if (grayScale >= 0.51)");
        source.append("    weight = (1-(grayScale-0.51)/0.49)*0.5+0.5;");
        // A scalar plus a vec3 adds the gray to every component, so the tint is measured from
        // gray, not from the original color.
        source.append("color3 = grayScale + weight*inputWeight;");
        source.append("color3 = clamp(color3,0,1);");
        source.append("gl_FragColor=vec4(color3,alpha);");
        source.append("}");
        return new GLSLFragmentShader(source.toString());
    }
    
    /**
     * Sets the RGB weights for the filter.
     * 
     * @param r
     * @param g
     * @param b
     */
    public void setWeights (float r, float g, float b)
    {
        this.redWeight = r;
        this.greenWeight = g;
        this.blueWeight= b;
    }
    
    public float getRed ()
    {
        return this.redWeight;
    }
    
    public float getGreen ()
    {
        return this.greenWeight;
    }
    
    public float getBlue ()
    {
        return this.blueWeight;
    }
    
    @Override
    public void applyHardwarePostProcessFilter (int whichPass,
                                                GL gl,
                                                OpenGLStatesCache tls,
                                                CanvasPeer peer,
                                                int vpw,
                                                int vph)
    {
        GLSLContext lask = shaderProg;

        // Weights are divided by 255 because the shader works in 0–1 color; a red weight of 51
        // becomes 0.2.
        lask.getUniformParameters().setUniformVar(
                "inputWeight",
                new Vector3f(redWeight / 255.0f, greenWeight / 255.0f, blueWeight / 255.0f));

        GLSLShaderProgramStateUnitPeer.apply(gl, lask, peer, tls, RenderPeer.RenderMode.NORMAL);

        renderFullScreenQuad(gl, vpw, vph);
    }
    
    @Override
    public void applySoftwarePostProcessFilter (int whichPass,
                                                GL gl,
                                                OpenGLStatesCache tls,
                                                CanvasPeer peer,
                                                int vpw,
                                                int vph)
    {
        // Polygon offset is switched off and the cache flag cleared together, so the cached state
        // keeps matching GL.
        gl.glDisable(GL.GL_POLYGON_OFFSET_FILL);
        tls.polygonOffsetFillEnabled = false;

        // The buffer's position must be 0 before each bulk operation, so it is rewound before
        // glReadPixels, get, put and glDrawPixels.
        screenBufferSoftware.rewind();
        gl.glReadPixels(0, 0, vpw, vph, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, screenBufferSoftware);
        screenBufferSoftware.rewind();
        screenBufferSoftware.get(screenBytesSoftware);
        
        float w_r = redWeight;
        float w_g = greenWeight;
        float w_b = blueWeight;
        
        // Steps over RGBA quadruples; the alpha byte at i+3 is never written.
        for (int i=0; i < screenBytesSoftware.length; i+=4)
        {
            int red = screenBytesSoftware[i] & 0xff;
            int green = screenBytesSoftware[i+1] & 0xff;
            int blue = screenBytesSoftware[i+2] & 0xff;
            int preRed = red;
            int preGreen = green;
            int preBlue = blue;
            
            float gray = 0.299f*red + 0.587f*green + 0.114f*blue;
            // Example: pixel (200,100,50) gives gray 124.2, below 130, so weight 1; with weights
            // (50,0,0) the result is (174,124,124). A gray of 192.5 gives (1-62.5/125)*0.5+0.5 =
            // 0.75, and white at 255 gives 0.5.
            float weight = (gray < 130 ? 1 : (1-(gray-130)/125)*0.5f+0.5f);
            red = (int)(gray + weight*w_r);
            green = (int)(gray + weight*w_g);
            blue = (int)(gray + weight*w_b);
            
            // Clamp to 0–255, since large weights overflow and negative weights can go below 0.
            red = (red > 255 ? 255 : (red < 0 ? 0 : red));
            green = (green > 255 ? 255 : (green < 0 ? 0 : green));
            blue = (blue > 255 ? 255 : (blue < 0 ? 0 : blue));
            
            screenBytesSoftware[i] = (byte)(red & 0xff);
            screenBytesSoftware[i+1] = (byte)(green & 0xff);
            screenBytesSoftware[i+2] = (byte)(blue & 0xff);
        }
        
        screenBufferSoftware.rewind();
        screenBufferSoftware.put(screenBytesSoftware);

        screenBufferSoftware.rewind();
        gl.glWindowPos2f(0, 0); // raster position at the lower left corner of the window
        gl.glDrawPixels(vpw, vph, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, screenBufferSoftware);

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
