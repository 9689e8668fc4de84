/*
 * Holds a tag and its description for a detail marker, and checks that proposed tag text uses only
 * uppercase letters.
 */
package net.dalmedex.icecore.editabletags.details;

import net.dalmedex.icecore.editabletags.TagValidationResult;

public class EditableDetailMarker {
	
	private String tag;
	private String tagDescription;
	
	public EditableDetailMarker(String tag, String tagDescription) {
		this.tag = tag;
		this.tagDescription = tagDescription;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getTagDescription() {
		return tagDescription;
	}
	
	public TagValidationResult validateTagFormat(final String text) {
		final TagValidationResult result = new TagValidationResult(true);
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// The loop stops at the first character that fails, so "AB" passes and "A1" fails at
			// index 1; empty text stays valid because the loop never runs.
			if (!Character.isLetter(c) || !Character.isUpperCase(c)) {
				result.setValid(false);
				result.setReason("Must be an uppercase letter with no numbers.");
				break;
			}
		}
		return result;
	}
	
}
