/*
 * Turns a host entity's render attributes and one of its mesh shapes into a LightSourceData record
 * that describes a glowing surface finish and, optionally, a scene light to create. assignHost
 * stores the entity that createLightSourceData later inspects, so it has to run first. With no
 * host, or a host of neither handled kind, the result is null. Accessory hosts are matched by
 * current option id, then by type id, then by screen shape names, and each match places the light
 * relative to the entity's world-space base point. Custom items yield emissive-only records driven
 * by boolean and colour attributes.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter.SceneGraphTransmitterLightType;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

import org.xith3d.scenegraph.Shape3D;

public class LightSourceAspect implements IceLightSourceAspect, IceAspectInitialization {
	/**
	 * Entity set by assignHost. createLightSourceData dispatches on its runtime class, and
	 * getEntity exposes it only when it is an EntityObject.
	 */
	private IceEntity host;
	
	/**
	 * Shape of an area light. Only Quad is assigned in this class, with its size held in
	 * dimensions.
	 */
	public static enum AreaLightType {None, Quad, Sphere, Disc};
	/**
	 * Mutable result record filled field by field by createLightSourceData. The emissive fields
	 * describe how the shape's own material glows. Location, target, brightness, color, lightType
	 * and the spot or area settings describe a separate scene light, meant to be built only when
	 * doCreateLightSource is true.
	 */
	public static class LightSourceData {
		public boolean isValid = false;
		public boolean hasEmissiveMaterial;
		public String emissiveFxFinish = null;
		/**
		 * RGBA in the 0..1 range, with four elements when set.
		 */
		public double[] emissiveColor = null;
		public double emissiveBrightness = 0.0;
		public boolean colorOnly = false;
		public Point3f location;
		public Point3f target;
		public double brightness = 0.0;
		public double[] color = null;
		/**
		 * Default cone kept by any branch that doesn't set it; the desk lamp reads its own
		 * attribute instead.
		 */
		public float spotAngle = 160.0f;
		public SceneGraphTransmitterLightType lightType;
		public AreaLightType areaType = AreaLightType.None;
		/**
		 * Area light extent: the quad branches set x and y (24 by 24 or 24 by 48) and leave z at
		 * 0.
		 */
		public Point3d dimensions = new Point3d();
		/**
		 * Copied from the host's unique id, so every record built for shapes of one entity carries
		 * the same value.
		 */
		public long lightId;
		public boolean doCreateLightSource = false;
		/**
		 * Set only for custom items, from IceRenderLightPulsatingPeriod, and 0 otherwise.
		 */
		public float pulsatingPeriod = 0.0f;
	}
	
	/**
	 * Does nothing; all state this class uses comes from assignHost.
	 */
	@Override
	public void initialize() {
		
	}
	
	@Override
	public void assignHost(IceEntity e) {
		// Must be called before createLightSourceData, which otherwise sees a null host and
		// returns null.
		host = e;
	}
	
	@Override
	public EntityObject getEntity() {
		// Returns null for hosts that are not EntityObject, including a host that was never
		// assigned.
		if (host instanceof EntityObject){
			return (EntityObject) host;
		}
		return null;
	}
	
	/**
	 * Called per shape and returns a fresh record when the host and shape pair matches a known
	 * light, else null. Some accessory branches ignore the shape, so every shape of such an entity
	 * gets its own record with the same lightId.
	 */
	@Override
	public LightSourceData createLightSourceData(Shape3D shape) {
		// Stays null unless the host and shape match one of the known light sources
		LightSourceData result = null;
		// Branch order matters here. Option ids are checked before the FlatscreenOnArmType type id
		// and before screen-name matching, so an entity whose option matches an earlier branch
		// never reaches the screen logic, even if IceRenderScreenShapes is set.
		if (host instanceof AccessoryEntity){
			AccessoryEntity e = (AccessoryEntity) host;
			
			TypeObject currentType = e.getCurrentType();
			OptionObject currentOption = e.getCurrentOption();
			LightSourceData lightSourceData = new LightSourceData();
			lightSourceData.lightId = e.getUniqueId();
			// Stays null when the colour attribute is absent, and the branches then pass that null
			// on into color and emissiveColor.
			double[] lightColor = null;
			String lightColorString = e.getAttributeValueAsString("IceRenderLightColor");
	        if (lightColorString != null) {
	        	lightColor = new double[4];
	        	// Expects "R,G,B" in 0..255, so "255,128,0" gives {1.0, about 0.502, 0.0, 1.0}.
	        	// Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-number
	        	// throws NumberFormatException. Alpha is always forced to 1.
	        	String[] lightColorSplit = lightColorString.split(",");
	    		lightColor[0] = Float.parseFloat(lightColorSplit[0]) / 255.0f;
	    		lightColor[1] = Float.parseFloat(lightColorSplit[1]) / 255.0f;
	    		lightColor[2] = Float.parseFloat(lightColorSplit[2]) / 255.0f;
	    		lightColor[3] = 1.0f;
	        }
			float lightBrightness = e.getAttributeValueAsFloat("IceRenderLightBrightness", 0.0f);
			// Comma-separated list of shape names that the last branch treats as screens.
			String lightScreenShapes = e.getAttributeValueAsString("IceRenderScreenShapes", null);
			
			// Light Source: Desk Lamp Option
			if (currentOption.getId().equals("LightDeskLampOption")) {
				// The desk lamp branch doesn't test the shape name, so it fires for every shape of
				// the entity.
				lightSourceData.emissiveFxFinish = null;
				lightSourceData.hasEmissiveMaterial = false;
				lightSourceData.emissiveColor = null;
				lightSourceData.emissiveBrightness = 0.0;
				lightSourceData.brightness = lightBrightness;
				lightSourceData.color = lightColor;
				float lampAngleWorldSpace = e.getRotationWorldSpace();
				// ** ROTATION AMOUNT SPECIFIC TO DESK LAMP MODEL **
				Vector3f rotateVec = new Vector3f(0.0f, -10.0f, 0.0f);
				Matrix4f rotateMtx = new Matrix4f();
				// rotZ builds a rotation about the vertical axis by the entity's angle, taken in
				// radians as vecmath expects, and turns the fixed (0,-10,0) offset toward the
				// entity's facing: angle 0 keeps (0,-10), and angle pi/2 gives (10,0).
				rotateMtx.rotZ(lampAngleWorldSpace);
				rotateMtx.transform(rotateVec);
				// ** LIGHT VERTICAL OFFSET AMOUNT SPECIFIC TO DESK LAMP MODEL **
				Point3f basePt = new Point3f(e.getBasePointWorldSpace());
				basePt.x += rotateVec.x;
				basePt.y += rotateVec.y;
				// The light sits 8 units above the base point, shifted horizontally. Its target is
				// straight below at base height, so the spot points down.
				basePt.z += 8.0f;
				Point3f targetPt = new Point3f(basePt);
				// ** LIGHT DIRECTION SPECIFIC TO DESK LAMP MODEL **
				targetPt.z -= 8.0f;
				lightSourceData.location = basePt;
				lightSourceData.target = targetPt;
				lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT;
				// Spot cone comes from IceRenderLightSpotAngle, or 120 when unset, overriding the
				// field's 160 default.
				lightSourceData.spotAngle = e.getAttributeValueAsFloat("IceRenderLightSpotAngle", 120.0f);
				lightSourceData.doCreateLightSource = true;
				result = lightSourceData;
			}
			// Light Source: Floor Lamp Option
			else if (currentOption.getId().equals("LightFloorLampOption")) {
				// Lamp Shade
				if (shape.getName().equals("LampShade_UV1_FloorLamp01LampShadeCompleteMap")) {
					// Any brightness above 1e-5 counts as on and selects the glowing finish; zero
					// or negative picks the off finish.
					if (lightBrightness > 0.00001f) {
						lightSourceData.emissiveFxFinish = "lamp shade";
						lightSourceData.hasEmissiveMaterial = true;
					}
					else {
						lightSourceData.emissiveFxFinish = "lamp shade off";
						lightSourceData.hasEmissiveMaterial = false;
					}
					double[] lampShadeEmissiveColor = null;
					if (lightColor != null) {
						// Cloned so the whitening below leaves lightColor untouched, since it is
						// still stored as color.
						lampShadeEmissiveColor = lightColor.clone();
					}
					// Overwhitening factor
					float overWhiten = 0.25f;
					if (lightColor != null) {
						// Blends each channel 25% colour with 75% white: 0 becomes 0.75, 1 stays
						// 1, and 0.502 becomes about 0.876. The result always lies in 0.75..1 for
						// inputs in 0..1.
						lampShadeEmissiveColor[0] = (overWhiten * lampShadeEmissiveColor[0]) + ((1.0f - overWhiten) * 1.0f);
						lampShadeEmissiveColor[1] = (overWhiten * lampShadeEmissiveColor[1]) + ((1.0f - overWhiten) * 1.0f);
						lampShadeEmissiveColor[2] = (overWhiten * lampShadeEmissiveColor[2]) + ((1.0f - overWhiten) * 1.0f);
						lampShadeEmissiveColor[3] = (overWhiten * lampShadeEmissiveColor[3]) + ((1.0f - overWhiten) * 1.0f);
					}
					lightSourceData.emissiveColor = lampShadeEmissiveColor;
					// The shade only glows, at 1.5 times the attribute brightness. Its light
					// brightness is zeroed and doCreateLightSource is false, which leaves the
					// actual light to the lamp base branch.
					lightSourceData.emissiveBrightness = lightBrightness * 1.5;
					lightSourceData.brightness = 0.0;
					lightSourceData.color = lightColor;
					Point3f basePt = new Point3f(e.getBasePointWorldSpace());
					// Location is 56 units above the base; the target drops 56 back down to the
					// base point itself.
					basePt.z += 56.0f;
					Point3f targetPt = new Point3f(basePt);
					targetPt.z -= 56.0f;
					lightSourceData.location = basePt;
					lightSourceData.target = targetPt;
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
					lightSourceData.doCreateLightSource = false;
					result = lightSourceData;
				}
				// Lamp Base
				else if (shape.getName().equals("LampBase_UV1_FloorLamp01LampBaseCompleteMap")) {
					lightSourceData.emissiveFxFinish = null;
					lightSourceData.hasEmissiveMaterial = false;
					lightSourceData.emissiveColor = null;
					lightSourceData.emissiveBrightness = 0.0;
					lightSourceData.brightness = lightBrightness;
					lightSourceData.color = lightColor;
					Point3f basePt = new Point3f(e.getBasePointWorldSpace());
					basePt.z += 56.0f;
					Point3f targetPt = new Point3f(basePt);
					targetPt.z -= 56.0f;
					lightSourceData.location = basePt;
					lightSourceData.target = targetPt;
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
					// The base shape carries the floor lamp's real point light, placed at the same
					// spot as the shade.
					lightSourceData.doCreateLightSource = true;
					result = lightSourceData;
				}
			}
			// Light Source: Ceiling Light 01 Option
			else if (currentOption.getId().equals("LightCeilingLightOption01")) {
				if (shape.getName().equals("LampShade_UV1_CeilingLight01LampShadeCompleteMap")) {
					lightSourceData.emissiveFxFinish = null;
					lightSourceData.hasEmissiveMaterial = false;
					lightSourceData.emissiveColor = null;
					lightSourceData.emissiveBrightness = 0.0;
					lightSourceData.brightness = lightBrightness;
					lightSourceData.color = lightColor;
					Point3f basePt = new Point3f(e.getBasePointWorldSpace());
					// The bulb sits 18.25 below the base point and is then shifted by
					// IceRenderLightBulbOffset; the spot target is 30 below that.
					basePt.z -= 18.25f;
					float bulbOffset = e.getAttributeValueAsFloat("IceRenderLightBulbOffset");
					basePt.z += bulbOffset;
					Point3f targetPt = new Point3f(basePt);
					targetPt.z -= 30.0f;
					lightSourceData.location = basePt;
					lightSourceData.target = targetPt;
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT;
					lightSourceData.spotAngle = 160.0f;
					lightSourceData.doCreateLightSource = true;
					result = lightSourceData;
				}
			}
			// Light Source: Ceiling Light 02 Option
			// Ceiling Light Bulb
			else if (currentOption.getId().equals("LightCeilingLightOption02")) {
				if (shape.getName().equals("LampBulb_UV1_CeilingLight02LampBulbCompleteMap")) {
					lightSourceData.emissiveFxFinish = "light";
					lightSourceData.hasEmissiveMaterial = true;
					lightSourceData.emissiveColor = lightColor;
					// Bulb material glows at 4 times the light brightness; the pot light below
					// uses 2 times.
					lightSourceData.emissiveBrightness = lightBrightness * 4.0f;
					lightSourceData.brightness = lightBrightness;
					lightSourceData.color = lightColor;

					Point3f basePt = new Point3f(e.getBasePointWorldSpace());
					basePt.z -= 16.75f;
					Point3f targetPt = new Point3f(basePt);
					targetPt.z -= 30.0f;
					lightSourceData.location = basePt;
					lightSourceData.target = targetPt;
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT;
					lightSourceData.spotAngle = 160.0f;
					lightSourceData.doCreateLightSource = true;
					result = lightSourceData;
				}
			}
			// Light Source: Ceiling Pot Light 01 Option
			// Ceiling Pot Light Bulb
			else if (currentOption.getId().equals("LightCeilingPotLightOption01")) {
				if (shape.getName().equals("LampBulb_UV1_CeilingPotLight01LampBulbCompleteMap")) {
					lightSourceData.emissiveFxFinish = "light";
					lightSourceData.hasEmissiveMaterial = true;
					lightSourceData.emissiveColor = lightColor;
					lightSourceData.emissiveBrightness = lightBrightness * 2.0f;
					lightSourceData.brightness = lightBrightness;
					lightSourceData.color = lightColor;

					Point3f basePt = new Point3f(e.getBasePointWorldSpace());
					basePt.z -= 1.0f;
					Point3f targetPt = new Point3f(basePt);
					targetPt.z -= 30.0f;
					lightSourceData.location = basePt;
					lightSourceData.target = targetPt;
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT;
					lightSourceData.spotAngle = 160.0f;
					lightSourceData.doCreateLightSource = true;
					result = lightSourceData;
				}
			}
			// Light Source: Rectangular Ceiling Light Option
			// Ceiling Light
			else if (currentOption.getId().equals("LightCeilingRectOption01")) {
				// Like the desk lamp, this branch doesn't test the shape name, so every shape of
				// the fixture yields an area light record.
				lightSourceData.emissiveFxFinish = "light";
				lightSourceData.hasEmissiveMaterial = true;
				lightSourceData.emissiveColor = lightColor;
				lightSourceData.color = lightColor;
				// Glow at 2 times and light at 1.5 times the attribute brightness, so 10 gives 20
				// and 15.
				lightSourceData.emissiveBrightness = lightBrightness * 2.0f;
				lightSourceData.brightness = lightBrightness * 1.5;

				Point3f basePt = new Point3f(e.getBasePointWorldSpace());
				// The quad sits 0.10 below the base point and faces a target 30 units lower.
				basePt.z -= 0.10f;
				Point3f targetPt = new Point3f(basePt);
				targetPt.z -= 30.0f;
				lightSourceData.location = basePt;
				lightSourceData.target = targetPt;
				lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_AREA;
				lightSourceData.areaType = AreaLightType.Quad;
				lightSourceData.dimensions = new Point3d(24.0, 24.0, 0.0);
				lightSourceData.doCreateLightSource = true;
				result = lightSourceData;
			}
			// Light Source: Recessed Fluorescent Light Option
			// Fluorescent Light
			else if (currentOption.getId().equals("Recessed_Fluorescent")) {
				// Must match the shape name exactly, including its space and dot.
				if (shape.getName().equals("Fluorescent-NO-FINISH_UV1_Recessed fluorecent.Fluorescent-NO-FINISHCompleteMap")) {
					lightSourceData.emissiveFxFinish = "light";
					lightSourceData.hasEmissiveMaterial = true;
					lightSourceData.emissiveColor = lightColor;
					lightSourceData.color = lightColor;
					lightSourceData.emissiveBrightness = lightBrightness * 2.0f;
					lightSourceData.brightness = lightBrightness * 1.5;

					Point3f basePt = new Point3f(e.getBasePointWorldSpace());
					basePt.z -= 0.10f;
					Point3f targetPt = new Point3f(basePt);
					targetPt.z -= 30.0f;
					lightSourceData.location = basePt;
					lightSourceData.target = targetPt;
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_AREA;
					lightSourceData.areaType = AreaLightType.Quad;
					lightSourceData.dimensions = new Point3d(24.0, 48.0, 0.0);
					lightSourceData.doCreateLightSource = true;
					result = lightSourceData;
				}
			}
			// Light Source: Wall Sconce Option
			else if (currentOption.getId().equals("LightWallSconceOption01")) {
				// The shape name is not checked, so every shape of the sconce gets the whitened
				// emissive finish and a point light.
				if (lightBrightness > 0.00001f) {
					lightSourceData.emissiveFxFinish = "lamp shade";
					lightSourceData.hasEmissiveMaterial = true;
				}
				else {
					lightSourceData.emissiveFxFinish = "lamp shade off";
					lightSourceData.hasEmissiveMaterial = false;
				}
				double[] wallSconceEmissiveColor = null;
				if (lightColor != null) {
					wallSconceEmissiveColor = lightColor.clone();
				}
				// Overwhitening factor
				float overWhiten = 0.25f;
				if (lightColor != null) {
					wallSconceEmissiveColor[0] = (overWhiten * wallSconceEmissiveColor[0]) + ((1.0f - overWhiten) * 1.0f);
					wallSconceEmissiveColor[1] = (overWhiten * wallSconceEmissiveColor[1]) + ((1.0f - overWhiten) * 1.0f);
					wallSconceEmissiveColor[2] = (overWhiten * wallSconceEmissiveColor[2]) + ((1.0f - overWhiten) * 1.0f);
					wallSconceEmissiveColor[3] = (overWhiten * wallSconceEmissiveColor[3]) + ((1.0f - overWhiten) * 1.0f);
				}
				lightSourceData.emissiveColor = wallSconceEmissiveColor;
				lightSourceData.emissiveBrightness = lightBrightness * 1.5;
				lightSourceData.brightness = lightBrightness;
				lightSourceData.color = lightColor;
				
				float wallSconceAngleWorldSpace = e.getRotationWorldSpace();
				// ** ROTATION AMOUNT SPECIFIC TO WALL SCONCE MODEL **
				Vector3f rotateVec = new Vector3f(0.0f, -1.5f, 0.0f);
				Matrix4f rotateMtx = new Matrix4f();
				rotateMtx.rotZ(wallSconceAngleWorldSpace);
				// Same rotation as the desk lamp, but with a 1.5 offset, so angle 0 yields
				// (0,-1.5).
				rotateMtx.transform(rotateVec);
				// ** LIGHT VERTICAL OFFSET AMOUNT SPECIFIC TO WALL SCONCE MODEL **
				Point3f basePt = new Point3f(e.getBasePointWorldSpace());
				basePt.x += rotateVec.x;
				basePt.y += rotateVec.y;
				float bulbOffset = e.getAttributeValueAsFloat("IceRenderLightWallSconceBulbOffset");
				basePt.z += bulbOffset;
				Point3f targetPt = new Point3f(basePt);
				// ** LIGHT DIRECTION SPECIFIC TO WALL SCONCE MODEL **
				targetPt.x += rotateVec.x;
				targetPt.y += rotateVec.y;
				lightSourceData.location = basePt;
				lightSourceData.target = targetPt;
				lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
				lightSourceData.doCreateLightSource = true;
				result = lightSourceData;
			}
			// Light Source: Flatscreen on Arm type
			// Screen
			else if (currentType.getId().equals("FlatscreenOnArmType")) {
				if (shape.getName().equals("FlatScreenScreen_UV3_FlatScreenScreen")) {
					if (lightBrightness > 0.00001f) {
						lightSourceData.emissiveFxFinish = "light";
						lightSourceData.hasEmissiveMaterial = true;
					}
					else {
						// When off, the screen gets a matte finish rather than an off variant.
						lightSourceData.emissiveFxFinish = "matte";
						lightSourceData.hasEmissiveMaterial = false;
					}
					double[] screenEmissiveColor = null;
					if (lightColor != null) {
						screenEmissiveColor = lightColor.clone();
					}
					// Overwhitening factor
					float overWhiten = 0.25f;
					if (lightColor != null) {
						screenEmissiveColor[0] = (overWhiten * screenEmissiveColor[0]) + ((1.0f - overWhiten) * 1.0f);
						screenEmissiveColor[1] = (overWhiten * screenEmissiveColor[1]) + ((1.0f - overWhiten) * 1.0f);
						screenEmissiveColor[2] = (overWhiten * screenEmissiveColor[2]) + ((1.0f - overWhiten) * 1.0f);
						screenEmissiveColor[3] = (overWhiten * screenEmissiveColor[3]) + ((1.0f - overWhiten) * 1.0f);
					}
					lightSourceData.emissiveColor = screenEmissiveColor;
					lightSourceData.emissiveBrightness = lightBrightness * 1.0;
					lightSourceData.brightness = lightBrightness;
					lightSourceData.color = lightColor;

					// Only the type is set. Since no light is created, location and target remain
					// null.
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
					// Emissive only: no light source is created for the screen
					lightSourceData.doCreateLightSource = false;
					result = lightSourceData;
				}
			}
			// Light Source: Laptop option or entities listing their screen shapes
			// Screen
			else if ((lightScreenShapes != null && lightScreenShapes.length() > 0) || currentOption.getId().equals("Laptop") ||
					currentOption.getId().equals("Laptop-AppleMacbook") || currentOption.getId().equals("Laptop-AppleMacbookPro"))  {
				boolean useEntityScreenMapping = false;
				boolean isScreenShape = false;
				// Entity override "IceRenderScreenShapes" names the screen shapes explicitly
				if (lightScreenShapes != null && lightScreenShapes.length() > 0) {
					useEntityScreenMapping = true;
					String[] lightScreenShapeSplit = lightScreenShapes.split(",");
					for (int i = 0; i < lightScreenShapeSplit.length; ++i) {
						if (lightScreenShapeSplit[i].equals(shape.getName())) {
							isScreenShape = true;
						}
					}
				}
				// Fallback for entities without an override: match the shape name
				if (isScreenShape || ((useEntityScreenMapping == false) && shape.getName().matches(".*[Ss]creen.*"))) {
					if (lightBrightness > 0.00001f) {
						lightSourceData.emissiveFxFinish = "light";
						lightSourceData.hasEmissiveMaterial = true;
					}
					else {
						lightSourceData.emissiveFxFinish = "matte";
						lightSourceData.hasEmissiveMaterial = false;
					}
					double[] screenEmissiveColor = null;
					if (lightColor != null) {
						screenEmissiveColor = lightColor.clone();
					}
					// Overwhitening factor
					float overWhiten = 0.25f;
					if (lightColor != null) {
						screenEmissiveColor[0] = (overWhiten * screenEmissiveColor[0]) + ((1.0f - overWhiten) * 1.0f);
						screenEmissiveColor[1] = (overWhiten * screenEmissiveColor[1]) + ((1.0f - overWhiten) * 1.0f);
						screenEmissiveColor[2] = (overWhiten * screenEmissiveColor[2]) + ((1.0f - overWhiten) * 1.0f);
						screenEmissiveColor[3] = (overWhiten * screenEmissiveColor[3]) + ((1.0f - overWhiten) * 1.0f);
					}
					lightSourceData.emissiveColor = screenEmissiveColor;
					lightSourceData.emissiveBrightness = lightBrightness * 1.0;
					lightSourceData.brightness = lightBrightness;
					lightSourceData.color = lightColor;

					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
					// Emissive only: no light source is created for the screen
					lightSourceData.doCreateLightSource = false;
					result = lightSourceData;
				}
			}
		}
		else if (this.host instanceof KingMakerCustomItem){
			// Custom items get emissive-only records, and doCreateLightSource is false on both
			// paths below.
			KingMakerCustomItem e = (KingMakerCustomItem) host;
			LightSourceData lightSourceData = new LightSourceData();
			lightSourceData.lightId = e.getUniqueId();
			// When IceRenderLightShiningOn is true, the record is built regardless of the shape,
			// so it applies even when shape is null.
			if (e.getAttributeValueAsBoolean("IceRenderLightShiningOn", false) == true) {
				// Emissive only, without an associated light source.
				// Color comes from IceRenderLightColor when IceRenderLightUseColor is set,
				// brightness from IceRenderLightBrightness
				boolean useColor = e.getAttributeValueAsBoolean("IceRenderLightUseColor", false);
				// Defaults to white and is replaced only when useColor is set and
				// IceRenderLightColor exists, parsed the same R,G,B way as above.
				double[] lightColor = {1.0, 1.0, 1.0, 1.0};
				if(useColor) {
					String lightColorString = e.getAttributeValueAsString("IceRenderLightColor");
					if (lightColorString != null) {
						String[] lightColorSplit = lightColorString.split(",");
						lightColor[0] = Float.parseFloat(lightColorSplit[0]) / 255.0f;
						lightColor[1] = Float.parseFloat(lightColorSplit[1]) / 255.0f;
						lightColor[2] = Float.parseFloat(lightColorSplit[2]) / 255.0f;
						lightColor[3] = 1.0f;
					}
				}
				// colorOnly follows the flag even when the colour string is missing and the colour
				// stays white.
				lightSourceData.colorOnly = useColor;
				float lightBrightness = e.getAttributeValueAsFloat("IceRenderLightBrightness", 0.0f);
				lightSourceData.emissiveFxFinish = "light";
				lightSourceData.hasEmissiveMaterial = true;
				lightSourceData.emissiveColor = lightColor;
				lightSourceData.emissiveBrightness = lightBrightness * 1.0;
				lightSourceData.color = lightColor;
				lightSourceData.pulsatingPeriod = e.getAttributeValueAsFloat("IceRenderLightPulsatingPeriod", 0.0f);
				lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
				lightSourceData.doCreateLightSource = false;
				result = lightSourceData;
			}
			else if (shape != null) {
				String fxFinish = shape.getAppearance().getFxFinish();
				if (fxFinish != null && fxFinish.equalsIgnoreCase("light")) {
					lightSourceData.emissiveFxFinish = "light";
					lightSourceData.hasEmissiveMaterial = true;
					double lightBrightness = e.getAttributeValueAsFloat("IceRenderLightBrightness", 0.0f);
					double[] lightColor = {1.0, 1.0, 1.0, 1.0};
					lightSourceData.emissiveColor = lightColor;
					lightSourceData.emissiveBrightness = lightBrightness * 1.0;
					lightSourceData.color = lightColor;
					lightSourceData.pulsatingPeriod = e.getAttributeValueAsFloat("IceRenderLightPulsatingPeriod", 0.0f);
					lightSourceData.lightType = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
					lightSourceData.doCreateLightSource = false;
					result = lightSourceData;
				}
			}
		}
		// Null when nothing matched, including a matched option whose shape-name test failed.
		return result;
	}
	

}
