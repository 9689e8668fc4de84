/*
 * Reads a SIF text file of part blocks and applies the option values in it to matching entities in
 * the solution. parseSIFFile groups the parsed blocks by part number. configureParts matches each
 * target entity to a block, using the entity's PN attribute or, when IceApp.SERIALIZE_CAP_PARTS is
 * set, its hash code. configureOptions then walks the entity tree and consumes the block's options
 * in order. Blocks leave the map as their quantity is used up; whatever remains is reported as
 * extra or unlocated or, with importCompleteSifFile, turned into non-visible items. Messages
 * accumulate in three buffers and in counters exposed by getMessageCount and
 * getViewActionListener, and every setter must be called before doAction to take effect.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaMessageType;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaUtilities;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;

/**
 * Creates a command that applies SIF configuration data to solution either via the currently selected parts, or if SERIALIZE_CAP_PARTS is
 * set to true, parts can be located anywhere in solution.
 * 
 */
public class ImportCAPOptionsCommand extends Command
{
    private static Logger            logger          = Logger.getLogger(ImportCAPOptionsCommand.class);

    /**
     * Parent window for the error dialog and the completion dialog.
     */
    private JFrame                   mainWindow;
    private File                     sifFile;
    private boolean                  showCompletedDialog;
    /**
     * Cleared by setInstaBlockSolution, so doAction then leaves solving and model-event firing to
     * that caller.
     */
    private boolean                  needsSolve      = true;

    /**
     * When true and SERIALIZE_CAP_PARTS is off, blocks left unmatched after configureParts are
     * looked up in the catalog and added as non-visible items instead of being reported as extra.
     */
    private boolean                  importCompleteSifFile = false;

    /**
     * The three buffers collect report text for the whole run; doAction prints them at the end,
     * the Details button shows them, and getViewActionListener hands them on.
     */
    private StringBuffer             warningBuffer   = new StringBuffer();
    private StringBuffer             errorBuffer     = new StringBuffer();
    private StringBuffer             infoBuffer      = new StringBuffer();

    /**
     * Incremented alongside the buffer appends and read by getMessageCount.
     */
    private InstaUtilities.InstaCounters counters    = new InstaUtilities.InstaCounters();
    /**
     * Entities to configure; when null, configureParts falls back to the solution's current
     * selection.
     */
    private Collection<? extends Selectable> toInstablock;

    /**
     * One option from the file: OG is compared with a catalog option's dynamic attribute after
     * convertOGToAttKey, and ON is the value applied to that attribute.
     */
    public class SIFOption
    {
        String ON;
        String OG;

        public String toString()
        {
            return "OG=" + OG + ", ON=" + ON;
        }
    }

    /**
     * One PN block of the file. MG and MC feed the catalog lookup for non-visible items, position
     * is used by findPart, and orderedOptions is consumed front to back in the order the entity
     * tree is walked.
     */
    public class SIFPart
    {
        String       PN;
        String       MG;
        String       MC;
        Point3f      position;
        Vector<SIFOption> orderedOptions = new Vector<SIFOption>();
        /**
         * Number of entities this block may still configure; configureParts decrements it and
         * removes the block when it reaches zero.
         */
        int          quantity            = 1;
        /**
         * Set once the NT multiplier has been applied, so a block shared by several entities is
         * multiplied only once.
         */
        boolean      quantityConfirmed   = false;

        public String toString()
        {
            StringBuffer returnBuffer = new StringBuffer();
            returnBuffer.append("PN=" + PN + "\n");
            returnBuffer.append("QT=" + quantity + "\n");
            for (SIFOption option : orderedOptions)
            {
                returnBuffer.append("\t" + option + "\n");
            }
            if (position != null)
            {
                returnBuffer.append("XYX=" + position + "\n");
            }
            return returnBuffer.toString();
        }

        void addSIFOption(SIFOption sifOption)
        {
            orderedOptions.add(sifOption);
        }
    }

