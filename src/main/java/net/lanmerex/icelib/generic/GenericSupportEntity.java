package net.lanmerex.icelib.generic;

import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.worksurface.SupportEntity;
import net.lanmerex.icelib.main.worksurface.SupportTrigger;
import net.lanmerex.icelib.main.worksurface.TriggerWidthContainer;
import net.lanmerex.icelib.main.worksurface.Worksurface;
import net.lanmerex.utilities.MathUtilities;

/**
 * Support Entity
 * 
 * 
 */
public class GenericSupportEntity extends SupportEntity {
	Vector<String> optionCategoryList = null;

	// attributes copied from the current option onto this entity when solving
	String[] keys = { "AST_LR_Support_Type" };

	public GenericSupportEntity(String id, TypeObject typeObject,
			OptionObject optObj) {
		super(id, typeObject, optObj);
		// Starts as an empty, non-null list, so getPossibleOptions returns nothing until
		// categories are set.
		this.optionCategoryList = new Vector();
	}

	public Object clone() {
		// The clone is built from id, type and option, and super.buildClone copies the inherited
		// state. The category list is not copied, so the clone starts with an empty one.
		GenericSupportEntity clone = new GenericSupportEntity(getId(),
				getCurrentType(), getCurrentOption());
		return buildClone(clone);
	}

	public GenericSupportEntity buildClone(GenericSupportEntity clone) {
		super.buildClone(clone);
		return clone;
	}

	public boolean addReference(SupportTrigger sta) {
		boolean addedNewReference = super.addReference(sta);
		// The base point is recomputed after every reference change so it follows the current
		// trigger set.
		adjustBasePoint();
		return addedNewReference;
	}

	public void removeReference(SupportTrigger sta) {
		super.removeReference(sta);
		adjustBasePoint();
	}

	protected boolean isAttributeStatic(Attribute attributeObject) {
		boolean debug = true;

		// Filtered attributes are reported as non-static here but as indicators below.
		if (isAttributeFilteredOut(attributeObject)) {
			return false;
		} else {
			return attributeObject.getAttributeProxy().isStatic();
		}
	}

	protected boolean isAttributeIndicator(Attribute attributeObject) {
		boolean debug = false;

		if (isAttributeFilteredOut(attributeObject)) {
			return true;
		} else {
			return attributeObject.getAttributeProxy().isIndicator();
		}
	}

	protected boolean shouldThisAttributeBeAddedToEntitysHashMapOrNot(
			Attribute a) {
		boolean debug = false;

		// don't add certin attributes to the HashMap
		if (isAttributeFilteredOut(a)) {
			return false;
		}
		return super.shouldThisAttributeBeAddedToEntitysHashMapOrNot(a);
	}

	/**
	 * A list of keywords is passed in. The function checks if any of those
	 * keywords are contained in the string and returns the number of the
	 * keyword in the keywords list. i.e. if keywords are balanced arm right,
	 * left, mounted top right and string is Support_MR_90x90x90 the function
	 * will return 2, which is the third position in the list (starting at 0).
	 * 
	 * @param name
	 *            - string
	 * @param keywords
	 *            - a list of keywords
	 * @return int - number of the keyword in the keywords list
	 */
	protected int containedInKeyWords(String name, String[] keywords) {
		// Returns the index of the first keyword in list order found anywhere in name, or -1 if
		// none is found. An earlier keyword wins even if a later one appears sooner in the string.
		int keyNum = -1;

		for (int i = 0; i < keywords.length; i++) {
			if (name.indexOf(keywords[i]) > -1) {
				keyNum = i;
				break;
			}
		}

		return keyNum;
	}

