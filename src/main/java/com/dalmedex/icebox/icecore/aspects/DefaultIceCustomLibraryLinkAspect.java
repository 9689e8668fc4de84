package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

/**
 * This is a basic implementation for linking custom libraries to aspects. The links are
 * read from and written to xml.
 */

public class DefaultIceCustomLibraryLinkAspect implements IceCustomLibraryLinkAspect {

	/** Entity that this aspect is for. */
	private IceEntity iceEntity;

	/**
	 * Null until the first addLibraryLink or readAspectFromXML. Getters treat null as having no
	 * links.
	 */
	private CustomLibraryLinkContainer currentLibraryLinks;

	/*
	 * (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect#
	 * getLibraryLinks ()
	 */
	public Collection<CustomLibraryLinkObject> getLibraryLinks() {
		// Returns null, not an empty collection, before any link was added or read.
		if (currentLibraryLinks != null)
			return currentLibraryLinks.getCurrentLinks();
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect#addLibraryLink
	 * (net.lanmerex.icelib.main.custom.CustomLibraryLinkObject)
	 */
	public boolean addLibraryLink(CustomLibraryLinkObject linkToAdd) {

		setupLinkListContainer();
		currentLibraryLinks.addLibraryLink(linkToAdd.getCustomLibrary(), linkToAdd);

		// Always reports success.
		return true;
	}

	private void setupLinkListContainer() {
		if (currentLibraryLinks == null) {
			currentLibraryLinks = new CustomLibraryLinkContainer();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#assignHost
	 * (com.dalmedex
	 * .icebox.icecore.entity.IceEntity)
	 */
	public void assignHost(IceEntity node) {
		iceEntity = node;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspectInitialization
	 * #initialize()
	 */
	public void initialize() {
		// Nothing to do.
	}

	/**
	 * @return Returns the host.
	 */
	protected IceEntity getHost() {
		return iceEntity;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect#findLibraryLink
	 * (java.lang.String)
	 */
	public CustomLibraryLinkObject findLibraryLink(String linkToFind) {
		if (currentLibraryLinks != null) {
			Collection<CustomLibraryLinkObject> curLinks = currentLibraryLinks.getCurrentLinks();
			for (CustomLibraryLinkObject link : curLinks) {
				// Matches on getCustomEntityKeyName and returns the first match. removeLibraryLink
				// matches on getCustomEntityKey instead.
				if (link.getCustomEntityKeyName().equals(linkToFind))
					return link;
			}
		}
		return null;
	}

	/**
	 * If the link object is found to exist, it will be removed and that object will be returned to
	 * the caller, otherwise null is returned.
	 *
	 * @param linkToRemove
	 *            the custom entity key of the link to remove
	 * @return the removed link, or null if none matched
	 */
	public CustomLibraryLinkObject removeLibraryLink(String linkToRemove) {

		CustomLibraryLinkObject curlib = null;

		if (currentLibraryLinks != null) {
			Collection<CustomLibraryLinkObject> curLinks = currentLibraryLinks.getCurrentLinks();
			for (CustomLibraryLinkObject lib : curLinks) {

				String keytoCompare = lib.getCustomEntityKey();

				// Only the first link with this key is removed; the search stops there.
				if (keytoCompare.equals(linkToRemove)) {
					curlib = lib;
					break;
				}
			}

			if (curlib != null) {
				return currentLibraryLinks.removeLibraryLink(curlib);
			} else {
				return null;
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#readAspectFromXML
	 * (com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext
	 * , java.lang.Class)
	 */
	public void readAspectFromXML(IceSerializerProvisoryReadContext context,
			Class<? extends IceAspect> aspectName) throws IOException {

		// The container exists after a read even when the XML holds no links.
		setupLinkListContainer();

		Node aspectNode = context.getNode();

		// Entries are numbered from 0. Reading stops at the first missing linkedLibraryNameN, so
		// entries 0, 1 and 3 yield only two.
		int cnt = 0;
		String nextName = XmlFileUtilities.getStringValueFromXML("linkedLibraryName" + cnt,
				aspectNode, null);
		// Stays null when entry 0 is absent, and that null is what setTempLinkData receives.
		ArrayList<String[]> tempLinkData = null;

		if (nextName != null) {
			tempLinkData = new ArrayList<String[]>();
		}

		while (nextName != null) {
			// Collect the numbered link entries until no further library name is found.

			String nextGroup = XmlFileUtilities.getStringValueFromXML("linkedGroupType" + cnt,
					aspectNode, null);
			String nextAttName = XmlFileUtilities.getStringValueFromXML("linkedAttributeName" + cnt,
					aspectNode, null);
			String nextAttValue = XmlFileUtilities.getStringValueFromXML("linkedAttributeValue"
					+ cnt, aspectNode, null);

			// Slot order is group type, library name, attribute name, attribute value. Any slot
			// but the name may be null.
			String[] temps = new String[4];
			temps[0] = nextGroup;
			temps[1] = nextName;
			temps[2] = nextAttName;
			temps[3] = nextAttValue;

			tempLinkData.add(temps);

			cnt++;
			nextName = XmlFileUtilities.getStringValueFromXML("linkedLibraryName" + cnt, aspectNode,
					null);
		}

		// Only raw strings are stored here; nothing turns them into link objects in this method.
		currentLibraryLinks.setTempLinkData(tempLinkData);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#getReadAspectDependencies
	 * ()
	 */
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#writeAspectToXML
	 * (com.dalmedex
	 * .icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext,
	 * java.lang.Class)
	 */
	public void writeAspectToXML(IceSerializerProvisoryWriteContext context,
			Class<? extends IceAspect> aspectName) throws IOException {

		XMLWriter writer = context.getWriter();

		// Without a writer, nothing is written.
		if (writer == null)
			return;

		if (currentLibraryLinks != null) {

			// The counter advances only for links actually written. This keeps numbering
			// contiguous, which the reader needs because it stops at the first gap.
			int cnt = 0;

			for (CustomLibraryLinkObject lib : currentLibraryLinks.getCurrentLinks()) {

				// We need to get the GROUP this customlibrary is a part of so
				// we can get the string representing the type....
				//
				CustomLibrary cl1 = lib.getCustomLibrary();
				IceEntity lookToGroup = NodeAspectUtilities.getParent(cl1);

				// Links whose library is not under a CustomLibraryGroup with a current type are
				// not written, so they are absent after a reload.
				if (lookToGroup != null && lookToGroup instanceof CustomLibraryGroup) {
					TypeObject to = ((CustomLibraryGroup) lookToGroup).getCurrentType();

					if (to != null) {

						String toType = to.getId();

						String libName = cl1.getName();

						String entityValue = lib.getCustomEntityKeyName();

						String libraryKey = lib.getCustomEntityKey();

						// Element names must match readAspectFromXML. linkedAttributeName holds
						// the key name and linkedAttributeValue holds the key.
						writer.writeTextElement("linkedGroupType" + cnt, toType);
						writer.writeTextElement("linkedLibraryName" + cnt, libName);
						writer.writeTextElement("linkedAttributeName" + cnt, entityValue);
						writer.writeTextElement("linkedAttributeValue" + cnt, libraryKey);
						cnt++;
					}
				}

			}
		}
	}

}
