/*
 * Grouping entity around a worksurface bracket. When solved while modified, it re-runs option
 * selection and child type validation before the superclass solve. It hides the
 * ProductLineIndicator attribute from alternate lookups. getWorksurfaceBracket returns the first
 * direct child that is a BasicWorksurfaceBracket, or null.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

public class BasicWorksurfaceBracketGroup extends TypeableEntity {

	public BasicWorksurfaceBracketGroup(String id, TypeObject type,
			OptionObject option) {
		super(id, type, option);
	}

	public BasicWorksurfaceBracketGroup buildClone(
			BasicWorksurfaceBracketGroup newObject) {
		super.buildClone(newObject);
		return newObject;
	}

	public BasicWorksurfaceBracketGroup buildClone2(
			BasicWorksurfaceBracketGroup newObject) {
		super.buildClone2(newObject);
		return newObject;
	}

	public Object clone() {
		return buildClone(new BasicWorksurfaceBracketGroup(getId(),
				currentType, currentOption));
	}
	

	public EntityObject buildFrameClone(
			BasicWorksurfaceBracketGroup newObject, EntityObject target) {
		super.buildFrameClone(newObject, target);
		return newObject;
	}
	
	public void solve() {
		if (isModified()) {
			// Runs before super.solve(), while the modified state still holds.
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}

	public BasicWorksurfaceBracket getWorksurfaceBracket() {
		Vector<EntityObject> children = getChildrenVector();
		for (EntityObject child : children) {
			if (child instanceof BasicWorksurfaceBracket) {
				return (BasicWorksurfaceBracket) child;
			}
		}
		return null;
	}

	public String getPropertyEditorCategoryDefault() {
		return "Support Components";
	}
	
	public Attribute getAttributeObjectIncludingAlternates(String attributeName) {
		if ("ProductLineIndicator".equals(attributeName)) {
			// Returning null makes the group report ProductLineIndicator as absent; every other
			// name goes to the superclass lookup.
			return null;
		}
		return super.getAttributeObjectIncludingAlternates(attributeName);
	}
	
}
