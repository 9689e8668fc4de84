/*
 * Describes an intersection arm by its angle limits, pull back, arm rotation id,
 * segment-modification flag and two comma-separated lists: allowable segments and invalid ceiling
 * conditions. Each list is kept both as raw text and as trimmed tokens. For an option editor it
 * supplies parallel vectors of values, labels, editable flags and value classes, plus two choice
 * lists: true/false and arm rotation ids. setNewValues compares the edits with the fields, updates
 * what changed and logs a matching UPDATE on arm_attributes for the attribute's database.
 * getLimitedChoices has to run before getLimitedChoicesSelected and setNewValues, because it fills
 * the rotation table they read.
 */
package net.lanmerex.icelib.main.attributes;

import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.optionview.EditAttributeViewable;
import net.lanmerex.utilities.Pair;

import org.apache.log4j.Logger;

public class IntersectionArmAttribute extends Attribute implements
		EditAttributeViewable {

	private static Logger logger = Logger.getLogger(IntersectionArmAttribute.class);

	private float minAngle;
	private float maxAngle;
	
	/**
	 * Trimmed tokens of allowableSegmentsString. The vector is rebuilt whenever that string is
	 * replaced, so the two stay in step.
	 */
	private Vector<String> allowableSegments = new Vector<String>();
	private Vector<String> invalidCeilingConditions = new Vector<String>();
	/**
	 * The raw text as given. It is used for cloning, for display and for comparison with edited
	 * values.
	 */
	private String allowableSegmentsString;
	private String invalidCeilingConditionsString;
	private boolean segmentModification;
	private String armRotationDescription;
	private float pullBack;
	/**
	 * Maps each arm rotation id to its (min, max) angle pair. It is rebuilt from DBRead on each
	 * getLimitedChoices call and always holds the empty id with limits 0 and 0.
	 */
	private TreeMap<String,Pair<Float,Float>> worldArmRotations = new TreeMap<String,Pair<Float,Float>>();
	/**
	 * Ids in TreeMap key order, so the empty id comes first. A selected index in the editor refers
	 * to a position in this vector.
	 */
	private Vector<String> armRotationIDs = new Vector<String>();

	/**
	 * Positions in the currentValues vector, following the order of getOldValues: min angle 0, max
	 * angle 1, pull back 2, allowable segments 3, ceiling conditions 4.
	 */
	private static final int PULL_BACK = 2;
	private static final int ALLOWABLE_SEGMENTS = 3;
	private static final int INVALID_CEILING_CONDITIONS = 4;
	/**
	 * Positions of the two limited-choice lists: the true/false list at 0 and the arm rotation
	 * list at 1.
	 */
	private static final int SEGMENT_MODIFICATION = 0;
	private static final int ARM_ROTATION = 1;

	public IntersectionArmAttribute(String key, float minAngle, float maxAngle,
			float pullBack, String armRotation, String allowableSegs,
			String invalidCeiling, boolean isSegMod) {
		super(key);
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		this.pullBack = pullBack;
		this.allowableSegmentsString = allowableSegs;
		// allowableSegs must not be null, because it is tokenized without a check, unlike the
		// ceiling list.
		this.populateAllowableSegments(allowableSegmentsString);
		this.invalidCeilingConditionsString = invalidCeiling;
		// A null ceiling list is accepted and leaves the vector empty.
		this.populateInvalidCeilingConditions(invalidCeilingConditionsString);
		this.segmentModification = isSegMod;
		this.armRotationDescription = armRotation;
	}

	private void populateAllowableSegments(String segments) {
		StringTokenizer segTok = new StringTokenizer(segments, ",");
		while (segTok.hasMoreElements()) {
			// StringTokenizer skips empty tokens, so "A,,B" gives A and B, and " A , B" gives "A"
			// and "B" after trimming.
			allowableSegments.add(segTok.nextToken().trim());
		}
	}

	private void populateInvalidCeilingConditions(String conditions) {
		if (conditions != null) {
			StringTokenizer segTok = new StringTokenizer(conditions, ",");
			while (segTok.hasMoreElements()) {
				invalidCeilingConditions.add(segTok.nextToken().trim());
			}
		}
	}

	/**
	 * The copy is rebuilt from the raw strings, so it gets its own token vectors; its rotation
	 * table and id list start empty.
	 */
	public Object clone() {
		return new IntersectionArmAttribute(getKey(), minAngle, maxAngle,
				pullBack, armRotationDescription, allowableSegmentsString,
				invalidCeilingConditionsString, segmentModification);
	}

	public void setCurrentValueAsString(String currentValue) {
		// nothing here
	}

	public String getValueAsString() {
		return toString();
	}

	public Vector<String> getAllowableSegments() {
		return this.allowableSegments;
	}

	public Vector<String> getInvalidCeilingConditions() {
		return this.invalidCeilingConditions;
	}

	public String getSegmentsString() {
		return this.allowableSegmentsString;
	}

	public String getInvalidCeilingConditionsString() {
		return this.invalidCeilingConditionsString;
	}

	public float getMaxAngle() {
		return maxAngle;
	}

	public float getMinAngle() {
		return minAngle;
	}

	public String getArmRotation() {
		return armRotationDescription;
	}

	public boolean isSegmentModification() {
		return segmentModification;
	}

	public String toString() {
		return "IntersectionArmAttribute: " + getKey()
				+ " allowable segments: " + allowableSegmentsString
				+ " invalid ceiling conditions: "
				+ invalidCeilingConditionsString + " minAngle: " + minAngle
				+ " maxAngle: " + maxAngle + " pullBack: " + pullBack
				+ " segmentModification: " + segmentModification
				+ " armRotaion: " + armRotationDescription;
	}

	public float getPullBack() {
		return pullBack;
	}

	/**
	 * The order must match getValueLabels, getValueEditableFlags, getValueClass and the index
	 * constants that setNewValues reads.
	 */
	public Vector<String> getOldValues() {
		Vector<String> oldValues = new Vector<String>();
		oldValues.add(this.getMinAngle() + "");
		oldValues.add(this.getMaxAngle() + "");
		oldValues.add(this.getPullBack() + "");
		oldValues.add(allowableSegmentsString);
		oldValues.add(invalidCeilingConditionsString);
		return oldValues;
	}

	public Vector<String> getValueLabels() {
		Vector<String> labels = new Vector<String>();
		labels.add("Min Angle");
		labels.add("Max Angle");
		labels.add("Pull Back");
		labels.add("Allowable Segments");
		labels.add("Invalid Ceiling Conditions");
		return labels;
	}

	public Vector<Boolean> getValueEditableFlags() {
		Vector<Boolean> flags = new Vector<Boolean>();
		// Only the angles are read-only here; they change only through an arm rotation choice.
		flags.add(new Boolean(false));// set angles to not editable
		flags.add(new Boolean(false));
		flags.add(new Boolean(true));
		flags.add(new Boolean(true));
		flags.add(new Boolean(true));
		return flags;
	}

	public Vector<Vector<String>> getLimitedChoices() {
		Vector<Vector<String>> choices = new Vector<Vector<String>>();
		Vector<String> trueFalse = new Vector<String>();
		trueFalse.add(new String("true"));
		trueFalse.add(new String("false"));
		choices.add(trueFalse);
		// The table has to be filled first, because the id list is built from its keys.
		populateWorldArmRotations();
		populateArmRotationIDs();
		// The same vector object is handed out each time, so a later call clears and refills what
		// the caller already holds.
		choices.add(armRotationIDs);
		return choices;
	}
	
	private void populateArmRotationIDs(){
		armRotationIDs.clear();
		Set<String> ids = worldArmRotations.keySet();
		for (String id : ids){
			armRotationIDs.add(id);
		}
	}
	
	

	private void populateWorldArmRotations(){
		worldArmRotations.clear();
		Set<String> ids = DBRead.maxArmRotations.keySet();
		for (String id : ids){
			Pair<Float, Float> p = new Pair<Float,Float>();
			// Ids are taken from the keys of the max map, and the min value is looked up under the
			// same id.
			p.first = DBRead.minArmRotations.get(id);
			p.second = DBRead.maxArmRotations.get(id);
			worldArmRotations.put(id, p);
		}
		Pair<Float,Float> noArmPair = new Pair<Float,Float>();
		noArmPair.first = 0f;
		noArmPair.second = 0f;
		// The empty id stands for no arm rotation, with both limits 0.
		worldArmRotations.put("",noArmPair);
	}
	
	public Vector<Integer> getLimitedChoicesSelected() {
		Vector<Integer> chosen = new Vector<Integer>();
		// In the choice list "true" is at index 0 and "false" at index 1, so the flag maps onto
		// that order.
		int segMod = this.isSegmentModification() ? 0 : 1;
		chosen.add(new Integer(segMod));

		// This relies on armRotationIDs filled by an earlier getLimitedChoices call; before that
		// the list is empty, the lookup gives -1 and the method throws.
		int armSelect = armRotationIDs.indexOf(this.getArmRotation());

		if (armSelect == -1) {
			IllegalArgumentException e = new IllegalArgumentException();
			logger.error("Arm rotation doesn't exist.", e);
			throw e;
		}

		chosen.add(new Integer(armSelect));
		return chosen;
	}

	public Vector<String> getLimitedChoicesLabels() {
		Vector<String> limitedLabels = new Vector<String>();
		limitedLabels.add("Is Segment Modification");
		limitedLabels.add("Arm Rotation");
		return limitedLabels;
	}

	public Vector<String> getValueClass() {
		Vector<String> valueClasses = new Vector<String>();
		valueClasses.add(Float.class.toString());
		valueClasses.add(Float.class.toString());
		valueClasses.add(Float.class.toString());
		valueClasses.add(String.class.toString());
		valueClasses.add(String.class.toString());
		return valueClasses;
	}

	public void setNewValues(String optionId, Vector<String> currentValues,
			Vector<String> oldValues, Vector<String> valueLabels,
			Vector<Vector<String>> selectedValues,
			Vector<String> limitedChoicesLabels,
			Vector<Integer> selectedIndices) {

		// A null values vector makes no change and logs nothing.
		if (currentValues == null) {
			return;
		}
		String newValue = null;
		// Check to determine if pull back has been changed
		newValue = currentValues.get(PULL_BACK);
		// Text that is not a number makes parseFloat throw before later fields are checked. A
		// write happens only when the value differs, so "2.0" against a pull back of 2.0 changes
		// nothing.
		if (newValue != null && Float.parseFloat(newValue) != this.getPullBack()) {
			setPullBackFromEditor(Float.parseFloat(newValue), optionId);
		}

		// Check to see if allowable segments have been updated
		newValue = currentValues.get(ALLOWABLE_SEGMENTS);
		// The raw strings are compared, so changing only spacing, such as "A,B" to "A, B", still
		// replaces the tokens and logs an update.
		if (newValue != null && !newValue.equals(this.allowableSegmentsString)) {
			setAllowableSegFromEditor(newValue, optionId);
		}
		
		// Check to see if invalid ceiling conditions have been updated
		newValue = currentValues.get(INVALID_CEILING_CONDITIONS);
		if(newValue != null && !newValue.equals(this.invalidCeilingConditionsString)){
			setInvalidCeilingConditionsFromEditor(newValue, optionId);			
		}
		
		// segment modification choice
		Integer isSegmentModificationIndex = selectedIndices.get(0);
		
		// Index 1 means "false". Any other index, or null, is treated as true, and either branch
		// writes only when the flag actually changes.
		if(isSegmentModificationIndex != null && isSegmentModificationIndex.intValue() == 1) { // segment modification is false
			if(this.isSegmentModification()){ // if isSegmentModification has been changed
				setIsSegModFromEditor(false,optionId);
			}					
		} else if (!this.isSegmentModification()){ // set isSegmentModification to true and set that value in the db		
			setIsSegModFromEditor(true,optionId);					
		}
		
		// arm rotation choice
		int armRotationSelected = selectedIndices.get(1);	
		Vector<String> armRotationChoices = selectedValues.get(1);
		if (armRotationChoices != null) {
			// The selected index must lie inside the choice list. A different id also replaces the
			// angle limits when the id is in the rotation table.
			String newArmRotation = armRotationChoices.get(armRotationSelected);
			if(!newArmRotation.equals(armRotationDescription)){			
				setArmRotationFromEditor(currentValues,newArmRotation,optionId);
			}
		}
	}

	// doubles single quotes so values stay inside their SQL string literals
	private static String escapeSql(String value) {
		// Only single quotes are doubled, so O'Brien becomes O''Brien. A null value passes through
		// and is concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setPullBackFromEditor(float pullBack, String optionId) {
		this.pullBack = pullBack;
		// The float is concatenated as text, so 1.5 gives pullback=1.5. Like every setter here,
		// the statement is only passed to QueryLogger for this attribute's database index.
		String updatePullBackStatement = "UPDATE arm_attributes SET pullback="
				+ pullBack + " WHERE option_id ='" + escapeSql(optionId)
				+ "' AND attribute_id ='" + escapeSql(this.getKey()) + "';";

		QueryLogger.getInstance(this.getDatabaseIndex()).log(updatePullBackStatement);
	}
	
	
	private void setArmRotationFromEditor(Vector<String> currentValues,String armRotationDescription, String optionId){
		Pair<Float,Float> limits = worldArmRotations.get(armRotationDescription);
		// An id missing from the table leaves the angles unchanged, but the id is still stored and
		// the update still logged.
		if(limits != null){
			this.armRotationDescription = armRotationDescription;
			this.minAngle = limits.first;
			this.maxAngle = limits.second;

			// The new limits are written back into the caller's vector, so the min and max angle
			// cells show them.
			currentValues.set(0, minAngle + "");
			currentValues.set(1, maxAngle + "");
		}

		this.armRotationDescription = armRotationDescription;
		
		String updateArmRotStatement = "UPDATE arm_attributes SET rotation_id='"
				+ escapeSql(armRotationDescription) + "' WHERE option_id ='" + escapeSql(optionId) + "' AND attribute_id ='"
				+ escapeSql(this.getKey()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex()).log(updateArmRotStatement);
		
				
	}

	
	private void setIsSegModFromEditor(boolean isSegmentModification, String optionId) {
		this.segmentModification = isSegmentModification;
		// The flag is stored in the segment_modification column as 1 or 0.
		int boolSegMod = isSegmentModification ? 1 : 0;
		
		String updateSegModStatement = "UPDATE arm_attributes SET segment_modification="+boolSegMod+" WHERE option_id ='" + escapeSql(optionId) + "' AND attribute_id ='"
				+ escapeSql(this.getKey()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex()).log(updateSegModStatement);		
	}
	
	// NOTE: the parsed entries are trimmed of surrounding spaces
	private void setAllowableSegFromEditor(String allowableSegments, String optionId) {
		if (allowableSegments != null) {
			this.allowableSegmentsString = allowableSegments; 
			// A new vector is needed because populateAllowableSegments only appends. Callers
			// holding the vector from an earlier getAllowableSegments keep the old tokens.
			this.allowableSegments = new Vector<String>();
			this.populateAllowableSegments(allowableSegmentsString);			
			String updateSegmentsStatement = "UPDATE arm_attributes SET allowable_segments='"
					+ escapeSql(allowableSegments)
					+ "' WHERE option_id ='" + escapeSql(optionId) + "' AND attribute_id ='" + escapeSql(this.getKey()) + "';";
			QueryLogger.getInstance(this.getDatabaseIndex()).log(updateSegmentsStatement);		
		}
	}

	
	// NOTE: the parsed entries are trimmed of surrounding spaces
	public void setInvalidCeilingConditionsFromEditor(String invalidCeiling, String optionId){
		if(invalidCeiling != null){
			// set the strings and vector
			this.invalidCeilingConditionsString = invalidCeiling;
			// As with the segment list, the parse appends, so a new vector prevents old conditions
			// from staying mixed in.
			this.invalidCeilingConditions = new Vector<String>();
			this.populateInvalidCeilingConditions(invalidCeilingConditionsString);			
			String updateInvalidCeilingStatement = "UPDATE arm_attributes SET invalid_ceiling_conditions='"+escapeSql(invalidCeiling)+"' WHERE option_id ='"
					+ escapeSql(optionId) + "' AND attribute_id ='"
					+ escapeSql(this.getKey()) + "';";
			QueryLogger.getInstance(this.getDatabaseIndex()).log(updateInvalidCeilingStatement);		
			
		}
	}

	public String getAttributeType() {
		return "intersection arm";

	}

}