    /**
     * showCompletedDialog decides whether the OK/Details dialog appears after a successful import.
     */
    public ImportCAPOptionsCommand(JFrame mainWindow, CommandInterator ci, File file, boolean showCompletedDialog)
    {
        super(ci, true);
        this.mainWindow = mainWindow;
        sifFile = file;
        this.showCompletedDialog = showCompletedDialog;
    }


    // ---------------------------------------------------
    // Perform Action
    // ---------------------------------------------------
    @SuppressWarnings("unchecked")
    protected boolean doAction()
    {
        // Read in SIF file
        String sifString = null;
        // An unreadable file aborts the command with false before anything in the solution
        // changes.
        try
        {
            sifString = IceFileUtilities.getFileContent(sifFile);
        }
        catch (AssetFileException afe)
        {
            logger.error(afe.getMessage());
            IceOptionPane.showMessageDialog(mainWindow,
                                             "ICE was unable to import the selected file. The file is in an unknown format.",
                                             "SIF Import Error", 0);
            return false;
        }
        
        // Parse SIF file
        Map<String, Collection<SIFPart>> sifPartsMap = parseSIFFile(sifString);

        // Discrepancies go into the warning buffer before configuration, while the total parts
        // list goes only to standard output.
        printDiscrepancies(warningBuffer, sifPartsMap.values());
        printPartsCollection("Total Parts", sifPartsMap.values());
        
        // Apply SIF data to all locatable parts
        configureParts(sifPartsMap, warningBuffer, errorBuffer, infoBuffer);

        // configureParts has removed every block whose quantity was used up, so the map now holds
        // only blocks that no target entity consumed.
        if (!IceApp.SERIALIZE_CAP_PARTS)
        {
            if (importCompleteSifFile)
            {
                Object e = null;
                // Parts the catalog does not recognize become one error entry each; created items
                // are reported as info inside createNonVisiblesForParts.
                Collection<SIFPart> invalidParts = createNonVisiblesForParts(sifPartsMap, warningBuffer, errorBuffer, infoBuffer);
                printParts(errorBuffer, "ERROR: Ice could not recognize the following parts", invalidParts);
                counters.increaseErrorCount(invalidParts.size());
            }
            else
            {
                // Check for extra parts in sif file that are not in solution
                Collection<SIFPart> extraParts = new Vector<SIFPart>();
                // Each remaining block counts as one extra-part warning, whatever quantity it has
                // left.
                for (Collection<SIFPart> part : sifPartsMap.values())
                {
                    for (SIFPart sifPart : part)
                    {
                        extraParts.add(sifPart);
                    }
                }
                printParts(warningBuffer, "WARNING: Extra parts were found in sif file and ignored", extraParts);
                counters.increaseWarningCount(extraParts.size());
            }
        }
        else
        {
            // Print parts that could not be located where the sif file indicated.
            printPartsCollection("WARNING: The following parts could not be located in the drawing!", sifPartsMap.values());
        }

        // The modified flag is set in every case, but solving and event firing are skipped after
        // setInstaBlockSolution.
        solution.setChildrenModified(true);
        if (needsSolve)
        {
            solution.solve();
            solution.fireModelEvents();
        }

        System.out.println("------------------------------ Warnings --------------------------------\n" + warningBuffer);
        System.out.println("------------------------------ Errors ----------------------------------\n" + errorBuffer);
        System.out.println("------------------------------ Info ------------------------------------\n" + infoBuffer);
        
        if (showCompletedDialog)
        {
            showCompletedDialog(warningBuffer, errorBuffer, infoBuffer);
        }

        return true;
    }

    /**
     * Index 1 is the Details button, which opens each buffer in its own log window; any other
     * response shows nothing more.
     */
    private void showCompletedDialog(StringBuffer warningBuffer, StringBuffer errorBuffer, StringBuffer infoBuffer)
    {
        String[] responseTokens = new String[] {"OK", "Details"};
        int n = IceOptionPane.showOptionDialog(mainWindow, "SIF Import complete.", "Information",
                                                1, 1, null, responseTokens,
                                                responseTokens[0]);
        if (n == 1)
        {
            LogConsole.showTextLog("Warnings", warningBuffer.toString());
            LogConsole.showTextLog("Errors", errorBuffer.toString());
            LogConsole.showTextLog("Info", infoBuffer.toString());
        }
    }

