/*
 * Names three SIF parsers as constant strings and collects them into PARSER_LIST at class load, in
 * the order they are declared.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.ArrayList;

public class ParserConstants {
	public static final String ALLSTEEL 				= "AllSteelSIFParser";
	public static final String HERMAN_MILLER 			= "HermanMillerSIFParser";
	public static final String KNOLL 					= "KnollSIFParser";
		
	public static ArrayList<String> PARSER_LIST 	= new ArrayList<String>();
	
	static{
		PARSER_LIST.add(ALLSTEEL);
		PARSER_LIST.add(HERMAN_MILLER);
		PARSER_LIST.add(KNOLL);		
	}
}
