package net.dalmedex.icecore.editabletags;

/**
 * A tag can have a lot behind it, you could add an ID and what not. However, most of the time, you will only care when 
 * a string buffer representation of the tag.
 * 
 *
 */
public interface EditableTag {
	void setTag(String theTagString);
	String getTag();
	String getTagDescription();
	/**
	 * Gives the validation result for a candidate tag without changing the stored tag.
	 */
	TagValidationResult validateTagFormat(String nuTagToWorkWith);
}
