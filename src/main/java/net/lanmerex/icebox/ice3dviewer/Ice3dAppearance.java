package net.lanmerex.icebox.ice3dviewer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.BlendFunction;
import org.jagatoo.opengl.enums.BlendMode;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.StencilOperation;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TexCoordGenMode;
import org.jagatoo.opengl.enums.TextureCombineFunction;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureCombineSource;
import org.jagatoo.opengl.enums.TextureFormat;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.loop.opscheduler.OperationScheduler;
import org.xith3d.loop.opscheduler.impl.ScheduledOperationImpl;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TexCoordGeneration;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureCubeMap;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.utility.texturing.CubeTextureSet;

/**
 * This class contains methods regarding materials and appearances. For example, to check to
 * see if a given Appearance has an environment map, use the {@link #hasEnvMap(Appearance)} method.
 * <p>
 * This class effectively serves as a pool for appearance attribute objects, similar to
 * {@link ImagePool}. Many of its methods have a
 * <code> getNewOrExistingWhatever ()</code> signature, which takes in the arguments
 * for some set of attributes and then searches through the corresponding pool to see if
 * a set of attributes with those arguments exists; if one does not it is created and
 * added to the pool. Clearing the pools is achieved by a call to {@link #clearAllCaches()}.
 */
public class Ice3dAppearance
{
    /**
     * Shapes with this many vertices or more are not queued for glass reflection.
     */
    private static final int MAX_VERTS_FOR_GLASS = 200;

    /** polygon attributes cache */
    private static ArrayList<PolygonAttributes> polygonAttributes = new ArrayList<PolygonAttributes>();

    /** rendering attributes cache */
    private static ArrayList<RenderingAttributes> renderingAttributes = new ArrayList<RenderingAttributes>();

    /** texture attributes cache */
    private static ArrayList<TextureAttributes> textureAttributes = new ArrayList<TextureAttributes>();

    /** textureUnit cache */
    private static ArrayList<TextureUnit> textureUnits = new ArrayList<TextureUnit>();

    /** coloring attributes cache */
    private static ArrayList<ColoringAttributes> colorAttributes = new ArrayList<ColoringAttributes>();

    /** transparency attributes cache */
    private static ArrayList<TransparencyAttributes> transparencyAttributes = new ArrayList<TransparencyAttributes>();

    /** texture coordinate generation cache */
    private static ArrayList<TexCoordGeneration> texCoordGenerations = new ArrayList<TexCoordGeneration>();

    /** Default Texture Combine setup */
    private static final TextureCombineSource[] DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY = new TextureCombineSource[]{TextureCombineSource.PREVIOUS_TEXTURE_UNIT, TextureCombineSource.TEXTURE_COLOR, TextureCombineSource.CONSTANT_COLOR};

    /** Default Texture Combine setup */
    private static final TextureCombineSource[] DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY = new TextureCombineSource[]{TextureCombineSource.PREVIOUS_TEXTURE_UNIT, TextureCombineSource.TEXTURE_COLOR, TextureCombineSource.CONSTANT_COLOR};

    /** Default Texture Combine setup */
    private static final TextureCombineFunction[] DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY = new TextureCombineFunction[]{TextureCombineFunction.SRC_COLOR, TextureCombineFunction.SRC_COLOR, TextureCombineFunction.SRC_COLOR};

    /** Default Texture Combine setup */
    private static final TextureCombineFunction[] DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY = new TextureCombineFunction[]{TextureCombineFunction.SRC_ALPHA, TextureCombineFunction.SRC_ALPHA, TextureCombineFunction.SRC_ALPHA};

    /** Controls how much reflectivity (0 to 1) glass displays */
    private static float GLASS_REFLECTIVITY = 0.1f;

