package net.lanmerex.icelib.main.materials;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.TransformAttribute;

import org.apache.log4j.Logger;

/**
 * <p>Material component class.</p>
 * <p>This class is the ice lib representation of a material CI.</p>
 */
public class Material extends TypeValidatorEntity {

	private static Logger logger = Logger.getLogger(Material.class);
	/**
	 * CONSTRUCTORS
	 */
	/**
	 * <p>Construct a Material with the specified string id, type, and option.</p>
	 * <p>There is nothing special about this constructor.</p>
	 * @param id - (String) unique string id for this entity
	 * @param type - (Type) the current type for this instance
	 * @param option - (Option) the current option for this instance
	 */
	public Material(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	/**
	 * <p> Method to clone this entity.</p>
	 * <p> Uses a new entity with this node's current type and option to implement cloning.</p>
	 */
	public Object clone() {
		// The clone shares this node's current type and option objects; buildClone assigns them
		// again after the base fields.
		return buildClone(
			new Material(
				getId(),
				currentType,
				currentOption
			)
		);
	}
	
	/**
	 * <p>Method to populate the specified entity with fields from this node.</p>
	 * @param m Material
	 * @return Material
	 */
	public Material buildClone(Material m)
	{
		super.buildClone(m);
		m.currentType = currentType;
		m.currentOption = currentOption;
		return m;
	}
	
	/**
	 * Returns the current option's cost per unit (CPU) plus the CPU of all child materials.
	 * @return
	 */
	public float getMaterialCostPerUnit() {
		// Recursive total. Each Material child adds its own whole subtree. For example, own 2.0, a
		// child at 1.5 and a grandchild at 0.5 give 4.0.
		float cost = getCostPerUnit();
		for(int i = 0; i<getChildCount(); i++) {
			// Every child must be a TypeableEntity or this cast throws; only Material children add
			// to the cost.
			TypeableEntity te = (TypeableEntity)getChildEntityAt(i);
			if(te instanceof Material) {
				cost+=((Material)te).getMaterialCostPerUnit();
			} // end if
		} // end for-loop
		return cost;
	}

	public int getQuoteItemType() {
		// The quote item type comes from the parent, so this needs a parent entity and throws
		// without one.
		EntityObject element = getParentEntity();
		return  element.getQuoteItemType(); 
	}
	
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		// Selection is pushed down to every TypeableEntity child with the same solution.
		Iterator<EntityObject> iterator = getChildren();
		while (iterator.hasNext()){
			EntityObject entity = iterator.next();
			if (entity instanceof TypeableEntity)
				((TypeableEntity)entity).setSelected(selected, solution);
		}
	}
	
	@Override
	public Iterator getSelectionChildren() {
		return createSelectionIterator();
	}
	
	public String getTextureFromOption() {
		// Needs a current option. Only when this option has no TextureFile are child materials
		// searched. Each Material child that returns a texture overwrites the result, so the last
		// such child decides.
		String texturePath = getCurrentOption().getAttributeValueAsString("TextureFile");
		if (texturePath == null) {
			Iterator iterator = getChildren();
			while (iterator.hasNext()){
				EntityObject eo = (EntityObject)iterator.next();
				if (eo instanceof Material) {
					String childPath = ((Material)eo).getTextureFromOption();
					if (childPath != null)
						texturePath = childPath;
				}
			}
		}
		return texturePath;
	}
	
	public TransformAttribute getTextureTransformFromOption() {
		// The attribute, if present, must be a TransformAttribute. Child lookup follows the same
		// last-non-null-Material-child-wins order as the texture file.
		TransformAttribute ta = (TransformAttribute)getCurrentOption().getAttributeObject("Texture_Transform");
		if (ta == null) {
			Iterator iterator = getChildren();
			while (iterator.hasNext()){
				EntityObject eo = (EntityObject)iterator.next();
				if (eo instanceof Material) {
					TransformAttribute childTa = ((Material)eo).getTextureTransformFromOption();
					if (childTa != null)
						ta = childTa;
				}
			}
		}
		return ta;
	}
	
	/**
	 * Materials are never deletable by the user.
	 */
	public boolean isUserDeletable() {
		return false;
	}

}