	/**
	 * This filters out attribute keys between right rear, left rear mounted, and
	 * cowered balanced arms. It sees if any of those keywords are in the type,
	 * if it is it checks all the options attributes to see if they match. If
	 * they don't match the attribute it will be filtered out, i.e. if the
	 * balance arm is right it will remove any attributes about left balance arm.
	 * 
	 * @param a
	 *            - Attribute
	 * @return boolean - true means filtered out, false means not filtered out
	 */
	protected boolean isAttributeFilteredOut(Attribute a) {
		// Keyword order decides the result. Both the type id and the attribute key are matched by
		// the first keyword in this list that they contain, not by where it occurs in the text. An
		// attribute is dropped only when both match and the indices differ. For example, type
		// "Support_MR_90x90x90" gives index 3; key "Foo_LR_Bar" gives index 0, so that attribute
		// is filtered out.
		boolean debug = true, filtered = false;
		int keyTypeNameIndex = -1, foundKeyIndex = -1;
		String[] keywords = { "_LR_", "_RR_", "_BA_", "_MR_", "_XS_", "_CS_", "_SS_",
				"_MTE_", "_MTB_", "_MTX_", "_Base_"};
		keyTypeNameIndex = containedInKeyWords(getCurrentType().getId(),
				keywords);
		// A type id without any keyword never filters anything, so every attribute is kept.
		if (keyTypeNameIndex == -1) {
			return false;
		}

		// see if one of the keywords is found in the options objects keys that
		// are being considered for this support type
		foundKeyIndex = containedInKeyWords(a.getKey(), keywords);

		// if the list of possible options doesn't contain a certain key word
		// keep all properties
		if (foundKeyIndex == -1) {
			return false;
		}

		// if the support types keyword is the same as the current keyword them
		// add it
		if (keyTypeNameIndex == foundKeyIndex) {
			filtered = false;
		} else {
			// otherwise filter this property out
			filtered = true;
		}

		return filtered;
	}

	protected TriggerWidthContainer getAvailableLengthDimensionFromWorksurface() {
		TriggerWidthContainer twc = null;
		// Only the first trigger is consulted, even when the support is shared. Returns null when
		// there are no triggers.
		Vector refsta = getReferenceEntities();
		if (refsta.size() > 0) {
			twc = ((SupportTrigger) refsta.firstElement())
					.getAvailableWorksurfaceLengthForThisTrigger();
		}
		return twc;
	}

	/**
	 * Returns true if this support is really hooked up to multiple triggers and
	 * false if hooked up to just one.
	 * 
	 * @return boolean
	 */
	public boolean isShared() {
		Vector v = getReferenceEntities();
		// Shared means more than one trigger references this support.
		if (v.size() > 1)
			return true;

		return false;
	}

	protected float getAvailableSurfaceHeightFromWorksurface() {
		SupportTrigger st = null;
		// Stays -1 when there is no trigger or the first trigger has no parent worksurface. The
		// height filter then receives -1.
		float height = -1f;

		Vector refsta = getReferenceEntities();
		if (refsta.size() > 0) {
			st = (SupportTrigger) refsta.firstElement();
			if (st != null) {
				if (st.getParentWorksurface() != null) {
					height = st.getParentWorksurface().getWorksurfaceHeight();
				} else {
					System.out
							.println("ERROR [GenericSupportEntity:getAvailableSurfaceheightFromWorksurface] Could not get Parent Worksurface from "
									+ st.getOptionId()
									+ " trigger (Support: "
									+ getOptionId() + ")");
				}
			} else {
				System.out
						.println("ERROR [GenericSupportEntity:getAvailableSurfaceheightFromWorksurface] Could not get trigger for "
								+ getOptionId() + " out of " + refsta.size());
			}
		}

		return height;
	}

