/*
 * Exports the output node tree below a root node as a text DXF file. writeOutput first resets
 * shared layer state. It then schedules work on the Swing event thread that asks for a save file
 * and writes the header, tables, blocks and entities sections in that order, ending with the EOF
 * marker. The root node writes the layer and entity records into the same stream. The header and
 * blocks sections are fixed text from DXFConstants.
 */
package net.lanmerex.icebox.iceoutput.dxf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputCanvas;
import net.lanmerex.icebox.iceoutput.core.IceOutputLayerNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.FileFilters;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

public class DXFCanvas implements IceOutputCanvas
{
   private static Logger logger = Logger.getLogger(DXFCanvas.class);
   /**
    * Node whose countDXFLayers, writeDXFLayer and writeDXFEntity calls supply all the drawing
    * content of the file.
    */
   private IceOutputNode root = null;

   public DXFCanvas(IceOutputNode root) {
      this.root = root;
   }

   public void writeOutput() {
      // IceOutputLayerNode keeps static layer state (the colour that the layer records cycle
      // through). It is reset here on the calling thread, before the deferred write runs.
      IceOutputLayerNode.resetBeforeDXFWrite();
      // Fetched before invokeLater, so the runnable captures it as a final local.
      final FileFilter fileFilter = FileFilters.getDXFFileFilter();

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run() {
            boolean fileWasWritten = false;
            // A null result means no file was chosen. The export then ends without writing
            // anything or showing a message.
            File file = FileUtilities.getSaveFile(IceApp.getAAppFrame(), fileFilter);
            if (file == null) {
               return;
            }

            file = FileUtilities.validateFileExtension(file, ".dxf");

            if (logger.isInfoEnabled()) logger.info("Writing DXF Export to file [" + file + "]");

            BufferedWriter out = null;

            FileWriter fileWriter = null;
            try {
               fileWriter = new FileWriter(file);
               out = new BufferedWriter(fileWriter);
               // The order of these writes sets the layout of the file: header, tables, blocks,
               // entities, then EOF.
               out.write(getHeaderSection());
               getTablesSection(out);
               out.write(getBlocksSection());
               getEntitiesSection(out);
               out.write("0" + DXFConstants.genericEndOfLine + "EOF");
               // Set only after the last write returns. Any IOException above leaves it false, so
               // no success dialog appears.
               fileWasWritten = true;
            } catch (IOException e) {
               logger.error("Could not write file", e);
               IceApp.showLogError("There was a problem when trying to save DXF file: " + e.getMessage());
            } finally {
               // Both closes run whether or not the writing failed.
               FileUtilities.close(out);
               FileUtilities.close(fileWriter);

               if (fileWasWritten) {
                  if (logger.isInfoEnabled()) logger.info("DXF Exported Successfully");
                  IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), "Exported as DXF to:\n" + file.getAbsolutePath(), "Success",
                           IceOptionPane.INFORMATION_MESSAGE);
               }
            }
         }
      });
   }

   public String getHeaderSection() {
      // Generic Header
      return DXFConstants.genericHeaderSection + DXFConstants.genericSectionClose;
   }

   public String getClassesSection() {
      // Generic Classes
      return DXFConstants.genericClassesSection + DXFConstants.genericSectionClose;
   }

   public void getTablesSection(BufferedWriter out) throws IOException {
      // The count after group code 70 is the number of layer records that follow.
      out.write(DXFConstants.genericTablesSection + DXFConstants.genericTableLayer + root.countDXFLayers() + DXFConstants.genericEndOfLine);
      // The root writes the layer records here. Their number must match the count just written
      // after group code 70.
      root.writeDXFLayer(out);
      out.write(DXFConstants.genericTableClose + DXFConstants.genericSectionClose);
   }

   public String getBlocksSection() {
      return DXFConstants.genericBlocksSection + DXFConstants.genericSectionClose;
   }

   public void getEntitiesSection(BufferedWriter out) throws IOException {
      out.write(DXFConstants.genericEntitiesSection);
      // Entity records from the tree go between the section opener and its ENDSEC.
      root.writeDXFEntity(out);
      out.write(DXFConstants.genericSectionClose);
   }

   public String getObjectsSection() {
      return DXFConstants.genericObjectsSection + DXFConstants.genericSectionClose;
   }

   public String getThumbnailImageSection() {
      return null;
   }
}
