/*
 * Parses an import settings file line by line into configuration kept on the instance. The
 * constructor opens the file and buffers its first line. readAll then pulls every line through
 * readNextLine, skips lines starting with "#", and passes each remaining line to a handler chosen
 * by its prefix. Most handlers take the text after the first '=' and either store it through a
 * setter or add it to a vector, and several setters run values through validateString. After the
 * last line, readAll builds the three SIF file objects from the stored paths and file names, and
 * callers read the results through the getters.
 */
package net.lanmerex.icelib.dataimport.v2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import net.dalmedex.icecore.basemodule.util.FinishMapping;

import org.apache.log4j.Logger;

public class FileReaderImport {
	private static Logger logger = Logger.getLogger(FileReaderImport.class);
	/**
	 * Static, so every instance shares it; it only decides whether readNextLine logs reaching end
	 * of file.
	 */
	public static boolean isDebugMode = false;

	/**
	 * Three-line window: current is the line readNextLine last returned, previous is the one
	 * before it, and next holds the line initReader buffered until the first readNextLine uses it.
	 */
	private String previous = null;
	private String current = null;
	private String next = null;
	
	private boolean reachedEOF = false;
	private String currentFileSectionId = "";
	/**
	 * Counts readNextLine calls, including the one that hits end of file; closeFile sets it back
	 * to zero.
	 */
	private long linesRead = 0;
	
	// File info for import settings...
	private BufferedReader reader = null;
	private String mc = null;
	private String pl = null;
	private boolean enableAttributeProxies = false;
	private File sif1 = null;
	private File sif2 = null;
	private File sif3 = null;
	private String file1 = null;
	private String file2 = null;
	private String file3 = null;
	private String path1 = null;
	private String path2 = null;
	private String path3 = null;
	private String textFileExt = null;
	private String textPath = null;

	private String imgFileExt = null;
	private String imgPath = null;

	private String finishClassName = null;
	/**
	 * Type.ON and Supression.ON values both go into onSup, and both .OG forms go into ogSup, each
	 * distinct value stored once.
	 */
	private Vector<String> onSup = new Vector<String>();
	private Vector<String> ogSup = new Vector<String>();
	private Vector<String> onInc = new Vector<String>();
	private Vector<String> onIncG = new Vector<String>();
	private Vector<FinishMapping> finishMapping = new Vector<FinishMapping>();
	private Vector<String> finishKeyword = new Vector<String>();
	private boolean editTypeClass = false;
	private boolean supOn = false;
	private Vector<ValuePair> supAtts = new Vector<ValuePair>();
	
	/**
	 * If opening fails, the error is only logged and reader stays null, so later reads log "File
	 * not open" instead of throwing.
	 */
	public FileReaderImport(File initFile) {
		try { openFile(initFile); } catch (IOException e) { logger.error("ERROR [FileReaderImport:<constructor>] Exception occurred while opening a file " + initFile.getName()); }
	}

	public void openFile(String fileStr) throws IOException { openFile(new File(fileStr)); }
	/**
	 * Replaces the reader and buffers its first line; previous, current and reachedEOF keep
	 * whatever values they already had.
	 */
	public void openFile(File file) throws IOException {
		reader = new BufferedReader(new FileReader(file));
		initReader();
	}
	public void closeFile() throws IOException {
		linesRead = 0;
		reader.close(); reader = null;
	}
	
	private void initReader() throws IOException {
		String n = reader.readLine();
		if (n != null) {
			next = n;
			
		} else {
			logger.error("ERROR [FileReaderImport:initReader] Error initializing reader");
		}
	}
	
	public String readNextLine() throws IOException {
		if (reader != null) {
			// The first call returns the line initReader buffered; later calls read straight from
			// the file, because next is cleared below.
			String e = (next != null) ? next : reader.readLine();
			linesRead++;
			if (e != null) {
				next = e;
			} else {
				if (isDebugMode) logger.error("[FileReaderImport:readNextLine] *** Reader reached EOF on Line "+linesRead+" *** ");
				next = null;
				reachedEOF = true;
			}
			// previous moves only when there was a current line, so after end of file it still
			// holds the last real line.
			if(current != null) {
				previous = current;
			}
			current = next;
			next = null;
		} else {
			logger.error("[FileReaderImport:readNextLine] File not open");
		}
		return current;
	}
	
