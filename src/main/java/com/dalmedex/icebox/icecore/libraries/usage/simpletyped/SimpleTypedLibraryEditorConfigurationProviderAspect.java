/*
 * Supplies the editor's three titles for a simple typed library by reading attributes from the
 * host library's option. The host must be assigned before titles are requested, because the values
 * are read through it. The configuration is built on the first request and cached, so later
 * attribute changes are not picked up.
 */
package com.dalmedex.icebox.icecore.libraries.usage.simpletyped;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.aspects.IceLibraryEditorConfigurationProviderAspect;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorConfiguration;

import net.lanmerex.icelib.main.attributes.Attribute;

public class SimpleTypedLibraryEditorConfigurationProviderAspect implements IceLibraryEditorConfigurationProviderAspect, IceAspectInitialization {

	private static final String ICE_LIBRARY_EDITOR_GROUPS_TITLE_ATTRIBUTE_ID = "IceLibrary_Editor_Groups_Title";
	
	private static final String ICE_LIBRARY_EDITOR_GROUP_PROPERTIES_TITLE_ATTRIBUTE_ID = "IceLibrary_Editor_Group_Properties_Title";
	
	private static final String ICE_LIBRARY_EDITOR_ITEMS_TITLE_ATTRIBUTE_ID = "IceLibrary_Editor_Items_Title";
	
	private SimpleTypedEntityLibrary library;
	
	private IceLibraryEditorConfiguration editorConfiguration;
	
	/**
	 * Accepts only SimpleTypedEntityLibrary hosts, subclasses included; any other entity throws
	 * IllegalArgumentException and leaves the library unset.
	 */
	@Override
	public void assignHost(IceEntity hostEntity) {
		if(hostEntity instanceof SimpleTypedEntityLibrary) {
			this.library = (SimpleTypedEntityLibrary) hostEntity;
		} else {
			throw new IllegalArgumentException("The hostEntity must be an instance of the SimpleTypedEntityLibrary class or it's subclass.");
		}
	}

	/**
	 * Nothing to prepare here, since all state comes from assignHost and the lazily built
	 * configuration.
	 */
	@Override
	public void initialize() {
		//Do nothing
	}

	/**
	 * Passes the groups title, group properties title and items title in that order; a missing
	 * attribute gives a null title rather than an error.
	 */
	@Override
	public IceLibraryEditorConfiguration getEditorConfiguration() {
		if(editorConfiguration == null) {
			editorConfiguration = new IceLibraryEditorConfiguration(
					getLibraryAttributeValue(ICE_LIBRARY_EDITOR_GROUPS_TITLE_ATTRIBUTE_ID), 
					getLibraryAttributeValue(ICE_LIBRARY_EDITOR_GROUP_PROPERTIES_TITLE_ATTRIBUTE_ID),
					getLibraryAttributeValue(ICE_LIBRARY_EDITOR_ITEMS_TITLE_ATTRIBUTE_ID));
		}
		return editorConfiguration;
	}

	/**
	 * Returns null when the library option has no attribute with that id, otherwise the
	 * attribute's value as a string.
	 */
	private String getLibraryAttributeValue(String attributeId) {
		Attribute attribute = library.getLibraryOptionAttribute(attributeId);
		return attribute == null ? null : attribute.getValueAsString();
	}

}
