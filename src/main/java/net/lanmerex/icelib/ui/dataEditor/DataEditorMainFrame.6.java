package net.lanmerex.icelib.ui.dataEditor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.TransferListBoxes;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AssetTypeDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeCombineDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AutoAttachDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.LWTypeToTypeAdderDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ModifyOptionsDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.OptionReparentDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.OptionSelectorDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.TransferListBoxesDialog;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.macro.AddLightWeightTypeType;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeCombine;
import net.lanmerex.icelib.ui.dataEditor.macro.OptionReparent;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.utility.AssetVerifier;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeCombiner;
import net.lanmerex.icelib.ui.dataEditor.utility.LWTypeToTypeAdder;
import net.lanmerex.icelib.ui.dataEditor.utility.OptionReparenter;
import net.lanmerex.icelib.ui.dataEditor.utility.RemovalTypeTreeCollector;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.icebox.utilities.OptionEditor;

/*
 * Main frame of the data editor. Among others it holds the menu actions for
 * combining attributes, adding light-weight types to types, reparenting
 * options, bulk option operations, query generation, collapsing options,
 * finding missing assets and importing SIF options.
 */
public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable
{
    /**
     * When selected, generateQueries applies algorithmIgnores; otherwise it uses a fresh
     * CoreDataGroup.
     */
    private JCheckBoxMenuItem algorithmMarking;

    /**
     * Used by dummySifImport to turn the parent option's id into the new SIF option's name.
     */
    protected TextTranslatorContainer sifImportTextTranslator;

    /**
     * Passed to every tree operation, verifier and removal collector that works from a view or an
     * option.
     */
    protected CoreDataGroup algorithmIgnores;

    // The actions which can be performed

    public AbstractAction generateQueries = new AbstractAction("Generate Queries")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.generateQueries();
        }
    };
    public AbstractAction attributeCombine = new AbstractAction("Attribute Combine")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // A null inventory makes the operation use the current view as its scope.
            DataEditorMainFrame.this.attributeCombine(null);
        }
    };
    public AbstractAction AddLightWeightTypeType = new AbstractAction("Add Light Weight Type To Type")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.AddLightWeightTypeType(null);
        }
    };
    public AbstractAction optionEditor = new AbstractAction("Option editor")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.optionEditor();
        }
    };
    public AbstractAction modifyOptions = new AbstractAction("Modify options")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.modifyOptions();
        }
    };
    public AbstractAction collapseOptions = new AbstractAction("Collapse Options")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.collapseOptions();
        }
    };
    public AbstractAction findMissingAssets = new AbstractAction("Find Missing Assets")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.findMissingAssets();
        }
    };

    protected AttributeCombine attributeCombine(  Vector<String> rightInventory  )
    {
        DataEditorViewable currentView = null;
        // Two modes: with a null inventory the current view is the scope and must be a type,
        // option or light-weight type; with an inventory, currentView stays null and the listed
        // option ids are the scope.
        if (rightInventory == null)
        {
            currentView = getCurrentView();
            if (!(currentView instanceof TypeObject) && !(currentView instanceof OptionObject) && !(currentView instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                    getInstance(), "This operation cannot be performed on this view", "Error",
                    IceOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // Determine the available attributes in the search scope
        Vector attributes = runUniqueAttributeIdFilter(rightInventory, currentView);
        // An empty search scope means there is nothing to combine, so the dialog is never shown.
        if (attributes.size() == 0)
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "There are not enough attributes to do a copy", "No Attributes",
                IceOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        // Determine the attributes and values
        AttributeCombineDialog dlg = new AttributeCombineDialog(getInstance(), "Setup Combine", attributes);
        dlg.setSize(300, 190);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return null;
        }

        String firstId = dlg.getFirstAttrId();
        String secondId = dlg.getSecondAttrId();
        String resultId = dlg.getResultAttrId();
        String levelText = dlg.getLevel();
        int level = 0;
        try
        {
            // Input that does not parse as a number is rejected before the combiner is built, so
            // nothing has been changed yet.
            level = Integer.parseInt(levelText);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Determine and perform the operation
        AttributeCombiner combiner;
        if (currentView == null)
        {
            // In inventory mode neither the level nor algorithmIgnores reaches the combiner; the
            // level is still parsed and recorded in the returned action.
            combiner = new AttributeCombiner(rightInventory, firstId, secondId, resultId);
        }
        else if (currentView instanceof TypeObject)
        {
            combiner = new AttributeCombiner((TypeObject) currentView, firstId, secondId, resultId, this.algorithmIgnores, level);
        }
        else if (currentView instanceof OptionObject)
        {
            combiner = new AttributeCombiner((OptionObject) currentView, firstId, secondId, resultId, this.algorithmIgnores, level);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            combiner = new AttributeCombiner((LightWeightTypeObject) currentView, firstId, secondId, resultId, this.algorithmIgnores, level);
        }
        else
        {
            // Guard only: the check at the top leaves no other case here.
            return null;
        }
        combiner.execute();

        //OptionObject handling.
        if (currentView instanceof OptionObject)
        {
            // Only option views are reopened after the change; type and light-weight type views
            // are not refreshed here.
            this.openView(currentView, false);
        }

        // Generate the action container
        AttributeCombine actionOptions = new AttributeCombine(firstId, secondId, resultId, level);
        // The action records the ids and level but not the inventory. Every cancel or input error
        // returns null, and the menu action ignores the result.
        return actionOptions;
    }

    protected AddLightWeightTypeType AddLightWeightTypeType(Vector<String>  rightInventory)
    {
        DataEditorViewable currentView = null;
        if (rightInventory == null)
        {
            currentView = getCurrentView();
            if (!(currentView instanceof TypeObject) && !(currentView instanceof OptionObject) && !(currentView instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                        getInstance(), "This operation cannot be performed on this view", "Error",
                        IceOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // Determine the attributes and values
        LWTypeToTypeAdderDialog dlg = new LWTypeToTypeAdderDialog(getInstance(), "Setup Combine");
        dlg.setSize(300, 250);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return null;
        }

        String side = dlg.getSide();
        String position = dlg.getPosition();
        String levelText = dlg.getLevel();
        int iSide = 0;
        int iPos = 0;
        try
        {
            // Side, position and level are checked in that order; the first invalid value stops
            // the operation with nothing changed.
            iSide = Integer.parseInt(side);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The side specified is invalid", "Error", IceOptionPane.ERROR_MESSAGE);
            return null;
        }
        try
        {
            iPos = Integer.parseInt(position);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The position specified is invalid", "Error", IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        int level = 0;
        try
        {
            level = Integer.parseInt(levelText);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error",
                    IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Determine and perform the operation
        LWTypeToTypeAdder adder;
        if (currentView == null)
        {
            // Inventory mode passes only side and position; level and algorithmIgnores apply only
            // when working from the current view.
            adder = new LWTypeToTypeAdder(rightInventory, iSide, iPos);
        }
        else if (currentView instanceof TypeObject)
        {
            adder = new LWTypeToTypeAdder((TypeObject) currentView, iSide, iPos, this.algorithmIgnores, level);
        }
        else if (currentView instanceof OptionObject)
        {
            adder = new LWTypeToTypeAdder((OptionObject) currentView, iSide, iPos, this.algorithmIgnores, level);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            adder = new LWTypeToTypeAdder((LightWeightTypeObject) currentView, iSide, iPos, this.algorithmIgnores, level);
        }
        else
        {
            return null;
        }
        adder.execute();

        //OptionObject handling.
        if (currentView instanceof OptionObject)
        {
            this.openView(currentView, false);
        }

        // Generate the action container
        AddLightWeightTypeType actionOptions = new AddLightWeightTypeType(rightInventory, iSide, iPos, level);
        return actionOptions;
    }

    protected OptionReparent reparentOptions(  Vector<String> rightInventory  )
    {
        DataEditorViewable currentView = null;
        if (rightInventory == null)
        {
            currentView = getCurrentView();
            if (!(currentView instanceof TypeObject) && !(currentView instanceof OptionObject) && !(currentView instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                    getInstance(), "This operation cannot be performed on this view", "Error",
                    IceOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // Determine the attributes and values
        OptionReparentDialog dlg = new OptionReparentDialog(getInstance(), "Setup Combine");
        dlg.setSize(300, 150);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return null;
        }

        String id = dlg.getOptionId();
        String levelText = dlg.getLevel();
        // The target option must exist in the world options before the level is even checked; a
        // missing id ends the operation.
        OptionObject _option = (OptionObject) Solution.getWorldOptions().get(id);
        if (_option == null)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The option specified is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        int level = 0;
        try
        {
            level = Integer.parseInt(levelText);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Determine and perform the operation
        OptionReparenter reparenter;
        if (currentView == null)
        {
            // Inventory mode leaves out level and algorithmIgnores, as in the other tree
            // operations.
            reparenter = new OptionReparenter(rightInventory, id);
        }
        else if (currentView instanceof TypeObject)
        {
            reparenter = new OptionReparenter((TypeObject) currentView, id, this.algorithmIgnores, level);
        }
        else if (currentView instanceof OptionObject)
        {
            reparenter = new OptionReparenter((OptionObject) currentView, id, this.algorithmIgnores, level);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            reparenter = new OptionReparenter((LightWeightTypeObject) currentView, id, this.algorithmIgnores, level);
        }
        else
        {
            return null;
        }
        reparenter.execute();

        //OptionObject handling.
        if (currentView instanceof OptionObject)
        {
            this.openView(currentView, false);
        }

        // Generate the action container
        OptionReparent actionOptions = new OptionReparent(id, level);
        return actionOptions;
    }

    protected void reparentSIFOptions(Vector rightInventory)
    {
        // TODO: implement this.
    }

    protected void autoAttachSifOptions()
    {
        AutoAttachDialog dialog = new AutoAttachDialog(this);
    }

    /**
     * Static, so one count is shared by every frame; each auto-attach run resets it to 0 before
     * touching the progress bar.
     */
    private static int countComplete = 0;

    public void runAutoAttachSifOptions(AutoAttachDialog dialog)
    {
        HashMap paths = MainWindow.getInstance().getSifWorker().getOptions();

        countComplete = 0;

        if(AutoAttachDialog.progressbar != null && paths != null) {
            AutoAttachDialog.progressbar.setToolTipText("Waiting");
            // countComplete is reset to 0 just above, so this integer division always sets the bar
            // to 0 at the start of a run, whatever the map holds.
            AutoAttachDialog.progressbar.setValue(countComplete/ paths.entrySet().size());
        }

        //Check for light weight type object.
        DataEditorViewable curView = this.getCurrentView();
        // A light-weight type view is attached through its owning type (getType()), not through
        // the light-weight object itself.
        if (curView instanceof LightWeightTypeObject)
            this.autoAttachSIFOptions(((LightWeightTypeObject) curView).getType());

        //Check for type object.
        if (curView instanceof TypeObject)
            this.autoAttachSIFOptions((TypeObject) curView);

        //Check for Option object.
        if (curView instanceof OptionObject)
            this.autoAttachSIFOptions((OptionObject) curView);

        // The worker's option map is read again after attaching, so the "Done" state depends on
        // the map as it is after the run; if it is null, the bar is left as it was.
        paths = MainWindow.getInstance().getSifWorker().getOptions();

        if (AutoAttachDialog.progressbar != null && paths != null)
        {
            AutoAttachDialog.progressbar.setToolTipText("Done");
            AutoAttachDialog.progressbar.setValue(100);
        }
    }

    protected void optionEditor()
    {
        OptionEditor<?> editor = new OptionEditor<>();
    }


    protected void modifyOptions()
    {
        DataEditorViewable inspector = null;

        // Determine the scope of the operation
        ModifyOptionsDialog dlg = new ModifyOptionsDialog(getInstance(), "Select Operation");
        dlg.setSize(250, 130);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return;
        }
        // Final so the anonymous listener below can read it once the user confirms the selection.
        final String operation = dlg.getOperation();
        String optionValue = dlg.getOptionScope();
        // The scope strings must match the ones ModifyOptionsDialog offers; anything else is
        // reported and stops here.
        if (optionValue.equals("Global"))
        {
            // For global scope a null inspector is passed to the option selector.
            inspector = null;
        }
        else if (optionValue.equals("Current Tree"))
        {
            inspector = getCurrentView();
            if (!(inspector instanceof TypeObject) && !(inspector instanceof OptionObject) && !(inspector instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                    getInstance(), "The current view cannot be used as a data tree", "Error",
                    IceOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "Could not understand the option value selected", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        OptionSelectorDialogListener listener = new OptionSelectorDialogListener()
        {
            @Override
            public void okPressed(OptionSelectorDialog inventoryDialog)
            {
                Vector rightInventory = inventoryDialog.getOptionIds();
                // An empty selection does nothing and shows no message.
                if (rightInventory.size() == 0)
                {
                    return;
                }
                // The operation is picked by its display name, which must match the dialog's text
                // exactly. A non-null inventory makes the called methods skip their current-view
                // check, and their return values are dropped.
                if (operation.equals("Attribute Add"))
                {
                    attributeAdd(rightInventory);
                }
                else if (operation.equals("Attribute Remove"))
                {
                    attributeRemove(rightInventory);
                }
                else if (operation.equals("Attribute Value Change"))
                {
                    attributeChange(rightInventory);
                }
                else if (operation.equals("Attribute Value Copy"))
                {
                    attributeCopy(rightInventory);
                }
                else if(operation.equals("Trigger Attribute Copy"))
                {
                    triggerAttributeCopy(rightInventory);
                }
                else if (operation.equals("Attribute Combine"))
                {
                    attributeCombine(rightInventory);
                }
                else if (operation.equals("Reparent Options"))
                {
                    reparentOptions(rightInventory);
                }
                else if (operation.equals("Generate Queries"))
                {
                    generateQueries(rightInventory);
                }
                else if (operation.equals("Generate Removal Queries"))
                {
                    generateRemovalQueries(rightInventory);
                }
                else if (operation.equals("Migrate Light Weight Types Down"))
                {
                    migrateRequiredTypesDown(rightInventory);
                }
                else
                {
                    IceOptionPane.showMessageDialog(getInstance(), "Could not understand the operation value selected", "Error",
                        IceOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        };
        OptionSelectorDialog selector = new OptionSelectorDialog(getInstance(), "Select Options", inspector, listener);
        selector.setSize(600, 400);
        selector.setLocationRelativeTo(null);
        selector.setVisible(true);
    }

    private void generateRemovalQueries(Vector<String> rightInventory)
    {
        Vector output = new Vector();

        // A null inventory logs nothing; removal queries are only built from an explicit option
        // list.
        if (rightInventory != null)
        {
            for (String optionId : rightInventory)
            {
                OptionObject root = (OptionObject) Solution.getWorldOptions().get(optionId);

                // Ids that are not in the world options are skipped silently, here and in
                // generateQueries.
                if (root != null)
                {
                    RemovalTypeTreeCollector removalTypeTreeCollector = null;

                    removalTypeTreeCollector = new RemovalTypeTreeCollector(root, false, algorithmIgnores);

                    Vector optionLines = removalTypeTreeCollector.generateQueries(root, algorithmIgnores);
                    if (optionLines != null)
                    {
                        output.addAll(optionLines);
                    }
                }
            }

            if (output == null || output.size() == 0)
            {
                return;
            }

            // Filter the non-unique queries.
            Vector uniqueQueries = new Vector(output.size());
            for (String query : (Vector<String>) output)
            {
                if (!uniqueQueries.contains(query))
                {
                    uniqueQueries.add(query);
                }
            }

            for (String query : (Vector<String>) uniqueQueries)
            {
                QueryLogger.getInstance().log(query);
            }
        }
    }

    private void generateQueries(Vector<String> rightInventory)
    {
        Vector output = new Vector();

        // With marking on, the shared algorithmIgnores group is applied; with it off, each option
        // gets a fresh CoreDataGroup instead of the shared ignores.
        if (this.algorithmMarking.isSelected())
        {
            for (String optionId : rightInventory)
            {
                OptionObject root = (OptionObject) Solution.getWorldOptions().get(optionId);

                if (root != null)
                {
                    Vector optionLines = root.persistToDatabase(this.algorithmIgnores);
                    if (optionLines != null)
                    {
                        output.addAll(optionLines);
                    }
                }
            }
        }
        else
        {
            for (String optionId : rightInventory)
            {
                OptionObject root = (OptionObject) Solution.getWorldOptions().get(optionId);
                if (root != null)
                {
                    Vector optionLines = root.persistToDatabase(new CoreDataGroup());
                    if (optionLines != null)
                    {
                        output.addAll(optionLines);
                    }

                }
            }
        }

        if (output == null || output.size() == 0)
        {
            return;
        }

        // Filter the non-unique queries.
        Vector uniqueQueries = new Vector(output.size());
        for (String query : (Vector<String>) output)
        {
            if (!uniqueQueries.contains(query))
            {
                uniqueQueries.add(query);
            }
        }

        for (String query : (Vector<String>) uniqueQueries)
        {
            QueryLogger.getInstance().log(query);
        }
    }


    protected void collapseOptions()
    {
        // Get the current view - must be type
        DataEditorViewable obj = getCurrentView();
        // Collapsing works only on a type; option and light-weight type views are refused.
        if (!(obj instanceof TypeObject))
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "This operation can only be performed on types", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // Determine the available attributes
        Vector attrs = runUniqueAttributeIdFilter(null, obj);

        // Get selected values
        TransferListBoxes box = new TransferListBoxes(attrs, new Vector<String>());
        box.setLabelsText("Possible Attributes", "Selected Attributes");
        TransferListBoxesDialog dlg = new TransferListBoxesDialog(getInstance(), "Select Attributes", box);
        dlg.setSize(480, 400);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return;
        }
        // Only the attributes the user moved to the right-hand list are passed on to
        // removeRedundancies.
        Vector attributes = box.getData(TransferListBoxes.Side.RIGHT);

        // Do the operations
        this.removeRedundancies((TypeObject) obj, attributes);
    }

    protected void dummySifImport()
    {
        // Get the current view - must be type
        DataEditorViewable obj = getCurrentView();
        if (!(obj instanceof TypeObject))
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "This operation can only be performed on types", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // This check must come before the input dialog, which uses strPossibleOptions[0] as its
        // default and would fail on an empty array.
        if (((TypeObject) obj).getPossibleOptionVector().isEmpty())
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "There are no possible options for this type.", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // Determine the parent
        Vector possibleOptions = ((TypeObject)obj).getPossibleOptionVector();
        String[] strPossibleOptions = new String[possibleOptions.size()];
        for (int i = 0; i < strPossibleOptions.length; i++)
        {
            strPossibleOptions[i] = ((OptionObject) possibleOptions.get(i)).getId();
        }
        String optionId = (String) IceOptionPane.showInputDialog(
            getInstance(), "Select the parent option", "Parent ID", IceOptionPane.PLAIN_MESSAGE, null,
            strPossibleOptions, strPossibleOptions[0]);
        if (optionId == null || optionId.length() == 0)
        {
            return;
        }
        OptionObject parent = null;
        // The dialog hands back only the id string, so the option is found again by id; if two
        // options share an id, the first one in the vector wins.
        for (OptionObject possObject : ((TypeObject)obj).getPossibleOptionVector())
        {
            if(possObject.getId().equals(optionId))
            {
                parent = possObject;
                break;
            }
        }
        if (parent == null)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The parent selected is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // The SIF option is named by translating the parent's id and takes the parent's
        // description.
        Option sifOpt = new Option(this.sifImportTextTranslator.translateText(parent.getId()), null, 0, "");
        sifOpt.setDescription(parent.getDescription());

        importSifOption(parent, sifOpt);
    }

    protected void findMissingAssets()
    {
        DataEditorViewable currentView = getCurrentView();
        // Determine the asset types
        AssetTypeDialog dlg = new AssetTypeDialog(getInstance(), "Select Asset Types");
        dlg.setSize(240, 275);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return;
        }

        // Instantiate a verifier
        AssetVerifier verifier;
        // Any other view, including no view, gets a verifier with a null option as its root.
        if (currentView instanceof TypeObject)
        {
            verifier = new AssetVerifier((TypeObject) currentView, this.algorithmIgnores);
        }
        else if (currentView instanceof OptionObject)
        {
            verifier = new AssetVerifier((OptionObject) currentView, this.algorithmIgnores);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            verifier = new AssetVerifier((LightWeightTypeObject) currentView, this.algorithmIgnores);
        }
        else
        {
            verifier = new AssetVerifier((OptionObject) null, this.algorithmIgnores);
        }

        // Configure and do the verification
        verifier.setAseChecked(dlg.isASEOn());
        verifier.setCadChecked(dlg.isCADOn());
        verifier.setSvgChecked(dlg.isSVGOn());
        verifier.setSmallIconChecked(dlg.isSmallIconOn());
        verifier.setLargeIconChecked(dlg.isLargeIconOn());
        verifier.setQuoteChecked(dlg.isQuoteImageOn());
        verifier.setFileAloneChecked(dlg.isFileAloneOn());
        verifier.setHideMissingPathsChecked(dlg.isHideMissingPathsOn());
        // Only when there is no view at all is every world option passed in; otherwise the
        // verifier runs from the root it was built with.
        if (currentView == null)
        {
            verifier.execute(Solution.getWorldOptions().values());
        }
        else
        {
            verifier.execute();
        }

        // Check for results
        Vector results = verifier.getMissingAssets();
        if (results.size() == 0)
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "There are no missing assets.", "Nothing missing", IceOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            LogConsole console = new LogConsole();
            // Each result pairs an OptionObject with a text describing the missing asset, printed
            // one per line as "id: text".
            for (Pair p: (Vector<Pair>)results)
            {
                console.print(((OptionObject) p.first).getId());
                console.print(": ");
                console.print((String) p.second);
                console.print("\n");
            }
        }
    }

}