	@SuppressWarnings("unused")
	public void readAll() {
		String line = null;
		try{
			line = readNextLine();
		}catch(IOException ioe){
			logger.error("[FileReaderImport:readAll] File is Empty");
		}
		// Trace for the lines "# note" then "SIF.File1=a.sif": the first call returns the comment,
		// the inner loop skips to the SIF line, that line is dispatched, and the next call returns
		// null, which ends the loop.
		while (line != null) {
			try {
				
				// Check for comments and skip
				while (line != null && line.startsWith("#") ) {
					line = readNextLine();
				}
				
				// Dispatch on the keyword prefix; unknown prefixes are ignored
				if (current != null) {
					if (current.startsWith("Finish.")) {
						handleFinishLine(current);
					} else if(current.startsWith("Product")){
						handleProductLine(current);
					} else if (current.startsWith("Texture.")) {
						handleTextureLine(current);
					} else if (current.startsWith("Image.")) {
						handleImageLine(current);
					} else if (current.startsWith("Supression.")) {
						handleSupressionLine(current);
					} else if (current.startsWith("Include.")) {
						handleInclusionLine(current);
					} else if (current.startsWith("SIF.")) {
						handleSIFLine(current);
					} else if (current.startsWith("Type." )){
						handleTypeLine(current);
					} else if (current.startsWith("Attributes.")) {
						handleAttributeLine(current);
					}
				}
				line = readNextLine();
				
			} catch (IOException e) {
				logger.error("[FileReaderImport:readAll] Reached End of File");
				break;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				logger.error("[FileReaderImport:readAll] UnExpected NullPointerException, Will Ignore, continuing on...");
				try {
					line = readNextLine();
				} catch (IOException e) {
					break;
				}
			} catch (RuntimeException re) {
				re.printStackTrace();
				logger.error("[FileReaderImport:readAll] UnExpected Error, continuing on...");
				try {
					line = readNextLine();
				} catch (IOException e) {
					break;
				}
			}
		
		}
		// getPath2 and getPath3 fall back to path1 when their own path was never set, and each
		// path getter adds a trailing "/".
		setSif1(new File(getPath1() + getFile1()));
		setSif2(new File(getPath2() + getFile2()));
		setSif3(new File(getPath3() + getFile3()));

		logger.error("[FileReaderImport:readAll] Done");
	}
	
	private void handleTypeLine(String line){
		if(!line.contains("=")){
			logger.error("[FileReaderImport:handleTypeLine] Error No '=' in Line");
			return;
		}
		// Markers are found with contains on the whole line, value included, so the order of these
		// checks decides which branch wins when a line holds more than one marker.
		if(line.contains(".Class")){
			if(line.contains(".Changable")){
				// Boolean.parseBoolean gives true only for "true" in any letter case; anything
				// else, including an empty value, gives false.
				setEditTypeClass(Boolean.parseBoolean(line.substring(line.indexOf('=') + 1)));
			}else{
				logger.error("[FileReaderImport:handleTypeLine] Unknown Line");
			}
		}else if(line.contains(".ON")){
			// Unlike the SIF and Product values, these values go into the vector without passing
			// through validateString.
			String value = line.substring(line.indexOf('=') + 1);
			if(!onSup.contains(value))
				onSup.add(value);
		}else if(line.contains(".OG")){
			String value = line.substring(line.indexOf('=') + 1);
			if(!ogSup.contains(value))
				ogSup.add(value);
		}else{
			logger.error("[FileReaderImport:handleTypeLine] Unknown Line");
		}
	}
	private void handleSIFLine(String line){
		if(!line.contains("=")){
			logger.error("[FileReaderImport:handleSIFLine] Error No '=' in Line");
			return;
		}
		// The text after the first '=' goes through the setter's validateString, so
		// "SIF.Path1=C:\data" is stored as "C:/data".
		if(line.contains(".File1")){
			setFile1(line.substring(line.indexOf('=')+ 1));
		}else if(line.contains(".File2")){
			setFile2(line.substring(line.indexOf('=')+ 1));
		}else if(line.contains(".File3")){
			setFile3(line.substring(line.indexOf('=')+ 1));
		}else if(line.contains(".Path1")){
			setPath1(line.substring(line.indexOf('=')+ 1));
		}else if(line.contains(".Path2")){
			setPath2(line.substring(line.indexOf('=')+ 1));
		}else if(line.contains(".Path3")){
			setPath3(line.substring(line.indexOf('=')+ 1));
		}else{
			logger.error("[FileReaderImport:handleSIFLine] Unknown Line");
		}
	}
	private void handleSupressionLine(String line){
		if(!line.contains("=")){
			logger.error("[FileReaderImport:handleSupressionLine] Error No '=' in Line");
			return;
		}
		if(line.contains(".Enabled")){
			setSupOn(Boolean.parseBoolean(line.substring(line.indexOf('=')+ 1)));
		}else if(line.contains(".ON")){
			String value = line.substring(line.indexOf('=')+ 1);
			if(!onSup.contains(value))
				onSup.add(value);
		}else if(line.contains(".OG")){
			String value = line.substring(line.indexOf('=')+ 1);
			if(!ogSup.contains(value))
				ogSup.add(value);
		}else{
			logger.error("[FileReaderImport:handleSupressionLine] Unknown Line");
		}
	}

