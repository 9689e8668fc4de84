/*
 * Checks SVG files on a background thread for sizes that are not whole numbers, without changing
 * the files. run walks a copy of the given list, clones each entry and sets the clone's status:
 * FIXABLE_ERRORS when width, height or the size parts of viewBox or enable-background have
 * fractions, NO_ERRORS otherwise, or UNUSABLE when a number fails to parse. Other threads poll the
 * count, the current name and the results under this object's lock. They may call setDone to stop
 * the scan after the current file.
 */
package net.lanmerex.devUtils;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.lanmerex.utilities.IceOptionPane;

public class SVGFixScanner implements Runnable {

    protected int numDone;
    protected boolean done;
    protected String currentFile;
    protected Vector<AssetFile> unscannedFiles;
    protected Vector<AssetFile> scannedFiles;

    public SVGFixScanner(Vector<AssetFile> filesToScan) {
        super();
        numDone = 0;
        done = false;
        currentFile = new String();
        // Copying the list means later changes to the caller's vector do not change which files
        // run visits.
        unscannedFiles = new Vector<AssetFile> (filesToScan);
        scannedFiles = new Vector<AssetFile>();
        done = false;
    }

    /**
     * @return the done
     */
    public boolean isDone() {synchronized (this) {return done;}}

    /**
     * Marks the scan as done; the running scan stops after the current file
     */
    public void setDone() {synchronized (this) {this.done = true;}}

    /**
     * @return the numDone
     */
    public int getNumProcessed() {synchronized (this) {return numDone;}}

    /**
     * @return a copy of the scannedFiles
     */
    public Vector<AssetFile> getScannedFiles() {
        Vector<AssetFile> v;
        synchronized (this) {v = new Vector<AssetFile>(scannedFiles);}
        return v;
    }

    /**
     * @return the currentFile
     */
    public String getCurrentFile() {
        String s;
        synchronized (this) {s = new String(currentFile);}
        return s;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        
        synchronized (this) {
            // Resetting done here means a setDone call made before run starts has no effect.
            done = false;
            scannedFiles.removeAllElements();
        }
        
        for(AssetFile oldFile : unscannedFiles) {
            synchronized (this) {currentFile = oldFile.getFileName();}
            
            boolean wasFixed = false;
            AssetFile nowFixed = (AssetFile)oldFile.clone();
            
            // Non-SVG entries skip the checks and are added as unchanged clones.
            boolean tossFile = (oldFile.getSvgStatus() == AssetFile.SVGStatus.NOT_SVG);
            if (!tossFile) {
                
                SVGHelper s = new SVGHelper(oldFile.getFileName());
                if (!s.open()){
                    IceOptionPane.showMessageDialog(null, 
                            "An error occurred while opening:\n" + oldFile.getFileName(), "Save Error", JOptionPane.ERROR_MESSAGE);
                    // A file that cannot be opened is left out of the results and not counted in
                    // numDone, and the stop flag is not checked for it.
                    continue;
                }
                
                //Get attribute values
                //Sizes are fixable if width, height or the size parts of viewBox/enable-background are not whole numbers
                try {
                    //width
                    String widthValue = s.getAttribute("width").trim();
                    // getAttribute returns an empty string for a missing attribute, so absent
                    // values are not checked.
                    if (widthValue.length() > 0) {
                        // isWholeFloat parses the text: "24" is whole, "24.5" is not, and text
                        // such as "24px" throws NumberFormatException.
                        if (!s.isWholeFloat(widthValue)) {wasFixed = true;}
                    }
                    
                    //height
                    String heightValue = s.getAttribute("height").trim();
                    if (heightValue.length() > 0) {
                        if (!s.isWholeFloat(heightValue)) {wasFixed = true;}
                    }
                    
                    //viewbox
                    String viewBoxValue = s.getAttribute("viewBox").trim();
                    if (viewBoxValue.length() > 0) {
                        StringTokenizer st = new StringTokenizer(viewBoxValue);
                        // Only the third and fourth of four values, the sizes, are tested; for "0
                        // 0 24.5 24" the 24.5 makes the file fixable. A value with another token
                        // count is not checked.
                        if (st.countTokens() == 4) {
                            st.nextToken();
                            st.nextToken();
                            String string3 = st.nextToken();
                            if (!s.isWholeFloat(string3)) {wasFixed = true;}
                            String string4 = st.nextToken();
                            if (!s.isWholeFloat(string4)) {wasFixed = true;}
                        }
                    }
                    
                    //enable-background
                    String backgroundValue = s.getAttribute("enable-background").trim();
                    if (backgroundValue.length() > 0) {
                        StringTokenizer st = new StringTokenizer(backgroundValue);
                        // With five tokens the fourth and fifth are the sizes, so "new 0 0 24.5
                        // 30" is fixable because of 24.5.
                        if (st.countTokens() == 5) {
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            String string4 = st.nextToken();
                            if (!s.isWholeFloat(string4)) {wasFixed = true;}
                            String string5 = st.nextToken();
                            if (!s.isWholeFloat(string5)) {wasFixed = true;}
                        }
                    }
                    if (wasFixed) {
                        nowFixed.setSvgStatus(AssetFile.SVGStatus.FIXABLE_ERRORS);
                    } else {
                        nowFixed.setSvgStatus(AssetFile.SVGStatus.NO_ERRORS);
                    }
                } catch (NumberFormatException exception) {
                    String message = "An error occurred while scanning the numbers.\n";
                    message += "Please check the svg manually.\n";
                    IceOptionPane.showMessageDialog(null, message + "File: "
                            + oldFile.getFileName(),
                            "Conversion Error", JOptionPane.ERROR_MESSAGE);
                    // A value that cannot be parsed ends the checks for this file.
                    nowFixed.setSvgStatus(AssetFile.SVGStatus.UNUSABLE);
                }
             }
            boolean stopNow;
            // Counting the file, reading the stop flag and adding the result in one locked block
            // keeps numDone and the result list changing together.
            synchronized (this) {++ numDone; stopNow = this.done; scannedFiles.add(nowFixed);}
            if (stopNow) break;
        }
        
        synchronized (this) {
            // done is also set after a normal finish, so pollers can detect completion through
            // isDone; the current name is cleared.
            done = true;
            currentFile =  new String(); 
        }
    }
}
