/*
 * Asks the user how to resolve library item name conflicts during import and turns each answer
 * into a resolution. A renamed copy of every conflicting item is made first, so the "keep both"
 * choice has a new name ready. A dialog is then built and shown on the Swing event thread with
 * invokeAndWait, and this thread waits for it. Afterwards the results list the dialog was given is
 * read. Each result is mapped back to its conflict, and any conflict left without an answer
 * resolves to DO_NOT_IMPORT.
 */
package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.ui.importUI.ImportButtonParameter;
import com.dalmedex.icebox.icecore.ui.importUI.ImportButtonType;
import com.dalmedex.icebox.icecore.ui.importUI.ImportDialog;
import com.dalmedex.icebox.icecore.ui.importUI.ImportObject;
import com.dalmedex.icebox.icecore.ui.importUI.ImportOperation;
import com.dalmedex.icebox.icecore.ui.importUI.ImportUserResult;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.Logger;

/**
 * Presents conflicts in a single dialog that uses three fixed buttons, and always returns one
 * resolution per input conflict.
 */
public class UserPromptingLibraryItemConflictResolver implements IceLibraryItemConflictResolver {

    private static final Logger logger = Logger.getLogger(UserPromptingLibraryItemConflictResolver.class);

    /**
     * Header and button texts shown in the dialog; each button title is paired with its details
     * text in getButtonParameters.
     */
    private static final String INFO_AREA = "An item with the same name is already present in the library";
    private static final String INFO_AREA_SUB_TEXT = "Select the desired import action below.";

    private static final String REPLACE_BUTTON_TITLE = "Import and replace library item";
    private static final String REPLACE_BUTTON_DETAILS = "The library item being imported replaces the one currently in the library";

    private static final String KEEP_BOTH_BUTTON_TITLE = "Import and keep both library items";
    private static final String KEEP_BOTH_BUTTON_DETAILS = "The library item being imported will be renamed. The existing library item will be unaffected.";

    private static final String DONT_IMPORT_BUTTON_TITLE = "Do not import library items";
    private static final String DONT_IMPORT_BUTTON_DETAILS = "A library item with the same name is present in the library.";

    /**
     * Applied to each conflicting item before the dialog opens; its result becomes the name used
     * when the user keeps both items.
     */
    private final Function<IceLibraryItemShell, IceLibraryItemShell> duplicateItemRenamer;

    private final String title;

    /**
     * Not final because getParentFrame fills it in lazily when the constructor received null.
     */
    private Frame parentFrame;

    public UserPromptingLibraryItemConflictResolver(Function<IceLibraryItemShell, IceLibraryItemShell> duplicateItemRenamer, String title, Frame parentFrame) {
        this.duplicateItemRenamer = duplicateItemRenamer;
        this.title = title;
        this.parentFrame = parentFrame;
    }

    @Override
    public List<IceLibraryItemConflictResolution> resolveConflicts(List<IceLibraryItemConflict> conflicts) {
        // The renamer runs for every conflict here, whatever the user later picks.
        final List<ImportObject> importObjects = conflicts.stream()
                .map(this::createImportObject)
                .collect(Collectors.toList());

        // Handed to the dialog and read once invokeAndWait returns; being captured by the inner
        // class, it must stay effectively final.
        List<ImportUserResult> dialogResults = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    ImportDialog importDialog = new ImportDialog(
                            importObjects,
                            dialogResults,
                            getParentFrame(),
                            INFO_AREA,
                            INFO_AREA_SUB_TEXT,
                            getButtonParameters(),
                            title);
                    importDialog.setResizable(false);
                    importDialog.setVisible(true);
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            logger.error("Error resolving library item import conflicts.", e);
            // Clearing drops any partial answers, so a failed or interrupted dialog resolves every
            // conflict as DO_NOT_IMPORT below.
            dialogResults.clear();
        }

        final List<IceLibraryItemConflictResolution> resolutions = new ArrayList<>();
        // A working copy from which answered conflicts are removed; remove works through equals
        // and drops only the first match.
        final List<IceLibraryItemConflict> unresolvedConflicts = new ArrayList<>(conflicts);

        for (ImportUserResult importUserResult : dialogResults) {
            // The cast relies on the dialog returning the objects built by createImportObject.
            final IceLibraryItemImportObject importObject = (IceLibraryItemImportObject) importUserResult.getImportObject();
            final IceLibraryItemConflict itemConflict = importObject.getItemConflict();
            unresolvedConflicts.remove(itemConflict);

            // Only keep-both carries the renamed item. Example: with conflicts A and B, and one
            // result choosing IMPORT_AND_KEEP for A, the output is A with its renamed copy, then B
            // as DO_NOT_IMPORT.
            if (importUserResult.getOperationToDo() == ImportOperation.IMPORT_AND_KEEP) {
                resolutions.add(new IceLibraryItemConflictResolution(itemConflict, importUserResult.getOperationToDo(), importObject.getRenamedConflictingItem()));
            } else {
                resolutions.add(new IceLibraryItemConflictResolution(itemConflict, importUserResult.getOperationToDo()));
            }
        }

        // Unanswered conflicts are appended after the answered ones, in their input order.
        for (IceLibraryItemConflict conflict : unresolvedConflicts) {
            resolutions.add(new IceLibraryItemConflictResolution(conflict, ImportOperation.DO_NOT_IMPORT));
        }

        return resolutions;
    }

    protected Function<IceLibraryItemShell, IceLibraryItemShell> getDuplicateItemRenamer() {
        return duplicateItemRenamer;
    }

    /**
     * Pairs the conflict with its renamed item; a null from the renamer is stored as is.
     */
    protected IceLibraryItemImportObject createImportObject(IceLibraryItemConflict itemConflict) {
        final IceLibraryItemShell renamedItem = duplicateItemRenamer.apply(itemConflict.getConflictingItem());
        return new IceLibraryItemImportObject(itemConflict, renamedItem);
    }

    /**
     * The order here is the order passed to the dialog: replace, keep both, do not import. Each
     * button's ImportOperation is the value returned in its results.
     */
    private List<ImportButtonParameter> getButtonParameters() {
        final List<ImportButtonParameter> buttons = new ArrayList<>();

        buttons.add(new ImportButtonParameter(
                REPLACE_BUTTON_TITLE,
                REPLACE_BUTTON_DETAILS,
                ImportButtonType.MULTI_OBJECT_WITH_DETAILS_REPLACE_DISPLAY,
                ImportOperation.IMPORT_AND_OVERWRITE));

        buttons.add(new ImportButtonParameter(
                KEEP_BOTH_BUTTON_TITLE,
                KEEP_BOTH_BUTTON_DETAILS,
                ImportButtonType.MULTI_OBJECT_WITH_DETAILS_DISPLAY,
                ImportOperation.IMPORT_AND_KEEP));

        buttons.add(new ImportButtonParameter(
                DONT_IMPORT_BUTTON_TITLE,
                DONT_IMPORT_BUTTON_DETAILS,// detailsString
                ImportButtonType.NO_OBJECT_DISPLAY,// importButtonType
                ImportOperation.DO_NOT_IMPORT));// importOption

        return buttons;
    }

    /**
     * Called on the event thread inside run. The first call with no frame falls back to the
     * application's main frame and caches it for later calls.
     */
    protected Frame getParentFrame() {
        if (null == parentFrame) {
            parentFrame = IceBoxApp.getMainPanel().getMainFrame();
        }
        return parentFrame;
    }
}
