package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.util.TriggerAttribute;

/*
 * This traverses a subtree starting at a given option, type, or LWT. It looks for an option that contains
 * an automation trigger whose ID matches the given trigger ID. Inside the trigger, we look for an 
 * automation trigger attribute with the same ID as the trigger attribute ID we've been given. If the
 * trigger attribute does not exist, we create it and then set its default value to be the value of the
 * global attribute with the given ID. 
 */
public class TriggerAttributeCopier extends TypeTreeVisitorAdapter {
	protected String attrId;
	protected String triggerId;
	protected String triggerAttrId;

	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;

	protected CoreDataGroup algorithmIgnores;

	// if this value is >= 0 then we are only traversing options that are at that level in the hierarchy
	// if it is -1 then we treat all options.
	protected int optionLevel;

	protected Vector<String> optionIds;

	/**
	 * Each of the three root constructors sets exactly one root, and execute uses the first
	 * non-null one.
	 */
	public TriggerAttributeCopier(TypeObject typeRoot, String attrId, String triggerAttrId, String triggerId,
			CoreDataGroup algorithmIgnores, int optionLevel) {
		super();
		this.attrId = attrId;
		this.triggerId = triggerId;
		this.triggerAttrId = triggerAttrId;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;

		this.typeRoot = typeRoot;
		optionRoot = null;
		lwtRoot = null;

		optionIds = null;
	}

	public TriggerAttributeCopier(OptionObject optionRoot, String attrId, String triggerAttrId, String triggerId,
			CoreDataGroup algorithmIgnores, int optionLevel) {
		super();
		this.attrId = attrId;
		this.triggerId = triggerId;
		this.triggerAttrId = triggerAttrId;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;

		typeRoot = null;
		this.optionRoot = optionRoot;
		lwtRoot = null;

		optionIds = null;
	}

	public TriggerAttributeCopier(LightWeightTypeObject lwtRoot, String attrId, String triggerAttrId, String triggerId,
			CoreDataGroup algorithmIgnores, int optionLevel) {
		super();
		this.attrId = attrId;
		this.triggerId = triggerId;
		this.triggerAttrId = triggerAttrId;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;

		typeRoot = null;
		optionRoot = null;
		this.lwtRoot = lwtRoot;

		optionIds = null;
	}

	/**
	 * The listed world options are visited directly instead of through a tree walk. optionLevel is
	 * -1, so every listed option is treated.
	 */
	public TriggerAttributeCopier(Vector<String> optionIds, String attrId, String triggerAttrId, String triggerId) {
		super();
		this.attrId = attrId;
		this.triggerId = triggerId;
		this.triggerAttrId = triggerAttrId;
		this.optionLevel = -1;
		this.algorithmIgnores = null;

		typeRoot = null;
		optionRoot = null;
		lwtRoot = null;

		this.optionIds = optionIds;
	}

	public void execute() {
		// Listed options are visited at level -1, which only passes the level check because this
		// path sets optionLevel to -1.
		TypeTreeTraversal traverser = new TypeTreeTraversal(this, false, algorithmIgnores);

		if (typeRoot != null)
			traverser.preOrderTraversal(typeRoot);
		else if (optionRoot != null)
			traverser.preOrderTraversal(optionRoot);
		else if (lwtRoot != null)
			traverser.preOrderTraversal(lwtRoot);
		else if (optionIds != null) {
			for (String id : optionIds) {
				OptionObject opt = Solution.getWorldOptions().get(id);
				// Ids with no matching world option are skipped.
				if (opt != null)
					visitOptionObject(opt, -1);
			}
		}
	}

	/*
	 * This finds a given trigger in a given option and it is inside of the trigger. If the triggerAtt exists,
	 * it is updated. If it does not exist, then we create it and set its default value via the global
	 * attribute with the given ID.
	 */
	@Override
	public void visitOptionObject(OptionObject opt, int level) {
		if (optionLevel != -1 && level != optionLevel) // make sure the option we are visiting matches the level we
														// want to search for
			return;

		Attribute attr = opt.getAttributeObject(attrId);
		if (attr == null) // this option does not use the attribute --> bail
			return;

		// look to see if the trigger attribute exists, if it does, we update its value
		TriggerAttribute trAtt = opt.getTriggerAttribute(triggerId, triggerAttrId);
		if (trAtt == null) { // If the trigger attribute does not exist in the trigger --> add it
			// The new trigger attribute is marked not required and takes the option's attribute
			// value as a string.
			opt.addTriggerAttributeFromEditor(triggerAttrId, triggerId, false, attr.getValueAsString(), null);
		} else {
			// is the owner of this attribute the same as the opt from the top of the function?
			// if so, just set value and continue!
			if (opt.getOwnerOption(trAtt, false) != opt) {
				// The trigger attribute found belongs to another option, so a copy with the same
				// ids, required flag and value is first added to opt. The fetch after it then
				// returns opt's own entry, and the value is set there instead of on the other
				// option.
				opt.addTriggerAttributeFromEditor(trAtt.getAttID(), trAtt.getTriggerID(), trAtt.isRequired(), trAtt
						.getValue(), null);

				trAtt = opt.getTriggerAttribute(triggerId, triggerAttrId);
				// If the copy cannot be found, the option is left unchanged.
				if (trAtt == null)
					return;
			}

			trAtt.setValueFromEditor(attr.getValueAsString(), opt.getId());
		}

	}

}