    /**
     * Builds non-visible items for the blocks left after configureParts, looking each up by PN, MG
     * and MC. Blocks with no catalog entity are returned as invalid. A typeable entity becomes a
     * non-visible item whose quantity is the block's remaining count after the NT multiplier, and
     * it is solved before its options are applied. A non-typeable entity is only printed and is
     * not counted as invalid.
     */
    private Collection<SIFPart> createNonVisiblesForParts(Map<String, Collection<SIFPart>> sifPartsMap,
                                                                  StringBuffer warningBuffer,
                                                                  StringBuffer errorBuffer,
                                                                  StringBuffer infoBuffer)
    {
        Collection<SIFPart> invalidParts = new Vector<SIFPart>();
        for (Collection<SIFPart> part : sifPartsMap.values())
        {
            for (SIFPart sifPart : part)
            {
                EntityObject catalogEntity = InstaBlockCommand.findCatalogEntityViaPartNumber(sifPart.PN, sifPart.MG, sifPart.MC,
                                                                                       warningBuffer,
                                                                                       errorBuffer,
                                                                                       infoBuffer, false, counters);
                if (catalogEntity == null)
                {
                    invalidParts.add(sifPart);
                    continue;
                }
                else if (catalogEntity instanceof TypeableEntity)
                {
                    infoBuffer.append("Created non-visible item for: " + sifPart + "\n");
                    counters.increaseInfoCount();
                    // NT is applied before updateEntity so that the item's quantity includes it;
                    // for example, a remaining quantity of 2 with NT=3 gives 6.
                    confirmNTQuantity(sifPart, catalogEntity);
                    NonVisibleItem nonVis = NonVisibleItemController.createInstance(solution).addEntity((TypeableEntity)catalogEntity, true);
                    NonVisibleItemController.createInstance(solution).updateEntity(nonVis, sifPart.quantity, true);
                    nonVis.getEntity().setModified(true);
                    nonVis.getEntity().solve();
                    configurePartVIAOrderedSIFOptions(sifPart, nonVis.getEntity(), warningBuffer, errorBuffer, infoBuffer);
                }
                else
                {
                    System.out.println("ERROR: Entity: " + catalogEntity + " is not typeable!");
                }
            }
        }
        return invalidParts;
    }

    /**
     * Multiplies the block's quantity by the entity's NT attribute, once per block. The compound
     * assignment narrows the product back to int, so quantity 2 with NT=1.5 becomes 3. A missing
     * or unparseable NT leaves the quantity as it is, but the block is still marked as confirmed.
     */
    private void confirmNTQuantity(SIFPart sifPart, EntityObject entity)
    {
        if (!sifPart.quantityConfirmed)
        {
            String nt = entity.getAttributeValueAsString("NT");
            if (nt != null)
            {
                try
                {
                    sifPart.quantity *= Float.parseFloat(nt);
                }
                catch (NumberFormatException nfe)
                {
                    nfe.printStackTrace();
                }
            }
            sifPart.quantityConfirmed = true;
        }
    }

