package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.ext3d.TextureUtilities;
import net.lanmerex.icelib.main.Manufacturer;
import net.lanmerex.icelib.main.ManufacturerManager;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.dataimport.sif.ImageProperties;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMaterialAdapter;
import net.dalmedex.material.IceRenderMaterial;
import net.dalmedex.material.IceRenderMaterialParameter;
import net.dalmedex.material.IceRenderPresetMaterial;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureCombineFunction;
import org.jagatoo.opengl.enums.TextureCombineSource;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;

/**
 * Holds one material's texture, UV scaling, tint and transparency settings and applies them to
 * Xith3D shapes. It also works out which ICERender preset material applies, from the FX finish,
 * the manufacturer image properties or the texture path.
 */
public class IceMaterial {

	/**
	 * Gloss thresholds for createTransparency: gloss below 0.8 gets render pass 112, below 0.9
	 * gets 113, below 0.96 gets 114, and 0.96 or more gets no special pass.
	 */
	private static final float HEAVY_GLOSS = 0.8f;
	private static final float MEDIUM_GLOSS = 0.9f;
	private static final float LITE_GLOSS = 0.96f;
	private static final float NO_GLOSS = 1.0f;

	private static Logger logger = Logger.getLogger(TypeableEntity.class);
	
	/** Material Name, derived from Data Mining */
	private String materialName = null;

	/** Name of texture map to apply (file name), null for no texturing */
	private String textureMapName = null;

	/** Indicator to display and apply text to texture */
	private String caption = null;

	/** 
	 *  Normal scale in X and Y Directions when standard scaling is applied 
	 *  (by Utility3d vertexToUV), non-directional when anything else in applied.
	 */
	private float uScale;
	private float vScale;

	/** Direction modification of texture, applied to entire texture as a rotation */
	private float uvRotation;

	/** Transparency value for applied texture (0 = solid, 1 = invisible) */
	private float transparency;

	/**
	 * Directional UV modifier to scale entire texture (non-proportional)
	 */
	private float uModifier = 1.0f;
	private float vModifier = 1.0f;

	/** Flag to indicate that textures should be cached */
	private boolean shouldCache = true;

	/** Color Override for the item, String equivalent of Java Colors */
	private String customColor;
	
	/** Tint Color used to colorize a texture */
	private Colorf tintColor = null;
	
	/** Small Image Icon (typically path) */
	private String smallImageIconName = null;
	
	/** Large Image Icon (typically path) */
	private String largeImageIconName = null;
	
	/** Small Image File */
	private String smallImageFile = null;

	/** Large Image File */
	private String largeImageFile = null;

	/** Optional Alpha Mask for tuning/transparency of items */
	private IceMaterial alphaMask = null;	
	
	/** Manufacturer that provided this material */
	private String manufacturerCode = null;
	
	/** Flag to indicate if this material should not be tiled */
	private boolean isNoTile = false;

	/** Indicates if and how textures applied to this material should wrap */
	private TextureBoundaryMode boundaryMode;
	
	/** String name for fx finish that is used if it is present. */
	private String fxFinishName = null;
	
	/** String ID used to look up ICERENDER Preset Material definitions */
	@Deprecated
	private String iceRenderPresetMaterialID = null;
	
	/** Flag indical if this material should be treated like glass - for undraped optex mostly */
	private boolean isGlassLike = false;
	
	private String userPromptTitle = "";
	
	/**
	 * Stays NONE until getPresetMaterialID finds an ID. That method never resets it, so a later
	 * call that finds nothing keeps the earlier source.
	 */
	private PresetMaterialSource presetMaterialSource = PresetMaterialSource.NONE;

	/**
	 * Constructor without a texture map
	 * 
	 * @param materialName
	 * @param uScale
	 * @param vScale
	 * @param uvRotation
	 * @param transparency
	 * @param tintColor
	 */
	public IceMaterial(String materialName, float uScale, float vScale, float uvRotation, float transparency, Colorf tintColor) {
		this(materialName, null, uScale, vScale, uvRotation, transparency, tintColor);
	}

	/**
	 * Constructor with a texture map
	 * 
	 * @param materialName
	 * @param textureMapName
	 * @param uScale
	 * @param vScale
	 * @param uvRotation
	 * @param transparency
	 * @param tintColor
	 */
	public IceMaterial(String materialName, String textureMapName, float uScale, float vScale, float uvRotation, float transparency, Colorf tintColor) {
		this(materialName, textureMapName, uScale, vScale, uvRotation, transparency, tintColor, null, false, null);
	}

	/**
	 * Constructor with addition of isGlassLike
	 * 
	 * @param materialName
	 * @param textureMapName
	 * @param uScale
	 * @param vScale
	 * @param uvRotation
	 * @param transparency
	 * @param tintColor
	 * @param isGlassLike
	 */
	public IceMaterial(String materialName, String textureMapName, float uScale, float vScale, float uvRotation, float transparency, Colorf tintColor, 
			String iceRenderPresetMaterialID, boolean isGlassLike, String manufacturerCode) {
		this(materialName, textureMapName, uScale, vScale, uvRotation, transparency, tintColor, 
				iceRenderPresetMaterialID, isGlassLike, manufacturerCode, TextureBoundaryMode.WRAP);
	}

