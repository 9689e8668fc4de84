package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.autolightgrid.AutoLightGrid;
import net.lanmerex.icebox.ice3dviewer.rendertargets.ReflectionRenderTarget;
import net.lanmerex.icebox.ice3dviewer.texturecapturer.LightVolumeTextureCapturer;
import net.lanmerex.icebox.ice3dviewer.texturecapturer.VoxelTextureCapturer;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.IceRender;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.icerender.IceRenderLight;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.ceiling.BasicCeiling;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.basemodule.baseclasses.floor.RevealLightRegionProvider;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.material.IceRenderMaterial;
import net.dalmedex.material.IceRenderMaterialParameter;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureFormat;
import org.jagatoo.opengl.enums.TextureImageFormat;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.openmali.vecmath2.Vector4f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLParameters;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class SceneGraphShaderManager implements LightingOptionsListener
{
    private static Logger logger = Logger.getLogger(SceneGraphShaderManager.class);

    private ControlView3D cv3d;

    private Group solutionGroup;

    private ArrayList<Ice3DLightSource> lightList = new ArrayList<Ice3DLightSource>();

    /** List of shapes used to hook up textures to shaders and enable/disable the shader itself. */
    private ArrayList<Shape3D> litShapeList = new ArrayList<Shape3D>();
    private ArrayList<Shape3D> classicShapeList = new ArrayList<Shape3D>();

    /** Number of color textures to add to a shape. This should be set to whatever FFT needs (although extra is ok). */
    public static final int NUM_COLOR_TEXTURES = 1;
    
    /** Number of lightmap textures to add to a shape. This should be set to whatever FFT needs (although extra is ok). */
    public static final int NUM_LIGHTMAP_TEXTURES = 1;
    
    /** Number of volume textures (6 light colors) to add to a shape. This should be set to whatever FFT needs (although extra is ok). */
    public static final int NUM_VOLUME_TEXTURES = 6;
    
    /** Number of environmental mapping (cube map) textures textures to add to a shape. This should be set to whatever FFT needs (although extra is ok). */
    public static final int NUM_ENVMAP_TEXTURES = 1;

    /** Number of reflection textures textures to add to a shape. This should be set to whatever FFT needs (although extra is ok). */
    public static final int NUM_REFLECTION_TEXTURES = 1;
    
    /** Number of textures per shape used by FFT. */
    public static final int TOTAL_TEXTURES_PER_SHAPE_FFT = 3;
    
    /** This is the maximum distance (in inches) that a light casts light. This is used for culling during lighting generation and in the shader. */
    public static final float MAX_LIGHT_INFLUENCE = 735.0f;
    /**
     * Squared so the shader can compare it against squared distances without a square root: 735 *
     * 735 = 540225.
     */
    public static final float MAX_LIGHT_INFLUENCE_SQR = MAX_LIGHT_INFLUENCE * MAX_LIGHT_INFLUENCE;
    
    /**
     * This determines the width of specular highlights. It should be kept high enough such that highlights are consistent between
     *    neighboring polygons (solving the minification problem).
     * On a legacy system, this may still have the problem that highlights per texel can display as "pin points". However, this is the highest that
     *    we can go without causing problems in the shader's lighting code if gamma correction is on a legacy system.
     */
    public static final float SPECULAR_POWER = 32.0f;
    
    /** For performance, we pass in all lights to the shader as an array. This is the maximum that are allowed - the shader relies on this number. */
    public static final int MAX_LIGHTS = 1024;
    
    /** The ideal dimensions at which for lightVolume texels comprise a lightVoxel. */
    private static final float IDEAL_SHADOW_INCHES_PER_VOXEL = 4.0f;
    
    /** Increase/Decrease to change quality of shadows. The lightVolume texel itself comprises of more than one lightVoxel,(hence we divide the idealDimensions) for more information: see lightVolumeDimensions. */
    public static final int VOXELS_PER_LIGHT_VOLUME_TEXELS = 4;
    
    /**
     * At least 16 layers, or one layer per texel of the top voxel mip level if that is larger. A
     * maxMipLevels of 5 gives 32.
     */
    static final int NUM_VOXEL_LAYERS = Math.max(16, (1 << VoxelTextureCapturer.maxMipLevels));
    
    /**
     * This should equal NUM_VOXEL_LAYERS!!
     * While you can make the LightColor textures smaller to save memory, it is important to note
     * that the lightvolume textures are indexed by mip level. That is, volumeTexture[1] corresponds
     * to occlusionTexture[1], and lightColorTexture[1]. If this lightColor number of layers is
     * smaller than NUM_VOXEL_LAYERS, then textureLookups into higher mip level
     * lightColorTextures(smaller than occlusion textures), would result in undefined behavior.
     * Unfortunately, this means we are forced to have as much lightColor memory as occlusion -despite small differences- until
     * we alter/fix/eliminate the vanished fixture stencil stuff.
     */
    static final int NUM_LIGHTCOLOR_LAYERS = NUM_VOXEL_LAYERS;
    /**
     * This is the voxel layers plus the layers of all six light color volumes. With 16 layers each
     * it is 16 + 96 = 112, and rebuild uses it as the progress steps per region.
     */
    static final int TOTAL_LAYERS = (NUM_VOXEL_LAYERS + (NUM_LIGHTCOLOR_LAYERS * 6));
    
    /** see lightVolumeDimensions. Ensures that the shadow texture size will never go above this. */
    private static final int MAX_SHADOW_TEXTURE_SIZE = 1024;
    
    /** see lightVolumeDimensions. Ensures that the shadow texture size will never go below this. */
    private static final int MIN_SHADOW_TEXTURE_SIZE = 1 << (VoxelTextureCapturer.maxMipLevels);
    
    /** This is the height of the ceiling for all buildings -used as a limit. */
    public static final float CEILING_HEIGHT = 120.0f;
    
    /** A list of all the light regions currently instanced. */
    private ArrayList<LightRegion> lightRegions = new ArrayList<LightRegion>();
    
    private GLSLParameters globalUniformParameters = new GLSLParameters();
    
    /** Update the brightness and ambient values next setDyanimicShaderUniforms call (used for slider). */
    private boolean updateLightingUniforms = false;
    
    private final float BRIGHTNESS_FACTOR = 0.8f;
    
    /* Shape Uniforms */
    // THESE NEED TO BE CHANGED IN THE FRAGMENT SHADER TOO!!!
    public static final String UNIFORM_COLOR_MATRIX    = "colorMatrix";
    
    public static final String UNIFORM_WORLD_ROT    = "worldRot";
    
    public static final String UNIFORM_WORLD    = "world";
    
    
    /* Global Uniforms */
    public static final String UNIFORM_SHADOW_RANGE      = "shadowRange";
    
    public static final String UNIFORM_CEILING_HEIGHT    = "ceilingHeight";
    
    public static final String UNIFORM_LIGHT_AMBIENT    = "lightAmbient";
    
    public static final String UNIFORM_LIGHT_BRIGHTNESS    = "lightBrightness";
    
    public static final String UNIFORM_SPECULAR_FACTOR       = "specularFactor";
    
    public static final String UNIFORM_SPECULAR_POWER       = "specularPower";
    
    public static final String UNIFORM_BUMP_AMOUNT = "bumpAmount";
    
    public static final String UNIFORM_SPECULAR_ENERGY_CONSERVE = "specularEnergyConserve";
    
    public static final String UNIFORM_REFLECTIVITY     = "reflectivity";
    
    public static final String UNIFORM_GLASS_REFLECTIVITY     = "glassReflectivity";
    
    public static final String UNIFORM_HAS_LIGHT_MAP = "hasLightMap";
    
    public static final String UNIFORM_LIGHT_MAP   = "lightMap";
    
    public static final String UNIFORM_COLOR_TEX   = "colorTex";
    
    public static final String UNIFORM_COLOR_MAP_UV_IDX   = "colorMapUVsIdx"; //used to inform which unit contains uvs for the colorMap
    
    public static final String UNIFORM_ENV_MAP = "envMap";
    
    public static final String UNIFORM_REFLECTION_MAP = "reflectionMap";
    
    public static final String UNIFORM_TEX_TRANSFORM = "texTransform"; //for per pixel bumpmapping
    
    public static final String UNIFORM_MAGIC_BUMP_OFFSET = "magicBumpOffset";
    
    public static final String UNIFORM_COLOR_MULTIPLIER = "colorMultiplier";
    
    public static final String UNIFORM_WORLD_TO_TEXTURE = "worldToTexture";
    
    public static final String[] UNIFORM_LIGHT_COLOR_VOLUME = {"faceYPos", "faceYNeg", "faceXPos", "faceXNeg", "faceZPos", "faceZNeg"};

    public static final String UNIFORM_REFLECTION_MAX_DISTANCE_SQ = "reflectionMaxDistanceSq";
    
    public static final String UNIFORM_REFLECTION_HEIGHT     = "reflectionHeight";
    
    public static final String UNIFORM_REFLECTION_PASS     = "reflectionPass";
    
    public static final String UNIFORM_MAX_HEIGHT_FADE_OUT     = "maxHeightFadeOut";
    
    public static final String UNIFORM_MIN_HEIGHT_FADE_OUT     = "minHeightFadeOut";

    public static final String UNIFORM_CAMERA_POS     = "cameraPos";
    
    public static final String UNIFORM_LIGHT_IS_ON     = "lightIsOn";
    
    public static final String UNIFORM_LIGHT_COLOR     = "lightBulbColor";
    
    private static final float MAX_REFLECTION_HEIGHT = 80.0f;  //shapes at or above this height get no reflection target
    private int updateStatus = 0;
    /** For now, we're using the absorbtion rate of "glasslike" materials (.02 to .1) to model reflectivity, ramped by transparency. */
    private static boolean toneGlassReflectivity = true;
    
    public void resetUpdateStatus()
    {
        updateStatus = 0;
    }
    
    public void incrementUpdateStatus()
    {
        updateStatus++;
        // Reports the running count to the 3D drawing progress display.
        IceProgressManager.updateProgressStatus(updateStatus, IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
    }
    
    /**
     * If lighting is enabled, we turn of classic lighting (shaders),
     * and then collect, associate lightregions, and assigneregions, merge regions,
     * and generate light volume textures.
     * If lighting is disabled, we remove all classic (non-lighting) shaders
     * @param rebuildLightRegions whether the light regions and their textures are rebuilt
     * @return True if light regions were requested while lighting is disabled.
     */
    public boolean rebuild(boolean rebuildLightRegions)
    {
        if (LightingOptions.isLightingEnabled())
        {
            removeClassicShaders(); // switch off our wondrous simple shaders
            ReflectionRenderTarget.clearReflectionShapes();

            resetUpdateStatus();
            
            // Placeholder textures go in before shapes are prepared and collected. This gives
            // every lit shape a color unit at index 0 that the shader can sample.
            fixupTexturesForShaders();
            collectLights();
            collectLitShapes();
            
            // Regions are created, then merged, and only then counted, so the progress total
            // matches the regions that actually get rendered. generateLightRegionTextures calls
            // setEffectTextures itself, which is why only the other branch calls it directly.
            if (rebuildLightRegions)
            {
                createLightRegions();
                mergeLightRegions();
                int numLightRegions = lightRegions.size();
                // The progress total is one step per layer per region. With 16 voxel layers that
                // is 16 + 6 * 16 = 112 steps for each region.
                IceProgressManager.startProgressStatus("Building Lighting...", (TOTAL_LAYERS*numLightRegions), IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
                generateLightRegionTextures();
            }
            else
            {
                setEffectTextures();
            }
            
            setGlobalShaderUniforms();
            setRevealStaticShaderUniforms();
            
            ReflectionRenderTarget.cleanUpUnusedTargets();
            
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
        }
        else
        {
            ReflectionRenderTarget.clearReflectionShapes();
            ReflectionRenderTarget.cleanUpUnusedTargets();

            removeShaders(); // switch off lighting shaders and their volume textures
            // This has to come after removeShaders, because removeShaders walks litShapeList to
            // find the appearances it strips.
            clearCollections();

            collectClassicShapes(); // collect the shapes for use during setStaticShaderUniformsForShape
            setGlobalShaderUniforms();
            setClassicStaticShaderUniforms();
        }

        // Runs in both branches: the "Shadow" shapes are shown without lighting and hidden with
        // it.
        setShadowShapeVisibility();

        // True only when regions were asked for while lighting is off; in that case no regions
        // were built.
        return (rebuildLightRegions && ! LightingOptions.isLightingEnabled());
    }
    
    private void clearCollections()
    {
        lightList.clear();
        litShapeList.clear();
    }
    
    /**
     * Removes all programs, and all volume textures.
     */
    private void removeShaders() 
    {
        for (Shape3D shape : litShapeList)
        {
            Appearance appearance = shape.getAppearance();
            if (appearance != null)
            {
                appearance.setShaderProgramContext(null);
            }
            
            // The volume units start at the volume map index, and the reflection unit is appended
            // after them. Cutting the array down to that many units removes all six volume
            // textures and anything that follows them, and keeps the color, light map and env map
            // units. A negative index means there is nothing to strip.
            int texCount = Ice3dAppearance.getVolumeMapIndex(appearance);
            if (texCount >= 0)
            {
                TextureUnit[] newTextureUnits = new TextureUnit[texCount];
                TextureUnit[] textureUnits = appearance.getTextureUnits();
                for (int i = 0; i < texCount; i++)
                {
                    newTextureUnits[i] = textureUnits[i];
                }
                
                appearance.setTextureUnits(newTextureUnits);
            }
        }
    }

    /**
     * Removes all simple lighting/shader.
     */
    private void removeClassicShaders()
    {
        for (Shape3D shape : classicShapeList)
        {
            Appearance appearance = shape.getAppearance();
            if (appearance != null)
            {
                appearance.setShaderProgramContext(null);
            }
        }
    }

    public void updateView()
    {
        setDynamicShaderUniforms();
        
        ReflectionRenderTarget.updateCameras(cv3d.getCameraPosition(), cv3d.getCameraTarget(), cv3d.getCameraOrientation());
    }
    
    /** 
     * Written as such so that the brightness and ambient uniforms are only calculated and updated when updating lighting.
     * The camera position, however, changes with every frame.
     */
    public void setDynamicShaderUniforms()
    {
        // Classic shapes share the same global parameters, so the camera position is still updated
        // when lighting is off but classic shapes exist.
        if (LightingOptions.isLightingEnabled() || ! classicShapeList.isEmpty())
        {
            // Slider changes only set the flag. The ambient and brightness values are pushed once
            // here and then the flag is cleared.
            if (updateLightingUniforms)
            {
                globalUniformParameters.setUniformVar(UNIFORM_LIGHT_AMBIENT, dynamicAmbientOverride);
                globalUniformParameters.setUniformVar(UNIFORM_LIGHT_BRIGHTNESS, dynamicBrightnessOverride);
                
                updateLightingUniforms = false;
            }
            setGlobalUniformCameraPos(cv3d.getCameraPosition());
        }
    }
    
    public void setGlobalUniformCameraPos(Point3f camPos)
    {
        globalUniformParameters.setUniformVar(UNIFORM_CAMERA_POS, MathLibraryConversions.toXithVector3f(camPos));
    }

    /**
     * Infinite fade-out heights and a reflection height of negative infinity mean "not in a
     * reflection pass", the same state clearReflectionHeight restores.
     */
    private void setGlobalShaderUniforms()
    {
        globalUniformParameters.setUniformVar(UNIFORM_SHADOW_RANGE, MAX_LIGHT_INFLUENCE);
        globalUniformParameters.setUniformVar(UNIFORM_CEILING_HEIGHT, CEILING_HEIGHT);
        
        // initialize to values from RenderPanel
        dynamicBrightnessOverride = getOverallBrightness();
        dynamicAmbientOverride = getAmbientLight();
        globalUniformParameters.setUniformVar(UNIFORM_LIGHT_AMBIENT, dynamicAmbientOverride);
        globalUniformParameters.setUniformVar(UNIFORM_LIGHT_BRIGHTNESS, dynamicBrightnessOverride);
        
        globalUniformParameters.setUniformVar(UNIFORM_MIN_HEIGHT_FADE_OUT, Float.POSITIVE_INFINITY);
        globalUniformParameters.setUniformVar(UNIFORM_MAX_HEIGHT_FADE_OUT, Float.POSITIVE_INFINITY);

        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_PASS, 0);
        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_HEIGHT, Float.NEGATIVE_INFINITY);
    }

    private void setRevealStaticShaderUniforms()
    {
        if (LightingOptions.isLightingEnabled())
        {
            for (Shape3D shape : litShapeList)
            {
                setStaticShaderUniformsForShape(shape);
            }
        }
    }

    private void setClassicStaticShaderUniforms()
    {
        if (! LightingOptions.isLightingEnabled())
        {
            for (Shape3D shape : classicShapeList)
            {
                setStaticShaderUniformsForShape(shape);
            }
        }
    }
    
    public static void setToneGlassReflectivity(boolean toneGlassReflectivity)
    {
        SceneGraphShaderManager.toneGlassReflectivity = toneGlassReflectivity;
    }

    public static boolean getToneGlassReflectivity()
    {
        return (toneGlassReflectivity);
    }

    /**
     * Shapes without a shader context are skipped. The context is attached to the shared global
     * parameters, so later global changes reach it without another call here.
     */
    private void setStaticShaderUniformsForShape(Shape3D shape)
    {
        Appearance appearance = shape.getAppearance();
        if (appearance != null && appearance.getShaderProgramContext() != null)
        {
            GLSLContext context = appearance.getShaderProgramContext();
            GLSLParameters params = context.getUniformParameters();
            context.setGlobalUniformParameters(globalUniformParameters);
        
            Matrix4f worldTransform = new Matrix4f();
            Matrix3f worldTransformRot = new Matrix3f();
            Transform3D xithTransform = shape.getWorldTransform();
            xithTransform.getRotation(worldTransformRot);
            
            xithTransform.get(worldTransform);
            params.setUniformVar(UNIFORM_WORLD_ROT, worldTransformRot);
            params.setUniformVar(UNIFORM_WORLD, worldTransform);
            
            boolean hasEnvMap = Ice3dAppearance.hasEnvMap(appearance);
    
            float specPower         = 1.0f;
            float specFactor        = 0.0f;
            float bumpAmount        = 0.0f;
            float reflectivity      = 0.0f;
            float glassReflectivity = 0.0f;
            // bidirectional BRDF - http://en.wikipedia.org/wiki/Bidirectional_reflectance_distribution_function
            // 0 degree reflectivity - what percentage of reflection is reflected directly back (usually very high reflectivity)
            // 90 degree reflectivity - color of dielectric luminescence
            float reflectivity0Degree = 0.0f;
            float reflectivity90Degree = 0.0f;
            int fresnelMode = -1;
            
            boolean has_reflectivity = false;
            boolean has_0_degree_refl = false;
            boolean has_90_degree_refl = false;
            boolean has_fresnel = false;
            boolean has_specular_power = false;
            
            boolean reflectiveHighlightsOnly = false;

            // The material type comes back through the one-element array; this is how
            // "back-painted glass" is recognised.
            String materialType = null;
            String[] materialTypeRet = new String[1];
            IceRenderMaterial material = IceRenderClient.getIceRenderMaterialFor3D(shape, null, null, null, materialTypeRet);
            materialType = materialTypeRet[0];

            Paintable entity = Utility3D.getEntityFromNode(shape);
            
            if (material != null)
            {
                ArrayList<IceRenderMaterialParameter> params2 = material.getParams();
                if (params2 != null)
                {
                    for (IceRenderMaterialParameter param : params2)
                    {
                        if (param.getName().equals("reflectivity"))
                        {
                            specFactor = param.getFloatValue();
                            reflectivity = param.getFloatValue();
                            has_reflectivity = true;
                        }
                        else if ( param.getName().equals("refl_gloss") || 
                                    param.getName().equals("hl_gloss") )
                        {
                            // Gloss scales the base power: a gloss of 0.5 gives 0.5 * 32 = 16.
                            specPower = param.getFloatValue() * SceneGraphShaderManager.SPECULAR_POWER;
                            has_specular_power = true;
                        }
                        else if (param.getName().equals("bump_amount"))
                        {
                            bumpAmount = param.getFloatValue();
                        }
                        else if (param.getName().equals("refl_hl_only"))
                        {
                            reflectiveHighlightsOnly = param.getBooleanValue();
                        }
                        else if (param.getName().equals("brdf_0_degree_refl"))
                        {
                            reflectivity0Degree = param.getFloatValue();
                            has_0_degree_refl = true;
                        }
                        else if (param.getName().equals("brdf_90_degree_refl"))
                        {
                            reflectivity90Degree = param.getFloatValue();
                            has_90_degree_refl = true;
                        }
                        else if (param.getName().equals("brdf_fresnel"))
                        {
                            fresnelMode = param.getIntValue();
                            has_fresnel = true;
                        }
                    }
                }
            }
            
            // apply reflectivity settings from the render material
            if (!has_reflectivity)
            {
                // without a reflectivity parameter, shaders use no reflectivity
                reflectivity = 0.0f;
            }
            else if ( materialType != null    // use fresnel/brdf if we're not dealing with special backPaintedGlass which we handle differently
                      && materialType.equals("back-painted glass") )
            {
                reflectivity = reflectivity; // leave the reflectivity for glassLike reflectivity just for control
            }
            else   // for regular surfaces, use fresnel/bidirectional reflectivity
            {
                // Back-painted glass keeps its raw reflectivity and skips everything below. In
                // fresnel mode 0 the reflectivity is scaled by the BRDF factors, for example 0.5
                // with 0 degree 0.2 and 90 degree 1.0 gives (0.1 + 0.5) * 0.5 = 0.3.
                if (has_fresnel && fresnelMode == 0)
                {
                    if (has_0_degree_refl && has_90_degree_refl)
                    {
                        reflectivity = (reflectivity * reflectivity0Degree + reflectivity * reflectivity90Degree) * 0.5f;
                        specFactor = reflectivity;
                    }
                    // if only 0 degree reflectivity is specified, then we use that as the overall reflectivity
                    else if (has_0_degree_refl)
                    {
                        reflectivity = reflectivity * reflectivity0Degree;
                        specFactor = reflectivity;
                    }
                    // likewise if only 90 degrees is specified...
                    else if (has_90_degree_refl)
                    {
                        reflectivity = reflectivity * reflectivity90Degree;
                        specFactor = reflectivity;
                    }

                    // With no env map and no horizontal reflections, the surface shows highlights
                    // only; its reflectivity is zeroed further down.
                    if (! hasEnvMap)
                    {
                        boolean alwaysUseReflectionMap = (material != null
                                                          && material.getBooleanValue("has_horizontal_reflections", false));
                        if (!alwaysUseReflectionMap)
                        {
                            reflectiveHighlightsOnly = true;
                            if (!has_specular_power)
                                specPower = 24.0f; // make highlights a little tighter
                        }
                    }
                }
                else if (has_fresnel && fresnelMode == 1)
                {
                    reflectiveHighlightsOnly = true;
                    if (!has_specular_power)
                        specPower = 24.0f; // make highlights a little tighter
                }

                // Without an env map or planar reflection effects, the shader is given no
                // reflectivity when the material is missing or wants horizontal reflections.
                if (! hasEnvMap && ! ControlView3D.hasPlanarReflectionEffects())
                {
                    boolean alwaysUseReflectionMap = (material != null
                                                      && material.getBooleanValue("has_horizontal_reflections", false));
                    if (material == null || alwaysUseReflectionMap)
                    {
                        // without planar reflection effects these surfaces show no reflections, so we won't be applying the reflectivity in the shader
                        reflectivity = 0.0f;
                    }
                }
            }
            
            // Highlights-only surfaces keep their specular factor but lose all mirror
            // reflectivity.
            if (reflectiveHighlightsOnly)
                reflectivity = 0.0f;
            
            // Glass reflectivity needs an env map unit with a blend color. Either the reflectivity
            // must be positive or the shape must be named "Parametric_Window_Glass".
            if ((reflectivity > 0.0f || shape.getName().equals("Parametric_Window_Glass")) && hasEnvMap)
            {
                TextureUnit textUnit = appearance.getTextureUnit(Ice3dAppearance.getEnvMapIndex(appearance));
                if (textUnit != null)
                {
                    TextureAttributes texAttrs = textUnit.getTextureAttributes();
                    if (texAttrs != null && texAttrs.getTextureBlendColor() != null)
                    {
                        glassReflectivity = getGlassReflectivityForShader(appearance, texAttrs);
                    }
                }
            }

            // The floor value overrides everything computed above for reflective floors.
            if (isReflectiveFloor(shape))
            {
                reflectivity = getFloorReflectivity();
            }
            
            if (shape instanceof TexturePolygon)
            {
                specFactor = 0.0f;
            }

            params.setUniformVar(UNIFORM_SPECULAR_FACTOR, specFactor);
            params.setUniformVar(UNIFORM_SPECULAR_POWER, specPower);

            params.setUniformVar(UNIFORM_BUMP_AMOUNT, bumpAmount);
            // Normalises the Blinn-Phong lobe as (power + 2) / (2 pi). A power of 32 gives 34 /
            // 6.283, about 5.41.
            params.setUniformVar(UNIFORM_SPECULAR_ENERGY_CONSERVE, (float)((specPower + 2.0f) / (2.0f * Math.PI)));
            
            params.setUniformVar(UNIFORM_REFLECTIVITY,     reflectivity);
            params.setUniformVar(UNIFORM_GLASS_REFLECTIVITY,     glassReflectivity);
        
            //Texture unit stuff here
            int lightMpIdx = Ice3dAppearance.getLightMapIndex(appearance);
            int colorIdx = Ice3dAppearance.getColorMapIndex(appearance);
            int envIdx = Ice3dAppearance.getEnvMapIndex(appearance);
            if ( colorIdx < 0 )
            {
                colorIdx = 0; // set it to default
            }
            if (envIdx < 0)
            {
                envIdx = 0;
            }
            
            // A light map at any unit counts as present. Negative indices are clamped to 0, so
            // every sampler gets a valid unit, and hasLightMap tells the shader whether to use it.
            int hasLightMap = (lightMpIdx >= 0) ? 1 : 0;
        
            if ( lightMpIdx < 0)
            {
                lightMpIdx = 0; //return anything because we will alter a var to avoid these
            }
        
            params.setUniformVar( UNIFORM_LIGHT_MAP , new int[]{lightMpIdx});
            params.setUniformVar( UNIFORM_COLOR_TEX , new int[]{colorIdx});
            params.setUniformVar( UNIFORM_COLOR_MAP_UV_IDX , colorIdx);
    
            params.setUniformVar( UNIFORM_ENV_MAP , new int[]{envIdx});
        
            params.setUniformVar( UNIFORM_HAS_LIGHT_MAP , new int[]{hasLightMap});
            
            // Both are reset on every call, so values from a previous texture or material do not
            // carry over; they are set again below when the color unit has them.
            params.setUniformVar( UNIFORM_MAGIC_BUMP_OFFSET , Vector4f.ZERO);//reset bump offset
            params.setUniformVar( UNIFORM_TEX_TRANSFORM , Matrix4f.IDENTITY);//reset texture transform
            
            if (appearance.getTextureUnits() != null && appearance.getTextureUnit(colorIdx) != null)
            {
                TextureAttributes colTexAtt = appearance.getTextureUnit(colorIdx).getTextureAttributes();
                Texture2D newColTex = null;
                Texture currentTexture2D = null;
                if (colTexAtt != null)
                {
                    Transform3D texXform = colTexAtt.getTextureTransform();
                    if (texXform != null)
                    {
                        Matrix4f fftMat = new Matrix4f();
                        texXform.get(fftMat);
                        params.setUniformVar( UNIFORM_TEX_TRANSFORM , fftMat);
                    }
                }
                
                currentTexture2D = appearance.getTexture(colorIdx);
                // The offset is one texel, used only when bump amount exceeds 0.01. A 256x128
                // texture gives (0.0039, 0.0078).
                if (bumpAmount > .01f && currentTexture2D != null && currentTexture2D instanceof Texture2D)
                {
                    params.setUniformVar(UNIFORM_MAGIC_BUMP_OFFSET , 
                                         new Vector4f((1.0f/ ((Texture2D) currentTexture2D).getWidth())
                                         ,(1.0f / ((Texture2D) currentTexture2D).getHeight()), 0, 0));
                }
            }
            if (entity instanceof AccessoryEntity)
            {
                AccessoryEntity acc = (AccessoryEntity) entity;
                if (acc.isLight())
                {
                    // A brightness above 0.01 counts as switched on.
                    if (acc.getAttributeValueAsFloat("IceRenderLightBrightness") > 0.01f)
                    {
                        params.setUniformVar(UNIFORM_LIGHT_IS_ON, 1);
                    }
                    else
                    {
                        params.setUniformVar(UNIFORM_LIGHT_IS_ON, 0);
                    }
                    
                    String lightColorString = acc.getAttributeValueAsString("IceRenderLightColor");
                     
                    Vector3f lightCol = new Vector3f();
                    getVector3fColorFromString(lightCol, lightColorString);
                    
                    params.setUniformVar(UNIFORM_LIGHT_COLOR, lightCol);
                }
            }
            
            setShapeColorMultiplierUniform(shape);

            if (entity instanceof TransformableEntity)
            {
                TransformableEntity e = (TransformableEntity) entity;
                e.setUniformsForEntityForShape(shape);
            }
        }
    }
    
    /**
     * In tone mode, transparency is capped at 0.9 and rescaled to 0..1, so reflectivity runs from
     * 0.02 for opaque glass to 0.10. Transparency 0.45 gives 0.5 and so 0.06. Otherwise
     * reflectivity is one minus the blend color alpha.
     */
    private float getGlassReflectivityForShader(Appearance appearance, TextureAttributes texAttrs)
    {
        float reflectivity;
        
        if (toneGlassReflectivity)
        {
            float transparency = 0.0f;
            TransparencyAttributes tattrs = appearance.getTransparencyAttributes();
            if (tattrs != null)
            {
                transparency = Math.min(0.9f, tattrs.getTransparency());
                //  hack to disable reflectivity edge-tinting
                if (transparency > 0.001f)
                    transparency /= 0.9f;
            }
            reflectivity = 0.02f + transparency * 0.08f;
        }
        else
        {
            reflectivity = 1.0f - texAttrs.getTextureBlendColor().a();
        }
        
        return (reflectivity);
    }
    
    /**
     * floor reflectivity ramped by sqrt
     * @return
     */
    public float getFloorReflectivity()
    {
        // The setting is a percentage, ramped by a square root: 25 gives 0.65 * sqrt(0.25) =
        // 0.325, and 100 gives 0.65.
        return ((float) (0.65f * Math.sqrt(getFloorReflectivityRenderSetting())));
    }
    
    private float getFloorReflectivityRenderSetting()
    {
        return (IceRender.getOptionsToRenderWith().getFloat("floorReflectivity") * 0.01f);
    }

    /**
     * gets reflection height used for render inside the reflection pass.
     * @return
     */
    public float getFloorReflectionHeight()
    {
        // The height grows with the setting but never drops below 24 inches: 50 gives 90, while 10
        // gives 18 and so 24.
        return (Math.max(180.0f * getFloorReflectivityRenderSetting(), 24.0f));
    }
    
    private float getOverallBrightness()
    {
        // Without the renderer, fixed defaults apply: brightness 1.0 and ambient 0.25. With it,
        // the render option brightness is scaled by 0.8.
        if(IceBoxConfiguration.isRendererEnabled())
        {
            return (IceRender.getOptionsToRenderWith().getFloat("lightBrightness") * BRIGHTNESS_FACTOR);
        }
        else
        {
            return 1.0f;
        }
    }
    
    private float getAmbientLight()
    {
        if(IceBoxConfiguration.isRendererEnabled())
        {
            return (IceRender.getOptionsToRenderWith().getFloat("lightAmbient"));
        }
        else
        {
            return 0.25f;
        }
    }

    public void setShapeColorMultiplierUniform(Shape3D shape)
    {
        if (shape == null)
            return;
        
        Appearance appearance = shape.getAppearance();
        if (appearance != null && appearance.getShaderProgramContext() != null)
        {
            GLSLParameters params = appearance.getShaderProgramContext().getUniformParameters();

            // The coloring attributes give the color, defaulting to white. Alpha is opacity: one
            // minus transparency, or 1.0 when there are no transparency attributes.
            Colorf color = new Colorf(Colorf.WHITE_TRANSPARENT);
            if (appearance.getColoringAttributes() != null)
                color.set(appearance.getColoringAttributes().getColor());
        
            if (appearance.getTransparencyAttributes() != null)
                color.a(1.0f - appearance.getTransparencyAttributes().getTransparency());
            else
                color.a(1.0f);
        
            params.setUniformVar(UNIFORM_COLOR_MULTIPLIER, new Vector4f(color.r(), color.g(), color.b(), color.a()));
        }
    }
    
    private void fixupTexturesForShaders()
    {
        if(LightingOptions.isLightingEnabled())
        {
            // Limit the traversal to shapes only.
            Utility3D.forEach_ignoreTrivial(Shape3D.class, solutionGroup, new Utility3D.NodeCallback()
            {
                @Override
                public void function(Node node)
                {
                    fixupTexturesForShaders((Shape3D) node);
                }
            });
        }
    }

    /**
     * Only supports first 2 texture units.
     * We add plain white textures so that the units can be accessed by a shader.
     * @param shape
     */
    private void fixupTexturesForShaders(Shape3D shape)
    {
        // Only the first two units are filled. An appearance with no units gets a white texture.
        // An appearance whose only unit is an env map has it moved to unit 1 behind a white unit
        // 0, so the color sampler reads white.
        Appearance appearance = shape.getAppearance();
        
        if (appearance != null)
        {
            int texCount = appearance.getTextureUnitsCount();
            if (texCount == 0)
            {
               appearance.setTexture(getPlainWhiteTexture());
               //the texture/Unit, texAttributes etc will be configured later based on which shape, etc
            }
            else if (texCount == 1) //if only an envMap is present, put a plain white texture in front of it
            {
                if (Ice3dAppearance.hasEnvMap(appearance))
                {
                    TextureUnit[] texUnits = new TextureUnit[2];
                    
                    TextureUnit currTex = appearance.getTextureUnit(0);
                    texUnits[1] = currTex;
                    
                    texUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(getPlainWhiteTexture(), 
                              Ice3dAppearance.getNewOrExistingTextureAttributes());
                    
                    appearance.setTextureUnits(texUnits);
                }
            }
            
            // Units with a null texture among the first two get white, so a shader never samples
            // an empty unit.
            for (int i = 0 ; i < 2 && i < texCount ; ++i )
            {
                if (appearance.getTexture(i) == null)
                {
                    appearance.setTextureUnit(i, 
                            Ice3dAppearance.getNewOrExistingTextureUnit(getPlainWhiteTexture(), 
                                Ice3dAppearance.getNewOrExistingTextureAttributes()));
                }
            }
        }
    }
    
    private static Texture2D plainWhiteTexture = null;
    
    /**
     * Doing it here because it needs to be reused by PEs and lightVolume methods
     * @return
     */
    public static Texture2D getPlainWhiteTexture()
    {
        // Created once and shared by every caller: an 8x8 RGBA image of 256 bytes, all set to
        // 0xFF.
        if (plainWhiteTexture == null)
        {
            plainWhiteTexture = new Texture2D( TextureFormat.RGBA );
            TextureImage2D whiteImage = new TextureImage2D(TextureImageFormat.RGBA, 8, 8, true);
            int width = 8;
            int height = 8;
            byte[] imageData = new byte[width*height*4];
            for (int i=0 ; i< imageData.length; ++i)
            {
                imageData[i] = (byte) 0xFF;
            }
            
            whiteImage.setImageData(imageData , width*height);
            plainWhiteTexture.addImage(whiteImage);
        }
        
        return plainWhiteTexture;
    }

    private Texture3D defaultLightVolume = null;
    /**
     * Java runs field initializers in textual order, so defaultLightVolume must be declared above
     * this array: getDefaultLightVolume creates it on the first call here, and all six slots then
     * hold that one shared texture.
     */
    private Texture3D[] defaultLightVolumes = {getDefaultLightVolume(), getDefaultLightVolume(), getDefaultLightVolume(), getDefaultLightVolume(), getDefaultLightVolume(), getDefaultLightVolume()};
    
    /**
     * Doing it here because it needs to be reused by PEs and lightVolume methods
     * @return
     */
    private Texture3D getDefaultLightVolume()
    {
        if (defaultLightVolume == null)
        {
            // A single 8x8 layer of zeros. Shapes outside every region sample no light color from
            // it.
            defaultLightVolume = new Texture3D( TextureFormat.R );
            TextureImage3D plainTextureVolume = new TextureImage3D(TextureImageFormat.R, 8, 8, 1);
            plainTextureVolume.initImageData();
            PixelBuffer dataBuffer = plainTextureVolume.getDataBuffer();
            int lenLayers = 8*8;
            for (int i=0 ; i< lenLayers ; ++i)
            {
                dataBuffer.setPixel(i, 0);
            }
            defaultLightVolume.addImage(plainTextureVolume);
        }
        
        return defaultLightVolume;
    }

    private void collectLights()
    {
        // Cleared first so a rebuild never keeps lights from an earlier pass.
        lightList.clear(); // this case an finish before hide, so an explicit clear is necessary
        
        if (LightingOptions.isLightingEnabled())
        {
            // collect old accessory lights
            Iterator<AccessoryEntity> it = cv3d.getSolution().getAllDescendantsOfType(AccessoryEntity.class);
            while (it.hasNext())
            {
                AccessoryEntity acc = it.next();
                
                if (acc.isLight() )
                {
                    Ice3DLightSource lightSource = acc.getLightSource();
                    getLightProperties(acc, lightSource);
        
                     //all accessory lights should be down for now
                    lightSource.setDirection(new Vector3f(0.0f, -1.0f, 0.0f)); 
                    lightList.add(lightSource);
                }
            }
            
            // collect IceRender lights
            Iterator<IceRenderLight> iceRenderIt = cv3d.getSolution().getAllDescendantsOfType(IceRenderLight.class);
            while (iceRenderIt.hasNext())
            {
                boolean isSpot = false;
                IceRenderLight light = iceRenderIt.next();
                Vector3f origin = null;
                Vector3f target = null;
                
                // Light positions are mapped through the view matrix into the same space as the
                // regions. A target turns the light into a spot whose direction is the unit vector
                // from origin to target.
                Matrix4f viewMatrix = MathLibraryConversions.toXithMatrix4f(Xith3DViewTransform.getViewMatrix());
                origin = MathLibraryConversions.toXithVector3f(light.getLightOrigin().getBasePoint3f());
                viewMatrix.transform(origin);
                
                if (light.getLightTarget()!= null)
                {
                    target = MathLibraryConversions.toXithVector3f(light.getLightTarget().getBasePoint3f());
                    viewMatrix.transform(target);
                    target.sub(origin);
                    target.normalize();
                    isSpot = true;
                }
                
                Ice3DLightSource lightSource = new Ice3DLightSource(light, origin, isSpot ? Ice3DLightSource.SPOT_LIGHT : Ice3DLightSource.POINT_LIGHT);
                
                if (target != null)
                {
                    lightSource.setDirection(target);
                    float coneDegrees = light.getAttributeValueAsFloat("IceRenderLightSpotAngle");
                    float coneDegreesShadow = light.getAttributeValueAsFloat("IceRenderLightSpotAngleShadow");
                    // Cone angles are in degrees. With a cone of 60 and a shadow of 10, the inner
                    // threshold is cos 50 = 0.643 and the outer is cos 60 = 0.5. Max(0, ...) keeps
                    // the inner angle from going negative.
                    lightSource.setMinSpotThreshold((float) Math.cos(Math.max(0, coneDegrees - coneDegreesShadow) * Math.PI / 180));
                    lightSource.setMaxSpotThreshold((float) Math.cos(coneDegrees * Math.PI / 180));
                }
                
                // Set to 1 first because getLightProperties multiplies the attribute into the
                // existing brightness. Accessory light sources keep whatever brightness they
                // already had as the base.
                lightSource.setBrightness(1.0f);
                getLightProperties(light, lightSource);
                lightList.add(lightSource);
            }
        }
    }
    
    private void getLightProperties(EntityObject lightEntity, Ice3DLightSource lightSource)
    {
        float brightness = lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
        lightSource.setBrightness(lightSource.getBrightness() * brightness);

        // Shadows default to on. An unknown or missing light type leaves the source's existing
        // type unchanged.
        boolean shadows = lightEntity.getAttributeValueAsBoolean("IceRenderLightShadows", true);
        lightSource.setCastsShadows(shadows);

        String lightType = lightEntity.getAttributeValueAsString("IceRenderLightType");
        if (lightType != null)
        {
            if (lightType.equals("Point Light"))
                lightSource.setLightType(Ice3DLightSource.POINT_LIGHT);
            else if (lightType.equals("Spot Light"))
                lightSource.setLightType(Ice3DLightSource.SPOT_LIGHT);
            else if (lightType.equals("Distant Light"))
                lightSource.setLightType(Ice3DLightSource.DIRECTIONAL_LIGHT);
        }

        String lightColorString = lightEntity.getAttributeValueAsString("IceRenderLightColor");
        getVector3fColorFromString(lightSource.getColor(), lightColorString);
    }
    
    private void getVector3fColorFromString(Vector3f color, String stringColor)
    {
        // Expects "r,g,b" in 0..255, for example "255,128,0" gives (1.0, 0.502, 0.0). Fewer than
        // three parts, or a part that is not a number, throws.
        String[] RGB = stringColor.split(",");
        
       color.setX(Float.parseFloat(RGB[0])/255.0f);
       color.setY(Float.parseFloat(RGB[1])/255.0f);
       color.setZ(Float.parseFloat(RGB[2])/255.0f);
    }

    /**
     * Shows the "Shadow" shapes only while lighting is disabled.
     */
    private void setShadowShapeVisibility()
    {
        final boolean visible = (! LightingOptions.isLightingEnabled());
        Utility3D.forEachShape(solutionGroup, new Utility3D.ShapeCallback()
        {
            @Override
            public void function(Shape3D shape)
            {
                if ("Shadow".equals(shape.getName()))
                    shape.setVisible(visible);
            }
        });
    }

    private void collectLitShapes()
    {
        litShapeList.clear(); // this case can finish before hide, so an explicit clear is necessary
        
        if (LightingOptions.isLightingEnabled())
        {
            // find everything that should be lit and put it in a list
            Utility3D.forEachShape(solutionGroup, new Utility3D.ShapeCallback()
            {
                @Override
                public void function(Shape3D shape)
                {
                    collectLitShape(shape);
                }
            });
        }
    }

    private void collectClassicShapes()
    {
        classicShapeList.clear(); // this case can finish before hide, so an explicit clear is necessary

        if (! LightingOptions.isLightingEnabled())
        {
            Utility3D.forEachShape(solutionGroup, new Utility3D.ShapeCallback() {
                @Override
                public void function(Shape3D shape)
                {
                    collectClassicShape(shape);
                }
            });
        }
    }

    private void collectClassicShape(Shape3D shape)
    {
        Appearance appearance = shape.getAppearance();

        // Bounding cubes, "Shadow" shapes and names containing "Cross" are excluded. The shape
        // name must not be null.
        if (appearance == null || shape instanceof Ice3DBoundingCube || shape.getName().equals("Shadow") || shape.getName().contains("Cross"))
            return;

        Paintable entity = Utility3D.getEntityFromNode(shape);
        // Classic shaders apply only to transformable entities that opt in through
        // doShadersForClassic.
        if (entity != null  && entity instanceof TransformableEntity)
        {
            TransformableEntity transformable = (TransformableEntity) entity;

            if (! transformable.doShadersForClassic())
                return;

            entity.prepareShapeForLighting(shape);

            // The context is checked after preparation, so only shapes holding a GLSL context at
            // that point are collected.
            if (appearance.getShaderProgramContext() != null && appearance.getShaderProgramContext() instanceof GLSLContext)
            {
                Paintable shapeEntity = Utility3D.getEntityFromNode(shape);
                classicShapeList.add(shape);
            }
        }
    }

    private void collectLitShape(Shape3D shape)
    {
        Appearance appearance = shape.getAppearance();
        
        if (appearance == null || shape instanceof Ice3DBoundingCube)
            return;
        
        // This is reached only while lighting is enabled, so shadow shapes end up hidden.
        if (shape.getName().equals("Shadow"))
        {
            shape.setVisible(! LightingOptions.isLightingEnabled());
            return;
        }
        
        if (shape.getName().contains("Cross"))
        {
            return;
        }
        
        Paintable entity = Utility3D.getEntityFromNode(shape);
        if ( entity != null )
        {
            // The shape is prepared before its context is checked, so only shapes that hold a GLSL
            // context afterwards are collected.
            entity.prepareShapeForLighting(shape);
    
            if (appearance.getShaderProgramContext() != null && appearance.getShaderProgramContext() instanceof GLSLContext)
            {
                Paintable shapeEntity = Utility3D.getEntityFromNode(shape);
                litShapeList.add(shape);
            }
        }
    }

    /**
     * First divides solutionGroup using only a providers (ex. Floor) bounding area and then creates further
     * subdivides the regions based on lightSources influence area.
     * 
     * By using the provider's bounding area regardless of lightSource, we can conservatively account for furniture and other items
     * that may not be near a light but cast shadows onto items that may be.
     * i.e. a table is near a floorpolygon, but has a different subregion than another floorpolygon near the same table.
     */
    private void createLightRegions()
    {
        lightRegions.clear();
        
        // Shape-driven regions are only built when there is something to light them. If that
        // yields nothing, including a scene with no lights, each floor gets a region from its own
        // bounds with no owning shape.
        if (lightList.size() > 0 || AutoLightGrid.getSingleton().isEnabled())
        {
            for (Shape3D shape : litShapeList)
            {
                getNewOrExistingLightRegionForShape(shape);
            }
        }
        
        // This handles providers that didn't have any shapes. This also handles the case where
        // the scene is entirely dark. We create a lightRegion based off a providers' bounding box solely.
        if (lightRegions.isEmpty())
        {
            for (Iterator<?> it = NodeAspectUtilities.getFilteredChildren(cv3d.getSolution(), new EntityClassFilter(BasicFloorFactory.class)).iterator(); it.hasNext(); )
            {
                BasicFloorFactory floor = (BasicFloorFactory) it.next();
                getNewOrExistingLightRegionForProvider(null, floor);
            }
        }
    }
    
    /**
     * Merge any light regions into one another that can be merged.
     * We do this to minimize number of regions.
     */
    private void mergeLightRegions()
    {
        // Each region is merged into the first other region that accepts it, and is then dropped
        // through the outer iterator. The inner loop has already finished by then, so the removal
        // does not disturb it. A region that absorbs others can itself be merged away later in the
        // pass.
        for (Iterator<LightRegion> i = lightRegions.iterator(); i.hasNext(); )
        {
            boolean removeRegion = false;
            LightRegion lightRegion = i.next();
            for (LightRegion lr: lightRegions)
            {
                if ((lr != lightRegion) && lr.canRegionBeMerged(lightRegion))
                {
                    removeRegion = true;
                    lr.mergeRegion(lightRegion);
                    break;
                }
            }
    
            if (removeRegion)
            {
                i.remove();
            }
        }
    }

    /**
     * Depending on what this shape is, we'll select a provider that will determine the dimensions of the regions.
     * Depending on what lights effect this shape, we'll subdivide and possibly reuse any previously created light regions.
     */
    protected void getNewOrExistingLightRegionForShape(Shape3D shape)
    {
        Paintable entity = Utility3D.getEntityFromNode(shape);
        RevealLightRegionProvider rlrp = getLightRegionProviderFromEntity(entity);
        
        if (rlrp != null)
            getNewOrExistingLightRegionForProvider(shape, rlrp);
    }
    
    /**
     * There is at most one region per provider. A provider that already owns a region is skipped,
     * even when it is reached again from another of its shapes.
     */
    protected void getNewOrExistingLightRegionForProvider(Shape3D shape, RevealLightRegionProvider rlrp)
    {
        // Check to see if this provider has
        // previously been used to create a region
        if (findRegionForProvider(rlrp) == null)
        {
            // Start building light region...
            org.openmali.vecmath2.Point3f providerMin = new org.openmali.vecmath2.Point3f();
            org.openmali.vecmath2.Point3f providerMax = new org.openmali.vecmath2.Point3f();

            Matrix4f worldTransform = null;
            if (shape != null)
            {
                worldTransform = new Matrix4f();
                Transform3D xithTransform = shape.getWorldTransform();
                xithTransform.get(worldTransform);
            }
            else
            {
                // Without a shape there is no world transform, so the provider's bounding points
                // are mapped through the view matrix alone.
                worldTransform = new Matrix4f();
                worldTransform.setIdentity();
                worldTransform.mul(MathLibraryConversions.toXithMatrix4f(Xith3DViewTransform.getViewMatrix()));
            }
            
            getProviderDimensions(worldTransform, rlrp, providerMin, providerMax);
            
            org.openmali.vecmath2.Point3f minPoint = new org.openmali.vecmath2.Point3f();
            org.openmali.vecmath2.Point3f maxPoint = new org.openmali.vecmath2.Point3f();
            
            // False when no light reaches the provider's bounds and the auto light grid is off. In
            // that case no region is created and the area stays dark.
            if (computeLightRegionDimensions(providerMin, providerMax, minPoint, maxPoint))
            {
                LightRegion ilt = findAndMergeRegionsIfPossible(rlrp, shape, minPoint, maxPoint);
    
                // If we don't have an existing region to merge to, create a new region...
                if (ilt == null)
                {
                    ilt = new LightRegion(rlrp, shape);
                    ilt.init(MathLibraryConversions.toJavaPoint3f(minPoint), MathLibraryConversions.toJavaPoint3f(maxPoint));
                    lightRegions.add(ilt);
                }
            }
            else
            {
                // if we don't have any light sources that pass light to this area, there is nothing to do
                logger.info("No contributing light sources, scene will be dark.");
            }
        }
    }

    /**
     * Retrieve the light region associated with a provider.
     * @param rlrp
     * @return the light region which has been created for the provider
     */
    private LightRegion findRegionForProvider(RevealLightRegionProvider rlrp)
    {
        for (LightRegion lr: lightRegions)
        {
            if (lr.hasOwningEntity(rlrp))
            {
                return (lr);
            }
        }
        
        return (null);
    }

    /**
     * Given a provider and a region's dimensions, this will either combine the region with an existing region, or will return null
     * if a compatible one is not found.
     * @param entity
     * @param shape
     * @param minPoint
     * @param maxPoint
     * @return
     */
    private LightRegion findAndMergeRegionsIfPossible(RevealLightRegionProvider entity, Shape3D shape, org.openmali.vecmath2.Point3f minPoint, org.openmali.vecmath2.Point3f maxPoint)
    {
        Point3f mintop = MathLibraryConversions.toJavaPoint3f(minPoint);
        Point3f maxBottom = MathLibraryConversions.toJavaPoint3f(maxPoint);
        for (LightRegion lt: lightRegions)
        {
            if (lt.canRegionBeMerged(mintop, maxBottom))
            {
                lt.mergeRegion(mintop, maxBottom);

                if (entity != null)
                    lt.addOwningEntity(entity);

                if (shape != null)
                    lt.addOwningShape(shape);
                
                return (lt);                   
            }
        }
        
        return (null);
    }

    /**
     * Renders the voxel and light volume textures for every light region, then sets up the per shape textures.
     */
    protected void generateLightRegionTextures()
    {
        // Reflection targets are taken out of rendering while the voxel and light volume passes
        // run, so those captures do not draw reflections. addReflectionsRender puts them back once
        // every region and the per-shape textures are done.
        removeReflectionsRender();

        for (LightRegion lightRegion: lightRegions)
        {
            Point3f topLeft = lightRegion.getTopLeft();
            Point3f bottomRight = lightRegion.getBottomRight();

            float lightRegionX = (bottomRight.x - topLeft.x);
            float lightRegionZ = (bottomRight.z - topLeft.z);

            // Sizes come from the region's X and Z spans at 4 inches per voxel, then go to a power
            // of two between MIN_SHADOW_TEXTURE_SIZE and MAX_SHADOW_TEXTURE_SIZE. For example, a
            // 600 inch span gives 150, then 256, and the light volume is 256 / 4 = 64 texels wide.
            // The minimum keeps at least one texel at every voxel mip level.
            int shadowTextureWidth = Math.max((int) (lightRegionX / IDEAL_SHADOW_INCHES_PER_VOXEL), MIN_SHADOW_TEXTURE_SIZE);
            int shadowTextureHeight = Math.max((int) (lightRegionZ / IDEAL_SHADOW_INCHES_PER_VOXEL), MIN_SHADOW_TEXTURE_SIZE);
            shadowTextureWidth = ImageUtilities.getNextPowerOf2(shadowTextureWidth, MAX_SHADOW_TEXTURE_SIZE);
            shadowTextureHeight = ImageUtilities.getNextPowerOf2(shadowTextureHeight, MAX_SHADOW_TEXTURE_SIZE);
            
            //can only be power of two
            int lightVolumeTextureWidth = shadowTextureWidth / VOXELS_PER_LIGHT_VOLUME_TEXELS;
            int lightVolumeTextureHeight = shadowTextureHeight / VOXELS_PER_LIGHT_VOLUME_TEXELS;
            
            // Create the generators...
            VoxelTextureCapturer voxelColorMap = new VoxelTextureCapturer(shadowTextureWidth, shadowTextureHeight, NUM_VOXEL_LAYERS, solutionGroup, lightRegion);
            // The light volume capturer reads the voxel map built by voxelColorMap, so
            // voxelColorMap.render must run before lightVolumeTextureCapturer.render for each
            // region.
            LightVolumeTextureCapturer lightVolumeTextureCapturer =
                new LightVolumeTextureCapturer(lightVolumeTextureWidth, lightVolumeTextureHeight, NUM_LIGHTCOLOR_LAYERS, lightList, lightRegion, voxelColorMap.getVoxelMap());

            float percentageIncrement = 2.5f;
            voxelColorMap.render(null, cv3d, cv3d.getXith3DEnvironment(), percentageIncrement);
            lightVolumeTextureCapturer.render(null, cv3d, cv3d.getXith3DEnvironment(), percentageIncrement);
        }
        
        setEffectTextures();

        addReflectionsRender();
    }

    /**
     * computes the light Region Dimensions from a bounding area.
     * @param providerMin
     * @param providerMax
     * @param minPoint
     * @param maxPoint
     * @return
     */
    protected boolean computeLightRegionDimensions(org.openmali.vecmath2.Point3f providerMin, org.openmali.vecmath2.Point3f providerMax,
                                                   org.openmali.vecmath2.Point3f minPoint,
                                                   org.openmali.vecmath2.Point3f maxPoint)
    {
        // Starting at opposite extremes makes the first contributing light set both bounds. Y is
        // not used; regions are only bounded in X and Z.
        minPoint.set(Float.MAX_VALUE, 0.0f, Float.MAX_VALUE);
        maxPoint.set(-Float.MAX_VALUE, 0.0f, -Float.MAX_VALUE);
        boolean hasContributingLights = false;

        // With the auto light grid, the whole padded provider area becomes the region, whatever
        // the lights are.
        if (AutoLightGrid.getSingleton().isEnabled())
        {
            minPoint.set(providerMin);
            maxPoint.set(providerMax);
            hasContributingLights = true;
        }
        else
        {
            for (Ice3DLightSource light: lightList)
            {
                if (light.isUsedBy3D())
                {
                    Vector3f position = light.getPosition();
                    float lightInfluenceRange = light.getLightInfluenceRange();
                    
                    // A light counts when its brightness is above 0.01 and its square of influence
                    // overlaps the provider rectangle. The region is clipped to the provider. For
                    // example, a provider spanning x -32 to 468 and a light at x 100 with range
                    // 200 give x -32 to 300.
                    if (    light.getBrightness() > 0.01f
                            && light.isUsedBy3D() //just 3D right now
                            && (position.x() + lightInfluenceRange) >= providerMin.x()
                            &&  (position.x() - lightInfluenceRange) <= providerMax.x()
                            &&  (position.z() + lightInfluenceRange) >= providerMin.z()
                            &&  (position.z() - lightInfluenceRange) <= providerMax.z()
                    )
                    {
                        hasContributingLights = true;
                        if (minPoint.x() > (position.x() - lightInfluenceRange))
                            minPoint.x(Math.max(position.x() - lightInfluenceRange, providerMin.x()));
    
                        if (minPoint.z() > (position.z() - lightInfluenceRange))
                            minPoint.z(Math.max(position.z() - lightInfluenceRange, providerMin.z()));
    
                        if (maxPoint.x() < (position.x() + lightInfluenceRange))
                            maxPoint.x(Math.min(position.x() + lightInfluenceRange, providerMax.x()));
    
                        if (maxPoint.z() < (position.z() + lightInfluenceRange))
                            maxPoint.z(Math.min(position.z() + lightInfluenceRange, providerMax.z()));
                    }
                }
            }
        }

        return (hasContributingLights);
    }
    
    /**
     * Compute the dimensions of the provider.
     * @param worldMatrix
     * @param rlrp
     * @param providerMin
     * @param providerMax
     */
    protected void getProviderDimensions(Matrix4f worldMatrix, RevealLightRegionProvider rlrp, org.openmali.vecmath2.Point3f providerMin, org.openmali.vecmath2.Point3f providerMax)
    {
        //this is kinda a 2d thing only right now
        org.openmali.vecmath2.Point3f transPoint = new org.openmali.vecmath2.Point3f();
        // Only X and Z are bounded. With no bounding points, the bounds stay inverted (min near
        // Float.MAX_VALUE), so no light overlaps them.
        providerMin.set(Float.MAX_VALUE, 0.0f, Float.MAX_VALUE);
        providerMax.set(-Float.MAX_VALUE, 0.0f, -Float.MAX_VALUE);
        for (Point3f pt : rlrp.getLightRegionBoundingPoints())
        {
            transPoint.set(pt.x, pt.y, pt.z);
            worldMatrix.transform(transPoint);

            providerMin.x(Math.min(providerMin.x(), transPoint.x()));
            providerMin.z(Math.min(providerMin.z(), transPoint.z()));
           
            providerMax.x(Math.max(providerMax.x(), transPoint.x()));
            providerMax.z(Math.max(providerMax.z(), transPoint.z()));
        }
        
        // A 32 inch margin on every side keeps geometry just outside the provider inside the
        // region.
        providerMin.x(providerMin.x()-32.0f);
        providerMin.z(providerMin.z()-32.0f);
            
        providerMax.x(providerMax.x()+32.0f);
        providerMax.z(providerMax.z()+32.0f);
    }
    
    /**
     * Obtains the provider from an entity.
     * @param entity
     * @return
     */
    private RevealLightRegionProvider getLightRegionProviderFromEntity(Paintable entity)
    {
        RevealLightRegionProvider rlrp = null;
        Paintable pa = null;
        
        // The parent wins when both are providers, so the parts of a provider share its region.
        // The entity must not be null, because its parent is read unconditionally.
        if (isProvider(entity.getParentEntity())) //the parent takes precedence
        {
            pa = entity.getParentEntity();
            rlrp = (RevealLightRegionProvider) pa;
        }
        else if (isProvider(entity))
        {
            pa = entity;
            rlrp = (RevealLightRegionProvider) pa;
        }
  
        return rlrp;
    }

    /**
     * Ensures that the entity passed in can provide a lightregion.
     * @param entity
     * @return
     */
    private boolean isProvider(Paintable entity)
    {
        return (entity instanceof RevealLightRegionProvider);
    }
    
    /**
     * Restored removed reflections as targets to render.
     * The reflective results can then be seen and rendered.
     */
    public void addReflectionsRender()
    {
        ReflectionRenderTarget.restroreTargetsToRender(cv3d.getXith3DEnvironment());
    }
    
    /**
     * Removes all reflective targets so no reflections are rendered back to them.
     * This prevents artifacts from being drawn during renders of lightvolumes for instance.
     */
    public void removeReflectionsRender()
    {
        ReflectionRenderTarget.removeTargetsFromRender(cv3d.getXith3DEnvironment());
    }
    
    /**
     * For every shape, grabs it's lightRegion (if any), and sets up textures for that shape.
     */
    private void setEffectTextures()
    {
        for (Shape3D shape : litShapeList)
        {   
            setLightVolumeTexturesForShape(shape);
            setReflectionTextureForShape(shape);
        }
    }

    /**
     * A new context is created only when the shape already has one. Static uniforms are set either
     * way, and shapes without a context are skipped there.
     */
    public void refreshShadersForShape(Shape3D shape)
    {
        // Creates a shader program context and sets up its initial parameters, only while lighting is enabled.
        if (shape != null && LightingOptions.isLightingEnabled())
        {
            Paintable entity = Utility3D.getEntityFromNode(shape);
            Appearance appearance = shape.getAppearance();
            if (entity != null && appearance != null && appearance.getShaderProgramContext() != null)
            {
                GLSLContext shaderProgram = entity.createShaderProgramContext(shape);
                if (shaderProgram != null)
                {
                    GLSLShaderProgram shaderProgram2 = shaderProgram.getProgram();
                    shaderProgram.setName(shaderProgram2.getName());
                }
                
                appearance.setShaderProgramContext(shaderProgram);
            }
            setStaticShaderUniformsForShape(shape);
        }
    }
    
    public void refreshTexturesForShape(Shape3D shape)
    {
        // Binds the light volume and reflection textures of the shape.
        if (shape != null)
        {
            setLightVolumeTexturesForShape(shape);
            setReflectionTextureForShape(shape);
        }
    }

    /**
     * Should only be called once at init, and when lighting is refreshed.
     * @param shape
     */
    private void setLightVolumeTexturesForShape(Shape3D shape)
    {
        Appearance appearance = shape.getAppearance();
        if (appearance != null)
        {
            GLSLContext context = appearance.getShaderProgramContext();
            if (context != null)
            {
                LightRegion lr = null;
                Paintable entity = Utility3D.getEntityFromNode(shape);
                
                // Only providers are looked up by provider. Other shapes search by owning entity
                // or by their first vertex: first with no tolerance, then with 24 inches.
                if (isProvider(entity))
                {
                    RevealLightRegionProvider rlrp = getLightRegionProviderFromEntity(entity);
                    lr = findRegionForProvider(rlrp);
                }
                
                if (lr == null)
                {
                    lr = findAndAssignContainingLightRegion(shape, lr, entity, 0);
                    
                    if (lr == null)
                    {
                        lr = findAndAssignContainingLightRegion(shape, lr, entity, 24.0f);
                    }
                }
                
                int volIndex = Ice3dAppearance.getVolumeMapIndex(appearance);
                
                Texture3D[] lightVolumes = null;

                // Without a region, the shape samples the 8x8x1 all-zero default volumes through
                // identity matrices, so it receives no light volume contribution.
                if (lr == null)
                {
                    lightVolumes = defaultLightVolumes;
                    context.getUniformParameters().setUniformVar( UNIFORM_WORLD_TO_TEXTURE,  Matrix4f.IDENTITY);
                    context.getUniformParameters().setUniformVar( UNIFORM_COLOR_MATRIX,  Matrix3f.IDENTITY);
                }
                else
                {
                    // NOTE: If a shape (due to animation, etc) moves out of of the region where the lightVolume was baked, (most are BB)
                    //  it's bounding_cube fall outside of the lightvolume
                    //  then that shape will have undefined results with regards to light volume effects.
                    lightVolumes = lr.getLightColorMaps();
                    context.getUniformParameters().setUniformVar( UNIFORM_WORLD_TO_TEXTURE,  lr.getWorldToTextureLightColor());
                    context.getUniformParameters().setUniformVar( UNIFORM_COLOR_MATRIX,  lr.getLightColorMatrix());
                }
                
                // A volume index of -1 means this shape has no volume units yet, so six are
                // appended after its existing units. On later calls the loop below only replaces
                // the textures at the same indices, so the unit count stays stable across
                // refreshes.
                if (volIndex == -1)
                {
                    int totalUnits = appearance.getTextureUnitsCount();
                    volIndex = totalUnits;
                    
                    TextureUnit[] texUnits = appearance.getTextureUnits();
                    int newUnitLength = totalUnits + NUM_VOLUME_TEXTURES;
                    
                    TextureUnit[] newUnits = new TextureUnit[newUnitLength];
                    //we need to preserve the earlier texture units here
                    for (int i = 0 ; i < newUnits.length ; ++i)
                    {
                        if (i < volIndex)
                            newUnits[i] = texUnits[i];
                        
                    }
                    for (int i = 0 ; i < NUM_VOLUME_TEXTURES ; ++i)
                    {
                        newUnits[volIndex + i] = Ice3dAppearance.getNewOrExistingTextureUnit(lightVolumes[i], 
                                                                    Ice3dAppearance.getNewOrExistingTextureAttributes());
                    }

                    appearance.setTextureUnits(newUnits);
                }
                
                // Each face sampler (faceYPos and the others) is pointed at its own unit, volIndex
                // + i. The order of UNIFORM_LIGHT_COLOR_VOLUME has to match the order of the
                // region's light color maps.
                for (int i = 0 ; i < NUM_VOLUME_TEXTURES ; ++i)
                {
                    appearance.setTextureUnit(volIndex + i, Ice3dAppearance.getNewOrExistingTextureUnit(lightVolumes[i], 
                            Ice3dAppearance.getNewOrExistingTextureAttributes()));                   
                    
                    context.getUniformParameters().setUniformVar( UNIFORM_LIGHT_COLOR_VOLUME[i],  new int[]{volIndex + i});
                }
            }
        }
    }
    
    /**
     * Finds the light region that owns the entity or contains the shape's first vertex (within the tolerance).
     * @param shape
     * @param lr
     * @param entity
     * @param tolerance
     * @return the found region, or lr if none is found
     */
    protected LightRegion findAndAssignContainingLightRegion(Shape3D shape, LightRegion lr, Paintable entity, float tolerance)
    {
        // The position is the shape's world translation. It is replaced by its first vertex in
        // world space when the geometry has vertices, and that point is tested against each
        // region.
        for (Iterator<LightRegion> it = lightRegions.iterator(); it.hasNext(); )
        {
            LightRegion region = it.next();

            Tuple3f position = new Tuple3f();
            shape.getWorldTransform().get(position);

            Geometry geo = shape.getGeometry();
            
            if (geo != null && geo.getVertexCount() > 0)
            {
                //might already be this position
                //but it's a bit more accurate to get the vertex worldposition
                //note: getProportionalBoundingSphere() center isn't accurate to where our vert is
                geo.getVertex(0, position);
                org.openmali.vecmath2.Point3f geoPoint = new org.openmali.vecmath2.Point3f(position);
                shape.getWorldTransform().transform(geoPoint);
                position.set(geoPoint.x(), geoPoint.y(), geoPoint.z());
            }
            
            Point3f posPoint = new Point3f(position.x(), position.y(), position.z());

            // The owning entity is checked first because a complex PE may have
            // component geometries that don't contain any particular point of the whole PE.
            if (region.hasOwningEntity(entity) || region.contains(posPoint, tolerance))
            {
                lr = region;
                break;
            }

        }
        
        return lr;
    }

    private void setReflectionTextureForShape(Shape3D shape)
    {
        // Simple shaders get no reflections.
        if (ControlView3D.useSimpleShaders())
            return;
        
        Appearance appearance = shape.getAppearance();
        if (appearance != null)
        {
            GLSLContext context = appearance.getShaderProgramContext();
            if (context != null)
            {
                String[] materialType = new String[1];
                IceRenderMaterial material = IceRenderClient.getIceRenderMaterialFor3D(shape, null, null, null, materialType);

                boolean hasPlanarReflectionEffects = 
                    (materialType[0] != null 
                     && ControlView3D.hasPlanarReflectionEffects() 
                     && Ice3dAppearance.hasVolumeMap(appearance) 
                     && material != null 
                     && material.getBooleanValue("has_horizontal_reflections", false)
                     && !(shape instanceof TexturePolygon));
                
                if (isFloorShape(shape) || hasPlanarReflectionEffects)
                {
                    BoundingCube bbox = Utility3D.calculateBoundingCube(shape.getParent(), true, false);
                    // Only shapes whose parent's bounds top out below 80 inches get a reflection.
                    // The top Y of those bounds also selects the reflection target, so there is
                    // one target per height.
                    if (bbox.getUpperY() < MAX_REFLECTION_HEIGHT)
                    {
                        // we only have one reflection render for each height -- check to see if we already have one
                        ReflectionRenderTarget target = ReflectionRenderTarget.getExistingReflectionRenderTarget(bbox.getUpperY());
                        boolean done = false;
                        // A floor that is not reflective joins an existing target at its height.
                        // Only reflective floors and planar reflection shapes may create a new
                        // target.
                        if (target != null)
                        {
                            target.addReflectingShape(shape);
                            done = true;
                        }
                        
                        if (isReflectiveFloor(shape) || hasPlanarReflectionEffects)
                        {
                            // need to add new reflection pass
                            target = ReflectionRenderTarget.getNewOrExistingReflectionRenderTarget(cv3d, bbox.getUpperY());
                            if (! done)
                                target.addReflectingShape(shape);
                            
                            // The first time, the reflection unit is appended after every existing
                            // unit, volume units included. On later calls the texture in that unit
                            // is swapped in place.
                            if (! Ice3dAppearance.hasReflectionMap(appearance))
                            {
                                TextureUnit[] texUnits = appearance.getTextureUnits();
                                TextureUnit[] newUnits = new TextureUnit[appearance.getTextureUnitsCount() + 1];
                                
                                for (int i = 0 ; i < texUnits.length ; ++i)
                                {
                                    newUnits[i] = texUnits[i];
                                }
                                
                                newUnits[texUnits.length] = Ice3dAppearance.getNewOrExistingTextureUnit(target.getTexture(), 
                                                                                Ice3dAppearance.getNewOrExistingTextureAttributes());
        
                                appearance.setTextureUnits(newUnits);
                            }
                            else
                            {
                                appearance.setTexture(Ice3dAppearance.getReflectionMapIndex(appearance), target.getTexture());
                            }
                        }
                    }
                }
                
                // With no reflection unit the sampler still gets unit 0, so it always has a valid
                // index.
                int reflex = Ice3dAppearance.getReflectionMapIndex(appearance);
                if (reflex < 0)
                    reflex = 0; // set it to default
                
                context.getUniformParameters().setUniformVar(UNIFORM_REFLECTION_MAP, new int[]{reflex});
            }
        }
    }
    
    private boolean isReflectiveFloor(Shape3D shape)
    {
        boolean isFloor = false;
        
        float floorReflectivity = 0.0f;
        if (isFloorShape(shape))
        {
            // Besides being a provider floor, the shape must be named "FloorTopSlab" or "Floor
            // Surface" (case ignored), and its floor reflectivity must exceed 0.01. That means
            // 0.65 * sqrt(setting * 0.01) > 0.01, a render setting above about 0.024.
            if (     (shape.getName().equalsIgnoreCase("FloorTopSlab") || shape.getName().equalsIgnoreCase("Floor Surface"))
                  && (floorReflectivity = getFloorReflectivity()) > .01f
               )
            {
                isFloor = true;

            }
        }
        
        return (isFloor);
    }
    

    // Assuming every floor has a bbox
    private boolean isFloorShape(Shape3D shape)
    {
        Paintable entity = Utility3D.getEntityFromNode(shape);
        // Ceilings are providers too, but they are never treated as floors.
        if (! (entity instanceof BasicCeiling))
        {
            return isProvider(entity);
        }
        
        return false;
    }
    
    /**
     * 
     * @param reflectionHeight
     * @param minHeightFadeOut
     * @param maxHeightFadeOut
     * @param maxDistance
     */
    public void setReflectionParameters(float reflectionHeight, float minHeightFadeOut, float maxHeightFadeOut, float maxDistance)
    {
        // Marks the reflection pass; clearReflectionHeight must follow so normal rendering gets
        // its defaults back.
        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_HEIGHT, reflectionHeight);
        globalUniformParameters.setUniformVar(UNIFORM_MIN_HEIGHT_FADE_OUT, minHeightFadeOut);
        globalUniformParameters.setUniformVar(UNIFORM_MAX_HEIGHT_FADE_OUT, maxHeightFadeOut);
        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_PASS, 1);
        // Squared distance, so 100 inches becomes 10000.
        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_MAX_DISTANCE_SQ, maxDistance * maxDistance);  // compare distSq for speed
    }
    
    public void clearReflectionHeight()
    {
        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_HEIGHT, Float.NEGATIVE_INFINITY);
        globalUniformParameters.setUniformVar(UNIFORM_MIN_HEIGHT_FADE_OUT, Float.POSITIVE_INFINITY);
        globalUniformParameters.setUniformVar(UNIFORM_MAX_HEIGHT_FADE_OUT, Float.POSITIVE_INFINITY);
        globalUniformParameters.setUniformVar(UNIFORM_REFLECTION_PASS, 0);
        
    }
    
    /**
     * Shows or hides the shapes owning the light regions (the floors) for the reflection pass render.
     * @param visible
     */
    public void setFloorVisibilityForReflection(boolean visible)
    {
        // Only shapes recorded as owners are toggled. Regions built from a floor without a shape
        // add none.
        for (Iterator<LightRegion> it = lightRegions.iterator(); it.hasNext(); )
        {
            LightRegion region = it.next();
            
            for (Shape3D shape : region.getOwningShapes())
            {
                shape.setVisible(visible);
            }
        }

    }
    
    /**
     * Don't instantiate with this outside of ControlView3d.
     * @param cv3d
     * @param solutionGroup
     */
    /*package*/ SceneGraphShaderManager(ControlView3D cv3d, Group solutionGroup)
    {
        // Registering here means slider and lighting changes reach this instance from construction
        // on.
        this.cv3d = cv3d;
        this.solutionGroup = solutionGroup;
        LightingOptions.addLightingSliderListener(this);
    }
    
    private float dynamicAmbientOverride;
    
    private float dynamicBrightnessOverride;

    /**
     * 
     * @param newBrightness
     * @param newAmbient
     */
    public void updateDynamicLighting(float newBrightness, float newAmbient)
    {
        ControlView3D.setNeedToRender();

        // The new values reach the shader on the next setDynamicShaderUniforms call; a brightness
        // of 1.5 is stored as 1.2.
        dynamicBrightnessOverride = (newBrightness * BRIGHTNESS_FACTOR);
        
        dynamicAmbientOverride = newAmbient;
        updateLightingUniforms = true; //global uniforms
    }
    
    public void updateDynamicLightingCancel()
    {
        ControlView3D.setNeedToRender();

        // Cancelling reverts to the render option values, which are pushed on the next dynamic
        // update.
        dynamicBrightnessOverride = getOverallBrightness();
        dynamicAmbientOverride = getAmbientLight();
        
        updateLightingUniforms = true;
    }

    @Override
    public void lightingEnabledChange(boolean lightingEnabled)
    {
        cv3d.refreshLighting();
    }

    @Override
    public void frostedGlassEnabledChange(boolean frostedGlassEnabled)
    {
        cv3d.enableFrostedGlass(frostedGlassEnabled);
    }

    @Override public void lightingErrorChange(boolean error) {}
}
