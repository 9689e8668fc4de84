/*
 * Light entity whose origin and target children set where it sits and which way it points. solve()
 * places those children and takes their heights from their own height attributes. For a newly
 * created target it derives the position from the origin. When a target exists, it then calls
 * updateAssetTransformations, which turns the origin-to-target direction into rotations. These are
 * written into both children's ASE and SVG transform matrices and attribute strings, and their
 * bounds are then refreshed. The static helpers switch a light's 3D color and SVG file between an
 * on and an off look based on its brightness attribute.
 */
package net.dalmedex.icebox.icerender;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.ui.transformManipulator.TMUtility;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.GroupNode;

public class IceRenderLight extends TypeableEntity {
	/**
	 * Attribute names under which light settings are stored; of these, only BRIGHTNESS is read in
	 * this class.
	 */
	public static final String SPOT_ANGLE = "IceRenderLightSpotAngle";
	public static final String SPOT_ANGLE_SHADOW = "IceRenderLightSpotAngleShadow";
	public static final String LIGHT_TYPE = "IceRenderLightType";
	public static final String LIGHT_TYPE_POINT = "Point Light";
	public static final String LIGHT_TYPE_SPOT = "Spot Light";
	public static final String LIGHT_TYPE_DISTANT = "Distant Light";
	public static final String COLOR = "IceRenderLightColor";
	public static final String SHADOWS = "IceRenderLightShadows";
	public static final String SHADOW_TYPE = "IceRenderLightShadowType";
	public static final String SHADOW_QUALITY = "IceRenderLightShadowQuality";
	public static final String SHADOW_SOFTNESS = "IceRenderLightShadowSoftness";
	public static final String BRIGHTNESS = "IceRenderLightBrightness";

	public static final String SHINING_ON = "IceRenderLightShiningOn";
	public static final String BULB_OFFSET = "IceRenderLightBulbOffset";
	public static final String WALL_SCONCE_BULB_OFFSET = "IceRenderLightWallSconceBulbOffset";

	public static final String USE_COLOR = "IceRenderLightUseColor";
	
	public static final String PULSATING_PERIOD = "IceRenderLightPulsatingPeriod";
	
	public static final String SCREEN_SHAPES = "IceRenderScreenShapes";

	public IceRenderLight(final String id, final TypeObject type, final OptionObject option) {
		super(id, type, option);
		
		setMove2DAllowed(false);
	}

	/**
	 * Copies base-class state into the given instance through the superclass and returns that same
	 * instance, so clone() can chain it.
	 */
	public IceRenderLight buildClone(final IceRenderLight item) {
		super.buildClone(item);
		return item;
	}

	/**
	 * Builds a new light with the same id, type and option, then fills it via buildClone.
	 */
	@Override
	public Object clone() {
		IceRenderLight item = new IceRenderLight(getId(), currentType, currentOption);
		item = buildClone(item);
		return item;
	}
	
	public IceRenderLightOrigin getLightOrigin() {
		final IceRenderLightOrigin origin =(IceRenderLightOrigin)this.getChildByClass(IceRenderLightOrigin.class);
		return origin;
	}
	
	public IceRenderLightTarget getLightTarget() {
		final IceRenderLightTarget target=(IceRenderLightTarget)this.getChildByClass(IceRenderLightTarget.class);
		return target;
	}

