/*
 * Checks that a library item shell holding two links under one library id drops only the removed
 * link and reports exactly one LIBRARY_ITEM_MODIFIED change to its listener. A proxy library that
 * answers to LIBRARY_ID is activated once before the test through the IceLibraries singleton. The
 * nested Shell supplies the abstract members of BasicIceLibraryItemShell with its id or with fixed
 * values.
 */
package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import static org.junit.Assert.assertEquals;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeType;

import java.awt.Image;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class BasicIceLibraryItemShellTest {

	/**
	 * The proxy library reports this id, the links are filed under it, and getLibraryDependencies
	 * is looked up by it.
	 */
	private static final String LIBRARY_ID = "BasicIceLibraryItemShellTest.Finishes";

	private static class Shell extends BasicIceLibraryItemShell {
		private String id;

		Shell(String id) {
			this.id = id;
		}

		public String getItemID() {
			return id;
		}

		public String getShortDescription() {
			return id;
		}

		public String getLongDescription() {
			return id;
		}

		public Image getIcon() {
			return null;
		}

		public boolean isItemLoaded() {
			return true;
		}

		public Object getItem() {
			return null;
		}

		/**
		 * A clone is a new Shell with the same id and no links of its own.
		 */
		protected IceLibraryItemShell buildClone() {
			return new Shell(id);
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	@BeforeClass
	public static void registerTheLibrary() {
		// Only getLibraryID, getDescription and equals are answered; every other method called on
		// the proxy returns null.
		IceLibrary library = (IceLibrary) Proxy.newProxyInstance(BasicIceLibraryItemShellTest.class.getClassLoader(),
				new Class<?>[] { IceLibrary.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getLibraryID":
					case "getDescription":
						return LIBRARY_ID;
					// Equality is by identity, so the library equals only itself.
					case "equals":
						return proxy == args[0];
					default:
						return null;
					}
				});
		// The list holds only this library.
		IceLibraries.getInstance().activateLibraries(new ArrayList<IceLibrary>(Collections.singletonList(library)));
	}

	@Test
	public void removingOneOfSeveralLinksReportsTheChange() {
		Shell item = new Shell("Desk");
		Shell oak = new Shell("Oak");
		item.addLink(LIBRARY_ID, oak);
		item.addLink(LIBRARY_ID, new Shell("Maple"));
		List<IceLibraryChangeType> changes = new ArrayList<IceLibraryChangeType>();
		// The listener is added after both links, so the list records only the changes that the
		// removal fires.
		item.addChangeListener((changeType, changedItem) -> changes.add(changeType));

		item.removeLink(LIBRARY_ID, oak);

		// Oak and Maple minus Oak leaves one link, Maple, under the id.
		assertEquals(1, item.getLibraryDependencies().get(LIBRARY_ID).size());
		assertEquals("the link removal fired no change", Collections.singletonList(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED), changes);
	}
}
