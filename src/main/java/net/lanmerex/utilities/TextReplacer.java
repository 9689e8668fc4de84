/*
 * Rewrites text files in place. The constructor walks a directory tree and collects each file with
 * a matching extension; runReplacement then prints that list, runs parseFiles over every collected
 * path and reports totals. Each file is read fully into memory. On every line that holds findWhat,
 * the text is cut at the match and replaceWith is appended, and the whole file is written back.
 * The file list is fixed at construction, but findWhat and replaceWith can be changed through the
 * setters or runReplacement(String, String) before the no-argument runReplacement runs.
 */
package net.lanmerex.utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import net.dalmedex.icebox.utilities.FileUtilities;

public class TextReplacer {
    
    private File baseDir = null;
    private String ext = null;
    private Vector files = new Vector();
    private int numOfOccurences = 0;
    private int numOfLines = 0;
    
    private String findWhat = new String("*BITMAP \"");
    private String replaceWith = new String("*BITMAP \"\"");
    
    public TextReplacer(String basedir, String extention) {
        this.baseDir = new File(basedir);
        // Both this suffix and each listed name are upper-cased, so the extension test ignores
        // case: "ase" becomes ".ASE".
        this.ext = "."+extention.toUpperCase();
        getFilenamesAndFolders(basedir);
    }
    
    private void getFilenamesAndFolders(String path){
        
        File fileObj  = new File(path);
        String contents[] = fileObj.list();
        
        if(contents!=null){
            for(int i=0; i<contents.length; i++){
                
                // Child paths are joined with a backslash separator, and subdirectories recurse
                // using the same joined path.
                File fileObjLoop  = new File(path+"\\"+contents[i]);
                int fileType = FileUtilities.checkFileExtension(fileObjLoop.getName().toUpperCase(), ext);
                
                // 3 marks a directory, 1 a file with the target extension
                if(fileType==3){
                    getFilenamesAndFolders(path+"\\"+fileObjLoop.getName());
                    
                }
                else if(fileType==1){
                    files.addElement(path+"\\"+fileObjLoop.getName());
                }
            }
        }
    }
    
    /**
     * All lines are buffered before the writer is opened, because FileWriter empties the file as
     * it opens, so writing while reading would lose content.
     */
    private void iterateThroughFile(String filename){
        
        BufferedReader bufRead = null;
        Vector data = new Vector();
        
        try { bufRead = new BufferedReader(new FileReader(filename)); }
		catch (FileNotFoundException e) {
		    System.out.println("ERROR [ASEFileParser:iterateThoughFile] File " + filename
		            + " does not exist");
		    return;
		}
        
        String line = "";
		try {
		    while ((line = bufRead.readLine()) != null) {
		        // Only the first occurrence matters, and everything from it to the end of the line
		        // is dropped. With the defaults, a line holding *BITMAP followed by a quoted path
		        // and more text becomes just *BITMAP and two quotes.
		        int offset = line.indexOf(findWhat);
		        
		        if(offset>-1){
		            data.addElement(new String(line.substring(0, offset)+replaceWith));
		            // This counts matching lines rather than matches, which is why the summary
		            // says "(or more)".
		            numOfOccurences++;
		        }
		        else{
		            data.addElement(line);
		        }
		        
		        // numOfLines and numOfOccurences keep growing across files and across repeated
		        // parseFiles calls, since nothing resets them.
		        numOfLines++;
		    }
		} catch (IOException e1) {
		    System.out.println("ERROR [ASEFileParser:iterateThoughFile] I/O Exception while parsing "
		            + filename + ". Message: " + e1.getMessage());
		    return;
		}
		
		try {
		    BufferedWriter bufWrite = new BufferedWriter(new FileWriter(filename));
		    
		    for(int i=0; i<data.size(); i++){
		        bufWrite.write(""+data.elementAt(i));
		        bufWrite.newLine();
		    }
		    
		    bufWrite.close();
		} catch (IOException e1) {
		    System.out.println("ERROR [ASEFileParser:iterateThoughFile] I/O Exception while writing to "
		            + filename + ". Message: " + e1.getMessage());
		}
    }
    
    private void printList(){
        System.out.println("Files found that have \""+ext+"\" extension:");
        
        for(int i=0; i<files.size(); i++){
            System.out.println("\t"+files.elementAt(i));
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
        for(int i=0; i<files.size(); i++){
            this.iterateThroughFile(""+files.elementAt(i));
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
    
    /**
     * This only stores the new pair; the no-argument overload does the scanning and rewriting.
     */
    public void runReplacement(String findThis, String replaceWithThis){
        this.findWhat = findThis;
        this.replaceWith = replaceWithThis;
    }
    
    public void runReplacement(){
        if(baseDir==null || ext==null){
            System.out.println("ERROR [ASEFileParser:runReplacement] Not initialized - no work performed");
            return;
        }
        
        this.printList();
        this.parseFiles();
        
        System.out.println("------------------------------");
        System.out.println("Found "+this.getNumberOfFoundFiles()+" files");
        System.out.println("Replaced "+this.getNumberOfOccurences()+" (or more) occurences in "+this.getNumberOfLines()+" lines");
    }
    
    public static void main(String args[]){
        String filename = "C:\\Program Files\\eclipse3\\workspace\\code\\resources\\ProductParts\\SampleVendor\\IE";
        
        TextReplacer tr = new TextReplacer(filename, "ASE");
        tr.runReplacement();
    }
}