	private void handleAttributeLine(String line) {
		if (!line.contains("=")) {
			logger.error("[FileReaderImport:handleAttributeLine] Error No '=' in Line");
			return;
		}
		if (line.contains(".Proxies")) {
			// The pattern needs a lowercase "true" somewhere in the line, so
			// "Attributes.Proxies=TRUE" turns proxies off.
			if (line.matches(".*true.*"))
				setEnableAttributeProxies(true);
			else
				setEnableAttributeProxies(false);
		} else
			logger.error("[FileReaderImport:handleAttributeLine] Unknown Line");
	}

	private void handleInclusionLine(String line){
		if(!line.contains("=")){
			logger.error("[FileReaderImport:handleSupressionLine] Error No '=' in Line");
			return;
		}else if(line.contains(".ON")){
			String value = line.substring(line.indexOf('=')+ 1);
			if(!onInc.contains(value))
				onInc.add(value);
		}else if(line.contains(".G#")){
			String value = line.substring(line.indexOf('=')+ 1);
			if(!onIncG.contains(value))
				onIncG.add(value);
		}else{
			logger.error("[FileReaderImport:handleSupressionLine] Unknown Line");
		}
	}
	
	private void handleImageLine(String line) {
		if (!line.contains("=")) {
			logger.error("[FileReaderImport:handleImageLine] Error No '=' in Line");
			return;
		} else if (line.contains(".FileExt") ) {
			setImgFileExt(line.substring(line.indexOf('=') + 1));
		} else if (line.contains(".Path") ) {
			setImgPath(line.substring(line.indexOf('=') + 1));
		} else {
			logger.error("[FileReaderImport:handleImageLine] Unknown Line");
		}
	}
	
	private void handleTextureLine(String line) {
		if (!line.contains("=")) {
			logger.error("[FileReaderImport:handleTextureLine] Error No '=' in Line");
			return;
		} else if (line.contains(".FileExt") ) {
			setTextFileExt(line.substring(line.indexOf('=') + 1));
		} else if (line.contains(".Path") ) {
			setTextPath(line.substring(line.indexOf('=') + 1));
		} else {
			logger.error("[FileReaderImport:handleTextureLine] Unknown Line");
		}
	}

	private void handleProductLine(String line){
		if(!line.contains("=")){
			logger.error("[FileReaderImport:handleProductLine] Error No '=' in Line");
			return;
		}else if(line.contains(".ManufacturerCode")){
			setMc(line.substring(line.indexOf('=') + 1));
		}else if(line.contains(".ProductLine")){
			setPl(line.substring(line.indexOf('=') + 1));
		}else{
			logger.error("[FileReaderImport:handleProductLine] Unknown Line");
		}
		
	}
	
