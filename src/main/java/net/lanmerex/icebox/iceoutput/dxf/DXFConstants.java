/*
 * Holds the fixed text of a DXF file. Each section opener is group code 0 with SECTION, then group
 * code 2 with the section name. The closers use ENDSEC, ENDTAB and EOF, and every line ends with a
 * newline. getFileContent also reads a data file's whole text into genericDimBlock once, when the
 * class is initialised.
 */
package net.lanmerex.icebox.iceoutput.dxf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class DXFConstants
{
   private static Logger          logger                 = Logger.getLogger(DXFConstants.class);
   /**
    * genericEndOfLine is declared lower down, but as a constant String its value is inlined here.
    * These concatenations therefore get the newline rather than null.
    */
   public static final String genericHeaderSection         = "0" + DXFConstants.genericEndOfLine + "SECTION" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "HEADER" + DXFConstants.genericEndOfLine;
   public static final String genericClassesSection        = "0" + DXFConstants.genericEndOfLine + "SECTION" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "CLASSES" + DXFConstants.genericEndOfLine;
   public static final String genericTablesSection         = "0" + DXFConstants.genericEndOfLine + "SECTION" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "TABLES" + DXFConstants.genericEndOfLine;
   public static final String genericBlocksSection         = "0" + DXFConstants.genericEndOfLine + "SECTION" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "BLOCKS" + DXFConstants.genericEndOfLine;
   public static final String genericEntitiesSection       = "0" + DXFConstants.genericEndOfLine + "SECTION" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "ENTITIES" + DXFConstants.genericEndOfLine;
   public static final String genericObjectsSection        = "0" + DXFConstants.genericEndOfLine + "SECTION" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "OBJECTS" + DXFConstants.genericEndOfLine;
   public static final String genericThumbnailImageSection = "";

   /**
    * Opens the LAYER table and ends on the group code 70 line, so the caller must write the layer
    * count and a line end next.
    */
   public static final String genericTableLayer            = "0" + DXFConstants.genericEndOfLine + "TABLE" + DXFConstants.genericEndOfLine + "2"
                                                                   + DXFConstants.genericEndOfLine + "LAYER" + DXFConstants.genericEndOfLine + "70"
                                                                   + DXFConstants.genericEndOfLine;
   public static final String genericSectionClose          = "0" + DXFConstants.genericEndOfLine + "ENDSEC" + DXFConstants.genericEndOfLine;

   public static final String genericTableClose            = "0" + DXFConstants.genericEndOfLine + "ENDTAB" + DXFConstants.genericEndOfLine;
   /**
    * Same text that DXFCanvas writes inline at the end of a file; no newline follows EOF.
    */
   public static final String genericEndOfFile             = "0" + DXFConstants.genericEndOfLine + "EOF";

   public static final String genericEndOfLine             = "\n";

   /**
    * Read during class initialisation. If reading throws an IOException, it holds the empty
    * string.
    */
   public static final String genericDimBlock              = DXFConstants.getFileContent(Path.DXF_DATA_EXPORT);

   /**
    * @return the file's content for use in DXF generation, or an empty string if it could not be read
    */
   public static String getFileContent(String fname)
   {
      // Returned unchanged when reading throws, including when the file is missing, since
      // FileNotFoundException is an IOException.
      String fileContent = "";
      try {
         File iceOutputDXFData = new File(fname);
         FileReader fileContentReader = new FileReader(iceOutputDXFData);
         BufferedReader iceOutputDXFDataReader = new BufferedReader(fileContentReader);
         StringBuffer fileContentBuffer = new StringBuffer();

         // The loop starts from a placeholder line that firstLine keeps out of the buffer. Every
         // real line is appended with a newline, so a file holding lines A and B gives A, newline,
         // B, newline.
         boolean firstLine = true;
         String theLine = "";
         // Ends when readLine returns null at end of file, so an empty file yields an empty
         // string.
         while (theLine != null) {
            if (!firstLine) {
               fileContentBuffer.append(theLine + "\n");
            } else {
               firstLine = false;
            }
            theLine = iceOutputDXFDataReader.readLine();
         }

         fileContent = fileContentBuffer.toString();
      } catch (IOException e) {
         IceExceptionHandler.handleRecoverableException("Error reading DXF file", e);
      }
      return fileContent;
   }

}
