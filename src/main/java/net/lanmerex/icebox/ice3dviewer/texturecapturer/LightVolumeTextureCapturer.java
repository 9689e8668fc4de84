/*
 * Renders light sources into six 3D light color maps, one per axis direction, held in the light
 * region. The constructor counts the lights that reach the region and packs them into a one-row
 * float texture, five texels per light. It also builds a flat quad spanning the region, with that
 * texture and the voxel volume bound to it. The overridden per-pass hooks point the shader at the
 * current cube face through cubeFaceNormal and marchStepsToSkip. setCurrentMap switches
 * targetTex[0] and currentTextureImage between the region's six maps. After rendering, each map is
 * blurred along two axes before the base cleanup runs.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DLightSource;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LightRegion;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icebox.ice3dviewer.autolightgrid.AutoLightGrid;
import net.lanmerex.icebox.ice3dviewer.shaders.BlurFilterShaderCode;
import net.dalmedex.icebox.utilities.ImageUtilities;

import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TextureFilter;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLParameters;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;

/**
 * An object of this class is a derived {@link VolumeTextureCapturer}. It renders the light sources
 * into one light color volume texture per cube face direction.
 * 
 * @see VolumeTextureCapturer
 */
public class LightVolumeTextureCapturer extends VolumeTextureCapturer {
   /**
    * Number of ray-march steps the shader is told to skip on every pass after pass 0.
    */
   protected static final int DEFAULT_STEPS_TO_SKIP = 1;
   private static final int FACES_PER_CUBE = 6;
   /**
    * Indices into cubeFaceNormals and into the region's six light color maps; for example Y_NEG =
    * 1 pairs with (0,-1,0).
    */
   private static final int Y_POS = 0, Y_NEG = 1, X_POS = 2, X_NEG = 3, Z_POS = 4, Z_NEG = 5;
   private ArrayList<Ice3DLightSource> lightList = null;
   private Texture2D lightsTexture = null;
   private TexturePolygon lightPlane = null;
   private Texture3D voxelMap = null;
   protected Vector3f[] cubeFaceNormals = { new Vector3f(0f, 1f, 0f), new Vector3f(0f, -1f, 0f), new Vector3f(1f, 0f, 0f),
         new Vector3f(-1f, 0f, 0f), new Vector3f(0f, 0f, 1f), new Vector3f(0f, 0f, -1f) };
   /**
    * Fixed layout per light: position, range and shadow flag, direction, scaled color, spot
    * thresholds and type.
    */
   private final int texelsPerLight = 5;
   private int lightsTexWidth = 0;
   private final int lightsTexHeight = 1;
   private final int maxNumLights = 1024;
   /**
    * Equals maxNumLights times texelsPerLight (1024 × 5).
    */
   private final int maxLightsTexWidth = 5120;
   /**
    * Count of lights packed into the texture and sent to the shader as numLights.
    */
   private int numLightSources = 0;
   private int currentCubeFace;
   
   public LightVolumeTextureCapturer(int width, int height, int numLayers, ArrayList<Ice3DLightSource> lights, LightRegion lightRegion,
      Texture3D voxelMap) {
      // The format is computed statically here because instance fields are not yet set when the
      // superclass constructor runs.
      super(width, height, numLayers, null, lightRegion, FACES_PER_CUBE, getLightVolumeTextureFormat(lights));
      this.voxelMap = voxelMap;
      // The light list must be set before createLightDataTexture, which reads it. The plane and
      // light texture must exist before setPlaneShapeTextureUnits binds them.
      setLightList(lights);
      createPlaneShape();
      createRenderTarget(DEFAULT_BACKGROUND_COLOR);
      this.lightRegion.setColorMatrix(this.format);
      this.createLightDataTexture();
      this.setPlaneShapeTextureUnits();
   }
   
   private void setPlaneShapeTextureUnits() {
      final Appearance appear = this.lightPlane.getAppearance();
      // The unit order must match the sampler indices set in preRenderForEachShapeCallback:
      // lightSourceTex = 0 and voxelVolume = 1.
      TextureUnit[] texUnits = new TextureUnit[2]; //light params and voxel volume
      texUnits[0] = new TextureUnit(lightsTexture); //texture unit 0 - light params
      texUnits[1] = new TextureUnit(voxelMap); //texture unit 1 - voxel volume
      appear.setTextureUnits(texUnits);
   }
   
