/*
 * Shows one custom entity as a node in the custom library editor, labelled with how often the plan
 * uses it, and builds its right-click menu. Each menu action asks the user through dialogs where
 * needed and then passes the change to the solution's command module instead of editing the entity
 * directly. Property editing first clears the solution's selection and selects this entity before
 * opening an editor. The command hooks are implemented but do nothing.
 */
package net.lanmerex.icelib.main.custom.ui;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkAspectManager;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkSelectionAction;
import net.lanmerex.icelib.ui.COMEditor;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.baseclasses.custom.CustomizableEntity;

public class CustomEntityNode extends CustomNode implements CommandInterator {

    /**
     * The wrapped entity, set once in the constructor; every label, menu check and command reads
     * it.
     */
    private CustomEntity customEntity;

    public CustomEntityNode(CustomEntity entity, CustomLibraryEditor editor) {
        super(editor);
        customEntity = entity;
    }

    /**
     * Produces text such as "Q1, Used in plan: 3 times". The count stays 0 when the key, library,
     * library name or editor is missing, and a null key prints as "null".
     */
    public String toString() {
        String key = getKey();

        CustomLibrary customLibrary = customEntity.getCustomLibrary();

        int planUsageCount = 0;
        if (key != null && customLibrary != null) {
            String libraryName = customLibrary.getName();
            if (libraryName != null) {
                CustomLibraryEditor editor = getEditor();
                if (editor != null) {
                    planUsageCount = editor.getCustomEntityCount(libraryName, customEntity.getKey());
                }
            }
        }

        return getKey() + ", Used in plan: " + planUsageCount + " times";
    }

    public String getKey() {
        return customEntity.getKey();
    }

    @Override
    public JPopupMenu getMyPopUpMenu() {
        // Items go in a fixed order: Remove, Rename, the optional copy item, then one of Customize
        // or Edit Properties, and last the link selection item when it applies.
        JPopupMenu popup = new JPopupMenu("Right Click PopUp");

        AbstractAction removeAction = getRemoveAction();
        AbstractAction renameAction = getRenameAction();
        AbstractAction addCloneAction = getAddCloneAction();
        AbstractAction editPropertiesAction = getEditPropertiesAction();
        AbstractAction customizeAction = getCustomizeAction();

        popup.add(removeAction);
        popup.add(renameAction);
        // The copy item appears only when the environment setting
        // display.showCustomLibraryCopyMenu is on.
        if (EnvironmentUtilities.anyTrue("display.showCustomLibraryCopyMenu")) {
            popup.add(addCloneAction);
        }
        if (customEntity instanceof CustomizableEntity) {
            popup.add(customizeAction);
        } else {
            popup.add(editPropertiesAction);
        }
        handleSelectionAction(popup);
        return popup;
    }

    /**
     * Adds the link selection item only when the entity has a key, its library manages links and
     * allows selection, and the editor counts at least one use of the entity in the plan.
     */
    public void handleSelectionAction(JPopupMenu popup) {
        String key = getKey();

        CustomLibrary customLibrary = customEntity.getCustomLibrary();

        if (key != null && customLibrary != null) {
            if (customLibrary instanceof CustomLibraryLinkAspectManager
                    && ((CustomLibraryLinkAspectManager) customLibrary).allowLinkSelection()) {
                String libraryName = customLibrary.getName();
                if (libraryName != null) {
                    CustomLibraryEditor editor = getEditor();
                    if (editor != null && editor.getCustomEntityCount(libraryName, customEntity.getKey()) > 0) {
                        popup.add(new CustomLibraryLinkSelectionAction(customEntity));
                    }
                }
            }
        }
    }

    protected AbstractAction getCustomizeAction() {
        AbstractAction action = new IceEventAction("Customize") {
            public void iceEventActionPerformed(ActionEvent e) {
                // The type is checked again when the action runs, so for a non-customizable entity
                // it does nothing.
                if (customEntity instanceof CustomizableEntity) {
                    CustomizableEntity entity = (CustomizableEntity) customEntity;
                    COMEditor.getEditor(entity.getSolution(), entity, CustomLibraryEditor.getInstance());
                }
            }
        };
        return action;
    }

    protected AbstractAction getEditPropertiesAction() {
        AbstractAction action = new IceEventAction("Edit Properties") {
            public void iceEventActionPerformed(ActionEvent e) {
                // The two flags are checked separately: with both set, both editors open in turn;
                // with neither, the action does nothing.
                if (IceBoxApp.SHOW_V1_PROPERTY_EDITOR) {
                    editCustomEntityV1Properties();
                }
                if (IceBoxApp.SHOW_V3_PROPERTY_EDITOR) {
                    editCustomEntityV3Properties(AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR);
                }
            }
        };
        return action;
    }

    protected AbstractAction getAddCloneAction() {
        AbstractAction action = new AbstractAction("Create Copy...") {
            public void actionPerformed(ActionEvent e) {
                addCustomEntityClone();
            }
        };
        return action;
    }

