/*
 * Supplies defaults for LightWeightEntity methods so that a subclass overrides only what it uses.
 * Actions do nothing, tests return false, and lookups return null. The exceptions are an unchanged
 * popup menu, an empty selection-group array, and scroll snapping, which is allowed.
 */
package net.dalmedex.icecore.basemodule;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.media.j3d.Transform3D;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.Group;

/**
 * Base for lightweight entities that do not extend EntityObject.
 * All methods are no-op defaults.
 */

public abstract class AbstractLightWeightEntity implements LightWeightEntity {

	public AbstractLightWeightEntity() {
		
	}
		
    public boolean allowEmptyIceBranch()
    {
        return false;
    }

	@Override
	public void draw3D(Group ibg, int attr) {

	}

	
	@Override
	public void draw2D(int attr, Ice2DContainer container, SolutionSetting solutionSetting) {

	}
	
	@Override
	public void destroy3D() {
		
	}

	@Override
	public void destroy() {
		
	}

	/**
	 * @param ray
	 * @return true if the ray hits the bounds of the current entity
	 */
	@Override
	public boolean cubeContains3D(Ray ray) {
		// The default reports a miss for every ray, so a subclass with real bounds must supply the
		// test, as LightWeight3dDrawable does.
		return false;
	}

	@Override
	public void setSelected(boolean b) {
		
	}

	@Override
	public boolean isSelected() {
		// Always unselected by default, and setSelected keeps no state, so a subclass must
		// override both together to track selection.
		return false;
	}

	@Override
	public void validateAttributesForAttributeExplorer(Collection<Attribute> attributes) {
		
	}

	@Override
	public void applyAttributeChange(String attributeName, String attributeValue) {
		
	}
	
	@Override
	public void modifyCurrentOption() {
		
	}
	
	@Override
	public void destroy2D() {	
	}

	@Override
	public void handleSelect(boolean changeSelection, boolean rightAltGraph, boolean leftAltGraph)
	{

	}

	@Override
	public void setSelected(boolean b, Solution solution) {
		
	}

	@Override
	public boolean touch(Ray ray) {
		// touch, touchCube, both contains methods and shouldSelect all report no match by default.
		return false;
	}

	@Override
	public boolean touchCube(BoundingCube cube) {
		return false;
	}

	@Override
	public boolean shouldSelect() {
		return false;
	}

	@Override
	public String getToolTip(Point3f loc) {
		return null;
	}

	@Override
	public void handleSelectAll() {
		
	}

	@Override
	public void addToPickedArray(Solution sol, Ray ray, Point3f point) {
		
	}

	@Override
	public boolean isTooSmall(Transform3D transform) {
		return false;
	}

	@Override
	public boolean contains(Ray ray) {
		return false;
	}

	@Override
	public boolean contains(BoundingCube cube) {
		return false;
	}

	@Override
	public Matrix4f getEntWorldSpaceMatrix() {
		// With a null matrix there is no world transform unless a subclass supplies one.
		return null;
	}

	@Override
	public String getId() {
		// Returns null, so any id must come from a subclass.
		return null;
	}

	@Override
	public EntityObject getParentEntity() {
		return null;
	}

	@Override
	public Solution getSolution() {
		// Without an override there is no solution to register selection with;
		// LightWeight3dDrawable takes it from its controller.
		return null;
	}

	@Override
	public Matrix4f getTransformMatrix(Paintable.PaintingTransform pt) {
		return null;
	}

	@Override
	public boolean isInView(Rectangle2D.Float flRect) {
		return false;
	}
	
	 @Override
	 public JPopupMenu getPopup(JPopupMenu menu, IceBoxMainPanel icebox)
    {
	    // Hands back the caller's menu untouched and adds no items.
	    return menu;
    }

	@Override
	public boolean isSuppressedOrInvalid() {
		return false;
	}
	
	 /** Creates this entity's own selection groups
     * @return an empty array
     */
    @Override
    public SelectionGroup[] createOwnSelectionGroups(){
        // A new zero-length array on each call and never null, so callers can loop over it without
        // a null check.
        return new SelectionGroup[0];
    }

	@Override
	public String getDefaultLayerName() {
		return null;
	}

	@Override
	public String getLayerName() {
		return null;
	}

	@Override
	public IceBranchGroup getIceBranch() {
		// No branch group here; LightWeight3dDrawable returns its painter's group instead.
		return null;
	}

	@Override
	public boolean is3DInteractive() {
		return false;
	}

	@Override
	public boolean allowsScrollSnap() {
		// The only boolean default that is true, so scroll snapping stays on unless a subclass
		// turns it off.
		return true;
	}
}