	/**
	 * Constructor with addition of boundary mode
	 * 
	 * @param materialName
	 * @param textureMapName
	 * @param uScale
	 * @param vScale
	 * @param uvRotation
	 * @param transparency
	 * @param tintColor
	 * @param isGlassLike
	 */
	public IceMaterial(String materialName, String textureMapName, float uScale, float vScale, float uvRotation, float transparency, Colorf tintColor, 
			String iceRenderPresetMaterialID, boolean isGlassLike, String manufacturerCode, TextureBoundaryMode boundaryMode) {
		this.materialName = materialName;
		this.manufacturerCode = manufacturerCode;

		// The texture name must be set before setUVScalesBasedOnImageProperties, because the image
		// property lookup is keyed on it.
		if (textureMapName != null) {
			setTextureMapName(textureMapName);
		}

		this.uScale = uScale;
		this.vScale = vScale;
		// The scales passed in are defaults that image properties may overwrite.
		setUVScalesBasedOnImageProperties();

		this.uvRotation = uvRotation;
		this.transparency = transparency;
		this.tintColor = tintColor;
		// Stored lower-cased, matching the MT value returned by
		// getRenderMaterialFromImageProperties.
		this.iceRenderPresetMaterialID = iceRenderPresetMaterialID != null ? iceRenderPresetMaterialID.toLowerCase() : null;
		this.isGlassLike = isGlassLike;
		this.boundaryMode = boundaryMode;

	}
	
	/**
	 * Derives UV scales from the manufacturer's image properties. IW and IH are widths in inches,
	 * and scale = 19 / value, so IW=38 gives uScale 0.5. An unparseable value falls back to 6
	 * (19/6 ≈ 3.17). A value of 0.01 or less leaves the scale unchanged. When only one of IW and
	 * IH is present, the other axis copies it. Without image properties, the constructor scales
	 * are kept.
	 */
	public void setUVScalesBasedOnImageProperties() {
		ImageProperties imageProperties = getImageProperties();
		
		if (imageProperties != null) {
			String propVal = imageProperties.getProperty( "IW" );	// image width, inches
			String propVal2 = imageProperties.getProperty( "IH" );	// image height, inches
			if (propVal != null) {
				float props = 6;
				try { props = Float.parseFloat( propVal ); }
				catch (NumberFormatException nfe) {}
				if (props > 0.01f) {
					uScale = 19.0f / props;
					if (propVal2 == null) {
						vScale = uScale;
					}
				}
			}
			if (propVal2 != null) {
				float props = 6;
				try { props = Float.parseFloat( propVal2 ); }
				catch (NumberFormatException nfe) {}
				if (props > 0.01f) {
					vScale = 19.0f / props;
					if (propVal == null) {
						uScale = vScale;
					}
				}
			}

			// DI is used only when neither IW nor IH exists. The scale becomes 19 / (pixels / DI),
			// with DI defaulting to 72. For example, a 100 px wide image with DI 72 gives uScale
			// 19*72/100. If the image fails to load, both scales are left as they were.
			if (propVal == null && propVal2 == null) {
				propVal = imageProperties.getProperty( "DI" );
				if (propVal != null) {
					BufferedImage image = null;

					try {
						image = ImagePool.getImagePool().getImage( new File(textureMapName ), false);
						float ppi = 72f;
						try { ppi = Float.parseFloat( propVal ); }
						catch (NumberFormatException nfe) {}

						// scale from the image size in pixels combined with the DI value
						float imageSize = image.getWidth() / ppi;
						if (imageSize > 0.01f) {
							uScale = 19.0f / imageSize;
						}

						imageSize = image.getHeight() / ppi;
						if (imageSize > 0.01f) {
							vScale = 19.0f / imageSize;
						}
					}
					catch (IOException ioe) {}
				}
			}
			// EW-oriented textures swap U and V so the scales follow the 90° rotation. Equal
			// scales need no swap.
			if (uScale != vScale) {
				if (rotate90Degrees()) {
					float x = uScale;
					uScale = vScale;
					vScale = x;					
				}
			}
		}
	}

