/*
 * Compares two text files chosen through two open dialogs, each read as a list of trimmed lines,
 * and prints to standard output the duplicates in each list, the first list minus the second,
 * duplicates in that result, second-list entries absent from the first, and second-list entries
 * that were removed.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.File;
import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.common.ui.IceFileChooser;

public class ListUtility {
	
	/**
	 * Splitting on "\n" alone leaves a trailing "\r" on Windows line endings, which getVector
	 * strips.
	 */
	public static Vector<String> loadFileIntoVector(File source) {
		return getVector(IceFileUtilities.getFileContent(source).split("\n"));
	}
	
	private static Vector<String> getVector(String[] stringArray) {
		Vector<String> returnVector = new Vector<String>();
		
		// Blank lines stay in the list as empty strings; for example " ab \r" becomes "ab".
		for (int i = 0; i < stringArray.length; i++)
			returnVector.add(stringArray[i].replaceAll("\n", "").replaceAll("\r", "").trim());
		
		return returnVector;
	}
	
	private static void printList(Vector<String> list) {
		for (String s : list) {
			System.out.println(s);
		}
	}
	
	/**
	 * The first occurrence of a value goes into the set and each later one is collected, so [a, b,
	 * a, a] gives [a, a].
	 */
	private static Vector<String> getDuplicates(Vector<String> list) {
		Vector<String> returnVector = new Vector<String>();
		TreeSet<String> tree = new TreeSet<String>();
		
		for (String s : list) {
			if (tree.contains(s)) {
				returnVector.add(s);
				continue;
			}
			
			tree.add(s);
		}
		
		return returnVector;
	}
	
	private static void removeList2FromList1() {
		IceFileChooser chooser = new IceFileChooser();
		File list1;
		File list2;
		
		// The second dialog opens only when the first yields a file; otherwise nothing is printed.
		chooser.showOpenDialog(null);
		list1 = chooser.getSelectedFile();
		if (list1 != null) {
			chooser.showOpenDialog(null);
			list2 = chooser.getSelectedFile();
			if (list2 != null) {
				Vector<String> originalList = getVector(IceFileUtilities.getFileContent(list1).split("\n"));
				Vector<String> subtractList = getVector(IceFileUtilities.getFileContent(list2).split("\n"));
				Vector<String> returnVector = (Vector<String>)originalList.clone();
				Vector<String> returnVector2 = (Vector<String>)subtractList.clone();
				
				// removeAll drops every copy of each value, so [a, a, b] minus [a] is [b];
				// retainAll keeps the second list's entries that also occur in the first, which
				// are the removed items.
				returnVector.removeAll(subtractList);
				returnVector2.retainAll(originalList);
				
				System.out.println("------------------ Duplicates in List 1 -----------");
				printList(getDuplicates(originalList));
				System.out.println("------------------ Duplicates in List 2 -----------");
				printList(getDuplicates(subtractList));
				
				System.out.println("------------------ New List -----------------------");
				printList(returnVector);

				
				System.out.println("------------------ Duplicates in New List ---------");
				printList(getDuplicates(returnVector));

				
				System.out.println("------------------ Items not removed --------------");
				subtractList.removeAll(originalList);
				printList(subtractList);
				
				System.out.println("------------------ Items removed ------------------");
				printList(returnVector2);
			}
		}
	}
	
	public static void main(String[] args) {
		removeList2FromList1();
	}
}
