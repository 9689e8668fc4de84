/*
 * Prints to standard output the SQL insert statements that set up a custom item: an option
 * attribute proxy, a custom library type, a custom entity type inside that library, a base option
 * joined to an existing type and indicator, and a control entity type that links back to them.
 * showQueries derives every option and type key from the option prompt with spaces removed, so one
 * prompt yields a consistent family of names shared across the statements. Nothing is sent to a
 * database; the text is meant to be run separately. main supplies one fixed example set of inputs.
 */
package net.lanmerex.utilities;

import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;

public class AddCustomItem {
	private static final String CUSTOM_LIBRARY_CLASS = CustomLibrary.class.getName();
	private static final String CUSTOM_LIBRARY_GROUP_OPTION = "CustomLibraryGroup";
	private static final String CUSTOM_ENTITY_CLASS = CustomEntity.class.getName();
	/**
	 * Trailing column values for the attribute proxy insert; the string already closes the
	 * statement with ");", so it has to stay last in that concatenation.
	 */
	private static final String ATT_PROXY_SETTINGS = "'5','30','null',0,0,1,1,0,0,0,0,0,0,0,0,'8','null',0,0,0,1,0);";
	
	/**
	 * This method is used to display all that is needed to create a custom item.</br>
	 * It will write the data to the console as long as data is passed in for;
	 * <ul>
	 * <li> optionPrompt
	 * <li> controlClass
	 * <li> controlClassExtends
	 * <li> typeToJoin
	 * <li> indicatorToJoin
	 * </ul>
	 * @param optionPrompt
	 * @param controlClass
	 * @param controlClassExtends
	 * @param typeToJoin
	 * @param indicatorToJoin
	 */
	public static void showQueries(String optionPrompt, String controlClass, 
			String controlClassExtends, String typeToJoin, String indicatorToJoin) {
		
		// Inputs are echoed first as lines starting with "--", like every non-insert line, so the
		// whole output reads as a SQL script with comments. A null optionPrompt prints here and
		// then throws NullPointerException at the replaceAll call below.
		write("------------------------------ Using 'AddCustomItem' to create the follow queries -------------------------------------");
		write("------------ Required Data --------------");
		write("-- 1) Option Prompt : " + optionPrompt);
		write("-- 2) Control Class : " + controlClass);
		write("-- 3) Control Class Extends: " + controlClassExtends);
		write("-- 4) Type to Join  : " + typeToJoin);
		write("-- 5) Indicator To Join: " + indicatorToJoin);
		write("-----------------------------------------");
		
		// replaceAll takes a regular expression, but a single space matches only literal spaces,
		// so tabs stay. Example: "Custom Glass Tile Material" becomes "CustomGlassTileMaterial".
		String baseName = optionPrompt.replaceAll(" ", ""); // do a reg ex so you don't have spaces
		// Example: "CustomGlassTileMaterial_Library" and, below,
		// "CustomGlassTileMaterial_Attribute"; the library and control entity rows refer to these
		// exact keys.
		String libName = baseName + "_Library";
		String attributeName = baseName + "_Attribute";
		
		write("");
		write("-- This attribute is:");
		write("------1) Used by the control entity to determince which custom entity it is pointing to in the custom library.");
		write("------2) Used by the library to add possible values to the proxy");
		write("");
		
		
		//******attribute proxies********
		write("insert into attribute_proxies values ('" + attributeName + "', '"
				+ optionPrompt + "','net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy','null','255','0'," 
				+ ""+ ATT_PROXY_SETTINGS);
		write("");
		
		write("------------------ This is the new library added under the " + CUSTOM_LIBRARY_GROUP_OPTION + " in Solution.-----------------");
		//*******options********
		write("insert into options values ('" + libName + "', '" + optionPrompt + " Library');");
		write("");
		
		write("-- So the control entity can find the correct library");
		// The library gets two attributes, CustomLibraryName holding the prompt and
		// CustomEntityKeyName holding the attribute proxy name, the same pair written for the
		// control entity further down.
		write("insert into attributes values ('CustomLibraryName', '" + libName + "', 'null_option', '" + optionPrompt + "');");
		write("");
		
		write("-- So the library can add possible options (its children) to the Option Proxy");
		write("insert into attributes values ('CustomEntityKeyName', '" + libName + "', 'null_option', '" + attributeName + "');");
		write("");
		
		//******types******
		String libTypeName = libName + "_Type"; 
		// The type binds the library option to the CustomLibrary class name taken from the class
		// literal, so it follows that class if it is renamed.
		write("insert into types values ('" + libTypeName 
				+ "', '" + optionPrompt + " Library Type', '" + CUSTOM_LIBRARY_CLASS 
				+ "', '" + libName + "');");
		
		//*******possible options********
		write("insert into possible_options values ('" + libTypeName + "', '" + libName + "');");
		
		//*******LW types********
		write("insert into lw_types values ('" + libTypeName + "', '" + libTypeName + 
				"', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, null, null);");
		
		//*******required types****
		write("insert into required_types values ('" + libTypeName 
						+ "', '" + CUSTOM_LIBRARY_GROUP_OPTION + "', '1', '1');");
		write("-----------------------------------------------------------------------------------------------------------");
		
		// Example: "CustomGlassTileMaterial_Entity", whose type below is
		// "CustomGlassTileMaterial_Entity_Type".
		String entityName = baseName + "_Entity";
		
		write("");
		write("----------------- This is the new custom entity added under the library created above -------------------------");
		//********options*********
		write("insert into options values ('" + entityName + "', '" + optionPrompt + " Entity');");
		write("");
		
		write("-- So the control entity can link to the correct custom entity in the library");
		// This default text is identical to the value written for the control entity's
		// attributeName row below.
		write("insert into attributes values ('CustomEntityKey', '" + entityName + "', 'null_option', " +
				"'Default (\"Edit -> Custom Libraries\" to Customize)');");
		write("");
		
		//********types*********
		String entityTypeName = entityName + "_Type";
		write("insert into types values ('" + entityTypeName 
				+ "', '" + optionPrompt + " Entity Type', '" + CUSTOM_ENTITY_CLASS 
				+ "', '" + entityName + "');");
		
		//********possible options**********
		write("insert into possible_options values ('" + entityTypeName 
				+ "', '" + entityName + "');");
		
		//********LW type********
		write("insert into lw_types values ('" + entityTypeName + "', '" + 
				entityTypeName + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, null, null);");
		write("");
		
		write("-- Always need at least 1 custom entity so the proxy doesn't blow up");
		// Unlike the other required_types rows here, which end with '1', '1', this one ends with
		// '1', '-1'.
		write("insert into required_types values ('" + entityTypeName 
				+ "', '" + libName + "', '1', '-1');");
		write("-----------------------------------------------------------------------------------------------------------");
		
		// Example: "CustomGlassTileMaterial_BaseOption".
		String baseOptionName = baseName + "_BaseOption"; 
		
		write("");
		write("----------------- This is the light weight base option that is added to an already existing type (The group that needed custom) ---------");
		write("");
		
		//********options**********
		write("insert into options values ('" + baseOptionName + "', '" 
				+ optionPrompt + " Base Option');");
		write("");
		
		// indicatorToJoin becomes the attribute name on the base option, with the prompt as its
		// value, and typeToJoin gets the base option as a possible option; both are used exactly
		// as passed in.
		write("-- Join the existing indicator");
		//********attributes**********
		write("insert into attributes values ('" + indicatorToJoin 
				+ "', '" + baseOptionName + "', 'null_option', '" + optionPrompt + "');");
		write("");
		
		write("-- Join the existing type");
		//********possible options**********
		write("insert into possible_options values ('" + typeToJoin + "', '" + baseOptionName + "');");
		write("-----------------------------------------------------------------------------------------------------------");

		// Example: "CustomGlassTileMaterial_ControlEntity", also printed in the summary at the
		// end.
		String controlEntityName = baseName + "_ControlEntity";
		write("");
		write("----------------- This is the child control entity that will link to the custom entity in the library --------------------");
		//********options*********
		write("insert into options values ('" + controlEntityName + "', '" + optionPrompt + " Control Entity');");
		write("");
		
		write("-- To find the correct library");
		//********attributes*********
		write("insert into attributes values ('" + "CustomLibraryName" + "', '" + controlEntityName + "', 'null_option', '" + optionPrompt + "');");
		write("");
		
		write("-- To find the correct custom entity within the library");
		write("insert into attributes values ('" + attributeName 
				+ "', '" + controlEntityName + "', 'null_option', " +
				"'Default (\"Edit -> Custom Libraries\" to Customize)');");
		write("");
		
		write("-- To know the name of the newly created attribute above, and in turn point to the correct custom entity in the library");
		write("insert into attributes values ('" + "CustomEntityKeyName" + "', '" + controlEntityName + "', 'null_option', '" + attributeName + "');");
		write("");
		
		write("-- Class must implement the CustomControlEntity interface");
		//*********classes********
		write("insert into classes values ('" + controlClass + "');");
		write("");
		
		write("insert into class_extends values ('" + controlClass + "', '" + controlClassExtends + "');");
		write("");
		
		//*******Types********
		String controlEntityTypeName = controlEntityName + "_Type";
		// Its required_types row names the base option as parent, which places the control entity
		// under the existing type joined above.
		write("insert into types values ('" + controlEntityTypeName 
				+ "', '" + optionPrompt + " Control Entity Type', '" + controlClass 
				+ "', '" + controlEntityName + "');");
		//********possible options********
		write("insert into possible_options values ('" + controlEntityTypeName 
				+ "', '" + controlEntityName + "');");
		//********LW Types*********
		write("insert into lw_types values ('" + controlEntityTypeName + "', '" +
				controlEntityTypeName + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, null, null);");
		//********required types*********
		write("insert into required_types values ('" + controlEntityTypeName 
				+ "', '" + baseOptionName + "', '1', '1');");
		write("-----------------------------------------------------------------------------------------------------------");
		
		write("");
		write("------------ Useful generated data ------------");
		write("-- 1) Control Entity Option: " + controlEntityName);
		write("-- 2) Custom Entity Option : " + entityName);
		write("-----------------------------------------------");
		
		write("");
		write("------------------------------------------- End of Custom Item Generated Queries -------------------------------------------------");
	}
	
	/**
	 * Every generated line goes through here to System.out.
	 */
	private static void write(String line){
		System.out.println(line);
	}
	
	/**
	 * Runs the generator once with fixed example values; edit these to produce statements for a
	 * different item.
	 */
	public static void main(String[] args){
		String optionPrompt = "Custom Glass Tile Material"; 
		String controlClass = "net.lanmerex.icelib.main.custom.material.CustomMaterialAreaEntity";
		String controlClassExtends = "net.lanmerex.icelib.main.MaterialAreaEntity";
		String typeToJoin = "DWL_CM_TileMaterialType";
		String indicatorToJoin = "DWL_CM_TileMaterial_Type";
		showQueries(optionPrompt, controlClass, controlClassExtends, typeToJoin, indicatorToJoin);
	}
}