	// TODO Move these to elsewhere in utility
	private static final String[] MAPPED_VALID_EXTS = {
		".*\\.[jJ][pP][gG]$", ".*\\.[jJ][pP][eE][gG]$",
		".*\\.[pP][nN][gG]$", ".*\\.[gG][iI][fF]$", ".*\\.[tT][gG][aA]$"
	};
	
	
	/**
	 * Looks up image properties for the texture. It returns null when there is no texture name, no
	 * manufacturer code, an unknown manufacturer, or a lookup IOException. A derived manufacturer
	 * code is stored in the field, so later calls skip the derivation.
	 */
	public ImageProperties getImageProperties() {
		// TODO: Check if properties have already been loaded.
		
		ImageProperties imageProperties = null;

		if ( manufacturerCode == null && textureMapName != null) {
			// Check for manufacturer code
			String[] pathParts = this.textureMapName.split("[\\\\\\/]");
			for (int x = 0; x < pathParts.length; x++) {
				String s = pathParts[x];
				if (s != null && s.equalsIgnoreCase("Catalogs")) {
					if ((x + 2 < pathParts.length) && (pathParts[x + 2] != null && pathParts[x + 2].equalsIgnoreCase("Textures"))) {
						manufacturerCode = pathParts[x + 1];
						break;
					}
				}
			}
			if (manufacturerCode == null) {
				// The first plugin adapter that returns a non-null code wins.
				Iterator adapters = PluginManager.getMaterialCustomizer().getMaterialAdapters().iterator();
				
				while (adapters.hasNext()) {
					IceMaterialAdapter materialAdapter = (IceMaterialAdapter) adapters.next();
					manufacturerCode = materialAdapter.deriveManufacturerCodeFromTextureMapName(textureMapName);
					if (manufacturerCode != null) {
						break;
					}
				}
			}
		}
		
		if (manufacturerCode != null && textureMapName != null) {
			Manufacturer mfgr = ManufacturerManager.getManufacturer(manufacturerCode);
			
			if (mfgr != null) {
				File file = new File(textureMapName);
				String fileName; 
				
				// Only a .jpg extension is stripped before the lookup; other extensions stay part
				// of the key.
				if (file.getName().matches(".*\\.[jJ][pP][gG]$")) {
					fileName = FileUtilities.removeExtension(file.getName());
				}
				else {
					fileName = file.getName();
				}
				
				try {
					imageProperties = mfgr.getImageProperties(fileName);
				}
				catch (IOException ioe) {
					
				}
			}
		}
		
		return imageProperties;
	}
	

	/**
	 * Always creates a distinct instance, except the material name and the texture name stay the same
	 * (used to seperate the same material for two different shapes)
	 */
	public IceMaterial clone() {
		// Goes through the ten-argument constructor. Boundary mode therefore resets to WRAP and UV
		// scales are recomputed from image properties. Caption, custom color, U/V modifiers, alpha
		// mask, no-tile, cache mode and FX finish are not carried over.
		return new IceMaterial(materialName, textureMapName, uScale, vScale, uvRotation, transparency, tintColor, iceRenderPresetMaterialID, isGlassLike, manufacturerCode);
	}

	public void applyTo(Shape3D shape) {
		applyTo(shape, uScale, vScale, null);
	}
	
	/**
	 * Applies the texture to a Shape
	 * 
	 * @param shape
	 */
	public void applyTo(Shape3D shape, float uScale, float vScale, TransformableEntity entity) {
		// A null entity is treated as neither from the clay model catalog nor a catalog part.
		// Rotation is always applied.
		boolean fromClayModelCatalog;
		boolean isCatalogPart = false;

		if (entity != null) {
			fromClayModelCatalog = entity.fromClayModelCatalog();
			if (entity instanceof BasicCatalogPart) {
				isCatalogPart = true;
			}
		}
		else {
			fromClayModelCatalog = false;
		}
		applyTo(shape, uScale, vScale, true, fromClayModelCatalog, isCatalogPart, entity);
	}
	
	public void applyTo(Shape3D shape, boolean doRotations) {
		applyTo(shape, uScale, vScale, doRotations, false, false, null);
	}