	/**
	 * Currently a support doesn't have a reference to it's worksurface, but uses
	 * the triggers it's attached to. This method finds and returns the reference to
	 * the worksurface that this support is attached to. This is used to find out if
	 * the support should be added/deleted based on the worksurface being
	 * supported.
	 * 
	 * @return Worksurface - the reference to the worksurface that this support is
	 *         attached to. Returns null if none is found because something is
	 *         wrong.
	 */
	protected Worksurface getWorksurface() {
		SupportTrigger st = null;
		Worksurface ws = null;

		Vector refsta = getReferenceEntities();
		// Returns null when there are no triggers or the first one has no parent worksurface. The
		// other triggers are not consulted.
		if (refsta != null && refsta.size() > 0) {
			st = (SupportTrigger) refsta.firstElement();
			if (st != null) {
				if (st.getParentWorksurface() != null) {
					ws = st.getParentWorksurface();
				} else {
					System.out
							.println("ERROR [GenericSupportEntity:getWorksurface] Could not get Parent Worksurface from "
									+ st.getOptionId()
									+ " trigger (Support: "
									+ getOptionId() + ")");
				}
			} else {
				System.out
						.println("ERROR [GenericSupportEntity:getWorksurface] Could not get trigger for "
								+ getOptionId() + " out of " + refsta.size());
			}
		}

		return ws;
	}

	/**
	 * Zero or more than two triggers leave the base point unchanged. Two triggers place it at the
	 * midpoint of their world-space base points. Vector order decides first and last, but the
	 * midpoint does not depend on it.
	 */
	private void adjustBasePoint() {
		SupportTrigger st = null;

		Vector refsta = getReferenceEntities();
		if (refsta.size() == 1) {
			st = (SupportTrigger) refsta.firstElement();
			setBasePoint(st.getBasePointWorldSpace());
		} else if (refsta.size() == 2) {
			SupportTrigger st1 = (SupportTrigger) refsta.firstElement();
			SupportTrigger st2 = (SupportTrigger) refsta.lastElement();

			setBasePoint(MathUtilities.calculateMidpoint(st1
					.getBasePointWorldSpace(), st2.getBasePointWorldSpace()));
		}

	}

	protected Vector filterPossibleOptionsByDepth(Vector possible,
			TriggerWidthContainer twc) {
		Vector results = new Vector();
		String supportWidth = null, attMinName = null, attMaxName = null, attName = null;
		boolean debug = false;

		// A null container means there are no triggers, and the result is then empty. Even
		// PhantomSupport options are not kept in that case.
		if (twc != null) {
			// construct attribute names for min and max
			attMinName = "Parent_" + twc.getAttributeKeyword() + "_Min";
			attMaxName = "Parent_" + twc.getAttributeKeyword() + "_Max";

			// loop through possible options
			for (int i = 0; i < possible.size(); i++) {
				float min = -1f, availWidth = 0.0f, max = -1f;
				OptionObject oo = (OptionObject) possible.elementAt(i);
				Attribute a = null, att = null;
				boolean depthBased = true, ignoreSetting = false, add = false;

				if (debug) {
					System.out.println("Checking option " + oo.getId()
							+ ", keyword is " + twc.getAttributeKeyword());
				}

				// grab min based on "Parent_AttributeKeyword" + _Min - look for
				// menclosure, hard coded
				a = oo.getAttributeObject(attMinName);

				// if there is no value, look for the keyword itself
				if (a != null)
					min = Float.parseFloat(a.getValueAsString());
				else {
					attName = twc.getAttributeKeyword();
					a = oo.getAttributeObject(attName);

					if (a != null)
						min = Float.parseFloat(a.getValueAsString());
					else
						if (debug) {
						System.out.println("Min attribute " + attMaxName
								+ " not found");
					}
				}

				a = oo.getAttributeObject(attMaxName);
				if (a != null)
					max = Float.parseFloat(a.getValueAsString());
				else
					if (debug) {
					System.out.println("Max attribute " + attMaxName
							+ " not found");
				}

				if (debug)
					System.out.println("Range: " + min + "-" + max);

				if (!ignoreSetting) {
					// The range test applies only when both bounds are positive, and it is
					// inclusive. For example, min 600, max 900 and available 750 keep the option.
					// With a missing bound, the option falls through to the exact-match test.
					if (min > 0 && max > 0) {
						// then we need to look at max and min
						if (twc.getAvailableWidth() >= min
								&& twc.getAvailableWidth() <= max)
							add = true;
						else
							add = false;

						if (debug) {
							System.out.println("\tRange: " + min + "-" + max
									+ ", Available: "
									+ twc.getAvailableWidth() + ", Result: "
									+ add);
						}
					} else { // check the other option

						// In the exact-match test, min is taken from the keyword attribute, then
						// from "Support" + keyword. If neither exists, min keeps whatever the
						// earlier lookups found, or -1.
						a = oo.getAttributeObject(twc.getAttributeKeyword());

						if (a != null)
							min = Float.parseFloat(a.getValueAsString());
						else {
							// otherwise check "Support" + keyword
							a = oo.getAttributeObject("Support"
									+ twc.getAttributeKeyword());
							if (a != null)
								min = Float.parseFloat(a.getValueAsString());
						}

						// The available width must equal that single setting within 0.01. For
						// example, 750.005 matches 750, but 750.02 does not.
						if (MathUtilities.isSameFloat(twc.getAvailableWidth(),
								min, 0.01F)) {
							add = true;
						} else {
							add = false;
						}

						if (debug)
							System.out.println("\tOne setting: " + min
									+ ", Available: " + twc.getAvailableWidth()
									+ ", Result: " + add);
					}

				} else {
					// the setting is ignored, so the option is kept
					add = true;

					if (debug)
						System.out.println("\tIgnored Setting : " + attMinName
								+ " (" + min + "), Available: "
								+ twc.getAvailableWidth() + ", Result: " + add);
				}

				// Options whose id contains "PhantomSupport" are kept whatever the width result.
				if (add || oo.getId().indexOf("PhantomSupport") > -1)
					results.addElement(oo);
			}
		}

		return results;
	}


