/*
 * Wraps an attribute so that a list of attributes can be sorted by the prompt that
 * AttributeUtilities.getPrompt returns for each.
 */
package com.dalmedex.icebox.icecore.nonvisibles.utils;

import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.attributes.Attribute;

public class AttributeSortBucket implements Comparable<AttributeSortBucket> {
	
	private Attribute attribute = null;

	public AttributeSortBucket(Attribute attribute) {
		this.attribute = attribute;
	}
	
	@Override
	public int compareTo(AttributeSortBucket bucket) {
		// Only the prompt is compared, so two attributes with equal prompts compare as equal.
		return (AttributeUtilities.getPrompt(attribute)).compareTo(AttributeUtilities.getPrompt(bucket.attribute));
	}
	
	public Attribute getAttribute() {
		return this.attribute;
	}
	
}