    /**
     * Matches each EntityObject in the target collection to a SIF block, keyed by PN or by hash
     * code. Each matched entity uses up one unit of the chosen block's quantity. A block with QT=3
     * configures three entities and is then removed from its group, so a fourth entity with the
     * same key moves on to the next block. If no block is left, that entity gets the missing-part
     * warning.
     */
    private void configureParts(Map<String, Collection<SIFPart>> sifPartsMap,
                                StringBuffer warningBuffer,
                                StringBuffer errorBuffer,
                                StringBuffer infoBuffer)
    {
        if (toInstablock == null)
        {
            toInstablock = solution.getSelectedEntities();
        }

        for (Selectable cie : toInstablock)
        {
            if (cie instanceof EntityObject)
            {
                EntityObject ie = (EntityObject) cie;
                // Use ICE hashcode for parts stored in ICE serialization format
                String partNumber = IceApp.SERIALIZE_CAP_PARTS ? ie.hashCode() + "" : ie.getAttributeValueAsString("PN");
                // Entities without a PN attribute are skipped without any message.
                if (partNumber != null)
                {
                    Collection<SIFPart> part = sifPartsMap.get(partNumber);
                    if (part != null && !part.isEmpty())
                    {
                        SIFPart sifPart = findPart(part, ie, warningBuffer);
                        // The multiplier is applied before the decrement, so the first matching
                        // entity fixes the block's real count.
                        confirmNTQuantity(sifPart, ie);
                        configurePartVIAOrderedSIFOptions(sifPart, ie, warningBuffer, errorBuffer, infoBuffer);
    
                        // Only a count of exactly zero removes the block; until then it stays
                        // available for the next entity with the same key.
                        sifPart.quantity--;
                        // Remove the sif part once all of its configurations are applied.
                        if (sifPart.quantity == 0)
                        {
                            part.remove(sifPart);
                        }
                    }
                    else
                    {
                        warningBuffer.append("WARNING: Cannot find selected part: " + partNumber + " in SIF file!\n");
                        counters.increaseWarningCount();
                    }
                }
            }
        }
    }

    /**
     * Picks the block for one entity. A block without a position matches any entity, and a
     * positioned block matches when MathUtilities.isSamePoint accepts it against the entity's
     * position signature at a 0.1 tolerance. The first match in file order wins, so a
     * position-less block listed earlier is chosen ahead of positioned ones. Callers must pass a
     * non-empty collection, because the fallback takes the first element.
     */
    private SIFPart findPart(Collection<SIFPart> parts, EntityObject ie, StringBuffer warningBuffer)
    {
        // Use position to match sif config to ICE entity if parts exist in multiple locations in solution
        Point3f icePoint = ie.getInstaBlockPositionSignature();
        for (SIFPart part : parts)
        {
            Point3f pt = part.position;
            // When the entity has no position signature, only position-less blocks can match here.
            if (pt == null || (icePoint != null && MathUtilities.isSamePoint(pt, icePoint, .1f)))
            {
                return part;
            }
        }

        // If faild to find part data based on position just return the first part in the collection
        SIFPart retVal = parts.iterator().next();
        warningBuffer.append("WARNING: Entity located at " + ie.getBasePointWorldSpace() +
                             " could not find corresponding sif configuration. Using the following configuration instead:\n"
                                     + retVal + "\n");
        counters.increaseWarningCount();

        return retVal;
    }

    /**
     * Applies a block's options to one entity through a copy of its option list, because
     * configureOptions removes options as it consumes them and the same block may serve several
     * entities. Options still left after the whole tree has been walked mean the block had more
     * options than the entity has catalog options; they are listed under a single error. The info
     * line is added in every case.
     */
    @SuppressWarnings("unchecked")
    private void configurePartVIAOrderedSIFOptions(SIFPart sifPart,
                                                   EntityObject ie,
                                                   StringBuffer warningBuffer,
                                                   StringBuffer errorBuffer,
                                                   StringBuffer infoBuffer)
    {
        // Clone OG stack
        Vector<SIFOption> options = (Vector<SIFOption>) sifPart.orderedOptions.clone();
        configureOptions(options, ie, sifPart.PN, warningBuffer, errorBuffer, infoBuffer);
        if (options.size() > 0)
        {
            errorBuffer.append("ERROR: The following SIF Options could not be configured for part: " + sifPart.PN +
                               ". Please insure SIF data is correct and ICE catalog versions match exported SIF version.\n");
            for (SIFOption option : options)
            {
                errorBuffer.append(option + "\n");
            }
            counters.increaseErrorCount();
        }
        infoBuffer.append("Applied finishes from part: " + sifPart + " to ICE Entity: " + ie + "\n");
        counters.increaseInfoCount();
    }