	@Override
	public void solve() {
		// Records which children exist before super.solve(). The children are looked up again
		// afterwards, and one missing here is treated as new and placed from scratch.
		boolean originNeeded = true;
        boolean targetNeeded = true;

        final IceRenderLightOrigin originPre = this.getLightOrigin();
        final IceRenderLightTarget targetPre = this.getLightTarget();

        if (originPre != null) {
        	originNeeded = false;
        }
        if (targetPre != null) {
        	targetNeeded = false;
        }

		modifyCurrentOption();
		validateChildTypes();
    	
		super.solve();
		
		final IceRenderLightOrigin origin = this.getLightOrigin();
		final IceRenderLightTarget target = this.getLightTarget();
		
		if (origin != null) {
			origin.setTempParent(this);
			final float originHeight = origin.getAttributeValueAsFloat("IceRenderLightOriginHeight");
        	Point3f originBase = null;
			// A new origin starts at the light's own base point, while an existing one keeps its
			// XY position. In both cases its height attribute overrides z.
			if (originNeeded) {
				originBase = this.getBasePoint3f();
			} else {
				originBase = origin.getBasePoint3f();
			}
			originBase.z = originHeight;
			origin.setBasePoint(originBase);
			
			origin.calculateGrips();
		}

		if (target != null) {
			target.setTempParent(this);
			final float targetHeight = target.getAttributeValueAsFloat("IceRenderLightTargetHeight");
        	Point3f targetBase = null;
			// Reads origin without a null check, so placing a new target requires an origin child.
			if (targetNeeded) {
				// Place the new target relative to the origin, offset by the negated light type position
				targetBase = origin.getBasePoint3f();
				final Point3f pt = origin.getLwTypeCreatedFrom().getPosition();
				final Point3f translation = new Point3f();
				// Distant lights get an extra XY offset scaled by the position's z. For example,
				// position (0,0,4) and origin base (10,10,3) give (1,2,0) - (0,0,4) + (10,10,3) =
				// (11,12,-1), and then z becomes the target height.
				if (this.currentOption.getId().equals("IceRenderDistantLight")) {
					translation.x = pt.z * 0.25f;
					translation.y = pt.z * 0.5f;
				}
				translation.sub(pt);
				translation.add(targetBase);
				translation.z = targetHeight;
                target.setBasePoint(translation);
			} else {
				targetBase = target.getBasePoint3f();
				targetBase.z = targetHeight;
                target.setBasePoint(targetBase);
			}
			
			target.calculateGrips();

			// Runs only when a target exists, and it also reads the origin, so both children must
			// be present.
			updateAssetTransformations();
		}
	}
	