	/**
	 * New version of "applyTo" that is so very messy that it has to be passed
	 * flags rather than incidentals.
	 * 
	 * @param shape
	 * @param uScale
	 * @param vScale
	 * @param doRotations
	 * @param fromClayModelCatalog
	 */
	public void applyTo(Shape3D shape, float uScale, float vScale, boolean doRotations, boolean fromClayModelCatalog, boolean isCatalogPart, TypeableEntity entity) {
		// =============
		// Apply Texture
		// =============
		if (!fromClayModelCatalog && !getMaterialName().equals("NoMaterial") && !getMaterialName().equals("No_Material")) {		
			// A custom color takes precedence over the texture and skips texture, tint and filter
			// setup.
			if (getCustomColor() != null) {
				boolean makeOpaque = true; // Later, allow for trans
				Utility3D.applyColorUVThree(shape, getCustomColor(), transparency, makeOpaque);
			} else {
				// Accessory materials get neither the texture nor the missing-texture log.
				boolean isAccessoryManufacturer = (materialName != null && materialName.equals("Accessory_Material")) ? true : false;

				if (textureMapName == null && !isAccessoryManufacturer) {
					logger.error("Texture file is null (missing) for " + (shape != null ? shape.getName() : "")
							+ " : " + (entity != null ? entity.getClass() + " : " + entity.getOptionId() : ""));
				}

				if (!isAccessoryManufacturer) { // TODO: Re-evaluate this
					boolean rotated = rotate90Degrees();					
					Utility3D.applyTexUVThree(shape, textureMapName, shouldCache, rotated, boundaryMode);
				}

				// Tinting uses shape colors only for .png files under a rendermaterials folder;
				// other textures get coloring attributes.
				if (isColorAgnosticTexture(textureMapName) && this.tintColor != null) {

					// TODO: If this stops the vertical/horizontal tuning from working, 
					// then take it out and add code to 'clamp' uvTransform to 0.0 to 1.0
					// UV mapping texture.
					Utility3D.traverseSetColor(shape, this.tintColor, true);
					
				} else {
					if (this.getTintColor() != null) {
						ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(this.getTintColor());
						shape.getAppearance().setColoringAttributes(ca);
					}
				}

				if (textureMapName != null) {
					String textureFilter = "";
					boolean hasFilter = false;

					try {
						textureFilter = ImagePool.getImagePool().getTextureFilter(textureMapName, shouldCache);
						hasFilter = true;
					} 
					catch (IOException e) {
						// On failure the filter step is skipped, and the texture is still applied.
						logger.error("Problem getting Texture Filter", e);
					}

					if (hasFilter) {
						Utility3D.setFilterTexture(shape, textureFilter);
					}
				}
			}
		} else {
			Utility3D.applyNoMaterial(shape, getTextureMapName(), fromClayModelCatalog);

			if ( ! IceBoxApp.DISPLAY_MISSING_TEXTURE_INFO) {
				// Only affects the local scales passed to rotateTexture; the fields are unchanged.
				uScale = 3.0f;	// fixed scale for shapes without a material
				vScale = 3.0f;
			}
		}
			
		// ===============
		// Apply Signature
		// ===============
		if (caption != null) {
			applyCustomSignature(shape, caption);
		}

		// ================
		// Texture Rotation
		// ================
		
		if (doRotations) {
			rotateTexture(shape, uScale, vScale);
		}

		// Tint color handed to the render material lookup
		float[] tintColor3 = null;
		
		// Without a tint, white is used, which is also what every branch finally sets as the shape
		// color at the traverseSetColor call below.
		if (this.tintColor != null) {
			tintColor3 = new float[] { this.tintColor.r(), this.tintColor.g(), this.tintColor.b() };
		}
		else {
			tintColor3 = new float[] { 1f, 1f, 1f };
		}
		
		IceRenderMaterial irMaterial = IceRenderClient.getIceRenderMaterialFor3D(shape, entity, this, tintColor3, null);
		
		Utility3D.traverseSetColor(shape, new Colorf(tintColor3), true);

		// Dropping the ICERender material skips all reflection and ICERender transparency
		// parameters below.
		if (irMaterial != null && irMaterial.getBooleanValue("has_horizontal_reflections", false)) {
			// Ignore reflection values for materials with horizontal reflections
			irMaterial = null;
		}

		
		float reflectivity = 0;
		float reflGloss = 1.0f;
		float refrGloss = 1.0f;
		boolean reflHlOnly = false;
		float brdf0 = 0;
		float brdf90 = 0;
		int fresnel = -1;
		boolean hasReflectivity = false;
		boolean hasBRDF0 = false;
		boolean hasBRDF90 = false;
		boolean hasFresnel = false;
		
		boolean glassAdded = false;
		
		boolean noReflectivity = false;

		boolean hasTransparency = false;
		// Hides the field; this holds ICERender's value, while this.transparency holds the
		// data-miner value.
		float transparency = 0;
		
		boolean isRgfBasedRefraction = true;

		if ( ! noReflectivity && irMaterial != null) {
			ArrayList params = irMaterial.getParams();
			
			if (params != null) {
				Iterator it = params.iterator();
				
				while (it.hasNext()) {
					IceRenderMaterialParameter par = (IceRenderMaterialParameter) it.next();
					
					// If a parameter name appears more than once, the last occurrence wins.
					// refl_gloss and hl_gloss share reflGloss.
					if (par.getName().equals("reflectivity")) {
						reflectivity = par.getFloatValue();					
						if (noReflectivity) {
							reflectivity = 0;
						}
						hasReflectivity = true;
					}
					else if (par.getName().equals("refl_gloss") || par.getName().equals("hl_gloss")) {
						reflGloss = par.getFloatValue();
					}
					else if (par.getName().equals("refr_gloss")) {
						refrGloss = par.getFloatValue();
						// A refr_gloss carrying a string value disables overriding transparency
						// with ICERender's value.
						isRgfBasedRefraction = par.getStringValue() == null ? true : false;
					}
					else if (par.getName().equals("refl_hl_only")) {
						reflHlOnly = par.getBooleanValue();
					}
					else if (par.getName().equals("brdf_0_degree_refl")) {
						brdf0 = par.getFloatValue();
						hasBRDF0 = true;
					}
					else if (par.getName().equals("brdf_90_degree_refl")) {
						brdf90 = par.getFloatValue();
						hasBRDF90 = true;
					}
					else if (par.getName().equals("brdf_fresnel")) {
						fresnel = par.getIntValue();
						hasFresnel = true;
					}
					else if (par.getName().equals("transparency")) {
						transparency = par.getFloatValue();
						hasTransparency = true;
					}
				}
			}
		}

		boolean isTransparentItem = false;
		
		// Data-miner transparency counts only without a custom color. ICERender transparency
		// counts only for non-glass-like materials.
		if ((getCustomColor() == null && this.transparency > 0) // regular transparency from data-miner
			|| 
			(!isGlassLike && irMaterial != null && hasTransparency && transparency > 0) // transparency from ICERender
		) {
			float trans = this.transparency;
			
			// ICERender transparency replaces the data-miner value only when refr_gloss exceeds
			// 0.90. For example, data-miner 0.3 with ICERender 0.6 gives 0.6 at gloss 0.95, but
			// stays 0.3 at gloss 0.85, which then gets render pass 113.
			if (irMaterial != null && hasTransparency && transparency > 0 && isRgfBasedRefraction && refrGloss > 0.90f) {
				trans = transparency;				// overwrite the transparency from data-miner with the one from ICERender
			}
			
			// Catalog parts skip the backface-culling layer.
			createTransparency(shape, !isCatalogPart, refrGloss, trans);
			isTransparentItem = true;
		}
		
		// Code to create reflection effects 
		else {
			if (isGlassLike) {
				isTransparentItem = true;
				Ice3dAppearance.addGlassReflection(shape, 0f, false, isNoTile());
			}
			else {
				// Materials that are only very slightly transparent get their own rendering attributes
				if (this.transparency > 0.001f && this.transparency < 0.05f) {
					Appearance ap = shape.getAppearance();
					RenderingAttributes rAttributes = Ice3dAppearance.getNewOrExistingRenderingAttributes(
							true, false, 0f, TestFunction.ALWAYS, true, TestFunction.ALWAYS, 0);
					ap.setRenderingAttributes(rAttributes);
				}

				if (ControlView3D.hasReflectionEffects() && hasReflectivity) {
				
					// Fresnel 0: weight the reflectivity by the BRDF reflection values
					if (hasFresnel && fresnel == 0) {
						if (hasBRDF0 && hasBRDF90) {
							// Averages the two BRDF-weighted values. For example, reflectivity 0.9
							// with brdf0 0.8 and brdf90 1.0 gives 0.81.
							reflectivity = (reflectivity * brdf0 + reflectivity * brdf90) * 0.5f;
						}
						else {
							if (hasBRDF0) {
								reflectivity *= brdf0;
							}
							else if (hasBRDF90) {
								reflectivity *= brdf90;
							}
						}
						
					}
					else if (hasFresnel && fresnel == 1) {
						// Fresnel 1: reflections only on horizontal surfaces, so 
						// no environment map is added
						reflHlOnly = true;
					}
					
					// Only reflectivity above 0.75 gets an environment map, so 0.81 qualifies
					// while 0.72 would not.
					if (reflectivity > 0.75f && ! reflHlOnly) {
						Ice3dAppearance.addEnvironmentMapReflection(shape, reflectivity, reflGloss);
						glassAdded = true;
					}
				}			
			}
		}
		
		// If no envmaps were applied, strip any envmaps from the item
		if (
				! glassAdded 
				&& ! isTransparentItem
				&& Ice3dAppearance.getEnvMapIndex(shape.getAppearance()) != -1
		) {
			// Clears reflections left by an earlier application, so reapplying a material does not
			// keep old environment maps.
			ControlView3D.removeReflectionFromShape(shape);
		}

	}
	
