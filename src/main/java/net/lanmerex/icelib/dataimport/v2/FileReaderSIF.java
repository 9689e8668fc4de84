/*
 * Reads a key/value file one line at a time through a window of previous, current and next
 * ValuePair objects, plus one slot for a line pushed back. openFile resets the window and buffers
 * the first line as next. readNextLine shifts the window forward, and readBackOneLine undoes one
 * shift. The skip and peek methods build on readNextLine to search forward for keys or inspect the
 * coming line, and lines keyed FI set a section id that checkFileDivisionId compares against.
 */
package net.lanmerex.icelib.dataimport.v2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class FileReaderSIF {
	/**
	 * Static, so every instance shares it; it turns on console tracing in readNextLine.
	 */
	public static boolean isDebugMode = false;

	private ValuePair previousValuePair = null;
	private ValuePair currentValuePair = null;
	private ValuePair nextValuePair = null;
	/**
	 * Holds the line that readBackOneLine pushed out of next, so the following readNextLine
	 * replays it instead of reading the file.
	 */
	private ValuePair aheadValuePair = null;
	
	private boolean reachedEOF = false;
	private String currentFileSectionId = "";
	/**
	 * Counts readNextLine calls, replays included, so after a read-back it runs ahead of the
	 * physical line position.
	 */
	private long linesRead = 0;
	
	// File info for import settings...
	private BufferedReader reader = null;
	
	public FileReaderSIF() { super(); }
	
	public FileReaderSIF(File initFile) {
		
		try { openFile(initFile); } catch (IOException e) { System.out.println("ERROR [FileReaderSIF:<constructor>] Exception occurred while opening a file " + initFile.getName()); }
	}

	public void openFile(String fileStr) throws IOException { openFile(new File(fileStr)); }
	public void openFile(File file) throws IOException {
		reader = new BufferedReader(new FileReader(file));
		// Clears the window and the EOF flag so a reused reader starts fresh; linesRead and the
		// section id are not reset here.
		previousValuePair = null; currentValuePair = null; nextValuePair = null; aheadValuePair = null;
		reachedEOF = false;
		initReader();
	}
	public void closeFile() throws IOException {
		linesRead = 0;
		reader.close(); reader = null;
	}
	
	private void initReader() throws IOException {
		String n = reader.readLine();
		if (n != null) {
			nextValuePair = new ValuePair(n);
			
		} else {
			System.out.println("ERROR [FileReaderSIF:initReader] Error initializing reader");
		}
	}
	
	/**
	 * Shifts previous, current and next along by one line, then reads a new next, or takes back the
	 * line that readBackOneLine held. reachedEOF turns true when the last line becomes current, and
	 * the call after that returns null. An "FI" line updates the section id when it becomes current.
	 */
	public ValuePair readNextLine() throws IOException {
		if (reader != null) {
			// No file read happens while a pushed-back line is waiting, so that line is replayed
			// and no line from the file is skipped.
			String e = (aheadValuePair == null) ? reader.readLine() : null;
			linesRead++;
			previousValuePair = currentValuePair;
			currentValuePair = nextValuePair;
			if (aheadValuePair != null) {
				nextValuePair = aheadValuePair; aheadValuePair = null;
			} else if (e != null) {
				nextValuePair = new ValuePair(e);
			} else {
				if (isDebugMode) System.out.println("[SIFReader:readNextLine] *** Reader reached EOF on Line "+linesRead+" *** ");
				nextValuePair = null; reachedEOF = true;
			}
			
			if (currentValuePair != null) {
				if (currentValuePair.keyMatches("FI")) {
					currentFileSectionId = currentValuePair.getValue();
				}
			}
			
			if (isDebugMode) {
				System.out.println("[FileReaderSIF:readNextLine] Current line vp="+currentValuePair+" (next="+nextValuePair+")");
			}
		} else {
			System.out.println("[FileReaderSIF:readNextLine] File not open");
		}
		return currentValuePair;
	}
	
	/**
	 * Only one step can be undone: previous becomes null, and a second call in a row would
	 * overwrite aheadValuePair. reachedEOF and the section id keep their values.
	 */
	public void readBackOneLine() {
		if (reader != null) {
			aheadValuePair = nextValuePair;
			nextValuePair = currentValuePair;
			currentValuePair = previousValuePair;
			previousValuePair = null;
		} else {
			System.out.println("[SIFReader:readBackOneLine] File not open");
		}
	}
	
	/**
	 * Always consumes one line, whatever key is passed, and returns that line's value only when it
	 * is keyed FD; otherwise it returns null.
	 */
	public String skipToFileDivisionId(String key) throws IOException {
		final String TARGET_FILE_ID = "00.234." + "$";
		
		String vp = null;
		if (reader != null) {
			if (TARGET_FILE_ID != null) {
				ValuePair skippingTo = readNextLine();
				if (skippingTo != null && skippingTo.keyMatches("FD")) {
					vp = skippingTo.getValue();
				}
				
			}
		} else {
			System.out.println("[FileReaderSIF:skipToFileDivisionId] File not open");
		}
		return vp;
	}
	
	public String skipToTagKey(String key) throws IOException {
		String vp = null;
		ValuePair skippingTo = null;
		if (reader != null) {
			if (currentValuePair == null) {
				System.out.println("[FileReaderSIF:skipToTagKey] Current Value Pair is null. "+
				"Prev: "+previousValuePair+", Next: "+nextValuePair+"; EOF: "+reachedEOF);

			}
			// A current line keyed with the requested key, PO or ON is returned without moving.
			// Inside the loop only the requested key stops the scan, and the matching line is left
			// as current. At end of file the result is null.
			if (currentValuePair != null && (currentValuePair.keyMatches(key) || 
				currentValuePair.keyMatches("PO") ||
				currentValuePair.keyMatches("ON") 
				)) {
				vp = currentValuePair.getValue();
			} else {
				skippingTo = readNextLine();
			}
			while (skippingTo != null && vp == null) {
				if (skippingTo.keyMatches(key)) {
							vp = skippingTo.getValue();
				}
				if (vp == null) {
					skippingTo = readNextLine();
				}
			}
		} else {
			System.out.println("[FileReaderSIF:skipToTagKey] File not open");
		}

		return vp;
	}
	
	/**
	 * Advances only when the next line's key equals key, ignoring case; otherwise it returns an
	 * empty string and leaves the window unchanged.
	 */
	public String getNextValueForKey(String key) throws IOException {
		String value = "";
		if (reader != null) {
			if (nextValuePair != null) {
				if (nextValuePair.getKey().equalsIgnoreCase(key)) {
					value = readNextLine().getValue();
				}
			}	
		} else {
			System.out.println("[FileReaderSIF:getNextValueForKey] File not open");
		}
		return value;
	}
	
	/**
	 * Peeks without advancing, and returns an empty string when nothing is buffered or no file is
	 * open.
	 */
	public String getPreviewKey() {
		String key = "";
		if (reader != null) {
			if (nextValuePair != null) {
				key = nextValuePair.getKey();
			}	
		}
		return key;
	}
	
	public String getPreviewValue() {
		String value = "";
		if (reader != null) {
			if (nextValuePair != null) {
				value = nextValuePair.getValue();
			}	
		}
		return value;
	}
	
	public boolean checkFileDivisionId(String fid) {
		return currentFileSectionId.equalsIgnoreCase(fid);
	}

	/**
	 * StringTokenizer drops empty tokens, so "A=B" and "A==B" both give the pair A, B. "A=" and
	 * "A=B=C" are rejected and return null.
	 */
	public ValuePair parseValuePair(String valuePairStr) {
		ValuePair vp = null;
			StringTokenizer st = new StringTokenizer(valuePairStr, "=");
			if (st.countTokens() < 3 && st.countTokens() >= 2) {
				vp = new ValuePair(st.nextToken(), st.nextToken());
			} else {
				System.out.println("ERROR [FileReaderSIF:parseValuePair] Not a valid value-pair string: '"+valuePairStr+"'. # of tokens: "+st.countTokens());
			}
		return vp;
	}
	
	/**
	 * Returns the secondKey value only when that line comes right after a firstKey line whose
	 * value equals firstValue, ignoring case. Otherwise it keeps scanning, and gives null when the
	 * file runs out.
	 */
	protected String getValueForDoubleKeyPair (String firstKey, String firstValue, String secondKey) throws IOException {
		ValuePair firstSkipItem = null;
		String foundQuantityStr = null;
		ValuePair firstEntryVP = null;
		while (foundQuantityStr == null) {
			String orderNum = skipToTagKey(firstKey);
			if (orderNum == null) break;
			if (firstValue.equalsIgnoreCase(orderNum)) {
				firstEntryVP = readNextLine();
				if (firstEntryVP != null && (firstEntryVP.keyMatches(secondKey))) {
					foundQuantityStr = firstEntryVP.getValue();
				}
			} else {
				// Stepping past the non-matching line is needed because skipToTagKey returns the
				// current line without moving when it already matches, so it would return the same
				// line forever.
				firstSkipItem = readNextLine();
				firstEntryVP = null;
			}
		}
		return foundQuantityStr;
	}
	
	/**
	 * Prints ALL of the information stored in this FileReaderSIF instance at the
	 * time the method is invoked.
	 */
	public void printCurrentDataSet() {
		System.out.println("Current: "+currentValuePair
			+"; Next: "+nextValuePair
			+"; Prev: "+previousValuePair
			+"; FI: "+currentFileSectionId
			+"; EOF: "+reachedEOF);
	}
	
	/**Getters and Setters*/
	
	public long getCurrentLineNumber() { return linesRead; }
	public String getCurrentFileSectionId() { return currentFileSectionId; }
	public void setCurrentFileSectionId(String currentFileSectionId) {
		this.currentFileSectionId = currentFileSectionId;
	}
	public boolean isEOF() { return reachedEOF; }
	
}
