/*
 * A tile that sits directly under a BasicTile and is sized as an equal X slice of that parent,
 * with the parent's Y and Z. When Using_Master_Assets is true or absent, it takes the parent
 * tile's 3D model, materials and material-area entities instead of its own; otherwise the
 * inherited behaviour applies. Selection is shared, so selecting any sub tile selects the parent
 * and all of its sub tiles, and the tooltip always comes from the parent.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;

import org.xith3d.scenegraph.Group;

public class BasicSubTile extends BasicTile {
	public BasicSubTile(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public Object clone() {
		return buildClone(new BasicSubTile(getId(), currentType, currentOption));
	}

	public BasicSubTile buildClone(BasicSubTile e) {
		super.buildClone(e);
		return e;
	}

	public EntityObject frameClone(EntityObject clone) {
		return buildFrameClone(new BasicSubTile(getId(), currentType, currentOption), clone);
	}

	public BasicSubTile buildFrameClone(BasicSubTile e, EntityObject clone) {
		super.buildFrameClone(e, clone);
		return e;
	}

	// SubTile is always drawn
	public boolean shouldDraw() {
		return true;
	}

	protected void calculateDimensions() {
		// Without a parent tile the dimensions are left unchanged. Example: a parent 60 wide with
		// 3 sub tiles gives each sub tile an X of 20 and copies the parent's Y and Z.
		BasicTile parentTile = getParentTile();
		if (parentTile != null) {
			// same Y and Z as parent tile, X split evenly among sub tiles
			setYDimension(parentTile.getYDimension());
			setZDimension(parentTile.getZDimension());
			setXDimension(parentTile.getXDimension() / parentTile.getNumberOfSubTiles());
		}
	}

	protected BasicTile getParentTile() {
		// Only the direct parent is checked, not further ancestors; any other parent prints a
		// message to standard error and yields null.
		EntityObject parent = getParentEntity();
		if (parent instanceof BasicTile) {
			return (BasicTile) parent;
		} else {
			System.err.println("Can't get parent tile");
			return null;
		}
	}

	public TileGroupInterface getTileGroup() {
		BasicTile parentTile = getParentTile();
		if (parentTile != null) {
			// The parent tile's own parent is cast to TileGroupInterface and used as the tile
			// group.
			return (TileGroupInterface) parentTile.getParentEntity();
		} else {
			return null;
		}
	}

	public void draw3D(Group parentGroup, int drawMode) {
		super.draw3D(parentGroup, drawMode);
	}

	// get transform from parent when using master assets without polygon
	public Matrix4f getEntityASETransformMatrix() {
		// The parent's transform is used only when polygons are off and master assets are on,
		// whereas the other delegating methods here check master assets alone.
		if (shouldUsePolygon() == false && usingMasterAsset()) {
			return getParentTile().getEntityASETransformMatrix();
		} else {
			return super.getEntityASETransformMatrix();
		}
	}

	// get model from parent when using master assets
	public Group get3DModel() {
		if (usingMasterAsset()) {
			return getParentTile().get3DModel();
		} else {
			return super.get3DModel();
		}
	}

	public void draw2DElevation(int rotation, Ice2DContainer container, boolean color, SolutionSetting solution) {
		super.draw2DElevation(rotation, container, color, solution);
	}

	public String getMaterialKey() {
		if (usingMasterAsset()) {
			return getParentTile().getMaterialKey();
		} else {
			return super.getMaterialKey();
		}
	}

	public IceMaterial getIceMaterial(String faceSetName) {
		if (usingMasterAsset()) {
			return getParentTile().getIceMaterial(faceSetName);
		} else {
			return super.getIceMaterial(faceSetName);
		}
	}

	public IceMaterial getActualIceMaterial(String faceSetName) {
		if (usingMasterAsset()) {
			return getParentTile().getActualIceMaterial(faceSetName);
		} else {
			return super.getActualIceMaterial(faceSetName);
		}
	}

	protected boolean isASEDefault() {
		// Decided by the parent tile's ASE_File value, not this sub tile's.
		if ("WoodSegment.ASE".equals(getParentTile().getAttributeValueAsString("ASE_File"))) {
			return true;
		} else {
			return false;
		}
	}

	public MaterialEntity getMaterial(String materialKey) {
		if (usingMasterAsset()) {
			return getParentTile().getMaterial(materialKey);
		}
		return super.getMaterial(materialKey);
	}

	public MaterialAreaEntity getMaterialOfTile() {
		if (usingMasterAsset()) {
			return getParentTile().getMaterialOfTile();
		}
		return super.getMaterialOfTile();
	}

	public MaterialAreaEntity getMaterialAreaEntityChild() {
		if (usingMasterAsset()) {
			return getParentTile().getMaterialAreaEntityChild();
		}
		return super.getMaterialAreaEntityChild();
	}

	public boolean setYDimension(float zDimension) {
		return super.setYDimension(zDimension);
	}

	/**
	 * Sub tile size comes from calculateDimensions via the parent tile, so the inherited tile
	 * sizing must not change it.
	 */
	protected void setTileDimensions(float y, float z) {
		// Do nothing
	}

	// sub tile set new geometric center
	protected void calculateGeometricCenter() {
		// Both points are the box midpoint, e.g. dimensions 20 x 10 x 2 give (10, 5, 1); each is a
		// separate Point3f.
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2f, getYDimension() / 2f, getZDimension() / 2f));
		aseFaceMountIP = new Point3f(getXDimension() / 2f, getYDimension() / 2f, getZDimension() / 2f);
	}

	public boolean isSubTile() {
		return true;
	}

	/**
	 * Calls the inherited setSelected directly; calling the override below would loop back through
	 * the parent and its sub tiles without end.
	 */
	private void setSubTileSelected(boolean selected) {
		super.setSelected(selected);
	}

	// always selected with parent tile as a whole
	public void setSelected(boolean selected) {
		BasicTile parentTile = getParentTile();
		if (parentTile != null) {
			// set selected the whole tile and all sub tiles
			parentTile.setSelected(selected);
			// Null entries in the parent's sub tile list are skipped.
			for (BasicSubTile subTile : parentTile.getAllSubTiles()) {
				if (subTile != null)
					subTile.setSubTileSelected(selected);
			}
		}
	}

	public boolean usingMasterAsset() {
		// Defaults to true, so a sub tile without the attribute borrows the parent's assets.
		boolean result = true;
		BooleanAttribute usingMasterAsset = (BooleanAttribute) getAttributeObject("Using_Master_Assets");
		if (usingMasterAsset != null)
			result = usingMasterAsset.getCurrentValue();
		return result;
	}

	/**
	 * Tool tip should match parent tile's.
	 */
	public String getToolTip(Point3f point) {
		return getParentTile().getToolTip(point);
	}
}