	/**
	 * True only when the OR property equals EW, ignoring case. Each call repeats the image
	 * property lookup.
	 */
	public boolean rotate90Degrees() {
		boolean rotated = false;
		ImageProperties imageProperties = getImageProperties();
		
		if (imageProperties != null) {
			String propVal = imageProperties.getProperty( "OR" );
			if (propVal != null) {
				boolean isPortraitMode = propVal.equalsIgnoreCase("EW");
				if (isPortraitMode) {
					rotated = true;	
				}
			}
		}
		return rotated;
	}

	/**
	 * Only shapes whose names contain "_UV3" receive the texture.
	 */
	public void applyTo(Group group) {
        //set uv
        Vector<Shape3D> shapes = Utility3D.findShapesBySubstring(group, "_UV3", new Vector<Shape3D>());
        for (Shape3D shape: shapes) {
            Utility3D.applyTexVertData(shape, textureMapName);
        }
    }
	
	/**
	 * Formats one long text into lines of max length 20. We need to do this
	 * because canvas/graphics do not support wordwrapping.
	 */
	private Vector<String> formatTextIntoLines(String text) {
		Vector<String> v = new Vector<String>();
		int startPos = 0;
		int maxLineLength = 20;

		while (startPos < text.length()) {
			int endPos = startPos + maxLineLength;

			if (endPos >= text.length()) {
				endPos = text.length();
			}

			v.addElement(text.substring(startPos, endPos));
			startPos = endPos;
		}

		return v;
	}