    /**
     * Walks the entity tree depth first, parent before children, and gives each BasicCatalogOption
     * the next option from the front of the shared list. Matching is by position: the OG
     * comparison only produces a warning, and the option is applied even when it differs. Once the
     * list runs out, each further catalog option gets an error.
     */
    private void configureOptions(Vector<SIFOption> options, EntityObject ie, String partNumber, StringBuffer warningBuffer, StringBuffer errorBuffer, StringBuffer infoBuffer)
    {
        if (ie instanceof BasicCatalogOption)
        {
            BasicCatalogOption catOption = (BasicCatalogOption) ie;
            String dynamicAttribute = catOption.getDynamicAttribute();
            if (options.size() > 0)
            {
                SIFOption option = options.remove(0);
                // Check that the OGs match. If they do not throw a warning continue with options.remove(0)
                if (dynamicAttribute != null || option.OG != null)
                {
                    if (dynamicAttribute == null ||
                        (option.OG != null &&
                        !dynamicAttribute.equals(convertOGToAttKey(option.OG))))
                    {
                        warningBuffer.append("WARNING: OGs do not match. Using SIF option: " + option + " for ICE option: " +
                                             dynamicAttribute + " when configuring part: " + partNumber + " ICE Entity" +
                                             ": " + catOption + "\n");
                        counters.increaseWarningCount();
                    }
                }
                
                // Set the option as current and verify that the option ON equals the CAP ON
                catOption.applyChangesForAttribute(dynamicAttribute, option.ON);
                // Marking the option modified and solving it lets getCurrentOption reflect the ON
                // just applied before it is read back.
                catOption.setModified(true);
                catOption.solve();
                // A mismatch, including a null Option_Indicator, is only a warning and does not
                // stop the walk.
                String onFromICE = catOption.getCurrentOption().getAttributeValueAsString("Option_Indicator");
                if (onFromICE == null || !onFromICE.equals(option.ON))
                {
                    warningBuffer.append("WARNING: Option value " + onFromICE + " does not match ON sif value: " +
                                         option.ON + " for entity: " + catOption + "\n");
                    counters.increaseWarningCount();
                }
            }
            else
            {
                errorBuffer.append("ERROR: Cannot find sif option for: " + dynamicAttribute + " when configuring part: " +
                                   partNumber + " ICE Entity: " + catOption + "\n");
                counters.increaseErrorCount();
            }
        }
        
        // Children of a catalog option are visited as well and draw from the same list, so a
        // nested option takes the option that follows its parent's.
        for (EntityObject child : ie.getChildrenVector())
        {
            configureOptions(options, child, partNumber, warningBuffer, errorBuffer, infoBuffer);
        }
    }

    /**
     * Puts an OG into the form dynamic attributes are compared in: 'Base finish' becomes
     * 'BASE_FINISH'. Only spaces are replaced.
     */
    private static String convertOGToAttKey(String OG)
    {
        return OG.replace(' ', '_').toUpperCase();
    }

    /**
     * Appends a framed list to the given buffer, one toString per part.
     */
    private static void printParts(StringBuffer buffer, String header, Collection<SIFPart> parts)
    {
        buffer.append("--------------------------------- " + header + " ------------------------------\n");
        for (SIFPart part : parts)
        {
            buffer.append(part + "\n");
        }
        buffer.append("-----------------------------------------------------------------------------------\n");
    }

    /**
     * Writes to standard output only, so its lists never reach the buffers or the Details dialog.
     */
    private static void printPartsCollection(String header, Collection<Collection<SIFPart>> partsCollection)
    {
        System.out.println("--------------------------------- " + header + " ------------------------------");
        for (Collection<SIFPart> parts : partsCollection)
        {
            for (SIFPart part : parts)
            {
                System.out.println(part);
            }
        }
        System.out.println("----------------------------------------------------------------------");
    }