	/**
	 * Filters out the possible options based on whether or not there is enough
	 * height on the parent workstation.
	 * 
	 * @param possible
	 *            Vector - the possible options
	 * @param twc
	 *            TriggerWidthContainer - contains information about the worksurface
	 *            width
	 * @param wsheight
	 *            float - the height of the worksurface
	 * @return Vector - filtered options
	 */
	protected Vector filterPossibleOptionsByHeight(Vector possible,
			TriggerWidthContainer twc, float wsheight) {
		Vector results = new Vector();
		String supportHeightString = null;
		float supportHeight = -1f;
		Attribute att = null;
		boolean canBeSmaller = false;
		float useableHeight = 0f;
		boolean debug = false;
		boolean add = false;

		for (int i = 0; i < possible.size(); i++) {
			OptionObject op = (OptionObject) possible.elementAt(i);

			att = op.getAttributeObject("SupportHeight");
			if (att != null) {
				supportHeightString = att.getValueAsString();
				supportHeight = Float.parseFloat(supportHeightString);
			} else {
				supportHeight = -1f;
			}

			// check the modesty type
			Attribute modestyAtt = null;
			canBeSmaller = false;

			modestyAtt = op.getAttributeObject("ModestyType");

			if (modestyAtt != null) {
				canBeSmaller = modestyAtt.getValueAsString().equalsIgnoreCase(
						"Half Height");
			}

			// set canBeSmaller to true if there was no height
			if (supportHeight == -1f) {
				canBeSmaller = true;
			}

			// Now we know
			// 1. The height of the support we're trying to add
			// 2. the height of the worksurface
			// 3. whether or not the support can be smaller than the worksurface

			if (!canBeSmaller)
				add = MathUtilities.isSameFloat(supportHeight, wsheight,
						0.01F);
			else
				add = supportHeight <= wsheight;

			if (debug) {
				System.out
						.println("height check: " + op.getId() + " "
								+ op.getDescription() + ". Will Add? " + add
								+ ". WS: " + wsheight
								+ ", option height is: " + supportHeight
								+ ", allowed to be smaller: " + canBeSmaller);
			}

			if (add)
				results.addElement(op);
		}

		return results;
	}

