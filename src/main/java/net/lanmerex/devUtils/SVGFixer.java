/*
 * Rewrites non-whole SVG sizes in place on a background thread by rounding them up. run walks a
 * copy of the given list. Entries marked NO_ERRORS, UNUSABLE or NOT_SVG pass through as unchanged
 * clones. The others are opened, have width, height and the size parts of viewBox and
 * enable-background rounded up with Math.ceil, and are saved only when something changed. Each
 * result is a clone whose status becomes NO_ERRORS, or UNFIXABLE_ERRORS after a parse or save
 * failure. Count, current name and results are shared with polling threads under this object's
 * lock, and setDone stops the loop after the current file.
 */
package net.lanmerex.devUtils;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.lanmerex.utilities.IceOptionPane;

public class SVGFixer implements Runnable {
    
    protected int numDone;
    protected boolean done;
    protected String currentFile;
    protected Vector<AssetFile> unfixedFiles;
    protected Vector<AssetFile> fixedFiles;
    
    public SVGFixer(Vector<AssetFile> filesToFix) {
        super();
        numDone = 0;
        done = false;
        currentFile = new String();
        // The copy fixes the set of files run visits, whatever the caller later does to its
        // vector.
        unfixedFiles = new Vector<AssetFile> (filesToFix);
        fixedFiles = new Vector<AssetFile>();
        done = false;
    }

    
    /**
     * @return the done
     */
    public boolean isDone()
    {synchronized (this) {return done;}}


    
    /**
     * Marks the fixing as done; the running fixer stops after the current file
     */
    public void setDone()
    {synchronized (this) {this.done = true;}}


    
    /**
     * @return the numDone
     */
    public int getNumProcessed()
    {synchronized (this) {return numDone;}}


    
    /**
     * @return a copy of the fixedFiles
     */
    public Vector<AssetFile> getFixedFiles()
    {
        Vector<AssetFile> v;
        synchronized (this) {v = new Vector<AssetFile>(fixedFiles);}
        return v;
    }


    
    /**
     * @return the currentFile
     */
    public String getCurrentFile()
    {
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
            // done is reset at the start, so setDone only takes effect once run is under way.
            done = false;
            fixedFiles.removeAllElements();
        }
        