    /**
     * Lists parts that share a part number with other blocks but carry no position, since findPart
     * cannot tell such blocks apart by location. Groups with a single block are skipped entirely.
     */
    private static void printDiscrepancies(StringBuffer buffer, Collection<Collection<SIFPart>> partsCollection)
    {
        buffer.append("--------------------------------- Discrepancies ------------------------------\n");
        for (Collection<SIFPart> parts : partsCollection)
        {
            if (parts.size() == 1)
            {
                continue;
            }
            for (SIFPart part : parts)
            {
                if (part.position == null)
                {
                    buffer.append(part + "\n");
                }
            }
        }
        buffer.append("------------------------------------------------------------------------------\n");
    }

    /**
     * Parses one line at a time with a small state machine held in the Pair: first is the current
     * block, and second is an option still waiting for its other half. Each line goes to the first
     * parser whose prefix it matches, and lines matching none are ignored. The pending option is
     * flushed when the next PN arrives and again after the last line, so a final unpaired ON or OG
     * is still kept.
     */
    private Map<String, Collection<SIFPart>> parseSIFFile(String sifString)
    {
        Map<String, Collection<SIFPart>> sifPartsMap = new HashMap<String, Collection<SIFPart>>();
        Pair<SIFPart, SIFOption> p = new Pair<SIFPart, SIFOption>();

        // Splitting on \n leaves any \r at line ends; parseLine's trim strips it from the values.
        String[] split = sifString.split("\n");
        for (int i = 0; i < split.length; i++)
        {
            String nextLine = split[i];
            if (parsePN(nextLine, p, sifPartsMap))
            {

            }
            else if (parseON(nextLine, p))
            {

            }
            else if (parseOG(nextLine, p))
            {

            }
            else if (parseQT(nextLine, p.first))
            {

            }
            else if (parseMG(nextLine, p.first))
            {

            }
            else if (parseMC(nextLine, p.first))
            {

            }
            else if (parseXYZ(nextLine, p.first))
            {

            }
        }

        if (p.second != null)
        {
            p.first.addSIFOption(p.second);
            p.second = null;
        }

        return sifPartsMap;
    }

    /**
     * The file is read only inside doAction, so this must be called before it.
     */
    public void setSifFile(File file)
    {
        sifFile = file;
    }
    
    /**
     * Replaces the inherited solution field, so configuration, non-visible items and
     * setChildrenModified all act on the given solution.
     */
    public void setInstaBlockSolution(Solution solution, Collection<? extends Selectable> toInstablock)
    {
        this.solution = solution;
        this.toInstablock = toInstablock;
        this.needsSolve = false;
    }

    public void setImportCompleteSifFile(boolean importCompleteSifFile)
    {
        this.importCompleteSifFile  = importCompleteSifFile;
    }


    // -------------------------------------------------
    //          Parsing Methods
    //          NOTE: constructs below assume lines are in order found in sif file
    // -------------------------------------------------
    private boolean parsePN(String line, Pair<SIFPart, SIFOption> p, Map<String, Collection<SIFPart>> sifPartsMap)
    {
        // Any PN= line returns true, so parseSIFFile stops trying the other parsers on it.
        String partNumber = parseLine("PN=", line, false);
        if (partNumber != null)
        {
            // The pending option belongs to the previous block, so it is attached there before
            // p.first is replaced.
            if (p.second != null)
            {
                p.first.addSIFOption(p.second);
                p.second = null;
            }
            // Repeated part numbers are kept as separate blocks in file order: two PN=ABC lines
            // give a two-element group under ABC.
            Collection<SIFPart> parts = sifPartsMap.get(partNumber);
            if (parts == null)
            {
                parts = new Vector<SIFPart>();
                sifPartsMap.put(partNumber, parts);
            }
            p.first = new SIFPart();
            p.first.PN = partNumber;
            parts.add(p.first);
        }

        return partNumber != null;
    }

