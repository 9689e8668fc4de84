/*
 * Bracket under a worksurface that mirrors the worksurface's geometry into its own local space.
 * Its named points copy the worksurface's four corner points, converted from worksurface space to
 * bracket space, plus a point at the worksurface height above the bracket origin. Its named
 * rotations copy the worksurface support angles with the bracket's own rotation subtracted from Z.
 * Selecting the bracket also selects the nearest BasicWorksurfaceBracketGroup ancestor. Changing
 * its option first writes the worksurface height into the Support_Height_Indicator attribute. In
 * 2D it draws a blue and red box that is not visible while unselected, and it releases that
 * painter along with its own 2D assets.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.Collection;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0167;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.interfaces.OptionOverrideEntity;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.util.UpgradeUtility;

public class BasicWorksurfaceBracket extends TransformableTriggerUser implements SupportHeightEntity,
		OptionOverrideEntity {

	/**
	 * Created lazily on the first dirty draw2D and null until then, which is why cutFromTree2D and
	 * destroy2DAsset check it.
	 */
	private BoxPainter supportBoxPainter;

	public BasicWorksurfaceBracket(String id, TypeObject type,
			OptionObject option) {
		super(id, type, option);
		// Names are registered with zero values; calculateNamedPoints and calculateNamedRotations
		// overwrite them in place and leave them unchanged when no worksurface ancestor is found.
		setupNamedPoints();
		setupNamedRotations();
	}

	public BasicWorksurfaceBracket buildClone(BasicWorksurfaceBracket newObject) {
		super.buildClone(newObject);
		return newObject;
	}

	public BasicWorksurfaceBracket buildClone2(BasicWorksurfaceBracket newObject) {
		super.buildClone2(newObject);
		return newObject;
	}

	public EntityObject frameClone(EntityObject target) {
		return buildFrameClone(new BasicWorksurfaceBracket(getId(),
				currentType, currentOption), target);
	}

	public BasicWorksurfaceBracket buildFrameClone(BasicWorksurfaceBracket newObject,
			EntityObject target) {
		super.buildClone(newObject);
		return newObject;
	}

	public Object clone() {
		return buildClone(new BasicWorksurfaceBracket(getId(),
				currentType, currentOption));
	}

	protected void setupNamedPoints() {
		addNamedPoint("WSBL", new Point3f());
		addNamedPoint("WSBR", new Point3f());
		addNamedPoint("WSFL", new Point3f());
		addNamedPoint("WSFR", new Point3f());
		addNamedPoint("TA1", new Point3f());
	}

	protected void setupNamedRotations() {
		addNamedRotation("Left_Support_Angle", new Vector3f());
		addNamedRotation("Right_Support_Angle", new Vector3f());
	}

	@Override
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		WorksurfaceInterface worksurface = getWorksurface();
		if (worksurface != null) {
			// worksurface corner points converted into this bracket's space
			getNamedPointLocal("WSBL").set(
					MathUtilities.convertSpaces(worksurface
							.getNamedPointLocal("WSBL"),
							(EntityObject) worksurface, this));
			getNamedPointLocal("WSBR").set(
					MathUtilities.convertSpaces(worksurface
							.getNamedPointLocal("WSBR"),
							(EntityObject) worksurface, this));
			getNamedPointLocal("WSFL").set(
					MathUtilities.convertSpaces(worksurface
							.getNamedPointLocal("WSFL"),
							(EntityObject) worksurface, this));
			getNamedPointLocal("WSFR").set(
					MathUtilities.convertSpaces(worksurface
							.getNamedPointLocal("WSFR"),
							(EntityObject) worksurface, this));
			float height = worksurface.getWorksurfaceHeight();
			// TA1 marks the worksurface height straight above the bracket origin, e.g. a height of
			// 29 gives (0, 0, 29).
			getNamedPointLocal("TA1").set(0, 0, height);
		}
	}

	@Override
	protected void calculateNamedRotations() {
		super.calculateNamedRotations();
		WorksurfaceInterface worksurface = getWorksurface();
		if (worksurface != null) {
			// worksurface support angles made relative to this bracket's rotation
			Vector3f worksurfaceAngle = worksurface
					.getNamedRotationLocal("Left_Support_Angle");
			// Only Z is made relative: a worksurface Z of 90 and a bracket rotation of 30 give
			// normalizeRotation(60), while X and Y are copied unchanged.
			getNamedRotationLocal("Left_Support_Angle").set(
					worksurfaceAngle.x,
					worksurfaceAngle.y,
					MathUtilities.normalizeRotation(worksurfaceAngle.z
							- getRotation()));

			worksurfaceAngle = worksurface
					.getNamedRotationLocal("Right_Support_Angle");
			getNamedRotationLocal("Right_Support_Angle").set(
					worksurfaceAngle.x,
					worksurfaceAngle.y,
					MathUtilities.normalizeRotation(worksurfaceAngle.z
							- getRotation()));

		}
	}

	@Override
	protected void calculateGeometricCenter() {
		super.calculateGeometricCenter();
		// X and Y are centred at half their dimensions, and Z is a fixed 28 minus half the Z
		// dimension; dimensions 10, 4 and 6 give (5, 2, 25).
		setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f,
				getYDimension() * 0.5f, 28f - getZDimension() * 0.5f));
	}

	@Override
	public void draw2D(int extendedMode, Ice2DContainer container,
			SolutionSetting settings) {
		// The painter is created and redrawn only when this mode is dirty; the superclass draw
		// runs either way.
		if (isDirty(extendedMode)) {
			if (supportBoxPainter == null) {
				supportBoxPainter = new BoxPainter(this, Color.BLUE, Color.RED);
				// The box is hidden while the bracket is unselected.
				supportBoxPainter.setUnselectedVisible(false);
			}
			supportBoxPainter.draw2D(extendedMode, container, settings);
		}
		super.draw2D(extendedMode, container, settings);
	}

	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		// The painter may not exist if draw2D never ran with a dirty mode.
		if (supportBoxPainter != null) {
			supportBoxPainter.cutFromTree2D();
		}
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		if (supportBoxPainter != null) {
			supportBoxPainter.destroy2DAsset();
		}
	}

	public String getInvalidSupportOptionMessage() {
		return getAttributeValueAsString("InvalidSupportWarningMessage");
	}

	@Override
	public void handleWarnings() {
		super.handleWarnings();
		WarningReason0167.addRequiredWarning(this);
	}

	@Override
	public void handleUpgrades() {
		super.handleUpgrades();
		// Both upgrade steps run only when IceBoxApp.SUPPORTS_V3 is true: first the reparenting
		// relative to BasicWorksurfaceBracketGroup, then the type upgrade, each with warnings
		// enabled.
		if (IceBoxApp.SUPPORTS_V3) {
			boolean warnOnUpgrade = true;
			UpgradeUtility.reparentOneLevelIfParentClassExists(this, BasicWorksurfaceBracketGroup.class, warnOnUpgrade);
			UpgradeUtility.upgradeToBestMatchedRequiredType(this, warnOnUpgrade);
		}
	}

	public String getPropertyEditorCategoryDefault() {
		return "Support Components";
	}

	@Override
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		// Selection is passed up so the group gets the same state; this does nothing when there is
		// no group ancestor.
		setWorksurfaceBracketGroupSelected(selected, solution);
	}

	public void setWorksurfaceBracketGroupSelected(boolean selected,
			Solution solution) {
		BasicWorksurfaceBracketGroup bracketGroup = getWorksurfaceBracketGroup();
		if (bracketGroup != null) {
			bracketGroup.setSelected(selected, solution);
		}
	}

	public BasicWorksurfaceBracketGroup getWorksurfaceBracketGroup() {
		// Nearest BasicWorksurfaceBracketGroup ancestor, found by walking parent links, or null.
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof BasicWorksurfaceBracketGroup) {
				return (BasicWorksurfaceBracketGroup) parent;
			}
			parent = parent.getParentEntity();
		}
		return null;
	}

	public WorksurfaceInterface getWorksurface() {
		// Nearest WorksurfaceInterface ancestor, or null; every geometry and indicator update here
		// depends on it.
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof WorksurfaceInterface) {
				return (WorksurfaceInterface) parent;
			}
			parent = parent.getParentEntity();
		}
		return null;
	}

	@Override
	public void modifyCurrentOption() {
		// The indicator is refreshed before super.modifyCurrentOption(), so the option change runs
		// with the current worksurface height already set.
		validateIndicators();
		super.modifyCurrentOption();
	}
	
	protected void validateIndicators() {
		WorksurfaceInterface worksurfaceInterface = getWorksurface();
		if (worksurfaceInterface != null) {
			// The height is passed as a string, e.g. 29.0f becomes "29.0".
			applyChangesForAttribute("Support_Height_Indicator",
					worksurfaceInterface.getWorksurfaceHeight() + "");
		}
	}

	public void getSupportHeightList(Collection<String> supportHeights) {
		// Fills the caller's collection through the shared BasicSupportEntity helper, limited to
		// options still possible after the trigger indicator filters.
		BasicSupportEntity.getSupportHeightList(this, supportHeights, getPossibleOptionsLeftFromTriggerIndicatorFilters());
	}

	public boolean shouldBeComparedForStock() {
		return false;
	}
	
}