	/**
	 * Draws the caption onto the graphics buffer of the shape.
	 * 
	 * @param shape
	 * @param text
	 */
	private void applyCustomSignature(Shape3D shape, String text) {
		Appearance ap = shape.getAppearance();
        TextureUnit tu = null;
        Texture tex = null;
        int textureUnitsCount = ap.getTextureUnitsCount();

        // Draws on the last texture unit when there are two or three, and otherwise on unit 0. The
        // texture there must be a Texture2D.
        if (textureUnitsCount == 3) {
	        tu = ap.getTextureUnits()[2];
	        tex = tu.getTexture();
        }
        else if (textureUnitsCount == 2) {
	        tu = ap.getTextureUnits()[1];
	        tex = tu.getTexture();
        }
        else {
	        tu = ap.getTextureUnits()[0];
	        tex = tu.getTexture();
        }

		Texture2D tex2D = (Texture2D) tex;
		Graphics2D g = tex2D.getTextureCanvas();
		AffineTransform at = new AffineTransform();
		
		// Mirrors both axes at double size, so drawing at (-120, -120) lands at (240, 240) on the
		// canvas. Each line moves 18 units, which is 36 pixels.
		at.scale(-2, -2);
		g.setTransform(at);
		g.setColor(Color.BLUE);
		// Draws the caption field; the text parameter is not read.
		Vector<String> lines = formatTextIntoLines(caption);

		for (int i = 0; i < lines.size(); i++) {
			g.drawString(lines.elementAt(i), -120, -120 + (18 * i));
		}
	}

	/**
	 * Applies the texture, filter, transparency and texture transform to a
	 * parametric shape
	 */
	public void applyToParametric(Shape3D shape) {
		String textureFilter = "";
		boolean hasFilter = false;

		try {
			// Always uses the cached filter, regardless of the cache mode.
			textureFilter = ImagePool.getImagePool().getTextureFilter(textureMapName, true);
			hasFilter = true;
		} 
		catch (IOException e) {
			logger.trace("Can't get Texture filter", e);
		}

		// TODO: which UV is this?
		Utility3D.applyTexUVThree(shape, textureMapName);
		
		if (hasFilter) {
			Utility3D.setFilterTexture(shape, textureFilter);
		}

		// ============================================
		// Apply Transparency (placed for Glass Tables)
		// ============================================
		if (transparency > 0) {
			// NO_GLOSS is not below LITE_GLOSS, so no special render pass is set.
			createTransparency(shape, true, NO_GLOSS, transparency);
		}

		rotateTexture(shape, uScale, vScale);
	}

	/**
	 * Creates a type of Transparency. Transparency is usually combined with a
	 * special render setting sorting and with disabled backface culling which
	 * can be turned on
	 * 
	 * @param shape
	 * @param doBackfaceCull - true means add a more opaque material to get backfaces to cull
	 * @param gloss
	 * @param transparency
	 */
	private void createTransparency(Shape3D shape, boolean doBackfaceCull, float gloss, float transparency) {
		Appearance appearance = shape.getAppearance();
		appearance.setMaterial(null);	// Can't have both Transparency and Material
		Ice3dAppearance.addGlassReflection(shape, transparency, doBackfaceCull, isNoTile());
		RenderingAttributes rAttributes = null;
		
		if (gloss < LITE_GLOSS && ! TextureUtilities.colorTextureHasVaryingColor(shape)) {
			int renderPass = 114;
			
			if (gloss < HEAVY_GLOSS) {
				renderPass = 112;
			}
			else if (gloss < MEDIUM_GLOSS) {
				renderPass = 113;
			}
	
			rAttributes = Ice3dAppearance.getNewOrExistingRenderingAttributes(
				true, false, 0f, TestFunction.ALWAYS, 
				true, TestFunction.ALWAYS, renderPass);
			appearance.setRenderingAttributes(rAttributes);
		}
		
		if (tintColor != null) {
			ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(tintColor);
			appearance.setColoringAttributes(ca);
		}

		shape.setAppearance(appearance);
	}

	/**
	 * Does both <b>scale</b> and <b>rotate</b> the texture with the given data
	 * 
	 * @param shape
	 * @param uScale
	 * @param vScale
	 */
	private void rotateTexture(Shape3D shape, float uScale, float vScale) {
		Transform3D transform = new Transform3D();
		Transform3D center = new Transform3D();
		Transform3D rotation = new Transform3D();
		Transform3D size = new Transform3D();

		Appearance appearance = shape.getAppearance();

		int textureUnitIndex = 1;
		if (appearance.getTextureUnitsCount() <= 1) {
			textureUnitIndex = 0;
		}

		TextureUnit TU = appearance.getTextureUnit(textureUnitIndex);
		TextureAttributes TA = TU.getTextureAttributes();

		// - rotation angle
		// this is our rotation
		rotation.rotZ(uvRotation);

		// - translate by half to center
		// set the transform to identity
		transform.setIdentity();

		// get a translation for centering the texture
		center.setTranslation(new Vector3f(0.5f, 0.5f, 0));
		// set our transform to center the texture
		transform.mul(center);

		// - scaling
		// set the texture scaling
		size.setScale(new Vector3d(uModifier * uScale, vModifier * vScale, 1.0));

		// apply the rotation on top of the center translation
		transform.mul(rotation);

		// pull the texture back to the corner
		center.setTranslation(new Vector3f(-0.5f, -0.5f, 0));
		transform.mul(center);

		// apply the size (scaling)
		transform.mul(size);

		TextureAttributes taTemp = null;
		
		// Keeps the existing mode and combine settings and replaces only the transform.
		if (TA != null) {
			taTemp = Ice3dAppearance.getNewOrExistingTextureAttributes(TA.getTextureMode(), TA.getTextureBlendColor(),
					transform, TA.getCombineRGBMode(), TA.getCombineAlphaMode(), new TextureCombineSource[] { TA.getCombineRGBSource(0),
							TA.getCombineRGBSource(1), TA.getCombineRGBSource(2) }, new TextureCombineSource[] { TA.getCombineAlphaSource(0),
							TA.getCombineAlphaSource(1), TA.getCombineAlphaSource(2) }, new TextureCombineFunction[] {
							TA.getCombineRGBFunction(0), TA.getCombineRGBFunction(1), TA.getCombineRGBFunction(2) },
					new TextureCombineFunction[] { TA.getCombineAlphaFunction(0), TA.getCombineAlphaFunction(1),
							TA.getCombineAlphaFunction(2) });
		}
		else {
			taTemp = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE, transform);
		}