    // Finds the first free "<key> - Copy" / "<key> - Copy (n)" name in the library.
    private String getNewCopiedName(String originalKey) {
        String key = originalKey;
        int count = customEntity.getCustomLibrary().getCustomEntities().size();
        // Tries at most as many names as the library has entities: i = 1 gives "<key> - Copy" and
        // later i give "<key> - Copy (i)", so no "(1)" name is made. For key A in a three-entity
        // library where "A - Copy" is taken, i = 2 tries "A - Copy (2)" and returns it if free.
        for (int i = 1; i <= count; i++) {
            key = "";
            if (i == 1) {
                key = originalKey + " - Copy";
            } else {
                key = originalKey + " - Copy (" + i + ")";
            }

            if (customEntity.getCustomLibrary().keyIsAvailable(key)) {
                return key;
            }
        }
        // Reached only when every tried name was taken; this name is returned without checking it.
        return originalKey + " - Copy";
    }

    /**
     * The copy's name is settled here, and the command module performs the clone under that name.
     */
    private void addCustomEntityClone() {
        String originalKey = getCustomEntity().getKey();
        String cloneKey = getNewCopiedName(originalKey);

        CommandModule commandModule = getCommandModule();
        commandModule.executeAddCustomEntityByCloneCommand(customEntity.getCustomLibrary(), getCustomEntity(), cloneKey);
    }

    protected AbstractAction getRenameAction() {
        AbstractAction renameAction = new IceEventAction("Rename...") {
            public void iceEventActionPerformed(ActionEvent e) {
                renameCustomEntity();
            }
        };
        return renameAction;
    }

    protected AbstractAction getRemoveAction() {
        AbstractAction removeAction = new IceEventAction("Remove") {
            public void iceEventActionPerformed(ActionEvent e) {
                removeCustomEntity();
            }
        };
        return removeAction;
    }

    private void removeCustomEntity() {
        Solution solution = customEntity.getSolution();

        // Nothing happens when the entity has no solution.
        if (solution != null) {
            // An entity with library links cannot be removed; the user is told to remove the
            // references first and no command runs.
            if (customEntity.hasLibraryLinks() == true) {
                IceOptionPane.showMessageDialog(getMainWindow(),
                        "This custom entity is being used within your project.\nYou must remove all references to it first.");
            } else {
                int response = IceOptionPane.showConfirmDialog(getMainWindow(),
                        "Are you sure you want to remove this custom entity?");
                // Only a response of 0 runs the removal; any other response leaves the entity in
                // place.
                if (response == 0) {
                    getCommandModule().executeRemoveCustomEntityCommand(customEntity);
                }
            }
        }
    }

    private void renameCustomEntity() {
        // The dialog starts filled with the current key; a null result leaves the entity
        // unchanged.
        String txt = (String) IceOptionPane.showInputDialog(getMainWindow(),
                "Enter new custom entity name:", "Rename Custom Entity", -1, null, null,
                customEntity.getKey());
        if (txt != null) {
            // Availability is checked before the command is issued, so a taken name only shows a
            // message.
            if (customEntity.keyIsAvailable(txt)) {
                getCommandModule().executeUpdateCustomEntityCommand(customEntity, txt);
            } else {
                IceOptionPane.showMessageDialog(getMainWindow(), txt + " is already taken! Select another name.");
            }
        }
    }

    private void editCustomEntityV1Properties() {
        Solution solution = customEntity.getSolution();
        if (solution != null) {
            // Clears the selection before selecting this entity, so the edit command runs with
            // just this entity selected.
            solution.unSelectAll();
            customEntity.setSelected(true);

            CommandModule.getInstance(solution).executeEditPropertiesCommand(this, getMainWindow(), true);
        }
    }

    @SuppressWarnings("unused")
    private void editCustomEntityV2Properties() {
        Solution solution = customEntity.getSolution();
        if (solution != null) {
            solution.unSelectAll();
            customEntity.setSelected(true);

            CommandModule.getInstance(solution).executeChangeOptionsCommand(this, getMainWindow());
        }
    }

    private void editCustomEntityV3Properties(AttributeExplorerMode.AE_MODES aeV3Mode) {
        Solution solution = customEntity.getSolution();
        if (solution != null) {
            solution.unSelectAll();
            customEntity.setSelected(true);

            // Opens the attribute explorer in the requested mode, also passing the property editor
            // and finish editor modes.
            AttributeExplorerMainFrame.showInstance(solution, getMainWindow(), aeV3Mode,
                    AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
        }
    }

    /**
     * Command hooks required by CommandInterator; this node does nothing before or after a
     * command.
     */
    public void preCommand(Command command) throws Exception {
    }

    public void postCommand(Command command, boolean success) throws Exception {
    }

    protected CustomEntity getCustomEntity() {
        return customEntity;
    }

}