        for(AssetFile oldFile : unfixedFiles) {
            synchronized (this) {currentFile = oldFile.getFileName();}
            
            boolean wasFixed = false;
            AssetFile nowFixed = (AssetFile)oldFile.clone();
            
            // UNSCANNED, FIXABLE_ERRORS and UNFIXABLE_ERRORS entries are processed, so unscanned
            // files are fixed without a prior scan.
            boolean tossFile = (oldFile.getSvgStatus() == AssetFile.SVGStatus.NO_ERRORS ||
                    oldFile.getSvgStatus() == AssetFile.SVGStatus.UNUSABLE ||
                    oldFile.getSvgStatus() == AssetFile.SVGStatus.NOT_SVG);
            if (!tossFile) {
               
                SVGHelper s = new SVGHelper(oldFile.getFileName());
                
                if (!s.open()){
                    IceOptionPane.showMessageDialog(null, 
                            "An error occurred while opening:\n" + oldFile.getFileName(), "Save Error", JOptionPane.ERROR_MESSAGE);
                    // A file that cannot be opened is skipped entirely: it gets no result, no
                    // count and no stop check.
                    continue;
                }
               
                try {
                    //width
                    String widthValue = s.getAttribute("width").trim();
                    if (widthValue.length() > 0) {
                        if (!s.isWholeFloat(widthValue)) {
                            wasFixed = true;
                            // Math.ceil rounds up and the float text keeps a decimal part, so
                            // "10.2" becomes "11.0", which isWholeFloat then accepts.
                            s.setAttribute("width", (float)Math.ceil(Float.valueOf(widthValue).floatValue()) + "");
                        }
                    }
                    
                    //height
                    String heightValue = s.getAttribute("height").trim();
                    if (heightValue.length() > 0) {
                        if (!s.isWholeFloat(heightValue)) {
                            wasFixed = true;
                            s.setAttribute("height", (float)Math.ceil(Float.valueOf(heightValue).floatValue()) + "");
                        }
                    }
                    
                    //viewbox
                    String viewBoxValue = s.getAttribute("viewBox").trim();
                    if (viewBoxValue.length() > 0) {
                        StringTokenizer st = new StringTokenizer(viewBoxValue );
                        if (st.countTokens() == 4) {
                            String string1 = st.nextToken();
                            // The value is rebuilt with single spaces, and the first two tokens
                            // are copied as written.
                            viewBoxValue = string1 + " ";
                            string1 = st.nextToken();
                            viewBoxValue += string1 + " ";
                            string1 = st.nextToken();
                            if (!s.isWholeFloat(string1)) {
                                wasFixed = true;
                                // For "0 0 24.5 24" the rebuilt value is "0 0 25.0 24".
                                viewBoxValue += (float)Math.ceil(Float.valueOf(string1).floatValue());
                            } else {viewBoxValue += string1;}
                            viewBoxValue += " ";
                            string1 = st.nextToken();
                            if (!s.isWholeFloat(string1)) {
                                viewBoxValue += (float)Math.ceil(Float.valueOf(string1).floatValue());
                                wasFixed = true;
                            } else {viewBoxValue += string1;}
                            if (viewBoxValue != s.getAttribute("viewBox")) {
                                s.setAttribute("viewBox", viewBoxValue);
                            }
                        }
                    }
                    
                    //enable-background
                    String backgroundValue = s.getAttribute("enable-background").trim();
                    if (backgroundValue.length() > 0) {
                        StringTokenizer st = new StringTokenizer(backgroundValue);
                        if (st.countTokens() == 5) {
                            // The first three tokens are kept, so "new 0 0 24.5 30" becomes "new 0
                            // 0 25.0 30".
                            String string1 = st.nextToken();
                            backgroundValue = string1 + " ";
                            string1 = st.nextToken();
                            backgroundValue += string1 + " ";
                            string1 = st.nextToken();
                            backgroundValue += string1 + " ";
                            string1 = st.nextToken();
                            if (!s.isWholeFloat(string1)) {
                                backgroundValue += (float)Math.ceil(Float.valueOf(string1).floatValue());
                                wasFixed = true;
                            } else {backgroundValue += string1;}
                            backgroundValue += " ";
                            string1 = st.nextToken();
                            if (!s.isWholeFloat(string1)) {
                                wasFixed = true;
                                backgroundValue += (float)Math.ceil(Float.valueOf(string1).floatValue());
                            } else {backgroundValue += string1;}
                            if (backgroundValue != s.getAttribute("enable-background")) {
                                s.setAttribute("enable-background", backgroundValue);
                            }
                        }
                    }
                    // Reached only when every present value parsed; the status is NO_ERRORS even
                    // when nothing needed rounding.
                    nowFixed.setSvgStatus(AssetFile.SVGStatus.NO_ERRORS);
                } catch (NumberFormatException exception) {
                    String message = "An error occurred while fixing the numbers.\n";
                    message += "Please check the svg manually.\n";
                    IceOptionPane.showMessageDialog(null, message + "File: "
                            + oldFile.getFileName(),
                            "Conversion Error", JOptionPane.ERROR_MESSAGE);
                    // Saving below depends only on wasFixed, so values rewritten before the
                    // failing number are still written to disk.
                    nowFixed.setSvgStatus(AssetFile.SVGStatus.UNFIXABLE_ERRORS);
                }
                // The file on disk is left untouched when no value needed rounding.
                if (wasFixed) {
                    if (!s.save()){
                        IceOptionPane.showMessageDialog(null, 
                                "An error occurred while saving:\n" + oldFile.getFileName(), "Save Error", JOptionPane.ERROR_MESSAGE);
                        // A failed save overrides the NO_ERRORS status set above.
                        nowFixed.setSvgStatus(AssetFile.SVGStatus.UNFIXABLE_ERRORS);
                    }
                }
            }
            
            boolean stopNow;
            // One locked block counts the file, reads the stop flag and adds the result, so the
            // count and the result list change together for pollers.
            synchronized (this) {
                ++ numDone;
                stopNow = done;
                fixedFiles.add(nowFixed);
            }
            
            if (stopNow) {break;}
        }
        
        synchronized (this) {
            // Setting done on completion lets pollers detect the end through isDone; the current
            // name is cleared.
            done = true;
            currentFile = new String();
        }
    }
}