    /**
     * Starts or completes an option from an ON line. With nothing pending, a new option holds the
     * ON. After an OG-only option, the ON completes it and the option is added to the block. After
     * an option that already has an ON, that option is added without an OG and the new ON becomes
     * pending, with a warning.
     */
    private boolean parseON(String line, Pair<SIFPart, SIFOption> p)
    {
        // Before any PN line, parseLine reports the error and returns null, so the line counts as
        // unmatched.
        String onString = parseLine("ON=", line, p.first == null);
        if (onString != null)
        {
            if (p.second == null)
            {
                p.second = new SIFOption();
                p.second.ON = onString;
            }
            else if (p.second.ON != null)
            {
                p.first.addSIFOption(p.second);
                p.second = new SIFOption();
                p.second.ON = onString;
                System.err.println("WARNING: No OG defined for ON: " + p.second.ON);
            }
            else if (p.second.OG == null)
            {
                System.err.println("ERROR: Sif option missing OG for ON: " + onString);
            }
            else
            {
                p.second.ON = onString;
                p.first.addSIFOption(p.second);
                p.second = null;
            }
        }
        return onString != null;
    }

    /**
     * Mirror of parseON for OG lines, so OG=Finish then ON=RED, or the reverse, both give one
     * option. A second OG while one is pending is reported and dropped, keeping the first.
     */
    private boolean parseOG(String line, Pair<SIFPart, SIFOption> p)
    {
        String ogString = parseLine("OG=", line, p.first == null);
        if (ogString != null)
        {
            if (p.second == null)
            {
                p.second = new SIFOption();
                p.second.OG = ogString;
            }
            else if (p.second.OG != null)
            {
                System.err.println("ERROR: Two OGs in a row 1:" + p.second.OG + " 2:" + ogString);
            }
            else if (p.second.ON == null)
            {
                System.err.println("ERROR: Sif option missing ON for OG: " + ogString);
            }
            else
            {
                p.second.OG = ogString;
                p.first.addSIFOption(p.second);
                p.second = null;
            }
        }
        return ogString != null;
    }

    private boolean parseQT(String line, SIFPart part)
    {
        // QT replaces the default of 1 for the current block; a non-integer value makes
        // Integer.parseInt throw NumberFormatException, which nothing in this class catches.
        String quantity = parseLine("QT=", line, part == null);
        if (quantity != null)
        {
            part.quantity = Integer.parseInt(quantity);
        }
        return quantity != null;
    }

    private boolean parseMG(String line, SIFPart part)
    {
        String mg = parseLine("MG=", line, part == null);
        if (mg != null)
        {
            part.MG = mg;
        }
        return mg != null;
    }

    private boolean parseMC(String line, SIFPart part)
    {
        String mc = parseLine("MC=", line, part == null);
        if (mc != null)
        {
            part.MC = mc;
        }
        return mc != null;
    }

    private boolean parseXYZ(String line, SIFPart part)
    {
        // Expects three comma-separated numbers: XYZ=10,0,2.5 gives the point (10, 0, 2.5).
        String xyz = parseLine("XYZ=", line, part == null);
        if (xyz != null)
        {
            String[] split = xyz.split(",");
            part.position = new Point3f(Float.parseFloat(split[0]), Float.parseFloat(split[1]), Float.parseFloat(split[2]));
        }
        return xyz != null;
    }

    /**
     * Returns the trimmed value of a line that starts with the prefix, or null otherwise.
     * replaceAll removes every occurrence of the prefix in the line, not only the leading one, so
     * 'PN= A12 ' yields 'A12'.
     */
    private String parseLine(String lineStart, String line, boolean partNull)
    {
        if (line.startsWith(lineStart))
        {
            if (!partNull)
            {
                return line.replaceAll(lineStart, "").trim();
            }
            else
            {
                System.err.println("ERROR: " + line + " defined before part!");
            }
        }
        return null;
    }


	/**
	 * Reads the counter for the given message type through InstaUtilities.
	 */
	public int getMessageCount(InstaMessageType type) {
		return InstaUtilities.getMessageCount(type, counters);
	}
    
    private static final String messagePrefix = "SIF ";

	/**
	 * Builds the listener that shows the buffer for the given type, labelled with the SIF prefix.
	 */
	public ActionListener getViewActionListener(InstaMessageType type) {
		return InstaUtilities.getViewActionListener(type, messagePrefix, warningBuffer, errorBuffer, infoBuffer);
	}
}