	public boolean setTriggerDebugMode() {
		// if this is true, checks to see if the debug options have been set
		boolean debug = false;
		boolean myDebug = false;
		String debugOption = "**";
		String debugType = "P6CS225L";

		// While the local debug flag is false this always returns false, so the logging in
		// setPossibleOptionCategoriesList does not run.
		if (!debug || debugOption == null || debugOption.length() == 0
				|| debugType == null || debugType.length() == 0)
			return myDebug;

		// get entities
		Vector entities = getReferenceEntities();

		if (entities == null)
			return myDebug; // left as false

		for (int i = 0; i < entities.size(); i++) {
			LightWeightTypeObject lw = ((TypeableEntity) entities.elementAt(i))
					.getLwTypeCreatedFrom();

			if (lw == null)
				continue;

			if (lw.getId().indexOf(debugOption) > -1
					|| lw.getId().indexOf(debugType) > -1) {
				myDebug = true;
				break;
			}
		}

		return myDebug;
	}

	private Vector<OptionObject> filterPossibleOptionsByCategory(Vector<String> categoryList) {
		Vector<OptionObject> results = new Vector<OptionObject>();
		Vector<OptionObject> possible = super.getPossibleOptions();
		boolean debug = false;

		if (debug)
			System.out.println("FILTER BY CATEGORY for "
					+ getCurrentType().getId() + ". Categories: " + categoryList.size());

		// loop through categories from worksurface
		for (int i = 0; i < categoryList.size(); i++) {
			// find options with these categories
			// loop through possible options
			for (int j = 0; j < possible.size(); j++) {
				OptionObject oo = possible.elementAt(j);
				Attribute a = oo
						.getAttributeObject("Support_Category_Name");

				// Options without Support_Category_Name never pass. The name match ignores case.
				if (a != null) {
					// does option match category
					if (a.getValueAsString().equalsIgnoreCase(
							categoryList.elementAt(i))) {
						if (debug)
							System.out.println("\tAdding option " + oo.getId()
									+ " because its category '"
									+ a.getValueAsString() + "' is equal to "
									+ categoryList.elementAt(i));
						results.addElement(oo);
					} else {
						if (debug)
							System.out.println("\tSkipping option "
									+ oo.getId()
									+ " because its category '"
									+ a.getValueAsString()
									+ "' is not equal to "
									+ categoryList.elementAt(i));

					}
				}
			}
		}

		return results;
	}


	public float getWidth() {
		float w = 0.0f;

		// check static for which option we want
		Attribute a = getAttributeObject("SupportWidthA");
		// Returns 0 when SupportWidthA is absent. A non-numeric value throws.
		if (a != null)
			w = Float.parseFloat(a.getValueAsString());
		
		return w;
	}


	public String vectorAsAString(Vector<OptionObject> v)
	{
		StringBuffer buffer = new StringBuffer();
		
		// Ids are joined with commas and no trailing comma. An empty vector gives "".
		if (v.size() > 0){
			for (int i=0; i<v.size()-1; i++){
				buffer.append(v.elementAt(i).getId());
				buffer.append(",");
			}
			buffer.append(v.elementAt(v.size()-1).getId());
		}
		
		return buffer.toString();
	}


