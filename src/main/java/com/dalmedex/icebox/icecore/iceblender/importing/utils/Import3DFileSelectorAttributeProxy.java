/*
 * Supplies an attribute editor action that opens a 3D model file chooser, parented to the
 * attribute explorer window, and uses the chosen file's path as the attribute's new string value.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.utils;

import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.io.File;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.proxy.CustomChooserAttributeAction;
import net.lanmerex.icelib.main.attributes.proxy.SelectorAttributeProxy;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;

public class Import3DFileSelectorAttributeProxy extends SelectorAttributeProxy {
	public Import3DFileSelectorAttributeProxy(String key, String value) {
		super(key, value);
	}

	@Override
	public CustomChooserAttributeAction getCustomChooserEditorAction(final EntityObject parentEntity) {
		return new CustomChooserAttributeAction() {
			@Override
			public String execute() {
				File file = KingMakerCustomUtilities.show3DModelFileChooser(AttributeExplorerMainFrame.getInstance());
				// The chooser returns null when nothing is selected, and the action then returns
				// null instead of a path.
				if (file != null) {
					return file.getPath();
				}

				return null;
			}
		};
	}
}
