/*
 * Counts lines in every file under a directory tree whose extension matches a given one. The
 * constructor builds the file list at once by a recursive directory walk, and runReplacement()
 * then prints that list, reads each file with parseFiles, and prints two totals: all lines, and
 * lines holding text outside a "//" comment. The find and replace strings are only stored and
 * returned; the counting never uses them.
 */
package net.lanmerex.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import net.dalmedex.icebox.utilities.FileUtilities;

public class JavaLineCounter{
	
	private File baseDir = null;
	private String ext = null;
	private Vector files = new Vector();
	/**
	 * Neither counter is reset, so calling parseFiles again adds to the totals of the earlier run.
	 */
	private int numOfOccurences = 0;
	private int numOfLines = 0;
	private String findWhat = new String("*BITMAP \"");
	private String replaceWith = new String("*BITMAP \"\"");
	
	public JavaLineCounter(String _baseDir, String _ext){
		
		baseDir = new File(_baseDir);
		// Upper-cased with a leading dot, e.g. "java" becomes ".JAVA"; file names are upper-cased
		// as well before being checked against it.
		ext = "." + _ext.toUpperCase();
		
		getFilenamesAndFolders(_baseDir);
		
	}
	
	private void getFilenamesAndFolders(String _baseDir){
		
		File curFile = null;
		// list() returns null when the path is not a directory or cannot be read, which leaves the
		// file list unchanged.
		String[] dir = new File(_baseDir).list();
		
		if (dir != null){
			
			for (int i = 0; i < dir.length; i++){

				// Joined with a backslash, the Windows separator; the same joined form is used
				// both for recursing and for the stored paths.
				curFile = new File(_baseDir + "\\" + dir[i]);
				
				// 3 = directory, 1 = file with the wanted extension
				if (FileUtilities.checkFileExtension(curFile.getName().toUpperCase(), ext) == 3){
					
					// Depth-first: a subfolder's files are added before the entries listed after
					// it in the parent.
					getFilenamesAndFolders(_baseDir + "\\" + curFile.getName());
					
				}else if (FileUtilities.checkFileExtension(curFile.getName().toUpperCase(), ext) == 1){

					files.addElement(_baseDir + "\\" + curFile.getName());
					
				}				
			}
		}
	}
	
	/**
	 * numOfOccurences counts every line read; numOfLines counts only lines with non-blank text
	 * outside a trailing "//" comment.
	 */
	private void iterateThroughFile(String fileName){

		FileReader fr = null;
		BufferedReader br = null;
		String inputLine = null;
		int commentIndex = 0;
		String trimmedLine = null;
		
		try{
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
		}catch (FileNotFoundException fnfe){
			System.out.println("ERROR [ASEFileParser:iterateThoughFile] File "+ fileName +" does not exist");
			return;
		}

		try {
			while ((inputLine = br.readLine()) != null){
				
				commentIndex = inputLine.indexOf("//");
				
				// E.g. "   // note" gives index 3 and an empty trimmed prefix, so it is not
				// counted, while "x = 1; // set" counts once.
				if (commentIndex > -1){
				
					// Only the text before the comment marker counts as code.
					trimmedLine = inputLine.substring(0,commentIndex).trim();
					
					if (trimmedLine.length() != 0){
						numOfLines++;
						
					}
				
				}else if (inputLine.trim().length() != 0){
					numOfLines++;
				}
				
				numOfOccurences++;
				
			}
			
		}catch (IOException ioe){
			// Reading stops for this file but keeps what it already counted; parseFiles goes on
			// with the next file.
			System.out.println("ERROR [ASEFileParser:iterateThoughFile] I/O Exception while parsing "+ fileName +". Message: " + ioe.getMessage());
		}
			
	}

	private void printList(){
		System.out.println("Files found that have \"" + ext + "\" extension:");
		for(int i = 0; i < files.size(); i++) {
			System.out.println("\t" + files.elementAt(i));
		}
	}
	
	public String getFindWhat() {
		return findWhat;
	}

	public void setFindWhat(String findWhat) {
		this.findWhat = findWhat;
	}

	public String getReplaceWith() {
		return replaceWith;
	}

	public void setReplaceWith(String replaceWith) {
		this.replaceWith = replaceWith;
	}
	
	public void parseFiles(){
	
		String currentFile = null;
				
		for(int i= 0; i < files.size(); i++){
			currentFile = files.elementAt(i) + "";

			iterateThroughFile(currentFile);
		}			
	}
	
	public int getNumberOfFoundFiles(){
		return files.size();
	}
	
	public int getNumberOfOccurences(){
		return numOfOccurences;
	}
	
	public int getNumberOfLines(){
		return numOfLines;
	}
	
	public void runReplacement(String _findWhat, String _replaceWith){
		// Only stores the two strings; no file is read or written.
		this.findWhat = _findWhat;
		this.replaceWith = _replaceWith;
	}
	
	public void runReplacement(){
		if (baseDir != null && ext != null){
			printList();
			parseFiles();
			
			System.out.println("------------------------------");
			
			System.out.println("Found " + getNumberOfFoundFiles() + " files");
			System.out.println("Total lines: " + getNumberOfOccurences() + ", actual code: " + getNumberOfLines() + " lines");
			
		}else{
			System.out.println("ERROR [ASEFileParser:runReplacement] Not initialized - no work performed");
		}
	}
	
	public static void main(String[] args) {
		
		String directory = new String();
		String extension = new String();
		String findWhat = new String();
		String replaceWith = new String();
		
		
			directory = "C:\\Program Files\\eclipse\\workspace\\code\\net\\lanmerex";
			extension = "java";
			findWhat = "*BITMAP \"";
			replaceWith = "*BITMAP \"\"";
		
		TextReplacer fileParser = new TextReplacer(directory, extension);
		fileParser.runReplacement();
	}
	
}