	private void handleFinishLine(String line){
		if(!line.contains("=")){
			logger.error("[FileReaderImport:handleFinishLine] Error No '=' in Line");
			return;
		}else if(line.contains(".Mapping")){
			// Splits the value at the first comma: "Finish.Mapping=A1,Gloss" gives ase "A1" and
			// finish "Gloss", and any later commas stay in finish. If the first comma does not
			// come after the '=', substring throws StringIndexOutOfBoundsException, which readAll
			// catches as a RuntimeException before skipping the line.
			String ase = line.substring(line.indexOf('=') + 1,line.indexOf(','));
			String finish = line.substring(line.indexOf(',') + 1);
			
			if(ase != null && finish != null){
				addFinishMapping(new FinishMapping(ase,finish));
			}else{
				logger.error("[FileReaderImport:handleFinishLine] ERROR reading Ase: " + ase +" Finish: " + finish);
			}
		}else if(line.contains(".Keyword")){
			// Keywords are appended on every line, so a repeated keyword is stored twice, unlike
			// the ON and OG vectors.
			String keyword = line.substring(line.indexOf('=') + 1);
			if(keyword != null){
				addFinishKeyword(keyword);
			}else{
				logger.error("[FileReaderImport:handleFinishLine] ERROR reading Keyword:" + keyword);
			}
		}else if(line.contains(".Class")){
			String className = line.substring(line.indexOf('=') + 1);
			if(className != null){
				setFinishClassName(className);
			}else{
				logger.error("[FileReaderImport:handleFinishLine] ERROR reading Keyword:" + className);
			}
		}else{
			logger.error("[FileReaderImport:handleFinishLine] Unknown Line");
		}
	}
	
	public void addFinishMapping(FinishMapping mapping){
		finishMapping.add(mapping);
	}
	
	public void addFinishKeyword(String line){		
		finishKeyword.add(line);	
	}
	
	/*Getters and Setters*/
	public static boolean isDebugMode() {
		return isDebugMode;
	}
	public static void setDebugMode(boolean isDebugMode) {
		FileReaderImport.isDebugMode = isDebugMode;
	}
	public String getCurrent() {
		return current;
	}
	public void setCurrent(String current) {
		this.current = current;
	}
	public String getCurrentFileSectionId() {
		return currentFileSectionId;
	}
	public void setCurrentFileSectionId(String currentFileSectionId) {
		this.currentFileSectionId = currentFileSectionId;
	}
	public String getFile1() {
		return file1;
	}
	public void setFile1(String file1) {
		this.file1 = validateString(file1) ;
	}
	public String getFile2() {
		return file2;
	}
	public void setFile2(String file2) {
		this.file2 = validateString(file2) ;
	}
	public String getFile3() {
		return file3;
	}
	public void setFile3(String file3) {
		this.file3 = validateString(file3) ;
	}


	/**
	 * Vector getters return the live fields, so a caller's changes show up in this reader's state.
	 */
	public Vector<String> getFinishKeyword() {
		return finishKeyword;
	}

	public void setFinishKeyword(Vector<String> finishKeyword) {
		this.finishKeyword = finishKeyword;
	}

	public Vector<FinishMapping> getFinishMapping() {
		return finishMapping;
	}

	public void setFinishMapping(Vector<FinishMapping> finishMapping) {
		this.finishMapping = finishMapping;
	}

	public String getImgFileExt() {
		return imgFileExt;
	}

