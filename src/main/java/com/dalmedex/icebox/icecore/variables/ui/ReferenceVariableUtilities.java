/*
 * Each static helper opens a search view over one global collection (world types, world options or
 * the class listing), parented to the given dialog, and collects every non-null value the view
 * reports as picked. The list is returned as it stands once showView returns, so callers such as
 * the expression dialog treat an empty list as nothing chosen.
 */
package com.dalmedex.icebox.icecore.variables.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.ClassNameSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;

public class ReferenceVariableUtilities {
	
	public static List<TypeObject> searchType(JDialog dialog) 
	{
		final List<TypeObject> picked = new ArrayList<>();
		
		TypeSearchView view = new TypeSearchView(Solution.worldTypes.values()) {
		
			@Override
			public void typePicked(TypeObject value) {
				if(value != null){
					picked.add(value);
				}
			}
		};
		
		// The list holds only picks reported before showView returns; any reported later are not
		// seen by this caller.
		SearchView.showView(view, "Select Type: ", "*", dialog);
		
		return picked;
	}
	
	public static List<OptionObject> searchOption(JDialog dialog) 
	{
		final List<OptionObject> picked = new ArrayList<>();
		
		OptionSearchView view = new OptionSearchView(Solution.worldOptions.values()) {
		
			@Override
			public void optionPicked(OptionObject value) {
				if(value != null){
					picked.add(value);
				}
			}
		};
		
		SearchView.showView(view, "Select Option: ", "*", dialog);
		
		return picked;
	}
	
	public static List<String> searchClass(JDialog dialog) 
	{
		final List<String> picked = new ArrayList<>();
		
		ClassNameSearchView view = new ClassNameSearchView(Solution.classListing, DataEditorMainFrame.CURRENT_DATABASE) {
		
			@Override
			public void classPicked(String name) {
				if(name != null){
					picked.add(name);
				}
			}
		};
		
		SearchView.showView(view, "Select class: ", "*", dialog);
		
		return picked;
	}
}
