/*
 * A panel side group entity that forwards tile and extrusion maintenance calls to its first
 * tile-group child or its first extrusion-group child, and does nothing when that child is absent.
 * During solve, and only when modified, it moves the extrusion group to the first child position
 * and caches whether the enclosing panel's extrusion group reports a beltway on this group's side.
 * Beltway existence per side is kept as "Yes"/"No" string attributes, and the cached beltway flag
 * is copied across product conversion.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.SideGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;

import org.apache.log4j.Logger;

public class BasicSideGroup extends TransformableTriggerUser implements SideGroupInterface {

	/**
	 * Used only for the debug message when Panel_Side holds an out-of-range value.
	 */
	private static Logger logger = Logger.getLogger(BasicSideGroup.class);

	/**
	 * Set by setHasBeltway during a modified solve and copied by
	 * transferFieldsAfterConvertProduct; stays false until a solve finds a panel with an extrusion
	 * group.
	 */
	protected boolean hasBeltway = false;

	public BasicSideGroup(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public Object clone() {
		return buildClone(new BasicSideGroup(getId(), currentType, currentOption));
	}

	public BasicSideGroup buildClone(BasicSideGroup e) {
		super.buildClone(e);
		return e;
	}

	public EntityObject frameClone(EntityObject clone) {
		return buildFrameClone(new BasicSideGroup(getId(), currentType, currentOption), clone);
	}

	public EntityObject buildFrameClone(BasicSideGroup e, EntityObject clone) {
		super.buildFrameClone(e, clone);
		return e;
	}

	public void buildFrom(SideGroupInterface sg) {
	}

	public void deleteReferenceExtrusion() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.deleteReferenceExtrusion();
	}

	public void fixTile() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.fixTile();
	}

	/**
	 * Returns the first child, in getChildren order, that implements ExtrusionGroupInterface; null
	 * when no child matches or there are no children.
	 */
	public ExtrusionGroupInterface getExtrusionGroup() {
		ExtrusionGroupInterface result = null;
		for (Iterator iterator = getChildren(); iterator.hasNext();) {
			EntityObject child = (EntityObject) iterator.next();
			if (child instanceof ExtrusionGroupInterface)
				return (ExtrusionGroupInterface) child;
		}
		return result;
	}

	/**
	 * Same scan as getExtrusionGroup but for TileGroupInterface; every tile forwarding method
	 * below relies on its null result to become a no-op.
	 */
	public TileGroupInterface getTileGroup() {
		TileGroupInterface result = null;
		for (Iterator iterator = getChildren(); iterator.hasNext();) {
			EntityObject child = (EntityObject) iterator.next();
			if (child instanceof TileGroupInterface)
				return (TileGroupInterface) child;
		}
		return result;
	}

	/**
	 * Get the side of this group, falling back to -1 when missing or out of range.
	 */
	public int getSide() {
		// Values -1, 0 and 1 pass unchanged; a stored 2 or -5 fails the range check, is logged and
		// becomes -1. The cast assumes Panel_Side is an IntegerAttribute.
		int result = -1;
		IntegerAttribute sideAttribute = (IntegerAttribute) getAttributeObject("Panel_Side");
		if (sideAttribute != null) {
			result = sideAttribute.getCurrentValue();
		}
		if (result < -1 || result > 1) {
			logger.debug("BasicSideGroup.getSide(), wrong side: " + result);
			result = -1;
		}
		return result;
	}

	public boolean hasSameFabricFinish(SideGroupInterface sg) {
		return false;
	}

	public boolean isUserDeletable() {
		return false;
	}

	public void removeDuplicateTile() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.removeDuplicateTile();
	}

	public void resizeInnerExtrusions() {
		ExtrusionGroupInterface eg = getExtrusionGroup();
		if (eg != null)
			eg.resizeInnerExtrusions();
	}

	public void resizeTiles() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.resizeTiles();
	}

	public void validateTiles() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.validateTiles();
	}

	public boolean contributeGeomCenter() {
		return false;
	}

	public void saveReferenceForTiles() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.saveReferenceForTiles();
	}

	public void setAllTileChildrenModified() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null)
			tg.setAllTileChildrenModified();
	}

	/**
	 * Reordering and the beltway refresh run only for a modified group, and both finish before
	 * delegating to super.solve().
	 */
	public void solve() {
		if (isModified()) {
			validateExtrusionGroup();
			setHasBeltway();
		}
		super.solve();
	}

	protected void setHasBeltway() {
		// Looks up the nearest panel ancestor at any depth; with no panel or no panel extrusion
		// group, hasBeltway keeps its previous value. getSide may pass -1 here.
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			ExtrusionGroupInterface eg = panel.getExtrusionGroup();
			if (eg != null) {
				this.hasBeltway = eg.hasBeltway(getSide());
			}
		}
	}

	// keep the extrusion group as the first child
	private void validateExtrusionGroup() {
		// An extrusion group already at index 0 is left in place, so repeated solves do not
		// re-insert it.
		ExtrusionGroupInterface eg = getExtrusionGroup();
		if (eg != null) {
			if (getIndex((EntityObject) eg) != 0) {
				insert((EntityObject) eg, 0);
			}
		}
	}

	public void fixTileMissingEdge() {
		TileGroupInterface tg = getTileGroup();
		if (tg != null) {
			tg.fixTileMissingEdge();
		}
	}

	/**
	 * Climbs parent links one level at a time and returns the nearest PanelInterface ancestor, or
	 * null at the root.
	 */
	public PanelInterface getParentPanel() {
		EntityObject parent = this.getParentEntity();
		while (parent != null) {
			if (parent instanceof PanelInterface) {
				return (PanelInterface) parent;
			} else {
				parent = parent.getParentEntity();
			}
		}
		return null;
	}

	public void transferFieldsAfterConvertProduct(EntityObject original, EntityObject clone) {
		super.transferFieldsAfterConvertProduct(original, clone);
		// When the original is not a BasicSideGroup, only the inherited transfer happens and
		// hasBeltway is left as is.
		if (!(original instanceof BasicSideGroup)) {
			return;
		}
		BasicSideGroup original_sideGroup = (BasicSideGroup) original;
		hasBeltway = original_sideGroup.hasBeltway;
	}

	public void transferAttributesAfterConvertProduct(EntityObject original) {
		super.transferAttributesAfterConvertProduct(original);
		if (!(original instanceof BasicSideGroup)) {
			return;
		}
		// setBeltwayAttributeAfterConvertProduct is empty in this class, so this call has effect
		// only where a subclass overrides it.
		setBeltwayAttributeAfterConvertProduct();
	}

	protected void setBeltwayAttributeAfterConvertProduct() {
	}

	public boolean hasTiles() {
		TileGroupInterface tileGroup = getTileGroup();
		// True only when a tile group exists and it reports a first tile.
		return (tileGroup != null && tileGroup.getFirstTile() != null);
	}

	public String getAttributeExplorerCategory() {
		return "Side Group";
	}

	/**
	 * 0-> side A 1-> side B
	 **/
	public boolean isBeltwayExist(int side) {
		// Requires an exact "Yes"; a missing attribute, any other text, or a side outside 0 and 1
		// (such as -1 from getSide) gives false.
		if (0 == side) {
			return "Yes".equals(getAttributeValueAsString("Generic_Beltway_Existance_SideA"));
		} else if (1 == side) {
			return "Yes".equals(getAttributeValueAsString("Generic_Beltway_Existance_SideB"));
		}
		return false;
	}

	/**
	 * 0-> side A 1-> side B
	 */
	public void createBeltway(int side) {
		// Creates the attribute with "Yes", whereas destroyBeltway changes an existing one to
		// "No"; side values other than 0 and 1 are ignored.
		if (0 == side) {
			createNewAttribute("Generic_Beltway_Existance_SideA", "Yes");
		} else if (1 == side) {
			createNewAttribute("Generic_Beltway_Existance_SideB", "Yes");
		}
	}

	/**
	 * 0-> side A 1-> side B
	 */
	public void destroyBeltway(int side) {
		if (0 == side) {
			modifyAttributeValue("Generic_Beltway_Existance_SideA", "No");
		} else if (1 == side) {
			modifyAttributeValue("Generic_Beltway_Existance_SideB", "No");
		}
	}

	protected boolean validateEntityParent() {
		boolean retVal = super.validateEntityParent();
		// The panel-class check runs only if the inherited parent validation already passed.
		if (retVal)
			retVal = ValidationUtilities.validateParentIsCorrectClass(this, PanelInterface.class);
		return retVal;
	}
}
