/*
 * Bracket support that takes its geometry from the enclosing BasicOverhead. Named points are
 * registered at the origin, then placed on each recalculation from the overhead's width, height,
 * up-mount offset, panel depth and off-module limit. When modified, solving rewrites the width
 * indicator and the current option. In 2D it draws only a warning, and it places dimension text
 * from the overhead's size. Every overhead-derived value falls back to 0, or false, when no
 * BasicOverhead parent is found.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;

import org.apache.log4j.Logger;

public class OverheadBracketSupportEntity extends BasicSupportEntity {

	/**
	 * Used only for debug messages about missing parents in getOverheadOffModuleMax.
	 */
	private static Logger logger = Logger.getLogger(OverheadBracketSupportEntity.class);

	public OverheadBracketSupportEntity(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	@Override
	public Object clone() {
		return buildClone(new OverheadBracketSupportEntity(getId(), currentType, currentOption));
	}

	@Override
	protected void setupNamedPoints() {
		super.setupNamedPoints();
		// All start at the origin. calculateNamedPoints below moves every point except
		// WALLMOUNT_BTM_P1 and ASE_IP.
		addNamedPoint("UPMOUNT_P1", new Point3f(0f, 0f, 0f));
		addNamedPoint("UPMOUNT_P2", new Point3f(0f, 0f, 0f));
		addNamedPoint("WALLMOUNT_BTM_P1", new Point3f(0f, 0f, 0f));
		addNamedPoint("WALLMOUNT_BTM_P2", new Point3f(0f, 0f, 0f));
		addNamedPoint("ASE_IP", new Point3f(0f, 0f, 0f));
		addNamedPoint("SEGMENT_BOTTOM_LEFT_A", new Point3f());
		addNamedPoint("SEGMENT_BOTTOM_RIGHT_A", new Point3f());
		addNamedPoint("SEGMENT_BOTTOM_RIGHT_A-OFF_MODULE_MAX", new Point3f());
		addNamedPoint("SEGMENT_BOTTOM_LEFT_A-OFF_MODULE_MAX", new Point3f());
		addNamedPoint("SEGMENT_BOTTOM_MIDDLE", new Point3f());
	}

	@Override
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		float overheadUpmountTrigerOffsetX = getOverheadUpmountTrigerOffsetX();
		// Half the panel depth, so the up-mount points sit on the panel's mid-plane. A depth of 3
		// gives y = 1.5.
		float yPos = getPanelDepthForPanels() / 2f;
		float up = getOverheadHeightWithUpMountOffset();
		float width = getOverheadWidth();
		float height = getOverheadHeight();
		float overheadOffModuleMax = getOverheadOffModuleMax();
		// A negative z places points below the origin. With width 48 and height 12,
		// SEGMENT_BOTTOM_MIDDLE becomes (24, 0, -12).
		getNamedPointLocal("UPMOUNT_P1").set(overheadUpmountTrigerOffsetX, yPos, -up);
		getNamedPointLocal("UPMOUNT_P2").set(overheadUpmountTrigerOffsetX, yPos, -up);
		getNamedPointLocal("WALLMOUNT_BTM_P2").set(width, 0f, 0f);
		getNamedPointLocal("SEGMENT_BOTTOM_RIGHT_A").set(width, 0f, -height);
		getNamedPointLocal("SEGMENT_BOTTOM_LEFT_A").set(0f, 0f, -height);
		// Both points are measured from x = width, the RIGHT one inward and the LEFT one outward
		// by the limit. With width 48 and limit 6 they sit at x = 42 and x = 54. With no limit
		// both sit at 48.
		getNamedPointLocal("SEGMENT_BOTTOM_RIGHT_A-OFF_MODULE_MAX").set(width - overheadOffModuleMax, 0f, 0f);
		getNamedPointLocal("SEGMENT_BOTTOM_LEFT_A-OFF_MODULE_MAX").set(width + overheadOffModuleMax, 0f, 0f);
		getNamedPointLocal("SEGMENT_BOTTOM_MIDDLE").set(width / 2f, 0f, -height);
	}

	@Override
	public void solve() {
		// Captured before super.solve, the same pattern as OverheadAccessory.
		boolean needToModify = this.isModified();
		super.solve();
		if (needToModify) {
			this.modifyCurrentOption();
		}
	}

	@Override
	public void modifyCurrentOption() {
		validateIndicators();
		super.modifyCurrentOption();
	}

	@Override
	protected void validateIndicators() {
		applyChangesForAttribute(getKeyForIndicator(), getValueForIndicator());
	}

	protected String getKeyForIndicator() {
		return "Overhead_Width";
	}

	protected String getValueForIndicator() {
		// The int cast truncates: a width of 47.9 gives "47", not "47.9".
		return String.valueOf((int) getOverheadWidth());
	}

	/**
	 * Non-zero only when the parent overhead is off-module mountable and its own
	 * BasicOverheadSegment parent has "Off_Module_Limit_High". A missing parent is logged at debug
	 * level, while a missing flag or key silently gives 0.
	 */
	private float getOverheadOffModuleMax() {
		float toReturn = 0f;
		BasicOverhead basicOverhead = this.getParent(BasicOverhead.class);
		if (basicOverhead != null) {
			if (basicOverhead.isOffModuleMountable()) {
				BasicOverheadSegment overheadSegment = basicOverhead.getParent(BasicOverheadSegment.class);
				if (overheadSegment != null) {
					if (overheadSegment.containsAttributeKey("Off_Module_Limit_High")) {
						toReturn = overheadSegment.getAttributeValueAsFloat("Off_Module_Limit_High");
					}
				} else {
					logger.debug("BasicOverhead does not have an OverheadSegment as a parent");
				}
			}
		} else {
			logger.debug("OverheadBracketSupport does not have an Overhead as a parent");
		}
		return toReturn;
	}

	protected float getOverheadHeight() {
		float toReturn = 0f;
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			toReturn = bo.getOverheadHeight();
		}
		return toReturn;
	}

	protected float getOverheadHeightWithUpMountOffset() {
		float toReturn = 0f;
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			toReturn = bo.getOverheadHeightWithUpMountOffset();
		}
		return toReturn;
	}

	protected float getOverheadWidth() {
		float toReturn = 0f;
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			toReturn = bo.getOverheadWidth();
		}
		return toReturn;
	}

	protected float getPanelDepthForPanels() {
		float toReturn = 0f;
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			toReturn = bo.getPanelDepthForPanels();
		}
		return toReturn;
	}

	/**
	 * Unlike the other delegates this one is public. It still returns 0 when no overhead parent is
	 * found.
	 */
	public float getOverheadMountHeight() {
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			return bo.getOverheadMountHeight();
		}
		return 0;
	}
	
	protected float getOverheadUpmountTrigerOffsetX(){
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			return bo.getUpmountTrigerOffsetX();
		}
		return 0;
	}

	protected boolean isSideB() {
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			return bo.isSideB();
		}
		return false;
	}

	@Override
	public boolean showDimensions() {
		// Dimensions are never shown for this entity.
		return false;
	}

	@Override
	protected void calculateDimensions() {
		// Forces a zero-size dimension box, whatever the superclass would compute.
		calculateDimensions(0f, 0f, 0f);
	}

	protected float getFontMultiplier() {
		return 1f;
	}

	@Override
	public String getDimensionText() {
		// Height then width, each rounded: 12.4 and 47.6 give "12x48".
		return String.valueOf(Math.round(getOverheadHeight())) + "x" + String.valueOf(Math.round(getOverheadWidth()));
	}

	/**
	 * Redraws only when marked dirty for this ID. The old 2D output is cleared and only a warning
	 * is drawn before the flag is reset.
	 */
	public void draw2D(int ID, Ice2DContainer parent, SolutionSetting settings) {
		if (isDirty(ID)) {
			destroy2D();
			drawWarning(parent);
			setNotDirty(ID);
		}
	}

	@Override
	protected void moveDimensionText(Matrix4f mat) {
		Point3f bp = getGeometricCenterPointLocal();
		// Text length squared times the font multiplier, then halved. "12x48" gives 5 * 5 * 1 =
		// 25, then 12.5.
		float xDim = getDimensionText().length() * (getDimensionText().length() * getFontMultiplier());
		xDim /= 2f;
		// Shifts the text down from the center by height / 1.25; a height of 12 gives bp.y - 9.6.
		float yTransform = (float) (bp.y - (getOverheadHeight() / 1.25));
		// Centres the text on the overhead width. With width 48 and the 12.5 above, x = 24 - 6.25
		// = 17.75.
		xDim = getOverheadWidth() / 2f - xDim / 2f;
		Matrix4f xform = new Matrix4f();
		xform.setIdentity();
		xform.setTranslation(new Vector3f(xDim, yTransform, 0f));
		// Post-multiplies, so the translation is applied in the incoming matrix's local frame.
		mat.mul(xform);
	}

	@Override
	public int getEntityOwnCount() {
		// The attribute holds the name of another attribute, which is read from a direct
		// BasicOverhead parent. Values at or below 0.001 fall back to the superclass count. Others
		// are truncated, so 2.7 gives 2.
		String att = getAttributeValueAsString("EntityOwnCountAttFromOverhead");
		if (att != null) {
			EntityObject eo = getParentEntity();
			if (eo != null && eo instanceof BasicOverhead) {
				float temp = eo.getAttributeValueAsFloat(att);
				if (temp > 0.001f)
					return (int) temp;
			}
		}
		return super.getEntityOwnCount();
	}

}
