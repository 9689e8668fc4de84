/*
 * Link that directly stores a library, an attribute ID used as the entity key name, and the key
 * value. Only the key value can change after construction.
 */
package net.lanmerex.icelib.main.custom;

public class CustomLibraryDirectLink implements CustomLibraryLinkObject {

	private CustomLibrary library;
	/**
	 * getCustomEntityKeyName reports the attribute ID, and getCustomEntityKey reports the value.
	 */
	private String linkedAttributeID, linkedAttributeValue; 
	
	public CustomLibraryDirectLink(CustomLibrary library, String linkedAttributeID, String linkedAttributeValue) {
		this.library = library;
		this.linkedAttributeID = linkedAttributeID;
		this.linkedAttributeValue = linkedAttributeValue;
	}
	
	@Override
	public CustomLibrary getCustomLibrary() {
		return library;
	}

	@Override
	public String getCustomEntityKeyName() {
		return this.linkedAttributeID;
	}

	@Override
	public String getCustomEntityKey() {
		return this.linkedAttributeValue;
	}

	@Override
	public void setCustomEntityKey(String value) {
		this.linkedAttributeValue = value;
	}

}
