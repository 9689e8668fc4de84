package net.dalmedex.icecore.editabletags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Wraps one EditableTag with an uncommitted new value and its format and duplicate state. The tag
 * itself changes only in applyNewTag.
 */
public class EditableTagLine {
	//the actual tag that has all the nice properties to it.
	private EditableTag tag;
	//the current value in the textbox.  This is used as the buffer value before the final OK
	//When they are pulled out of this we will hand back the new tag if it is not null, otherwise
	//we will hand back the original tag.
	private String newTag;
	//This allows you to have one place which contains all validation error messages, you may want to 
	//consolidate the messages :-/
	private boolean isValidFormat = true; //ill start with valid first, it won't get marked as needing to be validated unless there is reason to do so.
	private String formatValidationMessage = "";

	//This allow you to further have some basic logic around duplicates.
	private boolean isDuplicate = false;
	private String duplicateValidationMessage = "";
	
	//The owner is used to do logic around other tags.  The owner needs to hold all the tag lines
	//so that all lines can be validated for duplicates.
	private EditableTagContainer owner;
	
	public EditableTagLine(EditableTag theTag, EditableTagContainer theOwner){
		tag = theTag;
		owner=theOwner;
	}

	public EditableTagContainer getOwner() {
		return owner;
	}

	public void setOwner(EditableTagContainer owner) {
		this.owner = owner;
	}

	public String getOriginalTag() {
		return tag.getTag();
	}

	public String getNewTag() {
		return newTag;
	}
	
	public String getTagDescription(){
		return tag.getTagDescription();
	}
	
	/**
	 * A line is valid only with a good format and no duplicate. The two flags are set by different
	 * calls.
	 */
	public boolean isValid(){
		return isValidFormat && !isDuplicate;
	}

	public void collectValidationMessages(Collection<String> nuMessages){
		if (!formatValidationMessage.isEmpty()){
			nuMessages.add(formatValidationMessage);
		}
		
		if (!duplicateValidationMessage.isEmpty()){
			nuMessages.add(duplicateValidationMessage);
		}
	}

	public void setIsDuplicate(boolean nuIsDuplicate){
		isDuplicate = nuIsDuplicate;
		if (isDuplicate){
			// The message names the value that was compared: the new tag, or the original tag if
			// there is none.
			String duplicateBufferValue = (getNewTag() == null) ? getOriginalTag() :getNewTag();
			duplicateValidationMessage = "Duplicate Tag: " + duplicateBufferValue;
		}else{
			duplicateValidationMessage = "";
		}
		
	}

	/**
	 * This is a support method for building a map where the key is a String tag name.
	 * This will then return the value at the key.  The value is a Collection of tagLines
	 * since you may have more than 1 tagline with the same tag name (though you should be displaying
	 * an error message if you have duplicates that are being mapped to a new tag name less the status
	 * of their original tag name.  
	 * 
	 * If there is 
	 * an entry for the new tag name in the Map, then the Collection will have this value added to it.  If there is not an entry 
	 * in the map, then one will be created.
	 * 
	 * @param tagToTagLiveMap This will be the map where the key is a string tag, it will be updated with this tagLine added if
	 * there is an entry for the new or original tag name.  If there is not a map entry for this tag name, then one will be added.
	 */
	public void groupDuplicates(HashMap<String, Collection<EditableTagLine>> tagToTagLiveMap){
		String bufferTag = (getNewTag() == null) ? getOriginalTag() :getNewTag();
		Collection<EditableTagLine> matchingLines = tagToTagLiveMap.get(bufferTag);
		if (matchingLines == null){
			matchingLines = new ArrayList<EditableTagLine>();
			tagToTagLiveMap.put(bufferTag, matchingLines);
		}
		matchingLines.add(this);
	}
	
	
	
	public void setNewTag(String aValue){
		// Input is trimmed, and blank input becomes null, meaning keep the original. For example,
		// "  A1 " is stored as "A1" and "   " as null.
		if (aValue != null){
			aValue = aValue.trim();
			if (aValue.isEmpty()){
				aValue = null;
			}
		}
		newTag = aValue;
		// A null new tag always counts as a valid format, since nothing will be written.
		if (newTag == null){
			formatValidationMessage = "";
			isValidFormat = true;
		}else{
			// Only the format is checked here. The duplicate state waits for the container's
			// validateDuplicateTags.
			TagValidationResult myResult = tag.validateTagFormat(newTag);
			isValidFormat = myResult.isValid();
			if (!isValidFormat){
				formatValidationMessage = "Invalid Tag Format: ".concat(newTag).concat(" (").concat(myResult.getReason()).concat(").");
			}else{
				formatValidationMessage = "";
			}
		}
		

	}
	
	public void applyNewTag(){
		// With no new tag, the original tag stays untouched.
		if (newTag != null){
			tag.setTag(newTag);
		}

	}
	
	
}