   /**
    * Creates the light data texture given a list of light sources.
    */
   private void createLightDataTexture() {
      // With a null list, nothing is built, and lightsTexture and numLightSources stay at their
      // defaults.
      if (this.lightList != null) {
         this.numLightSources = 0;
         for (Ice3DLightSource lightSource : lightList) {
            if (isLightValid(lightSource)) {
               this.numLightSources++;
            }
         }
         // The width is sized for five texels per counted light. For example, three valid lights
         // need 15 texels (0 to 14).
         this.lightsTexWidth = ImageUtilities.getNextPowerOf2(this.numLightSources * this.texelsPerLight,
            this.maxLightsTexWidth);
         this.lightsTexture = Texture2D.createDrawTexture(TextureFormat.RGB16F, this.lightsTexWidth, this.lightsTexHeight, true);
         this.lightsTexture.setFilter(TextureFilter.POINT);
         PixelBuffer pixelBuffer = this.lightsTexture.getImage0().getDataBuffer();
         // The count is capped after the width was chosen, and the copy loop below stops once this
         // many lights are written.
         if (this.numLightSources > 1024) {
            this.numLightSources = 1024;
         }
         int currentTexel = 0;
         int validLightsAdded = 0;
         // Valid lights are written in list order. Light n occupies texels 5n to 5n+4, because
         // currentTexel advances once per texel.
         for (int i = 0; i < this.lightList.size() && validLightsAdded < this.numLightSources; i++) {
            Ice3DLightSource lightSource = this.lightList.get(i);
            if (isLightValid(lightSource)) {
               validLightsAdded++;//light position
               float lightX = 0f, lightY = 0f, lightZ = 0f;
               //texel0
               Vector3f lightPos = lightSource.getPosition();
               if (lightSource.getLightType() != Ice3DLightSource.DIRECTIONAL_LIGHT) {
                  // Positions are normalized to the region. With topLeft.x = 100, planeWidth = 200
                  // and light x = 150, lightX is (150-100)/200 = 0.25. Height is divided by the
                  // 120 ceiling that is also sent as ceilingHeight.
                  lightX = (lightPos.x() - topLeft.x) / (this.planeWidth); //get 0-1 range for position in the grid
                  lightY = (lightPos.y()) / (120f);
                  lightZ = (lightPos.z() - topLeft.z) / (this.planeHeight);
               } else {
                  // Directional lights store -1 in all three channels instead of a position.
                  lightX = -1;
                  lightY = -1;
                  lightZ = -1;
               }
               pixelBuffer.setPixelRed(currentTexel, lightX);
               pixelBuffer.setPixelGreen(currentTexel, lightY);
               pixelBuffer.setPixelBlue(currentTexel, lightZ);
               currentTexel += 1;//texel1
               pixelBuffer.setPixelRed(currentTexel, lightSource.getLightInfluenceRange()); //light's influence range
               if (lightSource.getCastsShadows()) {
                  pixelBuffer.setPixelGreen(currentTexel, 1f); //casts shadows
               } else {
                  pixelBuffer.setPixelGreen(currentTexel, 0f); //doesn't cast shadows
               }
               currentTexel += 1;//texel2
               float dirX = 0f, dirY = 0f, dirZ = 0f;
               // A null direction is written as (0,0,0).
               if (lightSource.getDirection() != null) {
                  dirX = lightSource.getDirection().x();
                  dirY = lightSource.getDirection().y();
                  dirZ = lightSource.getDirection().z();
               }
               pixelBuffer.setPixelRed(currentTexel, dirX);
               pixelBuffer.setPixelGreen(currentTexel, dirY);
               pixelBuffer.setPixelBlue(currentTexel, dirZ);
               currentTexel += 1;//texel3
               // Color is premultiplied by brightness, the same way the auto grid color is in
               // preRenderForEachShapeCallback.
               float lightColor = lightSource.getBrightness();
               float lightColorR = lightSource.getColor().getX() * lightColor;
               float lightColorG = lightSource.getColor().getY() * lightColor;
               float lightColorB = lightSource.getColor().getZ() * lightColor;
               pixelBuffer.setPixelRed(currentTexel, lightColorR);
               pixelBuffer.setPixelGreen(currentTexel, lightColorG);
               pixelBuffer.setPixelBlue(currentTexel, lightColorB);
               currentTexel += 1;//texel4
               float maxSpotTheta = lightSource.getMaxSpotThreshold();
               float minSpotTheta = lightSource.getMinSpotThreshold();
               float lightType = lightSource.getLightType();
               pixelBuffer.setPixelRed(currentTexel, maxSpotTheta); //max spot threshold
               pixelBuffer.setPixelGreen(currentTexel, minSpotTheta); //min spot threshold
               pixelBuffer.setPixelBlue(currentTexel, lightType);
               currentTexel += 1;
            }
         }
      }
   }
   