	/**
	 * Points origin and target along the line from target to origin. It builds one rotation and
	 * writes it as Euler angles into both ASE_Transform strings and as a Z angle into both
	 * SVG_Transform strings. It then sets the matching matrices and recomputes dimensions and
	 * bounding data.
	 */
	public void updateAssetTransformations() {
		final IceRenderLightTarget target = this.getLightTarget();
		final Point3f targetPoint = target.getBasePoint3f();
		final IceRenderLightOrigin origin = this.getLightOrigin();
		final Point3f originPoint = origin.getBasePoint3f();
		
		final String targetSVGTransform = target.getAttributeValueAsString("SVG_Transform");
		final String originSVGTransform = origin.getAttributeValueAsString("SVG_Transform");
		final String targetASETransform = target.getAttributeValueAsString("ASE_Transform");
		final String originASETransform = origin.getAttributeValueAsString("ASE_Transform");
		
		// Fields are comma-separated: 1-3 are read as translation and 9-11 as scale, 5-7 receive
		// the ASE rotation in degrees, and 7 receives the SVG angle. Each string therefore needs
		// at least 12 fields.
		final String[] targetSVGTransformArray = targetSVGTransform.split(",");
		final String[] originSVGTransformArray = originSVGTransform.split(",");
		final String[] targetASETransformArray = targetASETransform.split(",");
		final String[] originASETransformArray = originASETransform.split(",");

		// DO THE ASE NOW
		
		final Vector3f point0 = new Vector3f();
		// Unit direction from target toward origin; the rotation below turns the local +X axis
		// onto it.
		point0.x = originPoint.x - targetPoint.x; // source
		point0.y = originPoint.y - targetPoint.y;
		point0.z = originPoint.z - targetPoint.z;
		point0.normalize();

		final Vector3f p0 = new Vector3f();
		p0.x = 1.0f;
		p0.y = 0.0f;
		p0.z = 0.0f;

		// Axis-angle rotation taking +X onto that direction, with the cross product as axis and
		// the arccos of the dot product as angle. For example, direction (0,1,0) gives axis
		// (0,0,1) and an angle of 90 degrees.
		final Vector3f rotAxis2 = new Vector3f();
		rotAxis2.cross(p0, point0);
		rotAxis2.normalize();

		final float dot2 = p0.dot(point0);
		float rotAngle2 = (float)Math.acos(dot2);

		final Matrix4f rotMatrix = new Matrix4f();

		final AxisAngle4f axisAngle = new AxisAngle4f();
		axisAngle.angle = rotAngle2;
		axisAngle.x = rotAxis2.x;
		axisAngle.y = rotAxis2.y;
		axisAngle.z = rotAxis2.z;
		
		rotMatrix.set(axisAngle);

		//
		// Let's fix up the rotation axis to be more logical since there is a bit of inconsistency with the gimbal lock issue.
		//

		final Matrix4f matRotX = new Matrix4f();

		// The axis-angle rotation alone leaves an arbitrary roll about the pointing axis. The
		// steps below measure the rotated up vector against an up vector kept in the vertical
		// plane through the front direction, then cancel the difference.
		final Vector3f originalUp = new Vector3f(0.0f, 1.0f, 0.0f);
		rotMatrix.transform(originalUp);
		// Front is -X, so after rotation it points from origin toward target.
		final Vector3f originalFront = new Vector3f(-1.0f, 0.0f, 0.0f);
		rotMatrix.transform(originalFront);
		
		final Vector3f planeNormal = new Vector3f();
		final Vector3f lookingThroughScreen = new Vector3f(0, 0, 1);
		// When front lies almost along z, crossing it with z would give a near-zero normal, so +Y
		// is used as the reference instead.
		if (Math.abs(Math.abs(originalFront.z) - 1.0f) < 0.00001) {
			lookingThroughScreen.y = 1;
			lookingThroughScreen.z = 0;
		}
		planeNormal.cross(originalFront, lookingThroughScreen);
		planeNormal.normalize();
		
		final Vector3f newUp = new Vector3f();
		newUp.cross(planeNormal, originalFront);
		newUp.normalize();
		float dot = newUp.dot(originalUp);
		float angle = (float)Math.acos(dot);
		
		// acos yields only 0 to pi; the sign comes from which side of the plane the rotated up
		// vector lies on.
		if (originalUp.dot(planeNormal) < 0) {
			angle = -angle;
		}

		// Post-multiplying applies the roll about the local X axis, which is the pointing
		// direction itself.
		matRotX.rotX(angle);
		rotMatrix.mul(matRotX);

		// The three angles pass through Math.toDegrees before going into fields 5-7.
		final Vector3f eulerAngles = MathUtilities.rotationMatrixToEulerAngles(rotMatrix);
		
		final float rx = eulerAngles.x;
		final float ry = eulerAngles.y;
		final float rz = eulerAngles.z;
		
		//
		// Now do the ASE
		//

		final Matrix4f finalAseTargetTransform = new Matrix4f(rotMatrix);
		// Each ASE matrix is the shared rotation times that child's own scale from fields 9-11;
		// translation is not included.
		final Matrix4f objScaleAse = new Matrix4f();
		Transform3D scaleTransform = new Transform3D();
		scaleTransform.setScale(new Vector3d(Float.parseFloat(targetASETransformArray[9]), Float.parseFloat(targetASETransformArray[10]), Float.parseFloat(targetASETransformArray[11])));
		scaleTransform.get(objScaleAse);
		finalAseTargetTransform.mul(objScaleAse);

		final Matrix4f finalAseOriginTransform = new Matrix4f(rotMatrix);
		scaleTransform = new Transform3D();
		scaleTransform.setScale(new Vector3d(Float.parseFloat(originASETransformArray[9]), Float.parseFloat(originASETransformArray[10]), Float.parseFloat(originASETransformArray[11])));
		scaleTransform.get(objScaleAse);
		finalAseOriginTransform.mul(objScaleAse);
		
		// Origin and target receive the same angles, so both face along the same line.
		targetASETransformArray[5] = "" + (float)Math.toDegrees(rx);
		targetASETransformArray[6] = "" + (float)Math.toDegrees(ry);
		targetASETransformArray[7] = "" + (float)Math.toDegrees(rz);
		final String newTargetASEASETransformArray = IceRenderLight.makeTransformString(targetASETransformArray);
		
		originASETransformArray[5] = "" + (float)Math.toDegrees(rx);
		originASETransformArray[6] = "" + (float)Math.toDegrees(ry);
		originASETransformArray[7] = "" + (float)Math.toDegrees(rz);
		final String newOriginASETransformArray = IceRenderLight.makeTransformString(originASETransformArray);
		
		//
		// DO THE SVG NOW
		//
		
		final Vector2f vec2f = new Vector2f();
		// The plan angle uses only the XY part of the direction. If origin and target coincide in
		// XY, the angle is 0 and no zero vector is normalized.
		vec2f.x = originPoint.x - targetPoint.x;
		vec2f.y = originPoint.y - targetPoint.y;
		
		float theta;
		if ((Math.abs(vec2f.x) < 0.000001) && (Math.abs(vec2f.y) < 0.000001)) {
			theta = 0;
			targetSVGTransformArray[7] = "0";
			originSVGTransformArray[7] = "0";
		}
		else {
			vec2f.normalize();
			
			final Vector2f vec2fNorth = new Vector2f(0.0f, 1.0f);
			theta = (float)Math.acos(vec2f.dot(vec2fNorth));

			// The angle is measured from north (0,1) and negated for eastward directions, so (1,0)
			// gives -90 degrees and (-1,0) gives 90.
			if (vec2f.x > 0) {
				theta = -theta;
			}

			targetSVGTransformArray[7] = "" + (float)Math.toDegrees(theta);
			originSVGTransformArray[7] = "" + (float)Math.toDegrees(theta);
		}
		
		// Each SVG matrix is rotation Z times scale (fields 9-11) times translation (fields 1-3),
		// in that multiplication order.
		final Matrix4f finalSvgTargetTransform = new Matrix4f();
		finalSvgTargetTransform.setIdentity();
		// From here rotMatrix serves as scratch; the ASE matrices already copied its rotation, so
		// overwriting it through rotZ, get and setIdentity does not change them.
		rotMatrix.rotZ(theta);
		finalSvgTargetTransform.mul(rotMatrix);

		scaleTransform = new Transform3D();
		scaleTransform.setScale(new Vector3d(Float.parseFloat(targetSVGTransformArray[9]), Float.parseFloat(targetSVGTransformArray[10]), Float.parseFloat(targetSVGTransformArray[11])));
		scaleTransform.get(rotMatrix);
		finalSvgTargetTransform.mul(rotMatrix);
		
		final Vector3f lazyMansTranslation = new Vector3f();
		lazyMansTranslation.x = Float.parseFloat(targetSVGTransformArray[1]);
		lazyMansTranslation.y = Float.parseFloat(targetSVGTransformArray[2]);
		lazyMansTranslation.z = Float.parseFloat(targetSVGTransformArray[3]);
		
		rotMatrix.setIdentity();
		rotMatrix.setTranslation(lazyMansTranslation);
		finalSvgTargetTransform.mul(rotMatrix);

		final Matrix4f finalSvgOriginTransform = new Matrix4f();
		finalSvgOriginTransform.setIdentity();
		rotMatrix.rotZ(theta);
		finalSvgOriginTransform.mul(rotMatrix);
		
		scaleTransform = new Transform3D();
		scaleTransform.setScale(new Vector3d(Float.parseFloat(originSVGTransformArray[9]), Float.parseFloat(originSVGTransformArray[10]), Float.parseFloat(originSVGTransformArray[11])));
		scaleTransform.get(rotMatrix);
		finalSvgOriginTransform.mul(rotMatrix);
		
		lazyMansTranslation.x = Float.parseFloat(originSVGTransformArray[1]);
		lazyMansTranslation.y = Float.parseFloat(originSVGTransformArray[2]);
		lazyMansTranslation.z = Float.parseFloat(originSVGTransformArray[3]);
		
		rotMatrix.setIdentity();
		rotMatrix.setTranslation(lazyMansTranslation);
		finalSvgOriginTransform.mul(rotMatrix);
		
		final String newTargetSVGTransformArray = IceRenderLight.makeTransformString(targetSVGTransformArray);
		final String newOriginSVGTransformArray = IceRenderLight.makeTransformString(originSVGTransformArray);
		
		target.getEntityASETransformMatrix().set(finalAseTargetTransform);
		origin.getEntityASETransformMatrix().set(finalAseOriginTransform);

		target.getEntitySVGPlanTransformMatrix().set(finalSvgTargetTransform);
		origin.getEntitySVGPlanTransformMatrix().set(finalSvgOriginTransform);
		
		target.getAttributeObject("SVG_Transform").setCurrentValueAsString(newTargetSVGTransformArray);
		origin.getAttributeObject("SVG_Transform").setCurrentValueAsString(newOriginSVGTransformArray);

		target.getAttributeObject("ASE_Transform").setCurrentValueAsString(newTargetASEASETransformArray);
		origin.getAttributeObject("ASE_Transform").setCurrentValueAsString(newOriginASETransformArray);
		
		// min and max are filled for the origin, then reused for the target call below.
		final Point3f min = new Point3f();
		final Point3f max = new Point3f();
		TMUtility.getASEBounds(origin, null, (TransformAttribute)origin.getAttributeObject("ASE_Transform"), min, max);
		origin.setXDimension(max.x - min.x);
		origin.setYDimension(max.y - min.y);
		origin.setZDimension(max.z - min.z);
		// geoCenter is the bounds midpoint taken relative to the base point; for example, x bounds
		// 2 to 6 with base x 3 give 4 - 3 = 1.
		origin.geoCenter = new Point3f((max.x + min.x) * 0.5f, (max.y + min.y) * 0.5f, (max.z + min.z) * 0.5f);
		final Point3f originBase = origin.getBasePoint3f();
		origin.geoCenter.sub(originBase);
		origin.calculateGeometricCenter();
		origin.calculateBoundingCube();
		origin.setDirty();

		TMUtility.getASEBounds(target, null, (TransformAttribute)target.getAttributeObject("ASE_Transform"), min, max);
		target.setXDimension(max.x - min.x);
		target.setYDimension(max.y - min.y);
		target.setZDimension(max.z - min.z);
		target.geoCenter = new Point3f((max.x + min.x) * 0.5f, (max.y + min.y) * 0.5f, (max.z + min.z) * 0.5f);
		final Point3f targetBase = target.getBasePoint3f();
		target.geoCenter.sub(targetBase);
		target.calculateGeometricCenter();
		target.calculateBoundingCube();
		target.setDirty();
	}
	