	public void setImgFileExt(String imgFileExt) {
		this.imgFileExt = imgFileExt;
	}

	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = validateString(imgPath);
	}

	public long getLinesRead() {
		return linesRead;
	}

	public void setLinesRead(long linesRead) {
		this.linesRead = linesRead;
	}

	public String getMc() {
		return mc ;
	}

	public void setMc(String mc) {
		this.mc =validateString(mc);
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getPath1() {
		// The "/" is added to the stored field itself, so the first call normalises path1 for
		// every later use.
		if (path1 != null) { 
			if (!path1.endsWith("/")) {
				path1 += "/";
			}
		}
		return path1;
	}

	public void setPath1(String path1) {
		this.path1 = validateString(path1);
	}

	public String getPath2() {
		// An unset path2 copies the normalised path1 and keeps it until setPath2 replaces it; for
		// example Path1 "data" with no Path2 gives "data/".
		if (path2 == null && path1 != null) { path2 = getPath1(); }
		
		if (path2 != null) { 
			if (!path2.endsWith("/")) {
				path2 += "/";
			}
		}
		return path2;
	}

	public void setPath2(String path2) {
		this.path2 = validateString(path2);
	}
	
	public String getPath3() {
		if (path3 == null && path1 != null) { path3 = getPath1(); }
		
		if (path3 != null) { 
			if (!path3.endsWith("/")) {
				path3 += "/";
			}
		}
		return path3;
	}

	public void setPath3(String path3) {
		this.path3 = validateString(path3);
	}

	public String getPl() {
		return pl;
	}

	public void setPl(String pl) {
		this.pl = validateString(pl);
	}

	public String getPrevious() {
		return previous;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}

	public boolean isReachedEOF() {
		return reachedEOF;
	}

	public void setReachedEOF(boolean reachedEOF) {
		this.reachedEOF = reachedEOF;
	}

	public BufferedReader getReader() {
		return reader;
	}

	public void setReader(BufferedReader reader) {
		this.reader = reader;
	}

	
	public File getSif1() {
		// Rebuilt from the current path and file name whenever it is null or not present on disk,
		// so it follows later setter changes until a file exists at that location.
		if (sif1 == null || sif1.exists() == false) {
			sif1 = new File(getPath1() + getFile1());
		}
		return sif1;
	}

	public void setSif1(File sif1) {
		this.sif1 = sif1;
	}

	public File getSif2() {
		if (sif2 == null || sif2.exists() == false) {
			sif2 = new File(getPath2() + getFile2());
		}
		return sif2;
	}

	public void setSif2(File sif2) {
		this.sif2 = sif2;
	}

	public File getSif3() {
		if(sif3 == null || sif3.exists() == false){
			sif3 = new File(getPath3() + getFile3());
		}
		return sif3;
	}

	public void setSif3(File sif3) {
		this.sif3 = sif3;
	}

	public Vector<ValuePair> getSupAtts() {
		return supAtts;
	}

	public void setSupAtts(Vector<ValuePair> supAtts) {
		this.supAtts = supAtts;
	}

	public boolean isSupOn() {
		return supOn;
	}

	public void setSupOn(boolean supOn) {
		this.supOn = supOn;
	}

	public String getTextFileExt() {
		return textFileExt;
	}
	
	public void setTextFileExt(String textFileExt) {
		this.textFileExt = validateString(textFileExt);
	}
	
	public String getTextPath() {
		if (textPath != null) {
			if (textPath.endsWith("/")) {
				
			}
		}
		return textPath;
	}

	public void setTextPath(String textPath) {
		this.textPath =  validateString(textPath);
	}
	
	/**
	 * Turns '+' into "plus", '&' into "and", backslash into '/' and apostrophe into backtick, and
	 * drops '(', ')' and '$'. For example "Oak & Ash (R)" becomes "Oak and Ash R". Null and empty
	 * strings come back unchanged.
	 */
	public static String validateString(String str) {
		if(str != null && str.length() > 0){
			while(str.indexOf("+") > -1)
				str = str.replace("+", "plus");
			while(str.indexOf("&") > -1)
				str = str.replace("&", "and");
			while(str.indexOf("\\") > -1)
				str = str.replace("\\", "/");
			while(str.indexOf("'") > -1)
				str = str.replace("'", "`");
			while(str.indexOf("(") > -1)
				str = str.replace("(", "");
			while(str.indexOf(")") > -1)
				str = str.replace(")", "");
			while(str.indexOf("$") > -1)
				str = str.replace("$", "");
		}
		return str;
	}

	
	public String getFinishClassName() {
		return finishClassName;
	}

	public void setFinishClassName(String finishClassName) {
		this.finishClassName = finishClassName;
	}
	

	public Vector<String> getOgSup() {
		return ogSup;
	}

	public void setOgSup(Vector<String> ogSup) {
		this.ogSup = ogSup;
	}

	public Vector<String> getOnSup() {
		return onSup;
	}

	public void setOnSup(Vector<String> onSup) {
		this.onSup = onSup;
	}

	public boolean isEditTypeClass() {
		return editTypeClass;
	}

	public void setEditTypeClass(boolean editTypeClass) {
		this.editTypeClass = editTypeClass;
	}
	
	public Vector<String> getOnInc() {
		return onInc;
	}

	public void setOnInc(Vector<String> onInc) {
		this.onInc = onInc;
	}

	public boolean isEnableAttributeProxies() {
		return enableAttributeProxies;
	}

	public void setEnableAttributeProxies(boolean enableAttributeProxies) {
		this.enableAttributeProxies = enableAttributeProxies;
	}

	public Vector<String> getOnIncG() {
		return onIncG;
	}

	public void setOnIncG(Vector<String> onIncG) {
		this.onIncG = onIncG;
	}
}
