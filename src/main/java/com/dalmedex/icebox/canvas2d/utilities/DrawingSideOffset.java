/*
 * Value object holding two side offsets (A and B) and an optional description. Equality compares
 * both offsets exactly and the description null-safely, and the hash combines the same three
 * fields, so equal instances hash alike. The static getThickness sums the two offsets.
 */
package com.dalmedex.icebox.canvas2d.utilities;

import net.dalmedex.icebox.utilities.NullSafe;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class DrawingSideOffset {

	private double sideAOffset = 0d;
	private double sideBOffset = 0d;
	/**
	 * Not set by the constructor; stays null until setDescription is called.
	 */
	private String description = null;
	
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	// Content
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	
	public DrawingSideOffset(double sideAOffset, double sideBOffset) {
		this.sideAOffset = sideAOffset;
		this.sideBOffset = sideBOffset;
	}
	
	public double getSideAOffset() {
		return sideAOffset;
	}

	public double getSideBOffset() {
		return sideBOffset;
	}
	
	public String getDrawableDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	// Overrides
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) returns false.
		if (!(obj instanceof DrawingSideOffset))
			return false;
		
		DrawingSideOffset other = (DrawingSideOffset)obj;
		// Doubles are compared with ==, so offsets must match exactly; descriptions match when
		// both are null or when String.equals holds.
		return (sideAOffset == other.sideAOffset) &&
				(sideBOffset == other.sideBOffset) &&
				((((description == null) && (other.description == null)) ||
				  ((description != null) && (description.equals(other.description)))));
	}
	
	@Override
	public int hashCode() {
		// Fixed seeds keep the hash the same for equal field values across instances; the appended
		// fields are the three that equals compares, so changing the description changes the hash.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(13, 199);
		
		hashCodeBuilder.append(NullSafe.hashCode(sideAOffset));
		hashCodeBuilder.append(NullSafe.hashCode(sideBOffset));
		hashCodeBuilder.append(NullSafe.hashCode(description));
		
		return hashCodeBuilder.toHashCode();
	}	
	
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	
	public static double getThickness(DrawingSideOffset drawableSideOffset) {
		// Thickness is the plain sum of both offsets, e.g. 2.5 and 1.5 give 4.0; a negative offset
		// reduces it, and a null argument throws NullPointerException.
		return drawableSideOffset.getSideAOffset() + drawableSideOffset.getSideBOffset();
	}	

}
