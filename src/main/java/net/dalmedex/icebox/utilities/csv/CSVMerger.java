/*
 * Places CSV tables side by side. The merged headers are the source's followed by the reference's,
 * source rows are padded at the end and reference rows at the front to that width, and the two row
 * lists are joined and deduplicated. The list constructor folds several files pairwise, from left
 * to right, and leaves the result for getMergedFile.
 */
package net.dalmedex.icebox.utilities.csv;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class CSVMerger {

	private CSVFile source;
	private CSVFile reference;
	private CSVFile merged;
	
	private static final String PADDING = "N/A";
	
	/**
	 * Only stores the inputs; getMergedFile stays null until merge runs.
	 */
	public CSVMerger(CSVFile source, CSVFile reference) {
		this.source = source;
		this.reference = reference;
	}
	
	public CSVMerger(List<CSVFile> csvFiles) {
		
		// A single file is used as it is, while an empty list makes the first pop throw
		// EmptyStackException.
		if (csvFiles.size() == 1) {
			merged = csvFiles.get(0);
		} else {			
			Stack<CSVFile> stack = new Stack<CSVFile>();
			// Pushed in reverse so the first file is on top: files A, B, C merge as A+B, then that
			// result with C.
			for (int i = csvFiles.size() - 1; i >= 0; i--) {
				stack.push(csvFiles.get(i));
			}
			
			do {
				source = stack.pop();
				reference = stack.pop();
				merge();
				stack.push(getMergedFile());
			} while (stack.size() != 1);
		}
	}
	
	public void merge() {
	
		String[] mergedHeaders = mergeHeaders();
		
		// add source
		List<String[]> sourceContents = source.getContents();
		List<String[]> backPadded = new LinkedList<String[]>();
		for (String[] sarray : sourceContents) {
			backPadded.add(padBack(sarray, mergedHeaders.length));
		}
		
		// add reference
		List<String[]> referenceContents = reference.getContents();
		List<String[]> frontPadded = new LinkedList<String[]>();
		for (String[] sarray : referenceContents) {
			frontPadded.add(padFront(sarray, mergedHeaders.length));
		}
		
		// merge source and reference
		backPadded.addAll(frontPadded);
		
		merged = new CSVFile(mergedHeaders, backPadded);
		merged.removeDuplicates();
	}
	
	public CSVFile getMergedFile() {
		return merged;
	}
	
	private String[] mergeHeaders() {
		
		String[] sourceHeaders = source.getHeaders();
		String[] referenceHeaders = reference.getHeaders();
		String[] mergedHeaders = new String[sourceHeaders.length+referenceHeaders.length];

		// Example: headers [a, b] and [c] give [a, b, c].
		System.arraycopy(sourceHeaders, 0, mergedHeaders, 0, sourceHeaders.length);
		System.arraycopy(referenceHeaders, 0, mergedHeaders, sourceHeaders.length, referenceHeaders.length);
		
		return mergedHeaders;
	}
	
	private String[] padBack(String[] sarray, int newSize) {
		
		String[] padded = new String[newSize];
		int count = 0;
		// A row longer than newSize would overrun the array, so a row may hold no more values than
		// the merged header count.
		for (int i = 0; i < sarray.length; i++, count++) {
			padded[count] = sarray[i];
		}
		
		for (;count < padded.length; count++) {
			padded[count] = PADDING;
		}
		
		return padded;
	}
	
	private String[] padFront(String[] sarray, int newSize) {
		
		String[] padded = new String[newSize];
		int count = newSize - 1;
		for (int i = sarray.length - 1; i > 0; i--, count--) {
			padded[count] = sarray[i];
		}
		
		for (; count >= 0; count--) {
			padded[count] = PADDING;
		}
		
		return padded;
	}
	
}