    /** Environment map images for glass - each "face" (top, bottom, sides) */
    private static BufferedImage sineTop = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB),
            sineBottom = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB),
            sineBack = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB),
            sineFront = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB),
            sineRight = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB),
            sineLeft = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

    /** Environment map images for glass - each "face" (top, bottom, sides) - hardcoded glass type, not gradient */
    private static final BufferedImage[][] GLASS_FIXED_IMAGES = new BufferedImage[FixedGlassType.values().length][ImageFace.values().length];

    /** Default fixed glass image type */
    public static final FixedGlassType DEFAULT_GLASS_TYPE = FixedGlassType.GRAYSCALE_MUSEUM2_UPSIDE_DOWN;

    /** Current fixed glass image type */
    private static FixedGlassType currentGlassType = DEFAULT_GLASS_TYPE;

    /**
     * A bufferedImage of noise to be used as the basis for
     * an image to be rendered on an appearance.
     */
    private static BufferedImage noiseImage = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

    private static BufferedImage noiseTopImage = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
    /**
     * Replaced in the static initializer by a flipped copy of noiseTopImage.
     */
    private static BufferedImage noiseBottomImage = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

    /**
     * Filled lazily by the getters below.
     */
    private static Texture2D noiseTexture = null;
    private static Texture2D noiseTopTexture = null;
    private static Texture2D noiseBottomTexture = null;

    /** Parameters for alpha intensity for glass gradient */
    private static final int MIN_ALPHA_INTENSITY = 127, MAX_ALPHA_INTENSITY = 255;

    /** Parameters for intensity for glass gradient */
    private static final int MIN_INTENSITY = 0, MAX_INTENSITY = 255;

    /**
     * Set up the noise image to be used as an environment map to
     * simulate glass or other effects.
     */
    static
    {
        int width, height, i, j;
        float x, y, xOffset, period, amplitude, stripeValue;
        float val;

        period = 32f;
        amplitude = 16f;
        width = noiseImage.getWidth();
        height = noiseImage.getHeight();

        x = width / 2f;
        y = height / 2f;

        for (i = 0; i < height; i++)
        {
            for (j = 0; j < width; j++)
            {
                // The offset swings between 32 and 64, so j + xOffset is always positive and both
                // % and the int cast stay non-negative. Example: i = 0, j = 0 gives an offset of
                // 48, stripe value 16 and group 1, so val = 0.5, then 0.75 after the remap and 191
                // as a grey level.
                xOffset = amplitude * (float)Math.sin(i * (2 * Math.PI) / height) + amplitude * 3;

                stripeValue = (j + xOffset) % period;

                // Even groups ramp up and odd groups ramp down, producing a triangle wave with no
                // hard edge between stripes.
                if ((int)((j+xOffset) / period) % 2 == 0) { val = stripeValue / period; }
                else { val = 1 - stripeValue / period; }

                // Remaps [0,1] to [0.5,1], so the stripes never go darker than mid-grey.
                val = val * 0.5f + 0.5f;

                val *= 255;

                if (val < 0) val = 0;
                else if (val > 255) val = 255;

                noiseImage.setRGB(j, i, 0xff000000 |  ((int)val & 0xff) << 16 |  ((int)val & 0xff) << 8 | ((int)val & 0xff));
            }
        }

        // set up noise upright image for glass evm texture attribute
        float maxDist = (float)Math.sqrt(x*x+y*y);

        // maxDist was computed from the centre of noiseImage. It serves here too because both
        // images are 128x128; it must be recomputed if the sizes ever differ.
        width = noiseTopImage.getWidth();
        height = noiseTopImage.getHeight();

        x = width / 2f;
        y = height / 2f;

        for (i = 0; i < height; i++)
        {
            for (j = 0; j < width; j++)
            {
                // The two diagonals j == i and j == height - i split the image into four wedges.
                // This branch covers the wedges touching the top and bottom edges; the else branch
                // covers the left and right ones.
                if ((j >= i && j <= height - i) || (j < i && j > height - i)) // upper or lower trapezoid
                {
                    boolean isTop = false;

                    if (i <= y) isTop = true;

                    xOffset = amplitude * (float)Math.sin(i * (2 * Math.PI) / height) + amplitude * 3;

                    stripeValue = (j + xOffset) % period;
                    int group = (int)((j+xOffset) / period);

                    // above
                    if (isTop)
                    {
                        if (group % 2 == 0) val = stripeValue / period;
                        else val = 1 - stripeValue / period;
                    }
                    // below
                    else
                    {
                        if (group % 2 == 0) val = 1 - stripeValue / period;
                        else val = stripeValue / period;
                    }

                    val = val * 0.5f + 0.5f;
                }
                else // left or right trapezoid
                {
                    boolean isOnRight = false;

                    if (j <= x) isOnRight = true;

                    // The phase is shifted by pi, and the wave runs across j while the stripes
                    // step along i, so the side wedges get stripes turned 90 degrees from the top
                    // and bottom wedges.
                    xOffset = amplitude * (float)Math.sin((j * (2 * Math.PI) / width) + Math.PI) + amplitude * 3;

                    stripeValue = (i + xOffset) % period;
                    int group = (int)((i+xOffset) / period);

                    if (isOnRight)
                    {
                        if (group % 2 == 0) val = 1 - stripeValue / period;
                        else val = stripeValue / period;
                    }
                    else
                    {
                        if (group % 2 == 0) val = stripeValue / period;
                        else val = 1 - stripeValue / period;
                    }

                    val = val * 0.5f + 0.5f;
                }

                // Axis-aligned distance to the nearer diagonal, used to draw a lighter band along
                // the wedge seams.
                float distFromTrapezoid = Math.min(Math.abs(-j+i), Math.abs(j+i-height));
                float distFromCenter = (float)Math.sqrt((j-x)*(j-x)+(i-y)*(i-y));
                // Close to 1 at the centre and 0 at the corners, so the seam band is widest in the
                // middle.
                float baseAmount = MathUtilities.smoothStep(1-distFromCenter/maxDist, 0, 1f);
                float modifier = 1;

                // Fades the band linearly to nothing over the outer 20% of the distance to a
                // corner; a ratio of 0.9 gives a modifier of 0.5.
                if (distFromCenter/ maxDist > 0.8f) modifier = 1 - (distFromCenter/maxDist - 0.8f) / 0.2f;

                // The band half-width runs from 2 pixels at the corners to 32 at the centre.
                float trapHeight = baseAmount * 30 + 2;

                float colorByTrapezoid = 0;

                if (distFromTrapezoid < trapHeight) colorByTrapezoid = MathUtilities.smoothStep(1-distFromTrapezoid / trapHeight, 0, 1) * modifier; 

                // The stripe value is truncated to a whole level before it is blended toward
                // 191.25 (0.75 * 255) along the seams.
                val = (int)(val * 255);
                val = val * (1-colorByTrapezoid) + colorByTrapezoid * (255 * 0.75f);

                if (val < 0) val = 0;
                else if (val > 255) val = 255;

                noiseTopImage.setRGB(j, i, 0xff000000 |  ((int)val & 0xff) << 16 |  ((int)val & 0xff) << 8 | ((int)val & 0xff));
            }
        }

        // Copied first so that the flip does not touch noiseTopImage; the bottom face is the
        // vertical mirror of the top.
        noiseBottomImage = ImageUtilities.copy(noiseTopImage);

        ImageUtilities.flipVertical(noiseBottomImage);

        // set up the six-sided sine-wave sphere env map for glass

        int imageWidth, imageHeight, alphaIntensity, intensity;
        float xAtStripe, yAtStripe, zAtStripe;
        Vector3f direction;

        // A 22.5-degree period gives 16 ramps, or 8 light-dark cycles, around the 360-degree
        // azimuth; the sine wave bends them by up to 15 degrees.
        period = 180f/8; // period of the stripes
        amplitude = 15; // amplitude of sine wave for free-formation

        float[] weights = new float[2];

        direction = new Vector3f();

        // The face index j must mean the same face in both switches below.
        for (j = 0; j < 6; j++)
        {
            imageWidth = 128; // for now, assume all images of same size - careful if changed!
            imageHeight = 128;

            for (i = 0; i < imageHeight; i++)
            {
                for (int k = 0; k < imageWidth; k++)
                {
                    xAtStripe = yAtStripe = 0;
                    zAtStripe = 1;

                    switch (j){
                        
                        case 0: // top face of cube

                            // (k + 0.5) / 128 maps pixel centres into [-1,1] without reaching it:
                            // k = 0 gives -0.9921875 and k = 127 gives 0.9921875.
                            xAtStripe = -(2f * (k + 0.5f) / imageWidth- 1f);
                            yAtStripe = (2f * (i + 0.5f) / imageHeight - 1f);
                            zAtStripe = 1;

                            break;

                        case 1: // bottom face of cube

                            xAtStripe = 2f * (k + 0.5f) / imageWidth - 1f;
                            yAtStripe = (2f * (i + 0.5f) / imageHeight - 1f);
                            zAtStripe = -1;

                            break;

                        case 2: // back face of cube

                            xAtStripe = 2f * (k + 0.5f) / imageWidth - 1f;
                            yAtStripe = 1;
                            zAtStripe = 2f * (i + 0.5f) / imageHeight - 1f;

                            break;

                        case 3: // front face of cube

                            xAtStripe = -(2f * (k + 0.5f) / imageWidth - 1f);
                            yAtStripe = -1;
                            zAtStripe = 2f * (i + 0.5f) / imageHeight - 1f;

                            break;

                        case 4: // right face of cube

                            xAtStripe = 1f;
                            yAtStripe = -(2f * (k + 0.5f) / imageWidth - 1f);
                            zAtStripe = (2f * (i + 0.5f) / imageHeight - 1f);

                            break;

                        case 5: // left face of cube

                            xAtStripe = -1;
                            yAtStripe = 2f * (k + 0.5f) / imageWidth- 1f;
                            zAtStripe = 2f * (i + 0.5f) / imageHeight - 1f;

                            break;

                        default:
                            break;
                    }

                    direction.x = xAtStripe;
                    direction.y = yAtStripe;
                    direction.z = zAtStripe;
                    // Only the top and bottom faces set z to exactly +1 or -1. On the side faces z
                    // comes from pixel centres and never reaches ±1, so they get no pole fade.
                    getWeightFromSineSphere(zAtStripe ==  1 || zAtStripe == -1, direction, amplitude, period, weights);

                    // The stripe weight goes to an alpha level, is faded by the pole weight, and
                    // is then clamped to [127,255], so the map is never more than half
                    // transparent.
                    alphaIntensity = (int)((int)(MathUtilities.smoothStep(weights[0], 0, 1) * MAX_ALPHA_INTENSITY) * (1 - weights[1]) + weights[1] * MIN_INTENSITY);

                    if (alphaIntensity < MIN_ALPHA_INTENSITY) alphaIntensity = MIN_ALPHA_INTENSITY;
                    else if (alphaIntensity > MAX_ALPHA_INTENSITY) alphaIntensity = MAX_ALPHA_INTENSITY;

                    // The stripe weight is remapped to [0.5,1] * 255, then blended toward 191.25
                    // by the pole weight. Weights (0,0) give 127 and a pole weight of 1 gives 191.
                    intensity = (int)((int)((weights[0] * 0.5f + 0.5f) * MAX_INTENSITY) * (1 - weights[1]) + weights[1] * (0.75f * MAX_INTENSITY));

                    if (intensity < 0) intensity = 0;
                    else if (intensity > 255) intensity = 255;

                    switch (j)
                    {
                        case 0: // top face of cube

                            sineTop.setRGB(k, i, (alphaIntensity & 0xff) << 24 | ((intensity & 0xff) << 16) | ((intensity & 0xff) << 8) | (intensity & 0xff));

                            break;

                        case 1: // bottom face of cube

                            sineBottom.setRGB(k, i, (alphaIntensity & 0xff) << 24 | ((intensity & 0xff) << 16) | ((intensity & 0xff) << 8) | (intensity & 0xff));

                            break;

                        case 2: // back face of cube

                            sineBack.setRGB(k, i, (alphaIntensity & 0xff) << 24 | ((intensity & 0xff) << 16) | ((intensity & 0xff) << 8) | (intensity & 0xff));

                            break;

                        case 3: // front face of cube

                            sineFront.setRGB(k, i, (alphaIntensity & 0xff) << 24 | ((intensity & 0xff) << 16) | ((intensity & 0xff) << 8) | (intensity & 0xff));

                            break;

                        case 4: // right face of cube

                            sineRight.setRGB(k, i, (alphaIntensity & 0xff) << 24 | ((intensity & 0xff) << 16) | ((intensity & 0xff) << 8) | (intensity & 0xff));

                            break;

                        case 5: // left face of cube

                            sineLeft.setRGB(k, i, (alphaIntensity & 0xff) << 24 | ((intensity & 0xff) << 16) | ((intensity & 0xff) << 8) | (intensity & 0xff));

                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // Java runs static initializers in textual order. The field initializers for these two
        // maps further down therefore run after this block and set them to null again, so a cube
        // map built here would be lost.
        glassFixedImageCubeMap = null;

        sineCubeMap = null;
    }

    /**
     * Clears any cached <code> Appearance</code> information.
     */
    public static void clearAllCaches ()
    {
        // Swaps in empty lists; objects already handed out keep working. The tex-coord generation
        // pool and the cube maps are kept.
        polygonAttributes = new ArrayList<PolygonAttributes>();
        renderingAttributes = new ArrayList<RenderingAttributes>();
        textureAttributes = new ArrayList<TextureAttributes>();
        textureUnits = new ArrayList<TextureUnit>();
        colorAttributes = new ArrayList<ColoringAttributes>();
        transparencyAttributes = new ArrayList<TransparencyAttributes>();
    }

    public static PolygonAttributes getNewOrExistingPolygonAttributes (DrawMode drawMode, FaceCullMode faceCullMode)
    {
        return (getNewOrExistingPolygonAttributes(drawMode, faceCullMode, 0));
    }

    public static PolygonAttributes getNewOrExistingPolygonAttributes (DrawMode drawMode, FaceCullMode faceCullMode, float offset)
    {
        PolygonAttributes pAtts = null;

        if (pAtts == null)
        {
            pAtts = new PolygonAttributes(drawMode, faceCullMode, offset);
        }

        return (pAtts);
    }

    /**
     * Finds a matching <code> RenderingAttributes</code> object or creates one with the depth buffer
     * enabled and writable, an alpha test value of 0 and an "always" alpha test function.
     */
    public static RenderingAttributes getNewOrExistingRenderingAttributes ()
    {
        return (getNewOrExistingRenderingAttributes(true, true, 0, TestFunction.ALWAYS));
    }

    /**
     * Finds a matching <code> RenderingAttributes</code> object or creates one with the given data
     * if one does not exist. <b>Note:</b> this version has all the possible attributes.
     *
     * @param depthBuffer     If this enables the depth buffer
     * @param depthBufferWrite    If this enables depth buffer writing
     * @param alphaTestValue     The alpha test value
     * @param alphaTestFunction    The alpha test function
     * @param stencilOverride     If this enables the stencil functions
     * @param stencilTest     Test stencil test function
     * @param stencilRef     The stencil reference value
     * @param stencilOpFail     The stencil operation if the stencil test fails
     * @param stencilOpZFail     The stencil operation if the stencil test passes, but the depth test fails
     * @param stencilOpZPass     The stencil operation if the stencil tests and the depth test passes
     * @return     An appropriate <code> RenderingAttributes</code> object
     */
    public static RenderingAttributes getNewOrExistingRenderingAttributes (boolean depthBuffer, boolean depthBufferWrite, float alphaTestValue, TestFunction alphaTestFunction, boolean stencilOverride, TestFunction stencilTest, int stencilRef, StencilOperation stencilOpFail, StencilOperation stencilOpZFail, StencilOperation stencilOpZPass)
    {
        boolean boolEquals = false;
        float alphaEquals = 0;
        RenderingAttributes rAtts = null;

        // Linear search for a pooled object whose ten settings all match exactly; the alpha value
        // is compared with float ==. Returned objects are shared, so changing one changes every
        // appearance that uses it.
        for (int i = 0; i < renderingAttributes.size(); i++)
        {
            RenderingAttributes cur = renderingAttributes.get(i);

            alphaEquals = alphaTestValue;
            boolEquals = (depthBuffer == cur.isDepthBufferEnabled() && depthBufferWrite == cur.isDepthBufferWriteEnabled() && alphaEquals == cur.getAlphaTestValue() && alphaTestFunction == cur.getAlphaTestFunction());
            boolEquals = boolEquals && stencilOverride == cur.isStencilEnabled() && stencilRef == cur.getStencilRef() && stencilTest == cur.getStencilTestFunction() && stencilOpFail == cur.getStencilOpFail() && stencilOpZFail == cur.getStencilOpZFail() && stencilOpZPass == cur.getStencilOpZPass();

            if (boolEquals)
            {
                rAtts = cur;

                break;
            }
        }

        if (rAtts == null)
        {
            rAtts = new RenderingAttributes();

            rAtts.setDepthBufferEnabled(depthBuffer);
            rAtts.setDepthBufferWriteEnabled(depthBufferWrite);
            rAtts.setAlphaTestValue(alphaTestValue);
            rAtts.setAlphaTestFunction(alphaTestFunction);
            rAtts.setStencilEnabled(stencilOverride);
            rAtts.setStencilRef(stencilRef);
            rAtts.setStencilTestFunction(stencilTest);
            rAtts.setStencilOpFail(stencilOpFail);
            rAtts.setStencilOpZFail(stencilOpZFail);
            rAtts.setStencilOpZPass(stencilOpZPass);

            renderingAttributes.add(rAtts);
        }

        return (rAtts);
    }

    /**
     * Finds a matching <code> RenderingAttributes</code> object or creates one with the given data
     * if one does not exist. <b>Note:</b> this version enables the stencil functions with an
     * "always" stencil test and a stencil reference value of 0.
     *
     * @param depthBuffer     If this enables the depth buffer
     * @param depthBufferWrite    If this enables depth buffer writing
     * @param alphaTestValue     The alpha test value
     * @param alphaTestFunction    The alpha test function
     */
    public static RenderingAttributes getNewOrExistingRenderingAttributes (boolean depthBuffer, boolean depthBufferWrite, float alphaTestValue, TestFunction alphaTestFunction)
    {
        // Enables the stencil test with ALWAYS and reference 0, and the next overload adds KEEP,
        // KEEP, REPLACE. So even the no-argument version returns stencil-enabled attributes.
        return (getNewOrExistingRenderingAttributes(depthBuffer, depthBufferWrite, alphaTestValue, alphaTestFunction, true, TestFunction.ALWAYS, 0));
    }

    /**
     * Finds a matching <code> RenderingAttributes</code> object or creates one with the given data
     * if one does not exist. The stencil operations are set to keep on stencil test failure,
     * keep on depth test failure and replace on depth test pass.
     *
     * @param depthBuffer     If this enables the depth buffer
     * @param depthBufferWrite    If this enables depth buffer writing
     * @param alphaTestValue     The alpha test value
     * @param alphaTestFunction    The alpha test function
     * @param stencilOverride     If this enables the stencil functions
     * @param stencilTest     Test stencil test function
     * @param stencilRef     The stencil reference value
     * @return     An appropriate <code> RenderingAttributes</code> object
     */
    public static RenderingAttributes getNewOrExistingRenderingAttributes (boolean depthBuffer, boolean depthBufferWrite, float alphaTestValue, TestFunction alphaTestFunction, boolean stencilOverride, TestFunction stencilTest, int stencilRef)
    {
        return (getNewOrExistingRenderingAttributes(depthBuffer, depthBufferWrite, alphaTestValue, alphaTestFunction, stencilOverride, stencilTest, stencilRef, StencilOperation.KEEP, StencilOperation.KEEP, StencilOperation.REPLACE));
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or creates one with default
     * values if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes ()
    {
        return (getNewOrExistingTextureAttributes(TextureMode.MODULATE));
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or creates one
     * with the given texture mode if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes (TextureMode texMode)
    {
        return (getNewOrExistingTextureAttributes(texMode, null, null, TextureCombineMode.MODULATE, TextureCombineMode.MODULATE, DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY));
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or creates one
     * with the given texture mode and blend color if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes (TextureMode texMode, Colorf blendColor)
    {
        return (getNewOrExistingTextureAttributes(texMode, blendColor, null, TextureCombineMode.MODULATE, TextureCombineMode.MODULATE, DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY));
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or creates one
     * with the given texture mode and combine mode if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes (TextureMode texMode, TextureCombineMode combineMode)
    {
        return (getNewOrExistingTextureAttributes(texMode, null, null, combineMode, combineMode, DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY));
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or creates one
     * with the given <code> textureMode</code> and <code> textureTransform</code>
     * if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes (TextureMode texMode, Transform3D trans)
    {
        return (getNewOrExistingTextureAttributes(texMode, null, trans, TextureCombineMode.MODULATE, TextureCombineMode.MODULATE, DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY));
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or creates one for the given parameters
     * if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes (TextureMode texMode, Colorf blendColor, Transform3D trans, TextureCombineMode combMode, TextureCombineMode combAlphaMode, TextureCombineSource[] combSources, TextureCombineSource[] combAlphaSources, TextureCombineFunction[] combFuncs, TextureCombineFunction[] combAlphaFuncs)
    {
        org.xith3d.scenegraph.Transform3D xithTrans = null;
        org.xith3d.scenegraph.Transform3D texTrans = null;
        Colorf texBlendColor = null;
        boolean equal = false;
        TextureAttributes tAtts = null;

        // Converted once, before the loop, and compared against each pooled transform.
        xithTrans = MathLibraryConversions.toXithTransform3D(trans);

        for (int i = 0; i < textureAttributes.size(); i++)
        {
            TextureAttributes cur = textureAttributes.get(i);

            texBlendColor = cur.getTextureBlendColor();
            texTrans = cur.getTextureTransform();
            // Mode, blend colour (equals) and transform must match. The combine mode and the RGB
            // sources and functions at indices 0..2 are compared only when the mode is COMBINE.
            equal = cur.getTextureMode() == texMode && ((texBlendColor == null && blendColor == null) || (texBlendColor != null && blendColor != null && texBlendColor.equals(blendColor))) && ((texTrans == null && trans == null) || (texTrans != null && trans != null && texTrans.equals(xithTrans))) && ((texMode != TextureMode.COMBINE) || (cur.getCombineRGBMode() == combMode && cur.getCombineAlphaMode() == combAlphaMode && cur.getCombineRGBSource(0) == combSources[0] && cur.getCombineRGBSource(1) == combSources[1] && cur.getCombineRGBSource(2) == combSources[2] && cur.getCombineRGBFunction(0) == combFuncs[0] && cur.getCombineRGBFunction(1) == combFuncs[1] && cur.getCombineRGBFunction(2) == combFuncs[2]));

            if (equal)
            {
                tAtts = cur;

                break;
            }
        }

        if (tAtts == null)
        {
            tAtts = new TextureAttributes();

            tAtts.setTextureMode(texMode);
            tAtts.setTextureBlendColor(blendColor);
            tAtts.setTextureTransform(xithTrans);

            // Combine settings are stored whatever the mode. All four arrays must have at least
            // three entries.
            tAtts.setCombineRGBMode(combMode);
            tAtts.setCombineAlphaMode(combAlphaMode);

            tAtts.setCombineRGBSource(0, combSources[0]);
            tAtts.setCombineRGBSource(1, combSources[1]);
            tAtts.setCombineRGBSource(2, combSources[2]);

            tAtts.setCombineAlphaSource(0, combAlphaSources[0]);
            tAtts.setCombineAlphaSource(1, combAlphaSources[1]);
            tAtts.setCombineAlphaSource(2, combAlphaSources[2]);

            tAtts.setCombineRGBFunction(0, combFuncs[0]);
            tAtts.setCombineRGBFunction(1, combFuncs[1]);
            tAtts.setCombineRGBFunction(2, combFuncs[2]);

            tAtts.setCombineAlphaFunction(0, combAlphaFuncs[0]);
            tAtts.setCombineAlphaFunction(1, combAlphaFuncs[1]);
            tAtts.setCombineAlphaFunction(2, combAlphaFuncs[2]);

            textureAttributes.add(tAtts);
        }

        return (tAtts);
    }

    /**
     * Finds a matching <code> TextureAttributes</code> object or adds the given one if one does not exist.
     */
    public static TextureAttributes getNewOrExistingTextureAttributes (TextureAttributes attributes)
    {
        TextureAttributes atts = null;

        //first make sure object doesn't exist already
        for (int i = 0; i < textureAttributes.size(); i++)
        {
            TextureAttributes cur = textureAttributes.get(i);

            // If nothing matches, the given object itself becomes the pooled instance, so the
            // caller must not change it afterwards.
            if (cur.equals(attributes))
            {
                atts = cur;
                break;
            }
        }

        //if one does not exist, add one
        if (atts == null)
        {
            atts = attributes;
            textureAttributes.add(atts);
        }

        return (atts);
    }

    /**
     * Finds a matching <code> TextureUnit</code> or creates one with the parameters.
     */
    public static TextureUnit getNewOrExistingTextureUnit ()
    {
        return (getNewOrExistingTextureUnit(null, null));
    }

    /**
     * Finds a matching <code> TextureUnit</code> or creates one with the parameters.
     */
    public static TextureUnit getNewOrExistingTextureUnit (Texture texture, TextureAttributes texAtts)
    {
        return (getNewOrExistingTextureUnit(texture, texAtts, null));
    }

    /**
     * Finds a matching <code> TextureUnit</code> or creates one with the parameters.
     */
    public static TextureUnit getNewOrExistingTextureUnit (Texture texture, TextureAttributes texAtts, TexCoordGeneration texCoord)
    {
        TextureUnit tUnit = null;

        for (int i = 0; i < textureUnits.size(); i++)
        {
            TextureUnit cur = textureUnits.get(i);
            Texture curTexture = cur.getTexture();
            TextureAttributes curTexAtts = cur.getTextureAttributes();
            TexCoordGeneration curCoord = cur.getTexCoordGeneration();

            // A unit matches when its texture, attributes and coordinate generation are each both
            // null or equal.
            if (!(((curTexture == null && texture == null) || (curTexture != null && texture != null && curTexture.equals(texture))) && ((curTexAtts == null && texAtts == null) || (curTexAtts != null && texAtts != null && curTexAtts.equals(texAtts))) && ((curCoord == null && texCoord == null) || (curCoord != null && texCoord != null && curCoord.equals(texCoord))))) continue;

            tUnit = cur;

            break;
        }

        if (tUnit == null)
        {
            tUnit = new TextureUnit();

            tUnit.setTexture(texture);
            tUnit.setTextureAttributes(texAtts);
            tUnit.setTexCoordGeneration(texCoord);

            textureUnits.add(tUnit);
        }

        return (tUnit);
    }

    /**
     * Returns a new <code> ColoringAttributes</code> object with the white default coloring and <code> ShadeModel.FASTEST</code>
     */
    public static ColoringAttributes getNewOrExistingColoringAttributes ()
    {
        return (getNewOrExistingColoringAttributes(new Colorf(1,1,1)));
    }

    /**
     * Returns a new <code> ColoringAttributes</code> object with the specified coloring and <code> ShadeModel.FASTEST</code>
     */
    public static ColoringAttributes getNewOrExistingColoringAttributes (Colorf matColor)
    {
        return (getNewOrExistingColoringAttributes(matColor, ShadeModel.FASTEST));
    }

    /**
     * Returns a new <code> ColoringAttributes</code> object with the specified coloring and of the specified <code> ShadeModel</code>.
     */
    public static ColoringAttributes getNewOrExistingColoringAttributes (Colorf matColor, ShadeModel m)
    {
        ColoringAttributes cAtts = null;

        if (cAtts == null)
        {
            cAtts = new ColoringAttributes();

            cAtts.setColor(matColor);
            cAtts.setShadeModel(m);
        }

        return (cAtts);
    }

    /**
     * @return A <code> TransparencyAttributes</code> object that is not transparent.
     */
    public static TransparencyAttributes getNewOrExistingTransparencyAttributes ()
    {
        return (getNewOrExistingTransparencyAttributes(0));
    }

    /**
     * @param transparency     The transparency value (in [0,1])
     * @return A <code> TransparencyAttributes</code> object with the specified transparency.
     */
    public static TransparencyAttributes getNewOrExistingTransparencyAttributes (float transparency)
    {
        return (getNewOrExistingTransparencyAttributes(transparency, BlendMode.BLENDED, true, TransparencyAttributes.BLEND_SRC_ALPHA, TransparencyAttributes.BLEND_ONE_MINUS_SRC_ALPHA));
    }

    /**
     * @param transparency     The transparency value (in [0,1])
     * @return A <code> TransparencyAttributes</code> object with the specified transparency and blend functions.
     */
    public static TransparencyAttributes getNewOrExistingTransparencyAttributes (float transparency, BlendFunction sbf, BlendFunction dbf)
    {
        return (getNewOrExistingTransparencyAttributes(transparency, BlendMode.BLENDED, true, sbf, dbf));
    }

    /**
     * @return A <code> TransparencyAttributes</code> object with the specified blend functions.
     */
    public static TransparencyAttributes getNewOrExistingTransparencyAttributes (BlendFunction sbf, BlendFunction dbf)
    {
        return (getNewOrExistingTransparencyAttributes(0, BlendMode.BLENDED, true, sbf, dbf));
    }

    /**
     * @return A <code> TransparencyAttributes</code> object that has the specified transparency, blend mode and sorting.
     */
    public static TransparencyAttributes getNewOrExistingTransparencyAttributes (float transparency, BlendMode blendMode, boolean sortEnabled)
    {
        return (getNewOrExistingTransparencyAttributes(transparency, blendMode, sortEnabled, TransparencyAttributes.BLEND_SRC_ALPHA, TransparencyAttributes.BLEND_ONE_MINUS_SRC_ALPHA));
    }

    /**
     * @return A <code> TransparencyAttributes</code> object that has the specified transparency, blend mode, sorting and blend functions.
     */
    public static TransparencyAttributes getNewOrExistingTransparencyAttributes (float transparency, BlendMode blendMode, boolean sortEnabled, BlendFunction sbf, BlendFunction dbf)
    {
        TransparencyAttributes tAtts = null;

        for (int i = 0; i < transparencyAttributes.size(); i++)
        {
            TransparencyAttributes cur = transparencyAttributes.get(i);

            // Exact float match on transparency, along with mode, sorting and both blend
            // functions.
            if (cur.getTransparency() == transparency && cur.getMode() == blendMode && cur.isSortEnabled() == sortEnabled && cur.getSrcBlendFunction() == sbf && cur.getDstBlendFunction() == dbf)
            {
                tAtts = cur;

                tAtts.setTransparency(tAtts.getTransparency());

                break;
            }
        }

        if (tAtts == null)
        {
            tAtts = new TransparencyAttributes();

            tAtts.setTransparency(transparency);
            tAtts.setMode(blendMode);
            tAtts.setSortEnabled(sortEnabled);
            tAtts.setSrcBlendFunction(sbf);
            tAtts.setDstBlendFunction(dbf);

            transparencyAttributes.add(tAtts);
        }

        return (tAtts);
    }

    /**
     * @return A <code> TexCoordGeneration</code> object that is not reflective.
     */
    public static TexCoordGeneration getNewOrExistingTexCoordGeneration (TexCoordGenMode genMode, TexCoordGeneration.CoordMode cMode, float distSquaredThreshold)
    {
        return (getNewOrExistingTexCoordGeneration(genMode, cMode, distSquaredThreshold, false));
    }

    /**
     * @return A <code> TexCoordGeneration</code> object that is (potentially) reflective.
     */
    public static TexCoordGeneration getNewOrExistingTexCoordGeneration (TexCoordGenMode genMode, TexCoordGeneration.CoordMode cMode, float distSquaredThreshold, boolean isReflectionMap)
    {
        TexCoordGeneration t = null;

        for (int i = 0; i < texCoordGenerations.size(); i++)
        {
            TexCoordGeneration cur = texCoordGenerations.get(i);

            if (cur.getGenMode() == genMode && cur.getFormat() == cMode && cur.getDistSqrdThreshold() == distSquaredThreshold && cur.isReflective() == isReflectionMap) t = cur;
        }

        if (t == null)
        {
            t = new TexCoordGeneration(genMode, cMode, distSquaredThreshold, isReflectionMap);

            texCoordGenerations.add(t);
        }

        return (t);
    }

    /**
     * @return <code> true</code> if the two given appearances are equal.
     */
    public static boolean appearancesAreEqual (Appearance a1, Appearance a2)
    {
        boolean equal = false;

        // Returns false if either side is null, even when both are.
        if (a1 == null || a2 == null) equal = false;
        else if (a1 == a2) equal = true;
        else
        {
            equal = true;

            TextureUnit[] tUnits1 = a1.getTextureUnits();
            TextureUnit[] tUnits2 = a2.getTextureUnits();

            if (tUnits1 == tUnits2)
            {
                equal = true;
            }
            else if (tUnits1 == null || tUnits2 == null)
            {
                equal = false;
            }
            else if (tUnits1.length == tUnits2.length)
            {
                equal = true;
            }
            else
            {
                equal = false;
            }

            int top1 = -1, top2 = -1;

            if (tUnits1 != null)
            {
                top1 = tUnits1.length - 1;
            }

            if (tUnits2 != null)
            {
                top2 = tUnits2.length - 1;
            }

            if (equal)
            {
                // Only the last texture unit's texture is compared, and it must be the same
                // object. Polygon and rendering attributes are not compared at all.
                Texture t1 = a1.getTexture(top1);
                Texture t2 = a2.getTexture(top2);

                if (t1 == t2)
                {
                    equal = true;
                }
                else if (t1 == null || t2 == null)
                {
                    equal = false;
                }
                else
                {
                    equal = false;
                }
            }

            if (equal)
            {
                TextureAttributes tAtts1 = a1.getTextureAttributes(top1);
                TextureAttributes tAtts2 = a2.getTextureAttributes(top2);

                if (tAtts1 == tAtts2)
                {
                    equal = true;
                }
                else if (tAtts1 == null || tAtts2 == null)
                {
                    equal = false;
                }
                else if (tAtts1.equals(tAtts2))
                {
                    equal = true;
                }
                else
                {
                    equal = false;
                }
            }

            if (equal)
            {
                ColoringAttributes cAtts1 = a1.getColoringAttributes();
                ColoringAttributes cAtts2 = a2.getColoringAttributes();

                if (cAtts1 == cAtts2)
                {
                    equal = true;
                }
                else if (cAtts1 == null || cAtts2 == null)
                {
                    equal = false;
                }
                else if (cAtts1.equals(cAtts2))
                {
                    equal = true;
                }
                else
                {
                    equal = false;
                }
            }

            if (equal)
            {
                TransparencyAttributes trAtts1 = a1.getTransparencyAttributes();
                TransparencyAttributes trAtts2 = a2.getTransparencyAttributes();

                if (trAtts1 == trAtts2)
                {
                    equal = true;
                }
                else if (trAtts1 == null || trAtts2 == null)
                {
                    equal = false;
                }
                else if (trAtts1.equals(trAtts2))
                {
                    equal = true;
                }
                else
                {
                    equal = false;
                }
            }
        }

        return (equal);
    }

    /**
     * Adds normals to a shape that has none, using shared vertex normals unless flat shaded
     * and face normals otherwise, then schedules their normalization for reflection.
     *
     * @param shape     The shape to add normals to
     * @param flatSheded     If face normals are to be used directly
     */
    private static void addNormalsForReflection (Shape3D shape, boolean flatSheded)
    {
        Geometry originalGeometry = shape.getGeometry();

        boolean hasNormals = originalGeometry.hasNormals(), success = false;

        if (!hasNormals)
        {
            // Shared vertex normals are tried first; face normals are used when the shape is flat
            // shaded or the shared pass failed.
            if (!flatSheded) success = Utility3D.calcSharedVertexNormals(shape);

            if (!(originalGeometry.hasNormals()) && (flatSheded || !success)) originalGeometry.calculateFaceNormals();

            // True only if normals were added by this call, so shapes that already had normals are
            // never rescaled here.
            success = (!hasNormals && originalGeometry.hasNormals());

            if (success) normalizeNormalsForReflection(shape);
        }
    }

    /**
     * Schedules an operation that divides the normals of the given shape by
     * the largest scale factor of its world transform.
     */
    public static void normalizeNormalsForReflection (final Shape3D shape)
    {
        // Does nothing when there is no scheduler; otherwise the scaling runs later on the update
        // loop, once the world transform is known.
        OperationScheduler opSchedule = ControlView3D.getOpScheduler();

        if (opSchedule != null)
        {
            opSchedule.scheduleOperation(new ScheduledOperationImpl(false)
            {
                @Override
                public void update(long gameTime, long frameTime, UpdatingThread.TimingMode timingMode)
                {
                    float[] norms = null;

                    float maxScale = 0;
                    org.openmali.vecmath2.Vector3f vector = new org.openmali.vecmath2.Vector3f(1, 1, 1);

                    Geometry originalGeometry = shape.getGeometry();

                    shape.getWorldTransform().getScale(vector);

                    maxScale = Math.max(vector.getX(), Math.max(vector.getY(), vector.getZ()));

                    // Skips an exact unit scale and near-zero scales, to avoid dividing by almost
                    // nothing. A scale of (2,3,1) gives a maxScale of 3, so a normal (0,0,1)
                    // becomes (0,0,0.333).
                    if (maxScale != 1 && maxScale > 0.00001f)
                    {
                        norms = originalGeometry.getNormalRefFloat();

                        for (int i = 0; i < norms.length; i++)
                        {
                            norms[i] = norms[i] * (1 / maxScale);
                        }

                        originalGeometry.setNormals(0, norms);
                    }
                }
            });
        }
    }

    /**
     * Adds a glass reflection to the given shape.
     *
     * @param shape     The shape to which to add the effect
     * @param alphaVal     The alpha value to use (in [0,1])
     * @param addCullFace     If the back faces should be culled
     * @param skipNormalsAdjust     If the shape is not to be queued for reflection and get normals
     */
    public static void addGlassReflection (Shape3D shape, float alphaVal, boolean addCullFace, boolean skipNormalsAdjust)
    {
        // Non-positive alpha leaves the shape's transparency alone.
        if (alphaVal > 0) Utility3D.traverseSetTransparency(shape, alphaVal);

        Appearance appear = shape.getAppearance();
        // Only shapes under 200 vertices are queued for the reflection effect; larger ones can
        // still get back-face culling below.
        boolean isGlassCandidate = shape.getGeometry().getVertexCount() < MAX_VERTS_FOR_GLASS;

        if (isGlassCandidate && ControlView3D.hasReflectionEffects() && !skipNormalsAdjust)
        {
            ControlView3D.addToGlassShapeQueue(shape, alphaVal);

            addNormalsForReflection(shape, true);
        }

        if (addCullFace) { appear.setPolygonAttributes(getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK)); }
    }

    /**
     * Adds a glass environment map to the given <code> Shape3D</code>.
     * @param shape     The shape to which to add the env map
     * @param transparency     The transparency value (in [0,1])
     * @param sine     If the generated sine cube map is to be used instead of the fixed image one
     */
    public static void addGlassEnvMapToShape (Shape3D shape, float transparency, boolean sine)
    {
        Appearance appear = shape.getAppearance();

        int numTUnits = appear.getTextureUnitsCount();
        boolean envMapExists = false;
        int envMapIndex = getEnvMapIndex(appear);
        TextureUnit[] tUnits = null;

        if (envMapIndex == -1) envMapExists = false;
        else envMapExists = true;

        TextureAttributes tAtts;

        float intens = 0;

        // For sine glass, transparency 0 gives 0.75, 0.5 gives 0.65 and 1 gives 0.55, so more
        // transparent glass lets more of the cube map through.
        if (sine) intens = 0.55f + (1 - transparency) * 0.2f;
        else intens = 1 - GLASS_REFLECTIVITY;

        // Combine source 2 is the constant colour, so INTERPOLATE weights the previous unit by
        // intens and the cube map by 1 - intens. With the fixed images, intens is 0.9, giving 90%
        // of the underlying colour and 10% reflection.
        if (numTUnits > 0) tAtts = getNewOrExistingTextureAttributes(TextureMode.COMBINE, new Colorf(intens, intens, intens, intens), null, TextureCombineMode.INTERPOLATE, TextureCombineMode.INTERPOLATE, DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY);
        else tAtts = getNewOrExistingTextureAttributes(TextureMode.MODULATE, new Colorf(intens, intens, intens, intens));

        if (!envMapExists)
        {
            TextureUnit[] texUnits = null;

            if (numTUnits > 0)
            {
                tUnits = appear.getTextureUnits();

                // Every existing unit is moved to COMBINE mode so that the env unit's INTERPOLATE
                // combines with a combine stage. Texture transforms are carried over; other
                // attribute settings are not.
                for (int i = 0; i < tUnits.length; i++)
                {
                    TextureAttributes texAtts = tUnits[i].getTextureAttributes();

                    if (texAtts == null)
                    {
                        TextureAttributes newAtts = getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                        tUnits[i] = getNewOrExistingTextureUnit(tUnits[i].getTexture(), newAtts);
                    }
                    else if (texAtts.getTextureMode() != TextureMode.COMBINE)
                    {
                        TextureAttributes newAtts = getNewOrExistingTextureAttributes(TextureMode.COMBINE, MathLibraryConversions.toJavaTransform3D(texAtts.getTextureTransform()));
                        tUnits[i] = getNewOrExistingTextureUnit(tUnits[i].getTexture(), newAtts);
                    }
                }

                texUnits = new TextureUnit[numTUnits + 1];

                for (int i = 0; i < tUnits.length; i++)
                {
                    texUnits[i] = tUnits[i];
                }
            }
            else
            {
                texUnits = new TextureUnit[1];
            }

            // The env map is placed where the volume map was found, pushing the volume map and the
            // units after it up one slot. With no volume map it takes the new last slot.
            int volIndex = getVolumeMapIndex(texUnits);

            if (volIndex == -1) volIndex = texUnits.length - 1;

            boolean done = false;

            // shift the units up until the env map slot is reached
            for (int i = texUnits.length - 1; i >= 0; i--)
            {
                if (done) break;

                if (i < texUnits.length - 1)
                {
                    if (!done)
                    {
                        texUnits[i + 1] = texUnits[i];
                        texUnits[i]  = null;
                    }
                }

                if (i == volIndex)
                {
                    if (sine)
                    {
                        // 122500 is 350 squared, the squared distance threshold for the reflection
                        // coordinates.
                        texUnits[volIndex] = getNewOrExistingTextureUnit(getSineCubeMap(), tAtts, getNewOrExistingTexCoordGeneration(TexCoordGenMode.REFLECTION_MAP, TexCoordGeneration.CoordMode.TEXTURE_COORDINATES_3, 122500f));
                    }
                    else
                    {
                        texUnits[volIndex] = getNewOrExistingTextureUnit(getFixedImageCubeMap(), tAtts, getNewOrExistingTexCoordGeneration(TexCoordGenMode.REFLECTION_MAP, TexCoordGeneration.CoordMode.TEXTURE_COORDINATES_3, 122500f));
                    }

                    done = true;
                }
            }

            appear.setTextureUnits(texUnits);
        }
        else
        {
            // An env map is already present, so its unit is replaced in place and the array keeps
            // its size.
            if (sine)
            {
                appear.setTextureUnit(envMapIndex, getNewOrExistingTextureUnit(getSineCubeMap(), tAtts, getNewOrExistingTexCoordGeneration(TexCoordGenMode.REFLECTION_MAP, TexCoordGeneration.CoordMode.TEXTURE_COORDINATES_3, 122500f)));
            }
            else
            {
                appear.setTextureUnit(envMapIndex, getNewOrExistingTextureUnit(getFixedImageCubeMap(), tAtts, getNewOrExistingTexCoordGeneration(TexCoordGenMode.REFLECTION_MAP, TexCoordGeneration.CoordMode.TEXTURE_COORDINATES_3, 122500f)));
            }
        }
    }

    public static TextureCubeMap getGlassCubeMap (boolean sine)
    {
        if (sine)
        {
            return getSineCubeMap();
        }

        return getFixedImageCubeMap();
    }

    public static void addEnvironmentMapReflection (Shape3D shape, float reflectivity, float distThreshold)
    {
        Appearance appear = shape.getAppearance();

        if (!hasEnvMap(appear)) ControlView3D.addReflectionTextures(shape, reflectivity, distThreshold);

        addNormalsForReflection(shape, false);
    }

    /**
     * Adds a texture for reflection to the <code> TextureUnit[]</code> for
     * the given <code> Appearance</code>.
     *
     * @param shape     The shape to add the reflection texture to
     * @param chMap     The <code> ChromeCluster</code> from which to get the texture, etc...
     */
    public static void addChromeTextureToShape (Shape3D shape, ChromeCluster chMap)
    {
        Appearance appear = shape.getAppearance();

        TextureAttributes tAtts = null;
        int numTUnits = appear.getTextureUnitsCount();
        boolean envMapExists = false;
        int envMapIndex = getEnvMapIndex(appear);

        envMapExists = hasEnvMap(appear);

        TextureUnit[] tUnits = null;

        if (numTUnits > 0)
        {
            // Reuses the existing env unit's attributes, so its blend constant is kept.
            if (envMapExists) { tAtts = appear.getTextureAttributes(envMapIndex); }
            else
            {
                // With reflectivity 0.3 the constant is 0.7, giving 70% of the underlying colour
                // and 30% of the cube map; alpha is modulated rather than interpolated.
                float i = 1f - chMap.getReflectivity();

                tAtts = getNewOrExistingTextureAttributes(TextureMode.COMBINE, new Colorf(i, i, i, 1), null, TextureCombineMode.INTERPOLATE, TextureCombineMode.MODULATE, DEFAULT_TEXTURE_COMBINE_RGB_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_SOURCE_ARRAY, DEFAULT_TEXTURE_COMBINE_RGB_FUNCTION_ARRAY, DEFAULT_TEXTURE_COMBINE_ALPHA_FUNCTION_ARRAY);
            }
        }
        else { tAtts = getNewOrExistingTextureAttributes(); }

        TextureUnit[] texUnits = null;

        if (numTUnits > 0)
        {
            tUnits = appear.getTextureUnits();

            // Only the first three units are switched to COMBINE, so the INTERPOLATE on the env
            // unit reads from a combine stage.
            for (int i = 0; i < tUnits.length && i < 3; i++)
            {
                TextureAttributes texAtts = tUnits[i].getTextureAttributes();

                if (texAtts == null)
                {
                    TextureAttributes newAtts = getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                    tUnits[i] = getNewOrExistingTextureUnit(tUnits[i].getTexture(), newAtts);
                }
                else if (texAtts.getTextureMode() != TextureMode.COMBINE)
                {
                    TextureAttributes newAtts = getNewOrExistingTextureAttributes(TextureMode.COMBINE, MathLibraryConversions.toJavaTransform3D(texAtts.getTextureTransform()));
                    tUnits[i] = getNewOrExistingTextureUnit(tUnits[i].getTexture(), newAtts);
                }
            }

            if (!envMapExists)
            {
                texUnits = new TextureUnit[numTUnits + 1];

                // The colour map index is taken from the current layout before the new array is
                // set, so the chrome map lands right after the colour map. Two plain units give
                // colour index 1 and env slot 2; units at or after that slot move up one.
                envMapIndex = getColorMapIndex(appear) + 1;

                for (int i = 0; i < tUnits.length; i++)
                {
                    if (i < envMapIndex) texUnits[i] = tUnits[i];
                    else texUnits[i + 1] = tUnits[i];
                }
            }
            else texUnits = tUnits;
        }
        else
        {
            texUnits = new TextureUnit[1];

            envMapIndex = 0;
        }

        TextureCubeMap cubeTexture = chMap.getCubeMap();

        // The cluster's cube map is built from its images on first use and kept on the cluster for
        // later calls.
        if (cubeTexture == null)
        {
            chMap.setCubeMap(createCubeMapFromImages(chMap.getImages()));

            cubeTexture = chMap.getCubeMap();
        }

        // Built directly, not through the unit pool, so each call gives the shape its own unit.
        // 62500 is 250 squared.
        texUnits[envMapIndex] = (new TextureUnit(cubeTexture, tAtts, getNewOrExistingTexCoordGeneration(TexCoordGenMode.REFLECTION_MAP, TexCoordGeneration.CoordMode.TEXTURE_COORDINATES_3, 62500f, true)));

        appear.setTextureUnits(texUnits);
    }

    /**
     * @return     The index of the environment map in the given
     * texture unit array; <code> -1</code> if no map exists in the array
     */
    public static int getEnvMapIndex (TextureUnit[] tUnits)
    {
        if (tUnits != null)
        {
            for (int i = 0; i < tUnits.length; i++)
            {
                // The first unit holding a cube-map texture counts as the env map; entries must
                // not be null.
                if (tUnits[i].getTexture() instanceof TextureCubeMap) return (i);
            }
        }

        return (-1);
    }

    /**
     * @return The index of the <code> Texture3D</code> in the <code> Appearance's array</code> of <code> TextureUnits</code>; <code> -1</code> if no map exists in the array.
     */
    public static int getVolumeMapIndex (Appearance appear)
    {
        if (appear != null && appear.getTextureUnits() != null) return (getVolumeMapIndex(appear.getTextureUnits()));

        return (-1);
    }

    public static int getVolumeMapIndex (TextureUnit[] texUnits)
    {
        // A Texture3D is looked for 7 or 6 slots from the end, so only arrays longer than 6 can
        // match. The array itself must not be null.
        if (texUnits.length > 6)
        {
            if (texUnits[texUnits.length - 6 - 1].getTexture() instanceof Texture3D) return (texUnits.length - 6 - 1);
            else if (texUnits[texUnits.length - 6].getTexture() instanceof Texture3D) return (texUnits.length - 6);
        }

        return (-1);
    }

    /**
     * @return     The index of the reflection map in the <code> Appearance's</code>
     * texture unit array; <code> -1</code> if no map exists in the array
     */
    public static int getReflectionMapIndex (Appearance appear)
    {
        if (appear != null && appear.getTextureUnits() != null)
        {
            TextureUnit[] tUnits = appear.getTextureUnits();

            if (tUnits.length > 6)
            {
                // A trailing 2D texture counts as the reflection map only when a 3D texture sits
                // just before it.
                if (tUnits[tUnits.length - 1].getTexture() instanceof Texture2D)
                {
                    if (tUnits[tUnits.length - 1 - 1].getTexture() instanceof Texture3D) return (tUnits.length - 1);
                }
            }
        }

        return (-1);
    }

    public static int getColorMapIndex (Appearance a)
    {
        if (a != null)
        {
            // The colour map is taken to sit below the env map (1 slot), the volume map (6 slots)
            // and the reflection map (1 slot). Nine units with env and volume maps give 8 - 1 - 6
            // = 1.
            int i = a.getTextureUnitsCount() - 1; // first guess

            if (hasEnvMap(a)) i--;
            if (hasVolumeMap(a)) i -= 6;
            if (hasReflectionMap(a)) i--;

            return (i);
        }

        return (-1);
    }

    public static int getLightMapIndex (Appearance a)
    {
        // The light map is the unit just below the colour map; a colour index of 0 or less gives
        // -1, meaning no light map.
        return (Math.max(getColorMapIndex(a) - 1, -1));
    }

    public static boolean hasLightMap (Appearance a)
    {
        return (getLightMapIndex(a) != -1);
    }

    /**
     * @return     The index of the environment map in the <code> Appearance's</code>
     * texture unit array; <code> -1</code> if no map exists in the array
     */
    public static int getEnvMapIndex (Appearance appear)
    {
        if (appear != null) return (getEnvMapIndex(appear.getTextureUnits()));

        return (-1);
    }

    public static boolean hasEnvMap (Appearance appear)
    {
        if (appear != null) return (getEnvMapIndex(appear.getTextureUnits()) != -1);

        return (false);
    }

    /**
     * @return A boolean that indicates whether or not the appearance has a reflection map; if <code> appear</code> is <code> null</code>, returns <code> false</code>
     */
    public static boolean hasReflectionMap (Appearance appear)
    {
        if (appear != null) return (getReflectionMapIndex(appear) != -1);

        return (false);
    }

    /**
     * @return A boolean that indicates whether or not the appearance has a volume texture map; if <code> appear</code> is <code> null</code>, returns <code> false</code>
     */
    public static boolean hasVolumeMap (Appearance appear)
    {
        if (appear != null) return (getVolumeMapIndex(appear) != -1);

        return (false);
    }

    private static void loadGlassFixedImages()
    {
        try
        {
            // Each glass type loads its six faces once into its own row of GLASS_FIXED_IMAGES. On
            // an IOException the flag stays unset, so the next call tries again.
            if (!currentGlassType.isLoaded())
            {
                ImageFace[] faces = ImageFace.values();

                for (int i = 0; i < faces.length; i++)
                {
                    GLASS_FIXED_IMAGES[currentGlassType.ordinal()][i] = ImageIO.read(new File(currentGlassType.getPath() + faces[i].getPath()));

                    // Faces are flipped unless the type was declared with false.
                    if (currentGlassType.doFlip()) ImageUtilities.flipVertical(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][i]);
                }

                currentGlassType.setLoaded();
            }
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    // computes the stripe weight (weights[0]) and the pole fade weight (weights[1]) for the given direction
    private static void getWeightFromSineSphere(boolean closeToPole, Vector3f vector, float amplitude, float period, float[] weights)
    {
        float phi, theta, azimuth, stripeValue, sineOffset, poleWeight;
    
        float distFromPole;

        // Normalizes the caller's vector in place.
        vector.normalize();

        // phi is the polar angle from +z; theta is phi scaled to [0,1] from pole to pole.
        phi = (float)Math.acos(vector.z);

        theta = (float)(phi / Math.PI);

        if (theta < 0) theta = 0;
        else if (theta > 1) theta = 1;

        azimuth = (float)Math.atan2(vector.y, vector.x);
        
        // wrap the azimuth into a non-negative angle
        while (azimuth < 0) { azimuth += 2 * Math.PI; }

        poleWeight = 0;

        if (closeToPole)
        {
            distFromPole = (float)Math.toDegrees(phi);

            if (distFromPole > 180) distFromPole = 180;
            else if (distFromPole < 0) distFromPole = 0;

            // The pole weight is non-zero only within 40 degrees of +z or beyond 130 degrees
            // toward -z.
            if (distFromPole < 40) { poleWeight = MathUtilities.smoothStep(1-distFromPole/40, 0, 0.75f); }
            else if (distFromPole > 130) { poleWeight = MathUtilities.smoothStep(1-(180-distFromPole)/40, 0, 0.75f); }
        }

        weights[1] = poleWeight;

        azimuth = (float)Math.toDegrees(azimuth);

        // At the equator (theta 0.5) sin(1.5 pi) is -1, so the stripes shift by -15 degrees.
        sineOffset = amplitude * (float)(Math.sin(3 * Math.PI * theta)); // 1.5 sine periods from pole to pole
        
        // Java's % keeps the sign of the dividend, and azimuth + offset can dip to -15, so abs
        // keeps the value in [0, period). Example: azimuth 30 with no offset gives 7.5 in group 1,
        // so the weight is 1 - 7.5 / 22.5, about 0.667.
        stripeValue = Math.abs((azimuth + sineOffset) % period);
        
        if ((int)((azimuth + sineOffset)/period) % 2 == 0) { weights[0] = stripeValue / period; }
        else { weights[0] = 1 - stripeValue / period; }
    }

    /**
     * @return the current fixed glass image type
     */
    public static FixedGlassType getCurrentGlassType() { return currentGlassType; }

    /**
     * Sets the fixed image type of the glass being used and changes all glass accordingly.
     * @param type     The type of glass image to set
     * @param viewer     The viewer whose glass and scene are to be updated
     */
    public static void setCurrentGlassType(FixedGlassType type, ControlView3D viewer)
    {
        try
        {
            ControlView3D.getWriteLock();

            // The flag is raised only while the viewer finds the glass env maps to change, and is
            // lowered before the type switch.
            ControlView3D.setGlassEffectChange(true);

            viewer.lookForGlassEnvMapsNeedingToChange();

            ControlView3D.setGlassEffectChange(false);

            currentGlassType = type;
            // Dropping the cached cube map makes the next getFixedImageCubeMap call load and build
            // the new type's faces.
            glassFixedImageCubeMap = null;

            // The rebuild and render request come after the type change so that the scene picks up
            // the new cube map; all of it runs under the write lock, released in finally.
            viewer.rebuildScene();
            ControlView3D.setNeedToRender();
        }
        finally { ControlView3D.releaseWriteLock(); }
    }

    private static TextureCubeMap glassFixedImageCubeMap = null;
    private static TextureCubeMap sineCubeMap = null;

    /**
     * @return     A TextureCubeMap to be used as the default glass environment map
     */
    public static TextureCubeMap getFixedImageCubeMap()
    {
        // Built lazily from the current glass type and kept until the type changes. If image
        // loading failed, the affected faces are null.
        if (glassFixedImageCubeMap == null)
        {
            Texture2D front = null, back = null, right = null, left = null, top = null, bottom = null;

            try
            {
                loadGlassFixedImages();

                top = ImagePool.getImagePool().getTexture(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][ImageFace.TOP.ordinal()], true);
                bottom = ImagePool.getImagePool().getTexture(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][ImageFace.BOTTOM.ordinal()], true);
                right = ImagePool.getImagePool().getTexture(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][ImageFace.RIGHT.ordinal()], true);
                left = ImagePool.getImagePool().getTexture(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][ImageFace.LEFT.ordinal()], true);
                back = ImagePool.getImagePool().getTexture(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][ImageFace.BACK.ordinal()], true);
                front = ImagePool.getImagePool().getTexture(GLASS_FIXED_IMAGES[currentGlassType.ordinal()][ImageFace.FRONT.ordinal()], true);
            }
            catch (IOException e) { e.printStackTrace(); }

            // Faces go to CubeTextureSet in the order front, right, back, left, top, bottom; the
            // other cube-map builders here follow the same order.
            CubeTextureSet cones = new CubeTextureSet(front, right, back, left, top, bottom);

            glassFixedImageCubeMap = new TextureCubeMap(TextureFormat.RGB, 0, cones);
        }

        return (glassFixedImageCubeMap);
    }

    /**
     * @return     The cached TextureCubeMap built from the sine images generated in the static initializer
     */
    public static TextureCubeMap getSineCubeMap()
    {
        // Built once from the sine images made in the static initializer; nothing in this class
        // clears it afterwards.
        if (sineCubeMap == null)
        {
            Texture2D front = null, back = null, right = null, left = null, top = null, bottom = null;

            try
            {
                top = ImagePool.getImagePool().getTexture(sineTop, true);
                bottom = ImagePool.getImagePool().getTexture(sineBottom, true);
                right = ImagePool.getImagePool().getTexture(sineRight, true);
                left = ImagePool.getImagePool().getTexture(sineLeft, true);
                back = ImagePool.getImagePool().getTexture(sineBack, true);
                front = ImagePool.getImagePool().getTexture(sineFront, true);
            }
            catch (IOException e) { e.printStackTrace(); }

            CubeTextureSet cones = new CubeTextureSet(front, right, back, left, top, bottom);

            sineCubeMap = new TextureCubeMap(TextureFormat.RGB, 0, cones);
        }

        return (sineCubeMap);
    }

    /**
     * @param faces     The faces <code> BufferedImages</code> of the cube map texture that is to be created.
     * @return     A TextureCubeMap built from the given faces
     */
    public static TextureCubeMap createCubeMapFromImages (BufferedImage[] faces)
    {
        Texture2D front = null, back = null, right = null, left = null, top = null, bottom = null;

        try
        {
            // The input array must hold at least six images, indexed 0 front, 1 back, 2 top, 3
            // bottom, 4 left, 5 right.
            top = ImagePool.getImagePool().getTexture(faces[2], false);
            bottom = ImagePool.getImagePool().getTexture(faces[3], false);
            right = ImagePool.getImagePool().getTexture(faces[5], false);
            left = ImagePool.getImagePool().getTexture(faces[4], false);
            back = ImagePool.getImagePool().getTexture(faces[1], false);
            front = ImagePool.getImagePool().getTexture(faces[0], false);
        }
        catch (IOException e) { e.printStackTrace(); }

        CubeTextureSet cones = new CubeTextureSet(front, right, back, left, top, bottom);

        return (new TextureCubeMap(TextureFormat.RGB, 0, cones));
    }

    /**
     * @return     A TextureCubeMap made from the generated noise images
     */
    private static TextureCubeMap getNoiseCubeMap()
    {
        Texture2D n = null, t = null, b = null;

        try
        {
            t = ImagePool.getImagePool().getTexture(noiseTopImage, true);
            b = ImagePool.getImagePool().getTexture(noiseBottomImage, true);
            n = ImagePool.getImagePool().getTexture(noiseImage, true);
        }
        catch (IOException e) { e.printStackTrace(); }

        // The four side faces share one noise texture. A new cube map is made on each call.
        CubeTextureSet cones = new CubeTextureSet(n, n, n, n, t, b);

        return (new TextureCubeMap(TextureFormat.RGB, 0, cones));
    }

    /**
     * Creates a <code> Texture2D</code> image of a circular RGB colored area with a fade to white at its edges.
     * @param r     Red value of the dot
     * @param g     Green value of the dot
     * @param b     Blue value of the dot
     * @return     A Texture2D image of a circular RGB colored area with a fade to white at its edges.
     */
    private static Texture2D getDotImage (int r, int g, int b)
    {
        int width = 128, height = 128;

        float x = width * 0.5f, y = height * 0.5f, distFromCenter, dropoffZone, val;
        float innerRadius = 0.2f * x, outerRadius = 0.8f * x;

        int pixelR, pixelG, pixelB;

        BufferedImage dotImage = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);

        dropoffZone = outerRadius - innerRadius;

        for (int i = 0; i < height; i++)
        {
            float yDifSquared = ((i - y) * (i - y));

            for (int j = 0; j < width; j++)
            {
                // The first and last rows are forced to the full dot colour.
                if (i == 0 || i == height - 1) val = 1;
                else
                {
                    distFromCenter = (float)Math.sqrt(((j - x) * (j - x)) + yDifSquared);

                    // The solid core has a radius of 12.8, and the fade to white covers 38.4
                    // pixels out to 51.2. At a distance of 32, val is 0.5, so a red dot gives
                    // (255,127,127).
                    if (distFromCenter < innerRadius) val = 1;
                    else if (distFromCenter < outerRadius) val = 1 - (distFromCenter - innerRadius) / dropoffZone;
                    else { val = 0; }
                }

                pixelR = (int) (val * r + (1 - val) * 255);
                pixelG = (int) (val * g + (1 - val) * 255);
                pixelB = (int) (val * b + (1 - val) * 255);

                if (pixelR < 0) pixelR = 0;
                else if (pixelR > 255) pixelR = 255;
                if (pixelG < 0) pixelG = 0;
                else if (pixelG > 255) pixelG = 255;
                if (pixelB < 0) pixelB = 0;
                else if (pixelB > 255) pixelB = 255;

                dotImage.setRGB(j, i, 0xFF << 24 | ((pixelR & 0xFF) << 16) | ((pixelG & 0xFF) << 8) | (pixelB & 0xFF));
            }
        }

        Texture2D texture = null;

        try { texture = ImagePool.getImagePool().getTexture(dotImage, true); }
        catch (IOException e) { e.printStackTrace(); }

        return (texture);
    }

    /**
     * @return     A TextureCubeMap made from the Texture2D images generated via getDotImage
     */
    private static TextureCubeMap getColorCubeMap()
    {
        Texture2D TEXTURE_IMAGE_RED;
        Texture2D TEXTURE_IMAGE_YELLOW;
        Texture2D TEXTURE_IMAGE_ORANGE;
        Texture2D TEXTURE_IMAGE_BLUE;
        Texture2D TEXTURE_IMAGE_GREEN;
        Texture2D TEXTURE_IMAGE_PURPLE;

        TEXTURE_IMAGE_RED = getDotImage(255, 0, 0);
        TEXTURE_IMAGE_YELLOW = getDotImage(255, 255, 0);
        TEXTURE_IMAGE_ORANGE = getDotImage(255, 137, 0);
        TEXTURE_IMAGE_PURPLE = getDotImage(137, 0, 255);
        TEXTURE_IMAGE_GREEN = getDotImage(0, 200, 0);
        TEXTURE_IMAGE_BLUE = getDotImage(0, 0, 255);

        // Face order gives front red, right green, back yellow, left blue, top orange and bottom
        // purple.
        CubeTextureSet cones = new CubeTextureSet(TEXTURE_IMAGE_RED, TEXTURE_IMAGE_GREEN, TEXTURE_IMAGE_YELLOW, TEXTURE_IMAGE_BLUE, TEXTURE_IMAGE_ORANGE, TEXTURE_IMAGE_PURPLE);

        return (new TextureCubeMap(TextureFormat.RGB, 0, cones));
    }

    /**
     * @return     The cached Texture2D created from the generated base noise image
     */
    private static Texture2D getNoiseTexture()
    {
        // Cached once created; if creation throws, it stays null and is retried on the next call.
        if (noiseTexture == null) { try { noiseTexture = ImagePool.getImagePool().getTexture(noiseImage, true); } catch (IOException e) { e.printStackTrace(); } }

        return (noiseTexture);
    }

    /**
     * @return     The cached Texture2D created from the generated noise top image
     */
    private static Texture2D getNoiseTopTexture()
    {
        if (noiseTopTexture == null) { try { noiseTopTexture = ImagePool.getImagePool().getTexture(noiseTopImage, true); } catch (IOException e) { e.printStackTrace(); } }

        return (noiseTopTexture);
    }

    /**
     * @return     The cached Texture2D created from the generated noise bottom image
     */
    private static Texture2D getNoiseBottomTexture()
    {
        if (noiseBottomTexture == null) { try { noiseBottomTexture = ImagePool.getImagePool().getTexture(noiseBottomImage, true); } catch (IOException e) { e.printStackTrace(); } }

        return (noiseBottomTexture);
    }

    private static enum ImageFace
    {
        /**
         * Constant order is the index into the second dimension of GLASS_FIXED_IMAGES; each file
         * name is appended to the glass type's folder path.
         */
        TOP("unwrapped_positive_y.png"), BOTTOM("unwrapped_negative_y.png"), BACK("unwrapped_negative_z.png"), FRONT("unwrapped_positive_z.png"), RIGHT("unwrapped_positive_x.png"), LEFT("unwrapped_negative_x.png");

        String path;

        ImageFace(String path)
        {
            this.path = path;
        }

        public String getPath() { return path; }
    }

    public static enum FixedGlassType
    {
        /**
         * Types that share a folder still load into separate rows and keep separate loaded flags.
         */
        MUSEUM("resources/glass/museum/"), MUSEUM_UPSIDE_DOWN("resources/glass/museum/", false), WINDOWS_ONLY("resources/glass/windows_only/"), WINDOWS_ONLY2("resources/glass/windows_only2/"), GRAYSCALE_MUSEUM("resources/glass/museum_gray/"), GRAYSCALE_MUSEUM2("resources/glass/museum_gray2/"), GRAYSCALE_MUSEUM2_UPSIDE_DOWN("resources/glass/museum_gray2/", false), GRAYSCALE_MUSEUM3_UPSIDE_DOWN("resources/glass/museum_gray3/", false), SKY("resources/glass/sky/"), SKY2("resources/glass/sky2/"), SKY_UPSIDE_DOWN("resources/glass/sky/", false), SPECKLED("resources/glass/speckled/");

        private boolean loaded = false, flip;
        private String path;

        private FixedGlassType(String path)
        {
            // Flipping is on by default.
            this(path, true);
        }

        private FixedGlassType(String path, boolean flipVert)
        {
            this.path = path;
            flip = flipVert;
        }

        public boolean isLoaded() { return loaded; }
        public void setLoaded() { loaded = true; }

        public String getPath() { return path; }

        public boolean doFlip() { return flip; }
    }
}
