package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Algorithm to add the indicator attributes used by the possible options of the types
 * in the tree to the priority list of each type
 * The execute routine is execute
 */
public class IndicatorAdder extends TypeTreeVisitorAdapter {
	protected TypeObject typeRoot; //The root of the TypeTree
	protected OptionObject optionRoot; //The root of the OptionTree
	protected LightWeightTypeObject lwtRoot; //The root of the LightWeightTypeObject Tree
	protected String classname; //Classname of the Type objects checked against the level
	protected CoreDataGroup algorithmIgnores;
	protected int optionLevel; //the level of the options to traverse to.
	protected Vector<String> optionIds;
	public IndicatorAdder(TypeObject root, String c, CoreDataGroup algorithmIgnores, int optionLevel) {
		this.classname = c;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;
		this.typeRoot = root;
		this.optionRoot = null;
		this.lwtRoot = null;
		optionIds = null;
	}
	public IndicatorAdder(OptionObject root, String c, CoreDataGroup algorithmIgnores, int optionLevel) {
		this.classname = c;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;
		this.typeRoot = null;
		this.optionRoot = root;
		this.lwtRoot = null;
		optionIds = null;
	}
	public IndicatorAdder(LightWeightTypeObject root, String c, CoreDataGroup algorithmIgnores, int optionLevel) {
		this.classname = c;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;
		this.typeRoot = null;
		this.optionRoot = null;
		this.lwtRoot = root;
		optionIds = null;
	}
	public void execute() { //traverse the tree in pre order
		TypeTreeTraversal traverser = new TypeTreeTraversal(this, false, algorithmIgnores);
		if (typeRoot != null) {
			traverser.preOrderTraversal(typeRoot);
		} else if (optionRoot != null) {
			traverser.preOrderTraversal(optionRoot);
		} else if (lwtRoot != null) {
			traverser.preOrderTraversal(lwtRoot);
		}
	}
	@Override
	public void visitTypeObject(TypeObject object, int level) {
		Vector attribsUsed = new Vector();
		if ((optionLevel != -1) && (level != optionLevel)) {
			if (object.getEntityClass().getName().equals(classname)) {
				return;
			}
		}
		Vector ov = object.getPossibleOptionVector(); 
		if (ov != null) {
			OptionObject curOpt;
			for (Iterator ii = ov.iterator(); ii.hasNext();) {
				curOpt = (OptionObject) ii.next();
				if (curOpt.getAttributeList() != null) {
					for (Iterator it = curOpt.getAttributeList().entrySet().iterator(); it.hasNext();) {
						//we now have at all of the attrs and the values
						Map.Entry me = (Map.Entry) it.next();
						if ((((Attribute) me.getValue()).getAttributeProxy().isIndicator()) && (!attribsUsed.contains(((Attribute) me.getValue()).getKey()))) {
							attribsUsed.add(((Attribute) me.getValue()).getKey());
						}
					}
				}
			}
			Priority[] priArr = object.getPriorityList();
			Vector attribsInPriorityList = new Vector();
			if (priArr != null) {
				for (int i = 0; i < priArr.length; i++) {
					int c = attribsUsed.indexOf(priArr[i].getAttributeID());
					if (c > -1) {
						attribsInPriorityList.add(c);
					}
				}
			}
			for (int i = 0; i < attribsUsed.size(); i++) {
				if (!attribsInPriorityList.contains(i)) {
					object.addPriorityFromEditor((String) attribsUsed.get(i), 0);
				}
			}
		}
	}
}