	public Vector getPossibleOptions() {
		Vector possibleOptions = null;
		float wsheight = 0.0f;
		TriggerWidthContainer twc = null;
		boolean debug = false;
		String data = "";

		// filter options by worksurface category
		possibleOptions = filterPossibleOptionsByCategory(optionCategoryList);

		wsheight = getAvailableSurfaceHeightFromWorksurface();
		twc = getAvailableLengthDimensionFromWorksurface();

		if (debug) {
			for(int i=0; i<optionCategoryList.size(); i++) {
				data = data + optionCategoryList.elementAt(i) + ",";
			} // end of for loop
			System.out.println("SUPPORT FILTER [GenericSupportEntity:getPossibleOptions] Support"
					+ " type: " + getCurrentType().getId() + ", has "
					+ optionCategoryList.size() + " categories ["+data+"]");
		}

		if (debug) {
			System.out
			.println("\tFiltered by category: "
					+ possibleOptions.size() + " options. [" + vectorAsAString(possibleOptions) + "]");
		}

		// 	filter options by height
		possibleOptions = filterPossibleOptionsByHeight(possibleOptions, twc,
				wsheight);

		if (debug) {
			System.out.println("\tFiltered by height: "
					+ possibleOptions.size() + " options. ["+vectorAsAString(possibleOptions)+"]");
		}

		// filter options by depth
		possibleOptions = filterPossibleOptionsByDepth(possibleOptions, twc);

		if (debug) {
			System.out.println("\tFiltered by depth: "
					+ possibleOptions.size() + " options. ["+vectorAsAString(possibleOptions)+"]");
		}

		possibleOptions = filterPossibleOptionsByHandside(possibleOptions);

		if (debug) {
			System.out.println("\tFiltered by handside: "
					+ possibleOptions.size() + " options. ["+vectorAsAString(possibleOptions)+"]");
		}

		if (debug) {
			System.out.println("---" + getCurrentType().getId() + " has "
					+ possibleOptions.size() + " filtered possible options.");
		}

		return possibleOptions;

	}

	public Vector<String> getBlockedCodes() {
		Vector<String> v=new Vector<String>();
		return v;
	}

	private Vector<OptionObject> filterPossibleOptionsByHandside(
			Vector<OptionObject> possibleOps) {
		Vector<OptionObject> possibleOptions = new Vector<OptionObject>();
		boolean debug = false;

		for (OptionObject oo : possibleOps) {
			Attribute a = oo
					.getAttributeObject("Handside");

			if (debug)
				System.out.println("[GenericSupportEntity:filterOptionsByHandside] Option " + oo.getId());

			// if there is not an attribute there then the support is not handed
			// so add it
			if (a != null) {
				// if it's handed the option Id should have that side in the id.
				String typeObjectId = getCurrentType().getId();
				String attributeValueStr = a.getValueAsString();

				if (debug)
					System.out.println("\t-has Handside " + attributeValueStr + " and type is " + typeObjectId + ". _"+attributeValueStr+"_");

				// if the option for the support type contains the same side as the option
				if (typeObjectId.indexOf("_" + attributeValueStr + "_") > -1) {
					possibleOptions.addElement(oo);
				}
			} else {
				possibleOptions.addElement(oo);
				if (debug)
					System.out.println("\t-Not handed. Added anyway.");
			}
		}

		return possibleOptions;
	}
	
	private Vector<OptionObject> filterPossibleOptionsByWidth(
			Vector<OptionObject> possibleOps, TriggerWidthContainer twc) {
		Vector<OptionObject> possibleOptions = new Vector<OptionObject>();
		Vector temp = super.getPossibleOptions();

		for(OptionObject oo : (Vector<OptionObject>)temp){
			Attribute a = oo.getAttributeObject(twc.getAttributeName());

			if (a != null) {
				// does option match width
				if (Float.parseFloat(a.getValueAsString()) == twc.getAvailableWidth()) {
					possibleOptions.addElement(oo);
				}
			} 
		}

		return possibleOptions;
	}
	