		appearance.setTextureUnit(textureUnitIndex, Ice3dAppearance.getNewOrExistingTextureUnit(TU.getTexture(), taTemp));
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCacheMode(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public String getCustomColor() {
		return customColor;
	}

	public void setCustomColor(String customColor) {
		this.customColor = customColor;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getTextureMapName() {
		return textureMapName;
	}

	/**
	 * Expands the ICE_ROOT and then the CATALOG_ROOT placeholders, each only when that root is
	 * configured.
	 */
	public void setTextureMapName(String textureMapName) {
		if (IceBoxApp.ICE_ROOT != null) {
			textureMapName = textureMapName.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
		}

		if (IceBoxApp.CATALOG_ROOT != null) {
			textureMapName = textureMapName.replace("CATALOG_ROOT", IceBoxApp.CATALOG_ROOT);
		}

		this.textureMapName = textureMapName;
	}

	public Colorf getTintColor() {
		return tintColor;
	}

	/**
	 * Null becomes white. Constructors can still leave the tint null.
	 */
	public void setTintColor(Colorf tintColor) {
		if (tintColor == null) {
			tintColor = getDefaultTintColor();
		}
		
		this.tintColor = tintColor;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	
	public boolean isNoTile() {
		return isNoTile;
	}
	
	public void setIsNoTile(boolean isNoTile) {
		this.isNoTile = isNoTile;
	}
	

	public float getUScale() {
		return uScale;
	}

	public void setUScale(float scale) {
		uScale = scale;
	}

	public float getUvRotation() {
		return uvRotation;
	}

	public void setUvRotation(float uvRotation) {
		this.uvRotation = uvRotation;
	}

	public float getVScale() {
		return vScale;
	}

	public void setVScale(float scale) {
		vScale = scale;
	}

	public void setUModifier(float modifier) {
		uModifier = modifier;
	}

	public void setVModifier(float modifier) {
		vModifier = modifier;
	}

	/**
	 * Overwritten toString method
	 */
	public String toString() {
		return "IceMaterial: " + materialName + "\ntex: " + textureMapName + "\nuS: " + uScale + "\nvS: " + vScale + "\nuvRot: " + uvRotation
				+ "\ntransp: " + transparency + "\ntint: " + tintColor + "\nalphaMask: " + (hasAlphaMask() ? getAlphaMask().getTextureMapName() : "None");
	}

	public void setSmallImageIconName(String smallImageIconName) {
		this.smallImageIconName = smallImageIconName;
	}
	
	public void setLargeImageIconName(String largeImageIconName) {
		this.largeImageIconName = largeImageIconName;
	}
	
	public String getLargeImageIconName(){
		return largeImageIconName;
	}
	
	public String getSmallImageIconName() {
		return smallImageIconName;
	}

	public String getLargeImageFile() {
		return largeImageFile;
	}

	public String getSmallImageFile() {
		return smallImageFile;
	}

	public void setSmallImageFile(String smallImageFile) {
		this.smallImageFile = smallImageFile;
	}

	public void setLargeImageFile(String largeImageFile) {
		this.largeImageFile = largeImageFile;
	}

	public void setAlphaMask(IceMaterial alphaMaskMaterial) {
		this.alphaMask = alphaMaskMaterial;
	}

	public IceMaterial getAlphaMask() {
		return alphaMask;
	}

	public boolean hasAlphaMask() {
		return alphaMask != null;
	}
	
	public void setUserPromptTitle(String title) {
		this.userPromptTitle = title;
	}
	
	public String getUserPromptTitle() {
		return userPromptTitle;
	}

	/**
	 * Returns the MT image property lower-cased, or null.
	 */
	public String getRenderMaterialFromImageProperties() {
		String presetMaterialID = null;
		ImageProperties props = getImageProperties();
		
		if (props != null) {
			presetMaterialID = props.getProperty( "MT" );
		}

		if (presetMaterialID != null) {
			presetMaterialID = presetMaterialID.toLowerCase();
		}

		return presetMaterialID ;
	}

	public PresetMaterialSource getPresetMaterialSource() {
		return this.presetMaterialSource;
	}

	/**
	 * Precedence is FX finish name, then the image property MT, then the constructor's preset ID,
	 * then the file name without extension for textures under a rendermaterials folder. The FX
	 * finish name is returned as-is, without lower-casing.
	 */
	public String getPresetMaterialID() {
		String presetMaterialID = getFXFinishName();
		
		if (presetMaterialID != null) {
			presetMaterialSource = PresetMaterialSource.FX_FINISH_ATTRIBUTE;
			return presetMaterialID;
		}
		
		if (textureMapName != null) {
			presetMaterialID = getRenderMaterialFromImageProperties();
			if (presetMaterialID != null) {
				presetMaterialSource = PresetMaterialSource.IMAGE_PROPERTIES;
			}
		}
		
		if (presetMaterialID == null) {
			if (iceRenderPresetMaterialID != null) {
				// since we're getting it from the product attribute, just make the variable name shorter for easier coding
				presetMaterialID = iceRenderPresetMaterialID;

				// make sure preset material id is not empty
				if (presetMaterialID != null) {
					presetMaterialSource = PresetMaterialSource.POSSIBLE_ATTRIBUTE;
				}

			} else if (textureMapName != null) {
				// No material ID provided, so we assume it's embedded in the RenderMaterials folder texture name
				if (isRenderMaterialTexture(textureMapName)) {
					// derive the preset material ID from the texture map name
					// assume the file extension is not part of the preset material ID
					presetMaterialID = FileUtilities.removeExtension(new File(textureMapName).getName());

					if (presetMaterialID != null) {
						presetMaterialSource = PresetMaterialSource.DEFAULT_TEXTURE;
					}
				}
			}
		}

		return presetMaterialID;
	}

	/**
	 * Indexed by enum ordinal. An entry is null where no mapped texture is defined.
	 */
	public String[] getMappedTexturesForMaterial() {
		IceRenderPresetMaterial.MappedTextureType[] mappedTexTypes = IceRenderPresetMaterial.MappedTextureType.values();
		String[] mappedMaterials = new String[mappedTexTypes.length];

		for (int x = 0; x < mappedTexTypes.length; x++ ) {
			mappedMaterials[mappedTexTypes[x].ordinal()] = getMappedTextureForMaterial(mappedTexTypes[x]);	
		}

		return mappedMaterials;
	}

	public String getMappedTextureForMaterial(IceRenderPresetMaterial.MappedTextureType mappedTexType) {
		String material = null;

		if (this.textureMapName != null) {
			File textureFile = new File(this.textureMapName);

			ImageProperties imageProperties = getImageProperties();
			
			if (imageProperties != null) {
				// get the proper property token for the texture(s) of the material
				String textureProp = mappedTexType.getToken();
				String textureFileName = imageProperties.getProperty(textureProp);

				if (textureFileName != null) {
					textureFileName = checkOrAddValidExtension(textureFileName, MAPPED_VALID_EXTS);
					// Mapped textures are resolved in the main texture's directory. For example, a
					// value of wood_bump becomes <dir>/wood_bump.jpg.
					material = textureFile.getParent() + File.separator + textureFileName;
				}
			}
		}

		return material;
	}
	
	/**
	 * Returns the file name unchanged if it has one of the valid extensions,
	 * otherwise appends ".jpg"
	 */
	private static String checkOrAddValidExtension(String textureFileName, String[] VALID_EXTENSIONS) {
		String modifiedFileName;
		
		modifiedFileName = textureFileName;
		
		if ( ! FileUtilities.hasValidExtension(textureFileName, VALID_EXTENSIONS)) {
			// Some file references are missing the file extension
			modifiedFileName = textureFileName + ".jpg";
		}

		return modifiedFileName;
	}
	
	@Deprecated
	private static boolean isRenderMaterialTexture(String path) {
		// Matches a rendermaterials folder in any case, with either slash style.
		return path != null && path.toLowerCase().matches(".*[\\\\/]rendermaterials[\\\\/].*");
	}

	public static boolean isColorAgnosticTexture(String path) {
		boolean colorAgnostic = false;

		if (path != null) {
			path = path.toLowerCase();
			if (path.endsWith(".png")) {
				if (isRenderMaterialTexture(path)) {
					// This is a simply colored texture that simply serves for applying the color to models
					colorAgnostic = true;
				}
			}
		}

		return colorAgnostic;
	}

	public static Colorf getDefaultTintColor() {
		return new Colorf(1.0f, 1.0f, 1.0f);
	}

	
	// =========================================================================
    // Utility classes and types
    // =========================================================================

	public enum PresetMaterialSource { 
		/**
		 * This class sets only IMAGE_PROPERTIES, POSSIBLE_ATTRIBUTE, DEFAULT_TEXTURE and
		 * FX_FINISH_ATTRIBUTE, besides the initial NONE.
		 */
		NONE, 
		IMAGE_PROPERTIES,
		POSSIBLE_ATTRIBUTE, 
		DEFAULT_TEXTURE, 
		HARD_CODED, 
		APPEARANCE, 
		PROPERTY_FILE, 
		FX_FINISH_ATTRIBUTE };

	public void setFXFinishName(String fxFinish) {
		this.fxFinishName = fxFinish;
	}

	public String getFXFinishName() {
		return this.fxFinishName;
	}

}
