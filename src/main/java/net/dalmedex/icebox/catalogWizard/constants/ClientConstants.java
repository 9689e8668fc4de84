/*
 * Builds the fixed list of selectable clients once, at class load, each from a name and an
 * abbreviation. The two helpers copy the names or the abbreviations into new lists in that same
 * order. Position x in both lists therefore refers to the same client.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.ArrayList;

import net.dalmedex.icebox.catalogWizard.client.Client;

public class ClientConstants {
	public static ArrayList<Client> POSSIBLE_CLIENTS = new ArrayList<Client>();
	static{
		POSSIBLE_CLIENTS.add(new Client("Ironvale Furnishings", "AST"));
		POSSIBLE_CLIENTS.add(new Client("Rackwell Systems", "WRL"));
		POSSIBLE_CLIENTS.add(new Client("Birchmere Studio", "KNL"));
		POSSIBLE_CLIENTS.add(new Client("Oakfield Works", "HMI"));
		POSSIBLE_CLIENTS.add(new Client("Summit Office", "HON"));	
	}
	
	public static ArrayList<String> getAllPossibleClientNames(){
		ArrayList<String> list = new ArrayList<String>();
		for(int x = 0; x < POSSIBLE_CLIENTS.size(); x++){
			list.add(POSSIBLE_CLIENTS.get(x).getName());
		}
		return list;
	}
	
	public static ArrayList<String> getAllPossibleClientAbbreviations(){
		ArrayList<String> list = new ArrayList<String>();
		for(int x = 0; x < POSSIBLE_CLIENTS.size(); x++){
			list.add(POSSIBLE_CLIENTS.get(x).getAbbreviation());
		}
		return list;
	}	
}
