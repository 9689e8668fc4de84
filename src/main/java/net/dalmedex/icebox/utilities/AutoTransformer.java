/*
 * Reads a text file that pairs drawing names with transform strings, then walks every world
 * option. For each option it first tries to attach a catalog part, loaded through a per-call
 * ICEBroker from the catalog named in its Catalog_Name attribute using its Base_SKU. For options
 * that have a catalog part and an SVG_File attribute, it looks up the matching transform and logs
 * one insert statement per match through a QueryLogger. All work happens in the constructor; main
 * only sets up logging and picks the file.
 */
package net.dalmedex.icebox.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class AutoTransformer {
    private static org.apache.log4j.Logger logger  = org.apache.log4j.Logger.getLogger(AutoTransformer.class);

    /**
     * Maps a drawing base name without path or extension to the text that followed "SVG_IP:" in
     * the transform file.
     */
    private Map<String, String> transformMap = new HashMap<String, String>();
    
    public AutoTransformer(File transformFile) throws IOException {
        parseTransforms(transformFile);
        QueryLogger ql = new QueryLogger("Auto_Transforms");

        // The loop below walks a copied list of the world options rather than the map's values
        // view.
        List<OptionObject> optList = new LinkedList<OptionObject>();
        for(OptionObject option : Solution.getWorldOptions().values()) {
            optList.add(option);
        }
        for(OptionObject option : optList) {
            String sku = option.getAttributeValueAsString("Base_SKU");
            String catName = option.getAttributeValueAsString("Catalog_Name");
            if(sku != null && catName != null) {
                Catalog targetCatalog = Solution.getCatalogs().get(catName);
                if(targetCatalog != null) {
                    loadCatalogOption(targetCatalog, option, sku);                      
                }
            }
            // This check must come after loadCatalogOption, because the catalog part attached
            // there is what makes the option eligible here.
            CatalogOptionObject coo = option.getCatalogPart();
            if(coo != null) {
                String svgFile = option.getAttributeValueAsString("SVG_File");
                if(svgFile!= null) {
                    // The SVG file name is reduced to the key form by removing ".svg", so
                    // "Panel01.svg" looks up "Panel01"; the removal is case sensitive.
                    String transform = transformMap.get(svgFile.replace(".svg", ""));
                    if(transform != null) {
                        // Each match is written as one statement with the fixed attribute name
                        // SVG_Transform, the option id, the literal null_option and the transform
                        // text.
                        ql.log("insert into attributes values ('SVG_Transform','"
                                + option.getId() + "','null_option','" + transform + "');");
                    } else {
                        logger.warn("Unable to apply transform to " + option.getId());
                    }
                }
            }
        }
        ql.close();
    }
    
    /**
     * Leaves the option unchanged when the loaded object is not a CatalogOptionObject or loading
     * fails; failures are logged and swallowed so the caller's loop carries on.
     */
    private void loadCatalogOption(Catalog targetCatalog, OptionObject optionObject, String sku){
        ICEBroker broker = null;
        try {
            broker = new ICEBroker(targetCatalog);
            OptionObject retrievedObject = broker.loadOption(sku, false);
            if(retrievedObject instanceof CatalogOptionObject){
                optionObject.setCatalogPart((CatalogOptionObject) retrievedObject);
            }
        } catch (IOException e){
            logger.debug("Failed to load Catalog option "+sku+" from catalog "+targetCatalog.getName(), e);
        } catch (MissingTypeException e){
            logger.debug("Catalog["+targetCatalog.getName()+"]"+" Cannot load Option["+optionObject.getId()+"]"+" It is missing a required type.");
            logger.fatal(e.getMessage(), e);
        } finally {
            // The broker is destroyed on every path, including after an exception.
            if(broker!=null){
                broker.destroy();
            }
        }
    }
    
    private void parseTransforms(File transformFile) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(transformFile));
        String line = br.readLine();
        String currentDWG = null;
        while(line != null) {
            // Any line ending in .dwg, in any letter case, starts a new drawing entry.
            if (line.matches(".*\\.[dD][wW][gG]$")) {
                // The greedy pattern strips everything up to the last backslash, then the
                // extension, so "C:\dir\Panel01.DWG" becomes "Panel01".
                currentDWG = line.replaceAll(".*\\\\", "").replaceAll("\\.[dD][wW][gG]","");
            }
            if (line.startsWith("SVG_IP") && currentDWG != null) {
                // Only one whitespace character after the colon is removed; a line such as
                // "SVG_IP:abc" with no space is stored whole, and a repeated drawing name
                // overwrites the earlier entry.
                transformMap.put(currentDWG, line.replaceFirst("SVG_IP:\\s", ""));
                // Resetting here means only the first SVG_IP line after a drawing line is used;
                // later ones are ignored until the next .dwg line.
                currentDWG = null;
            }
            line = br.readLine();
        }
        br.close();
    }
    
    public static void main(String[] args) throws Exception{
        PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
        // Standard output and error are redirected into the root logger only when a level is
        // configured for each.
        if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT) != null) {
            System.setOut(new java.io.PrintStream(new net.lanmerex.utilities.LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)), true));
        }
        if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR) != null) {
            System.setErr(new java.io.PrintStream(new net.lanmerex.utilities.LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)), true));
        }

        IceFileChooser ifc = new IceFileChooser();
        ifc.setApproveButtonText("Open");
        int rval = ifc.showOpenDialog(null);
        // The world is initialized and the file processed only when the user approves the dialog;
        // cancelling ends the program with no work done.
        if(rval == JFileChooser.APPROVE_OPTION) {
            Solution.initWorld();
            new AutoTransformer(ifc.getSelectedFile());
        }
    }
}