	// resets the current option to the first possible option when it is no longer possible
	public void validateOption(){
		boolean debug=false;
		
		Vector possibleOptions=getPossibleOptions();
		OptionObject currentOp=getCurrentOption();
		
		if(debug){
			System.out.println("[GenericSupportEntity:validateOption] Possible options for " + getCurrentType().getId() 
					+ ", Current Option: " + currentOp.getId());
			
			for(int i=0; i<possibleOptions.size(); i++){
				System.out.println("\t"+((OptionObject)possibleOptions.elementAt(i)).getId());
			}
		}
		
		// The check relies on OptionObject equality. If the list is empty, the current option
		// stays as it is even though it is no longer possible.
		if(!possibleOptions.contains(currentOp)){
			if(possibleOptions.size()>0){
				setCurrentOption((OptionObject)possibleOptions.elementAt(0));	// resetting the option, so it can't stay "invalid"
				
				if(debug){
					System.out.println("NOTICE [GenericSupportEntity:validateOption] Reset the option on " 
							+ this.getCurrentType().getId() + " to "
							+ ((OptionObject)possibleOptions.elementAt(0)).getId() 
							+ " from " + currentOp.getId());
				}
			} else {
				if(debug){
					System.out.println("WARNING [GenericSupportEntity:validateOption] Unable to unset invalid option on "
							+ getCurrentType().getId() + " because there are no possible options.");
				}
			}
		}
	}

	
	public void setPossibleOptionCategoriesList(Vector<String> vs) {
		// The given vector is stored as is, not copied, so later changes by the caller affect
		// filtering.
		optionCategoryList = vs;
		
		if(setTriggerDebugMode()) {
			System.out
					.println("Possible options for: "
							+ getCurrentType().getId()
							+ ", WS: "
							+ ", Solution has "
							+ getSolution().getSupportOptionData().getInformation());
			for(int i=0; i<vs.size();i++) System.out.println("\t"+(i+1)+". "+vs.elementAt(i));
		}
	}
	
	
	public void solve() {
		super.solve();

		// The option is validated before the keys are copied, so copied values come from the
		// option that will remain current.
		modifyCurrentOption();
		validateOption();
		Attribute a, att;
		// An attribute is copied only when it exists both on this entity and on the current
		// option. Otherwise the entity keeps its own value.
		for (int n = 0; n < keys.length; n++) {
			a = getAttributeHashMap().get(keys[n]);
			att = getCurrentOption().getAttributeObject(keys[n]);
			if (a != null && att != null) {
				a.setCurrentValueAsString(att.getValueAsString());
			}
		}
		solvePairedSupports();
		calculate();

		// deselect a single-trigger support when its worksurface isn't selected
		if (getReferenceEntities().size() == 1 && getWorksurface() != null
				&& !getWorksurface().isSelected()
				&& isSelected()) {
			setSelected(false);			
		}
		
		validateChildTypes();

	}

	private void solvePairedSupports() {
	}

	public boolean isPairedSupport() {
		BooleanAttribute ba = (BooleanAttribute) getAttributeObject("IsPairedSupport");
		boolean isPaired = false;
		if (ba != null)
			isPaired = ba.getCurrentValue();

		// Being paired needs both the IsPairedSupport flag and "_LR_" in the type id. A missing
		// flag counts as not paired.
		return isPaired && getCurrentType().getId().indexOf("_LR_") > -1; 
	}

	/**
	 * 
	 * @see net.lanmerex.icelib.main.Entity#getCount()
	 */
	public int getCount() {

		// return 0 for paired supports
		if (isPairedSupport())
			return 0;

		return super.getCount();
	}

	public String getSupportCategory() {
		String s = "";

		Attribute a = getAttributeObject("Support_Category_Name");
		if (a != null) {
			s = a.getValueAsString();
		}

		return s;
	}

	protected float getSupportHeight() {
		Attribute a;
		float h = 0;

		// Returns 0 when SupportHeight is absent or cannot be parsed. Parse failures are logged
		// and not rethrown.
		a = getAttributeObject("SupportHeight");
		if (a != null) {
			try {
				h = Float.parseFloat(a.getValueAsString());
			} catch(Exception e) {
				System.out.println("Automatically Generated Exception Log(GenericSupportEntity.java,774)["+e.getClass()+"]: "+e.getMessage());
				System.err.println("Error parsing height out");
				e.printStackTrace();
			}
		}

		return h;
	}
	
	public boolean isFullDepthSupport() {
		return false;
	}
}