	/**
	 * Joins fields with commas, so {"1","2","3"} gives "1,2,3" and an empty array gives an empty
	 * string. Strings ending in commas lose those trailing fields on the split above, since
	 * String.split drops trailing empties.
	 */
	public static String makeTransformString(String[] array) {
		String newTransformString = "";
		for (int k = 0; k < array.length; k++) {
			newTransformString = newTransformString + array[k];
			if (k < array.length - 1) {
				newTransformString = newTransformString + ",";
			}
		}

		return newTransformString;
	}

	/**
	 * Ending a 2D move only deselects the light.
	 */
	@Override
	public void stopMove2D(final Solution solution) {
		setSelected(false);
	}
	
	@Override
	public String getDefaultLayerName() {
		return "ICE Render";
	}
	
	/**
	 * Brightness below 1e-5 counts as off and recolors the group gray; any other value recolors it
	 * yellow.
	 */
	public static void setupCorrectASEColorBasedOnBrightness(final EntityObject entityObject, final GroupNode gn) {
		if (entityObject.getAttributeValueAsFloat(IceRenderLight.BRIGHTNESS) < 1e-5f) {
			Utility3D.traverseSetColor(gn, new Colorf(0.4f, 0.4f, 0.4f), true);
		} else {
			Utility3D.traverseSetColor(gn, new Colorf(1.0f, 1.0f, 0.0f), true);
		}
	}
	
	/**
	 * Switches the option's SVG_File between name.svg and nameOFF.svg by brightness, so lamp.svg
	 * becomes lampOFF.svg below 1e-5 and changes back at or above it. The contains checks make
	 * repeat calls no-ops, and the GVT object is cleared only when the name changes.
	 */
	public static void setupCorrectSVGBasedOnBrightness(final EntityObject entityObject, final TransformableEntity source) {
		final String svgFile = source.getAttributeValueAsString("SVG_File");

		if ((entityObject.getAttributeValueAsFloat(IceRenderLight.BRIGHTNESS) < 1e-5f)) {
			if (!svgFile.contains("OFF.svg")) {
				source.getCurrentOption().clearGVTObject();
				source.getCurrentOption().getAttributeObject("SVG_File").setCurrentValueAsString(svgFile.replaceFirst("\\.svg", "OFF.svg"));
			}
		} else {
			if (svgFile.contains("OFF.svg")) {
				source.getCurrentOption().clearGVTObject();
				source.getCurrentOption().getAttributeObject("SVG_File").setCurrentValueAsString(svgFile.replaceFirst("OFF\\.svg", ".svg"));
			}
		}
	}
}
