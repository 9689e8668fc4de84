/*
 * Turns SIF text, lines of TAG=value where each PN tag starts a new part, into CSV with one row
 * per part and one column per numbered tag occurrence. Parsing builds a Root holding the parts and
 * the collected headings; writing then emits a heading row and one row per part in the order of a
 * chosen heading list. getCSVDifferenceLog converts two SIF files with the first file's headings
 * so their columns line up, writes both to temporary CSV files and returns the comparison's
 * failure log.
 */
package net.dalmedex.icecore.basemodule.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.test.icelib.quote.TestQuote.QuoteCheck;

public class SIFToCSVConverter {
    public String getCSVContents(Vector<String> headerNames, String sifContent, char oldRecordSeperator, char newRecordSeperator, boolean formatDoubles)
    {
        // Separator characters inside the content are replaced first, so the old separator can
        // then serve as the column delimiter in writeCSV. Example: with '|' and '/', a value "A|B"
        // becomes "A/B" and columns are joined with '|'.
        String replacedBody = sifContent.replace(oldRecordSeperator, newRecordSeperator);
        
        Root root = parseSIFFile(replacedBody, formatDoubles);
        StringBuffer contents = new StringBuffer();
        
        root.writeCSV(headerNames == null ? root.headings : headerNames, contents, oldRecordSeperator);
        
        return contents.toString();
    }
    
    public Vector<String> getCSVHeadings(String sifContent)
    {
        // Uses the same '|' to '/' replacement as getCSVDifferenceLog; only the headings of the
        // parse are kept.
        String replacedBody = sifContent.replace('|', '/');
        return parseSIFFile(replacedBody, false).headings;
    }
    
    private Root parseSIFFile(String replacedBody, boolean formatDoubles) {
        Root root = new Root();
        // Trimming the tag and value below also removes a trailing carriage return from each line.
        String[] lines = replacedBody.split("\n");
        Item currentItem = null;
        
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            
            // Every line needs an '='; without one, indexOf returns -1 and substring throws,
            // aborting the whole parse.
            String tag = line.substring(0,line.indexOf("=")).trim();
            
            // A PN tag closes the current part and opens a new one, and the PN value itself
            // becomes the new part's first field.
            if ("PN".equals(tag)) {
                if (currentItem != null) {
                    root.items.add(currentItem);
                }
                currentItem = new Item();
            }
            String value = line.substring(line.indexOf("=") +1).trim();
            // Lines before the first PN are reported on stderr and dropped.
            if (currentItem == null) {
                System.err.println("ERROR: " +line+ " Defined before part. ");
            } else {
                // Numeric text is normalised through a float so equal numbers compare equal across
                // files, e.g. "1.50" becomes "1.5"; non-numeric values fail to parse and are kept
                // unchanged.
                if (formatDoubles) {
                    try {
                        float dVal = Float.parseFloat(value);
                        value = dVal + "";
                    } catch (Exception e) {
                        System.out.println("Automatically Generated Exception Log(SIFToCSVConverter.java,69)["
                                + e.getClass() + "]: " + e.getMessage());
                    }
                }
                currentItem.add(root, tag, value);
            }
            
        }
        if (currentItem != null) {
            root.items.add(currentItem);
        }
        
        return root;
    }
    
    public static String getCSVDifferenceLog(File csvLog1, File csvLog2)
    {
        SIFToCSVConverter converter = new SIFToCSVConverter();
        String content1 = IceFileUtilities.getFileContent(csvLog1);
        String content2 = IceFileUtilities.getFileContent(csvLog2);
        
        String src1CSV =  converter.getCSVContents(null, content1, '|', '/', true);
        // The first file's headings drive the second file's columns, so both CSVs have the same
        // column order, and tags found only in the second file are left out.
        String src2CSV =  converter.getCSVContents(converter.getCSVHeadings(content1), content2, '|', '/', true);
        
        
        // Relative names, so both files are created in the working directory and deleted after the
        // comparison.
        File src1CSVFile = new File("TempSIF1Check.csv");
        File src2CSVFile = new File("TempSIF2Check.csv");
        
        IceFileUtilities.writeTextFile(src1CSVFile.getAbsolutePath(),src1CSV );
        IceFileUtilities.writeTextFile(src2CSVFile.getAbsolutePath(),src2CSV );
        
        QuoteCheck quoteCheck1 = new QuoteCheck(src1CSVFile.getAbsolutePath(), csvLog1.getName());
        QuoteCheck quoteCheck2 = new QuoteCheck(src2CSVFile.getAbsolutePath(), csvLog2.getName());
        
        quoteCheck2.compareTo(quoteCheck1);
        
        src1CSVFile.delete();
        src2CSVFile.delete();
        
        return quoteCheck2.getFailureLog();
    }
    
    public static void main(String[] args)
    {
        IceFileChooser chooser = new IceFileChooser();
        chooser.showOpenDialog(null);
        
        File selectedFile = chooser.getSelectedFile();
        
        if (selectedFile != null) {
            SIFToCSVConverter converter = new SIFToCSVConverter();
            String sifContent = IceFileUtilities.getFileContent(selectedFile);
            String csvContent = converter.getCSVContents(null, sifContent, '|', '/', false);
            System.out.println(csvContent);
        }
    }
    
    class Root
    {
        Vector<String> headings = new NoDuplicateVector<String>();
        Vector<Item> items = new Vector<Item>();

        public void writeCSV(Vector<String> headings, StringBuffer contents, char newRecordSeperator) {
            boolean first = true;
            
            for (String heading : headings) {
                if (!first) {
                    contents.append(newRecordSeperator);
                } else {
                    first = false;
                }
                contents.append(heading);
            }
            contents.append("\n");
            
            for (Item org : items) {
                org.writeCSV(headings,contents, newRecordSeperator);
            }
        }
    }
    
    class Item
    {
        Map<String, Integer> tagIndex = new HashMap<String,Integer>();
        Map<String, String> values = new HashMap<String, String>();
        
        /**
         * Numbers repeated tags within one part so each occurrence gets its own column. Example:
         * tags PN, OPT, OPT produce headings PN(1), OPT(1) and OPT(2), and the same numbering in
         * the next part lines up under those headings.
         */
        void add(Root root, String tag, String value)
        {
            Integer tagId = tagIndex.get(tag);
            if (tagId == null) {
                tagId = 0;
            }
            tagId++;
            tagIndex.put(tag, tagId);
            String realHeading = tag + "(" + tagId + ")";
            root.headings.add(realHeading);
            values.put(realHeading, value);
        }
        
        public void writeCSV(Vector<String> headings, StringBuffer contents, char newRecordSeperator) {
            boolean first = true;
            
            for (String heading : headings) {
                if (!first) {
                    contents.append(newRecordSeperator);
                } else {
                    first = false;
                }
                // A heading this part never had is written as an empty cell, keeping every row's
                // column count equal to the heading count.
                String value = values.get(heading);
                if (value == null) {
                    value = "";
                }
                contents.append(value);
            }
            contents.append("\n");
        }
    }

}
