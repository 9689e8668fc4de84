package net.dalmedex.industry.walls;

import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

/**	Class to hold additional side data for wall textures.
 */
public class TextureSide extends MaterialEntity {

	private static final String DWL_SIDE_ATTRIBUTE_KEY = "DWL_SideAttributeKey";
	private static final long serialVersionUID = 1L;
	
	public TextureSide(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	
	/**
	 * Copies the base state into the given clone and returns that same object.
	 */
	public TextureSide buildClone(TextureSide clone)
	{
		super.buildClone(clone);
		return clone;
	}
	
	/**
		Clone this instance of TextureSide.
	*/
	public Object clone()
	{
		TextureSide clonedTextureSide = new TextureSide(getId(), currentType, currentOption);
		return buildClone(clonedTextureSide);
	}
	/** Returns a new clone of this object; the argument is not used. */
	public TextureSide frameClone(TextureSide clone)
	{  
		TextureSide clonedTextureSide = new TextureSide(getId(), currentType, currentOption);
		return buildClone(clonedTextureSide);
	}

	public void setModified(boolean isModified)
	{
		super.setModified(isModified);
	}
	/** Can we delete this Entity from the picking screens? */
	public boolean isUserDeletable()
	{
		return false;
	}
	/** Returns true if this TextureSide requires Industry Standard in the wall */
	public boolean isIndustryStandard() {
		// This is an exact, case-sensitive match. A missing side string gives false.
		return ("Industry Standard".equals(getSideString()) ? true : false);
	}
	/**	Returns a string for the whole side (A/B) that's required */
	private String getSideString() {
		
		// The lookup takes two steps: DWL_SideAttributeKey holds the name of another attribute,
		// and that attribute's value is the side string. The result is null if either is missing.
		String sideKey = getAttributeValueAsString(DWL_SIDE_ATTRIBUTE_KEY);
		String side = null;
		if(sideKey != null) {
			side = getAttributeValueAsString(sideKey);
		}
		return side;
	}
	/**	Returns the side string specific for a side */
	public String getSideStringForSide(int side) {

		String sideStr = null;
		
		// Any side other than 0 or 1, or a missing attribute, yields an empty string and never
		// null.
		if(side == 0) {
			sideStr = getAttributeValueAsString("DWL_SideString_A");
		}
		if(side == 1) {
			sideStr = getAttributeValueAsString("DWL_SideString_B");
		}
		
		if(sideStr == null) sideStr = "";
		
		return sideStr;
	}
	/**	returns 0 for the A side or 1 for the B side. 
	 * Returns -1 if no side was set, or any other value. */
	public int getSide() {
		String side = getSideString();
		int s = -1;
		if(side != null) {
			// This match is case-insensitive, unlike isIndustryStandard, so "a" also gives 0.
			if(side.equalsIgnoreCase("A")) s = 0;
			if(side.equalsIgnoreCase("B")) s = 1;
		}
		return s;
	}
}
