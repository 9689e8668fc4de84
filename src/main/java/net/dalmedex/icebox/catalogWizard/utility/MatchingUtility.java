package net.dalmedex.icebox.catalogWizard.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class MatchingUtility {
	/**
	 * Compare the mapped values of each main and compare object
	 * @param mappedValues
	 * @param compareToMappedValues
	 * @return
	 */
	public static Double getPercentMatch (LinkedHashMap mappedValues, LinkedHashMap compareToMappedValues) {
		// Average totally of all the matches
		Double averageTotalofAllMatches = 0.0;
		
		//Retrieve all of the keys of the initial linked map
		Set allKeys = mappedValues.keySet();

		// Loop through each match set objects individually
		for (int setCounter=0; setCounter < allKeys.size(); setCounter++) {
			//Retrieve the current field name
			String currentFieldName = allKeys.toArray()[setCounter].toString();
			//Get the percent comparison of the current field
			Double fieldCompareResult = getItemPercentMatch((String) mappedValues.get(currentFieldName), (String) compareToMappedValues.get(currentFieldName));
			//Add a condition to ensure that the field compare match is fine and isn't NaN
			if (fieldCompareResult != null && !fieldCompareResult.isNaN()) {
				averageTotalofAllMatches += fieldCompareResult;
				
			}
			
		}
		// Averages over every key in mappedValues, so fields missing from the compare map, blank,
		// or NaN count as 0. For example, scores 1.0 and 0.5 give 0.75. An empty map gives
		// 0.0/0.0, which is NaN.
		return averageTotalofAllMatches / (double)mappedValues.size();
		
	}
	
	/**
	 * A null or blank value on either side scores 0.0 without comparing.
	 */
	public static Double getItemPercentMatch(String original, String compare) {
		//Check and make sure neither value is null or blank
		if (original != null && !original.equals("") && compare != null && !compare.equals("")) {
			//Match the items based upon our fancy mathematical calculation
			return compareStrings(original, compare);
		} else {
			return 0.0;
		}
	}
	
	/**
	 * For example, "ABC" gives AB and BC; a single character gives no pairs.
	 */
	private static String[] letterPairs(String str) {
		int numPairs = Math.max(0, str.length()-1);
		String[] pairs = new String[numPairs];
		for (int i=0; i<numPairs; i++) {
			pairs[i] = str.substring(i,i+2);
		}
return pairs;
}
		
	private static ArrayList wordLetterPairs(String str) {
		ArrayList allPairs = new ArrayList();
		
		// Pairs are taken within each word, never across a space.
		String[] differentStrings = str.split("\\s");
		
		for(String s : differentStrings) {
			String[] pairsInWord = letterPairs(s);
			for (String p : pairsInWord) {
				allPairs.add(p);
			}
		}
		return allPairs;
	}
	
	/**
	 * Dice coefficient over letter pairs, case-insensitive, ranging from 0 to 1. "FRANCE" vs
	 * "FRENCH" shares FR and NC out of 10 pairs, giving 4/10 = 0.4. If neither string has a pair,
	 * 0/0 gives NaN.
	 */
	public static double compareStrings(String str1, String str2) {
		//*****Ensure that there is only one blank character between spaces within a grouping
		str1 = str1.replaceAll("\\s\\s*", " ");
		str2 = str2.replaceAll("\\s\\s*", " ");
		
		ArrayList pairs1 = wordLetterPairs(str1.toUpperCase());
		ArrayList pairs2 = wordLetterPairs(str2.toUpperCase());

		int intersection = 0;
		int union = pairs1.size() + pairs2.size();
		for (int i=0; i<pairs1.size(); i++) {
			Object pair1=pairs1.get(i);
		for(int j=0; j<pairs2.size(); j++) {
			Object pair2=pairs2.get(j);
				if (pair1.equals(pair2)) {
					intersection++;
					// Removing the matched pair means a repeated pair counts only as often as it
					// occurs in both strings.
					pairs2.remove(j);
					break;
				}
			}
		}
		return (2.0*intersection)/union;
	}
}