   /**
    * A light is kept only if it is used by 3D and brighter than 0.01. Its influence square must
    * also overlap the region in x and z. For example, with the region from x = 0 to 100, a light
    * at x = -20 with range 30 passes, because -20 + 30 = 10 >= 0.
    */
   protected boolean isLightValid(Ice3DLightSource lightSource) {
      Vector3f lightPos = lightSource.getPosition();
      return lightSource.isUsedBy3D() && 
             lightSource.getBrightness() > 0.01f && 
            (lightPos.x() + lightSource.getLightInfluenceRange() >= this.topLeft.x
          && lightPos.x() - lightSource.getLightInfluenceRange() <= this.bottomRight.x)
          && (lightPos.z() + lightSource.getLightInfluenceRange() >= this.topLeft.z
          && lightPos.z() - lightSource.getLightInfluenceRange() <= this.bottomRight.z);
   }
   
   
   /**
    * Creates a simple quad group that is used to render the textured plane.
    */
   private void createPlaneShape() {
      // A fresh group is built each call. The quad lies at y = 0, with corners taken from the
      // region's topLeft and bottomRight. Culling is off so the quad draws from either side.
      mainGroup = new Group();
      mainGroup.removeAllChildren();
      Point3f bottomLeft = new Point3f(topLeft.x, 0, bottomRight.z);
      Point3f topRight = new Point3f(bottomRight.x, 0, topLeft.z);
      lightPlane = new TexturePolygon(topLeft, bottomLeft, bottomRight, topRight);
      lightPlane.getAppearance(true).setPolygonAttributes(
         Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.NONE));
      mainGroup.addChild(lightPlane);
   }
   
   /**
    * Returns the correct texture format for the given lightList(s). If the lights are all monochromatic, the
    * texture format will be <code>R</code>. At the first occurrence of a multi-colored light source, the
    * texture format will be <code>RGB</code>.
    * @param lights the light sources to check
    * @return <code>RGB</code> if the auto light grid or any light has color, otherwise <code>R</code>
    */
   public static TextureFormat getLightVolumeTextureFormat(ArrayList<Ice3DLightSource> lights) {
      // Starts as single-channel R and is upgraded to RGB only if the enabled auto grid or any
      // light is colored. The light loop runs only while the format is still R, and it stops at
      // the first colored light. lights must be non-null.
      TextureFormat format = TextureFormat.R;
      if (AutoLightGrid.getSingleton().isEnabled() && lightHasColor(AutoLightGrid.getSingleton().getColor().r(),
         AutoLightGrid.getSingleton().getColor().g(), AutoLightGrid.getSingleton().getColor().b())) {
         format = TextureFormat.RGB;
      }
      if (format == TextureFormat.R) {
         for (Ice3DLightSource light : lights) {
            if (lightHasColor(light.getColor().getX(), light.getColor().getY(), light.getColor().getZ())) {
               format = TextureFormat.RGB;
               break;
            }
         }
      }
      return format;
   }
   
   private static boolean lightHasColor(float lightR, float lightG, float lightB) {
      // A color counts as colored when any pair of channels differs by more than 0.01. So (1, 1,
      // 0.995) is grey, while (1, 0.9, 0.9) is colored.
      return Math.abs(lightR - lightG) > 0.01f || Math.abs(lightR - lightB) > 0.01f || Math.abs(lightG - lightB) > 0.01f;
   }
   
   @Override
   protected GLSLContext getGLSLContext() {
      // Wraps the shader program for LightVolumeShaderCode obtained from ShaderManager in a new
      // context on each call.
      return new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(LightVolumeShaderCode.class));
   }
   
   @Override
   protected int getAppearanceKey(Shape3D shape) {
      // Returns the same key for every shape.
      return 2;
   }
   
   @Override
   protected void setCurrentMap(int mapIndex) {
      TextureImage3D[] lightColorMapImages = this.lightRegion.getLightColorMapImages();
      Texture3D[] lightColorMaps = this.lightRegion.getLightColorMaps();
      // Both targetTex[0] and currentTextureImage must point at the chosen map before the base
      // class uses them.
      this.targetTex[0] = lightColorMaps[mapIndex]; //sets the current image and texture vars to the correct ones
      this.currentTextureImage = lightColorMapImages[mapIndex];
      super.setCurrentMap(mapIndex);
   }
   
   @Override
   protected void createVolumeTexture() {
      TextureImage3D[] lightColorMapImages = this.lightRegion.getLightColorMapImages();
      Texture3D[] lightColorMaps = this.lightRegion.getLightColorMaps();
      // Creates one bilinear-filtered map per normal, at the capturer's width, height and layer
      // count. When the loop ends, targetTex[0] and currentTextureImage are left on the last map
      // (Z_NEG).
      for (int i = 0; i < this.cubeFaceNormals.length; i++) { //create each of the 6 light color maps
         lightColorMapImages[i] = new TextureImage3D(this.format.getDefaultTextureImageFormat(), this.width, this.height, this.numLayers);
         this.currentTextureImage = lightColorMapImages[i];
         lightColorMaps[i] = new Texture3D(this.format);
         this.targetTex[0] = lightColorMaps[i];
         this.targetTex[0].setFilter(TextureFilter.BILINEAR);
         this.targetTex[0].setImage(0, this.currentTextureImage);
         this.imageDebugger.initImageData(lightColorMapImages[i]);
      }
   }
   
   @Override
   public void debugOutputAllImages() {
      for (int i = 0; i < 6; i++) {
         imageDebugger.debugImage(this.lightRegion.getLightColorMapImages()[i]);
      }
   }
   
   @Override
   public void prePassSetup(int pass, int layerIndex) {
      // Selects the face before delegating, so prePassForEachShapeCallback sends the right normal.
      // For example, if numPassesPerLayer is 6, layerIndex 13 gives face 1 (Y_NEG).
      this.currentCubeFace = layerIndex % this.numPassesPerLayer;
      super.prePassSetup(pass, layerIndex);
      // Every pass starts from a cleared render target.
      this.setClearRenderTarget(true);
   }
   
   @Override
   public void postRenderCleanup() {
      // Blurring runs before the base cleanup.
      this.blurLightVolumeMaps();
      super.postRenderCleanup();
   }
   
   private void blurLightVolumeMaps() {
      // blur each cube face map along the two axes perpendicular to its face normal
      Texture3D[] lightColorMaps = this.lightRegion.getLightColorMaps();
      // One filter capturer, sized from map 0, is reused for all maps. This works because
      // createVolumeTexture gives every map the same dimensions.
      ImageFilterTextureCapturer filterCapt = new ImageFilterTextureCapturer();
      filterCapt.createRenderTarget(lightColorMaps[0].getWidth(), lightColorMaps[0].getHeight(), 1, DEFAULT_BACKGROUND_COLOR,
         lightColorMaps[0], new BlurFilterShaderCode());
      for (int i = 0; i < lightColorMaps.length; i++) {
         // Passes are cleared so one face's axes do not carry over to the next.
         filterCapt.clearConvolutionPasses();
         // Each face gets exactly two passes with the five-tap kernel 1,2,4,2,1. Y faces get the
         // (1,0,0) and (0,1,0) passes, X faces get (0,1,0) and (0,0,1), and Z faces get (1,0,0)
         // and (0,0,1).
         if (i == Z_NEG || i == Z_POS || i == Y_POS || i == Y_NEG) {
            int k = 1;
            filterCapt.addConvolutionPass(new Vector3f(k, 0, 0), new float[] { 1, 2, 4, 2, 1 });
         }
         if (i == X_NEG || i == X_POS || i == Y_POS || i == Y_NEG) {
            int k = 1;
            filterCapt.addConvolutionPass(new Vector3f(0, k, 0), new float[] { 1, 2, 4, 2, 1 });
         }
         if (i == Z_NEG || i == Z_POS || i == X_POS || i == X_NEG) {
            int k = 1;
            filterCapt.addConvolutionPass(new Vector3f(0, 0, k), new float[] { 1, 2, 4, 2, 1 });
         }
         filterCapt.setSourceTexture(lightColorMaps[i]);
         filterCapt.render(null, ControlView3D.getAnInstance(), ControlView3D.getAnInstance().getXith3DEnvironment(), 0.1f);
      }
   }
   
   /**
    * Only stores the list. The light texture is built from it once, in the constructor.
    */
   public void setLightList(ArrayList<Ice3DLightSource> lightList) {
      this.lightList = lightList;
   }

   @Override
   protected void preRenderForEachShapeCallback(final Shape3D shape, final Appearance appear, final GLSLParameters params) {
      // Gives the region size per voxel texel on each axis, with height spread over the layer
      // count. For example, planeWidth 240 over a voxel width of 64 gives 3.75.
      Vector3f inchesPerTexel = new Vector3f(this.planeWidth/voxelMap.getWidth(),
                                           120f/this.getNumLayers(),
                                           this.planeHeight/voxelMap.getHeight());
      AutoLightGrid ag = AutoLightGrid.getSingleton();
      int agEnabled = (ag.isEnabled())?1:0;
      float agHeight = ag.getHeight();
      float agSpacing = ag.getSpacing();
      float agBrightness = ag.getBrightness();
      Colorf agColor = ag.getColor();
      int agShadows = (ag.getCastsShadow())?1:0;
      // The auto grid color is premultiplied by its brightness, like light colors in the light
      // texture.
      Vector3f agColorVector = new Vector3f(agColor.r()*agBrightness, agColor.g()*agBrightness, agColor.b()*agBrightness);
      params.setUniformVar("lightSourceTex", new int[] {0});
      params.setUniformVar("voxelVolume", new int[] {1});
      params.setUniformVar("lightRegionSize", new Vector3f(this.planeWidth, 120f, this.planeHeight));
      // Width of one light texel in texture coordinates. For example, a width of 16 gives 0.0625.
      params.setUniformVar("uStep", 1f/this.lightsTexWidth);
      params.setUniformVar("ceilingHeight", 120f);
      params.setUniformVar("numLights", this.numLightSources);
      params.setUniformVar("inchesPerTexel", inchesPerTexel);
      // The highest mip index, counting from 0.
      params.setUniformVar("lowVoxelLod", (float)(this.maxMipLevels - 1));
      // Boolean settings are passed as the ints 0 and 1.
      params.setUniformVar("autoGridEnabled", agEnabled);
      params.setUniformVar("autoGridSpacing", agSpacing);
      params.setUniformVar("autoGridHeight", agHeight);
      params.setUniformVar("autoGridColor", agColorVector);
      params.setUniformVar("autoGridCastsShadow", agShadows);
      // The shape's world transform is copied into a matrix and passed to the shader as the world
      // uniform.
      Transform3D t3d = shape.getWorldTransform();
      Matrix4f mat4 = new Matrix4f();
      t3d.get(mat4);
      params.setUniformVar("world", mat4);
   }
   
   @Override
   protected void prePassForEachShapeCallback(final int pass, final Shape3D shape, final Appearance appear, final GLSLParameters params) {
      params.setUniformVar("cubeFaceNormal", this.cubeFaceNormals[this.currentCubeFace]);
      float marchStepsToSkip = 0;
      // Pass 0 marches from the first step, and later passes skip DEFAULT_STEPS_TO_SKIP steps.
      if (pass > 0) {
         marchStepsToSkip = DEFAULT_STEPS_TO_SKIP;
      }
      params.setUniformVar("marchStepsToSkip", marchStepsToSkip);
   }
}
