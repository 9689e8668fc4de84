/*
 * Drives a wizard step that maps catalog finish options to texture image files and keeps a table
 * of resource mapping rows in step with the database. Resource rows are read from the database
 * into an editable table and written back as SQL. Texture files come from a chosen directory into
 * texturePaths and a filename table, and options come from the registry's catalogs into the option
 * table. Filename patterns sit in a patterns table that is saved to and loaded from the session
 * XML. One actionPerformed dispatches every button by its event source and loads combo box data
 * from the database on the first event. Background tasks match options to filenames by string
 * score or by testing patterns, and they share the optionFilenames and patternList caches with the
 * buttons that reset them.
 */
package net.dalmedex.icebox.catalogWizard.steps.ResourceMapStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.dialog.AutoRenamePatternDialog;
import net.dalmedex.icebox.catalogWizard.dialog.BatchFileRenameDialog;
import net.dalmedex.icebox.catalogWizard.dialog.EditTextDialog;
import net.dalmedex.icebox.catalogWizard.dialog.ImageViewDialog;
import net.dalmedex.icebox.catalogWizard.pojo.FinishOption;
import net.dalmedex.icebox.catalogWizard.pojo.FinishType;
import net.dalmedex.icebox.catalogWizard.pojo.ValuePair;
import net.dalmedex.icebox.catalogWizard.pojo.WizardFile;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.table.ComponentTable;
import net.dalmedex.icebox.catalogWizard.tasks.BaseIndeterminateTask;
import net.dalmedex.icebox.catalogWizard.tasks.BaseTask;
import net.dalmedex.icebox.catalogWizard.utility.IOUtility;
import net.dalmedex.icebox.catalogWizard.utility.MatchingUtility;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

/**
 * Implements both listener interfaces so one instance can be registered on every window button and
 * on the texture filename list model, with all UI events coming back to this class.
 */
public class ResourceMapControl extends AbstractStepControl implements ActionListener, TableModelListener {
  // ArrayList of all filename found... duplicate filenames removed.
  private ArrayList<String> textureFilenames = new ArrayList<String>();
  // ArrayList of all texture pathss
  private ArrayList<WizardFile> texturePaths = new ArrayList<WizardFile>();
  // integer key is optionRow mapped to possible texture name
  private LinkedHashMap<Integer, ArrayList<String>> optionFilenames = new
    LinkedHashMap<Integer, ArrayList<String>>();
  /**
   * Set once getComboInfo has run on the first action event; dataSetup clears it so the combo data
   * is fetched again on the next button press.
   */
  private boolean gotComboInfo;
  /**
   * Non-null once viewImage has run at least once; tableChanged refreshes the shown image only
   * while it is set.
   */
  private ImageViewDialog imageViewer;
  /**
   * Created by renameTextureFilename; its OK button comes back through actionPerformed to
   * acceptTextureFilenameRename, which reads the typed name and disposes it.
   */
  private EditTextDialog editTextDialog;
  /**
   * Created when the auto rename button is pressed; its Rename button comes back through
   * actionPerformed, and the no-argument autoRenameTextures reads and disposes it.
   */
  private AutoRenamePatternDialog autoRenamePatternDialog;

  // this keces track of patterns that were used to generate filenames
  // this data needs to be cached in order to detect which patter generated which filename
  private LinkedHashMap<String, ArrayList<String>> patternList = new
    LinkedHashMap<String, ArrayList<String>>();

  /**
   * The window must exist before registerListeners runs, because that method attaches this
   * instance to the window's buttons and filename list model.
   */
  public ResourceMapControl(String title) {
    super(title);
    this.window = new ResourceMapWindow();
    setHelpText(HelpText.RESOURCE_MAPPING_STEP_HELP);
    registerListeners();
  }

  // Life Cycle method handlers
  @Override
  public boolean errorTest() {
    return false;
  }

  @Override
  public void setupOnTabSelection() {
    // UNUSED
  }

  @Override
  public void runAutomaticStep() {
    // UNUSED
  }

  /**
   * Test the conditions to see if the step can be moved off of.
   *
   * @return true or false
   */
  @Override
  public boolean runStep() {
    return false;
  }

  /**
   * Get the current status as a string. Return null for no status.
   *
   * @return String
   */
  @Override
  public String statusText() {
    return null;
  }

  /**
   * updateInformation is used to allow the wizard to update the tables used
   * in the next step(s).  Perform this operation after the current step is passed
   * so that the most accurate table and column information is passed to the
   * next step.
   */
  @Override
  public void updateInformation() {
    // UNUSED
  }

  /**
   * This method is implemented by the drived classes to allow the class to perform
   * internal setup.
   */
  @Override
  public void dataSetup() {
    // Cleared so the combo data is queried again on the next button press, then the resource table
    // is reloaded from the database.
    gotComboInfo = false;
    init();
  }

  /**
   * Every button routes to actionPerformed; the filename list model is the only source of table
   * events, which tableChanged handles. Dialog buttons are registered later, when each dialog is
   * created.
   */
  private void registerListeners() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    window.getWriteButton().addActionListener(this);
    window.getFillDefaultsButton().addActionListener(this);
    window.getAddRowButton().addActionListener(this);
    window.getDeleteRowButton().addActionListener(this);
    window.getClearButton().addActionListener(this);
    window.getBrowseLocationButton().addActionListener(this);
    window.getAddTexturePatternButton().addActionListener(this);
    window.getMoveTexturePatternDownButton().addActionListener(this);
    window.getMoveTexturePatternUpButton().addActionListener(this);
    window.getRemoveTexturePatternButton().addActionListener(this);
    window.getRefreshOptionsListButton().addActionListener(this);
    window.getPatternMatchButton().addActionListener(this);
    window.getPatternMatchWriteToFileButton().addActionListener(this);
    window.getTestTexturePatternButton().addActionListener(this);
    window.getTestAllTexturePatternButton().addActionListener(this);
    window.getAddPatternToMapTableButton().addActionListener(this);
    window.getWriteUnmatchedOptionsDBButton().addActionListener(this);
    window.getRemoveTextureRowButton().addActionListener(this);
    window.getWriteUnmatchedTextureFilenameButton().addActionListener(this);
    window.getMapOneToOneButton().addActionListener(this);
    window.getClearCheckedTestsButton().addActionListener(this);
    window.getTestSelectedPatternsButton().addActionListener(this);
    window.getSearchButton().addActionListener(this);
    window.getSortPatternsByMostMatchedButton().addActionListener(this);
    window.getSearchFilenamesButton().addActionListener(this);
    window.getViewTextureImageButton().addActionListener(this);
    window.getTextureFilenamesListModel().addTableModelListener(this);
    window.getRenameTextureButton().addActionListener(this);
    window.getSortTableButton().addActionListener(this);
    window.getMoveTexturesToDirectoryButton().addActionListener(this);
    window.reprocessSQLButton.addActionListener(this);
    window.getVisualTextureVerifierButton().addActionListener(this);
    window.getClearOptionTableOfTestingButton().addActionListener(this);
    window.getClearGeneratedColumnButton().addActionListener(this);
    window.getAutoRenameTexturesButton().addActionListener(this);
    window.getFilterOptions().addActionListener(this);
    window.getRemoveRowsByButton().addActionListener(this);
    window.getBatchRenameTextureButton().addActionListener(this);
    window.getMapOneToOneFromTexturesListButton().addActionListener(this);
  }

  /**
   * Triggered by UI elements... double dispatch
   *
   * @param ae ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    Object source = ae.getSource();
    // on first dispatch... pre-load combo box information
    if (!this.gotComboInfo) {
      // Runs the database queries on the first press of any button, before that button's own
      // branch runs.
      getComboInfo();
      this.gotComboInfo = true;
    }
    // Sources are compared by identity in this fixed order; the first matching branch handles the
    // event and no later branch runs.
    if (source == window.getFillDefaultsButton()) {
      window.addDefaults();
    } else if (source == window.getAddRowButton()) {
      window.addNewRow();
      window.updateMapped();
    } else if (source == window.getDeleteRowButton()) {
      deleteRow();
    } else if (source == window.getWriteButton()) {
      write();
    } else if (source == window.getClearButton()) {
      clear();
    } else if (source == window.getBrowseLocationButton()) {
      browseTextureLocation(window);
    } else if (source == window.getAddTexturePatternButton()) {
      addTexturePattern(window);
    } else if (source == window.getTestAllTexturePatternButton()) {
      testAllPatterns(window);
    } else if (source == window.getTestTexturePatternButton()) {
      testSinglePattern(window);
    } else if (source == window.getRemoveTexturePatternButton()) {
      removePattern(window);
    } else if (source == window.getRefreshOptionsListButton()) {
      refreshTextureOptionsList(window);
    } else if (source == window.getPatternMatchButton()) {
      matchOptionsToFilenames();
    } else if (source == window.getPatternMatchWriteToFileButton()) {
      writeMatchesToFile(window);
    } else if (source == window.getAddPatternToMapTableButton()) {
      addPatternToDatabaseTable(window);
    } else if (source == window.getWriteUnmatchedOptionsDBButton()) {
      writeUnmatchedOptionsToFile(window);
    } else if (source == window.getRemoveTextureRowButton()) {
      removeOptionTableRow(window);
    } else if (source == window.getWriteUnmatchedTextureFilenameButton()) {
      writeTextureAnalysisToFile(window);
    } else if (source == window.getMapOneToOneButton()) {
      mapOptionToOneFilename(window);
    } else if (source == window.getClearCheckedTestsButton()) {
      clearAllCheckedPatternTests(window);
    } else if (source == window.getTestSelectedPatternsButton()) {
      testSelectedPatterns(window);
    } else if (source == window.getSearchButton()) {
      searchOptionTable(window);
    } else if (source == window.getSearchFilenamesButton()) {
      searchTextureFilenamesTable(window);
    } else if (source == window.getSortPatternsByMostMatchedButton()) {
      sortTable(window, window.getTexturePatternsList());
    } else if (source == window.getViewTextureImageButton()) {
      viewImage(window);
    } else if (source == window.getRenameTextureButton()) {
      renameTextureFilename(window);
    } else if ((this.editTextDialog != null) && (source == editTextDialog.getOkButton())) {
      acceptTextureFilenameRename(window);
    } else if (source == window.getSortTableButton()) {
      // The combo index doubles as the option table column index, so the combo entries must follow
      // the table's column order; with nothing chosen the sort uses column 0.
      int column = window.getSortOptionsTableByBox().getSelectedIndex();
      if (column == -1) {
        column = 0; // default sort column
      }
      // table row from model
      int[] select = WizardUtility.sortTable(window.getMappedTextureComponentTable(), column, true);
      System.out.println(select);
      // read in all of the rows into a temp list
      ArrayList reorderedList = new ArrayList();
      // select holds row indexes in the new order, so each row is copied out before any row is
      // removed; reading after the removal would find an empty table.
      for (int q : select) {
        reorderedList.add(WizardUtility.getTableRow(window.getMappedTextureComponentTable(), q));
      }
      // clear rows, readd them in desired order
      for (int r = window.getMappedTextureComponentTable().getRowCount() - 1; r >= 0; r--) {
        window.getMappedTextureComponentTable().removeRow(r);
      }
      for (int i = 0; i < reorderedList.size(); i++) {
        window.getMappedTextureComponentTable().addRow((Vector) reorderedList.get(i));
      }
    } else if (source == window.getMoveTexturesToDirectoryButton()) {
      moveTextures();
    } else if (source == window.reprocessSQLButton) {
      // Rewrites the chosen file in place: each entry returned by readFileAsArray gets a semicolon
      // and newline appended, so entries A and B are written back as A; and B; on separate lines.
      File sqlFile = WizardUtility.getFileFromDialog(this.window);
      if (sqlFile == null) {
        return;
      }
      ArrayList sqlEntries = WizardUtility.readFileAsArray(sqlFile.getAbsolutePath());
      System.out.println("Loaded content");
      String buffer = "";
      for (int i = 0; i < sqlEntries.size(); i++) {
        buffer = buffer + (String) sqlEntries.get(i) + ";\n";
        System.out.println("Processing: " + i + "/" + sqlEntries.size());
      }
      System.out.println("Writing file");
      WizardUtility.writeFile(sqlFile.getAbsolutePath(), buffer);
      System.out.println("DONE");
    } else if (source == window.getVisualTextureVerifierButton()) {
      showVisualVerifier(window);
    } else if (ae.getSource() == window.getClearOptionTableOfTestingButton()) {
      // Resets every column filled by pattern tests and matching, then drops both caches so the
      // next test starts with empty Generated and Pattern lists.
      WizardUtility.clearTableColumn(window.getMappedTextureComponentTable(), "File Found");
      WizardUtility.clearTableColumn(window.getMappedTextureComponentTable(), "Matched");
      WizardUtility.clearTableColumnComboBox(window.getMappedTextureComponentTable(), "Generated");
      WizardUtility.clearTableColumn(window.getMappedTextureComponentTable(), "Pattern");
      WizardUtility.clearTableColumnCheckBox(window.getMappedTextureComponentTable(), "By Pattern");
      this.patternList = new LinkedHashMap<String, ArrayList<String>>();
      this.optionFilenames = new LinkedHashMap<Integer, ArrayList<String>>();
    } else if (ae.getSource() == window.getClearGeneratedColumnButton()) {
      // Only the Generated lists are reset here; the Pattern combos and patternList keep
      // accumulating.
      WizardUtility.clearTableColumnComboBox(window.getMappedTextureComponentTable(), "Generated");
      this.optionFilenames = new LinkedHashMap<Integer, ArrayList<String>>();
    } else if (ae.getSource() == window.getAutoRenameTexturesButton()) {
      // texture rename pattern
      this.autoRenamePatternDialog = new AutoRenamePatternDialog("Auto Rename Pattern");
      // The Rename button comes back through actionPerformed, where the branch below runs
      // autoRenameTextures once the dialog exists.
      this.autoRenamePatternDialog.getRenameButton().addActionListener(this);
    } else if ((this.autoRenamePatternDialog != null) &&
                 (ae.getSource() == this.autoRenamePatternDialog.getRenameButton())) {
      autoRenameTextures();
    } else if (ae.getSource() == window.getFilterOptions()) {
      filterOptions();
    } else if (ae.getSource() == window.getRemoveRowsByButton()) {
      removeRows();
    } else if (ae.getSource() == window.getBatchRenameTextureButton()) {
      // The dialog works on the directory currently shown in the location field; nothing here
      // waits for it or reloads the filename list afterwards.
      new BatchFileRenameDialog(window.getTextureFileLocationText().getText());
    } else if (ae.getSource() == window.getMapOneToOneFromTexturesListButton()) {
      mapOneToOneFromList();
    }
  } // actionPerformed

  /**
   * Reads the pattern, extension and destination fields before the dialog is disposed, then hands
   * them to the overload that does the copying.
   */
  private void autoRenameTextures() {
    String textureFilenamePattern = this.autoRenamePatternDialog.getPatternText().getText();
    // if there is no extension set... use an empty string
    String extension = this.autoRenamePatternDialog.getExtensionText().getText();
    String copyToDirectory = this.autoRenamePatternDialog.getCopyToText().getText();
    this.autoRenamePatternDialog.dispose();
    autoRenameTextures(textureFilenamePattern, extension, copyToDirectory);
  } // autoRenameTextures

  /**
   * Builds one entry per option row as [image path, option number, description] and shows
   * thumbnails from index 0. A File Found name is resolved against texturePaths ignoring case;
   * when several loaded files share that name the last one wins, and a blank or unknown name gives
   * an empty path.
   */
  private void showVisualVerifier(ResourceMapWindow window) {
    // Show window
    TextureVisualVerifierWindow textureVerifier =
      new TextureVisualVerifierWindow("Visual Texture Verifier");
    // generate array of table information
    int rows = window.getMappedTextureComponentTable().getRowCount();
    LinkedHashMap imageInfo = new LinkedHashMap();
    ArrayList<ArrayList<String>> files = new ArrayList<ArrayList<String>>();
    for (int i = 0; i < rows; i++) {
      String filename = WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(),
                                                          i, "File Found");
      String imagePath = "";
      for (int q = 0; q < this.texturePaths.size(); q++) {
        if (this.texturePaths.get(q).getName().equalsIgnoreCase(filename)) {
          imagePath = (this.texturePaths.get(q)).getAbsolutePath();
        }
      }
      String optionNumber = WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(),
                                                              i, "Option #");
      String description = WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(),
                                                             i, "Description");
      ArrayList<String> rowInfo = new ArrayList<String>();
      rowInfo.add(imagePath);
      rowInfo.add(optionNumber);
      rowInfo.add(description);
      files.add(rowInfo);
    } // for
    textureVerifier.setImagesPaths(files);
    textureVerifier.displayThumbnails(0);
  } // showVisualVerifier

  /**
   * Collapses option rows that share the fields picked by the filter checkboxes. Keys join the
   * picked fields in the order catalog, option number, description, group number, group
   * description. A later row with the same key replaces the stored values but keeps the first
   * row's position, as LinkedHashMap.put does. With no box checked every key is empty, so the
   * table shrinks to one row holding the last row's values.
   */
  private void filterOptions() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    // filter key -> catalog | option number | option desc | group number | group desc
    LinkedHashMap duplicateRemovalList = new LinkedHashMap();
    ComponentTable tableModel = window.getMappedTextureComponentTable();

    for (int i = 0; i < window.getMappedTextureComponentTable().getRowCount(); i++) {
      String optionNumber = WizardUtility.getTableStringValue(tableModel, i, "Option #");
      String optionDescription =
        WizardUtility.getTableStringValue(tableModel, i, "Description");
      String groupNumber = WizardUtility.getTableStringValue(tableModel, i, "Group #");
      String groupDescription =
        WizardUtility.getTableStringValue(tableModel, i, "Group Description");
      String catalog = WizardUtility.getTableStringValue(tableModel, i, "Catalog");

      String key = "";
      if (window.getFilterOptionsByCatalogCheckBox().isSelected()) {
        key = key + catalog;
      }
      if (window.getFilterOptionsByOptionNumberCheckBox().isSelected()) {
        key = key + optionNumber;
      }
      if (window.getFilterOptionsByOptionDescriptionCheckBox().isSelected()) {
        key = key + optionDescription;
      }
      if (window.getFilterOptionsByGroupNumberCheckBox().isSelected()) {
        key = key + groupNumber;
      }
      if (window.getFilterOptionsByGroupDescriptionCheckBox().isSelected()) {
        key = key + groupDescription;
      }
      ArrayList<String> row = new ArrayList<String>();
      row.add(catalog);
      row.add(optionNumber);
      row.add(optionDescription);
      row.add(groupNumber);
      row.add(groupDescription);
      duplicateRemovalList.put(key, row);
    } // for

    // Removing index 0 once per original row empties the table; the rebuilt rows get blank result
    // columns.
    int rows = tableModel.getModel().getRowCount();
    for (int x = 0; x < rows; x++) {
      tableModel.removeRow(0);
    }
    // Both caches describe the old table contents, so they are dropped along with it.
    this.optionFilenames = new LinkedHashMap<Integer, ArrayList<String>>();
    this.patternList = new LinkedHashMap<String, ArrayList<String>>();

    Set keys = duplicateRemovalList.keySet();
    // The keys are read back in first-insertion order, so the surviving rows keep the order in
    // which each key first appeared.
    for (int i = 0; i < duplicateRemovalList.size(); i++) {
      String key = keys.toArray()[i].toString();
      LinkedHashMap row = new LinkedHashMap();
      ArrayList<String> values = (ArrayList<String>) duplicateRemovalList.get(key);

      String catalog = values.get(0);
      String optionNumber = values.get(1);
      String description = values.get(2);
      String groupNumber = values.get(3);
      String groupDescription = values.get(4);

      row.put("Catalog", catalog);
      row.put("Option #", optionNumber);
      row.put("Description", description);
      // group
      row.put("Group #", groupNumber);
      row.put("Group Description", groupDescription);
      // defaults
      row.put("Generated", "");
      row.put("File Found", "");
      row.put("Matched", "");

      row.put("By Pattern", false);
      row.put("Pattern", "");
      tableModel.addRow(row);
    }
    window.getOptionCountLabel().setText("Option count: " + duplicateRemovalList.size());
  } // filterOptions

  /**
   * Deletes every option row whose chosen column contains the search text, ignoring case. Walking
   * from the last row down keeps the unvisited indexes valid. An empty search text is contained in
   * every string, so it removes all rows.
   */
  private void removeRows() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    ComponentTable tableModel = window.getMappedTextureComponentTable();

    String searchText = window.getRemoveRowsByText().getText();
    String searchInColumn = window.getRemoveRowsByBox().getSelectedItem().toString();

    for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
      String text = WizardUtility.getTableStringValue(tableModel, i, searchInColumn);
      if (text.toLowerCase().contains(searchText.toLowerCase())) {
        tableModel.removeRow(i);
      }
    }
    window.getOptionCountLabel().setText("Option count: " + tableModel.getRowCount());
  } // removeRows

  /**
   * Copies each option row's File Found texture into destination under the name that
   * generateMatchFilename returns for texturePatternName and the row's option and group fields,
   * with extension added. The first pass counts how many rows use each texture. The second copies
   * only when the duplicate checkbox is set or at most one row uses the texture, so a texture
   * mapped to two options is skipped for both unless duplicates are allowed. Copy failures are
   * printed and the loop goes on.
   */
  private void autoRenameTextures(String texturePatternName, String extension,
                                  String destination) {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    ComponentTable tableModel = window.getMappedTextureComponentTable();

    // original texture name, generated filename
    ArrayList<ValuePair> nameMapping = new ArrayList<ValuePair>();

    // copy texture with new name into directory
    // if alternatives exist, skip the copy
    LinkedHashMap alternatives = new LinkedHashMap();
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      String optionNumber = WizardUtility.getTableStringValue(tableModel, i, "Option #");
      String description = WizardUtility.getTableStringValue(tableModel, i, "Description");
      String filename = WizardUtility.getTableStringValue(tableModel, i, "File Found");

      // Rows with a blank File Found are grouped under the empty string as well; the second pass
      // skips them.
      if (alternatives.get(filename) == null) {
        alternatives.put(filename, new ArrayList());
      }
      ((ArrayList) alternatives.get(filename)).add(optionNumber + description);
    }

    for (int i = 0; i < tableModel.getRowCount(); i++) {
      String optionNumber = WizardUtility.getTableStringValue(tableModel, i, "Option #");
      String description = WizardUtility.getTableStringValue(tableModel, i, "Description");
      String groupNumber = WizardUtility.getTableStringValue(tableModel, i, "Group #");
      String groupDescription =
        WizardUtility.getTableStringValue(tableModel, i, "Group Description");
      String textureName = WizardUtility.getTableStringValue(tableModel, i, "File Found");
      System.out.println(optionNumber);
      if (!textureName.equals("")) {
        // Every non-blank name was stored in alternatives by the first pass, so the size test
        // below is what decides whether a copy is made.
        if ((window.getCreateDuplicateTexturesAsNeededCheckBox().isSelected()) ||
            (alternatives.get(textureName) != null)) {

          // there is only ONE choice... copy
          if (window.getCreateDuplicateTexturesAsNeededCheckBox().isSelected() ||
              ((ArrayList) alternatives.get(textureName)).size() <= 1) {
            // Resolves the name against the loaded textures, ignoring case.
            String textureSource = getPathOfTextureName(textureName);
            String textureFilename =
              generateMatchFilename(texturePatternName, optionNumber, description, groupNumber,
                                    groupDescription);
            System.out.println("Created: " + textureFilename);
            // Destination and extension are joined exactly as typed; an empty extension leaves the
            // generated name without a suffix.
            String newName = destination + File.separator + textureFilename + extension;

            File source = new File(textureSource);
            File dest = new File(newName);
            nameMapping.add(new ValuePair(textureName, textureFilename));
            System.out.println(source + "->" + dest);
            try {
              WizardUtility.copyFile(source, dest);
            } catch (IOException e) {
              e.printStackTrace();
            }
          } // if
        } // if
      } // if
    } // for

    // The log starts with a Pattern line and then holds one original, generated pair per copied
    // row, and it is written to name_mappings.csv in the client analysis folder.
    String log = "Pattern: " + texturePatternName + "\n";
    for (int i = 0; i < nameMapping.size(); i++) {
      log += nameMapping.get(i).getName() + ", " + nameMapping.get(i).getValue() + "\n";
    }
    WizardUtility.writeFile(DirectoryStructure.getDataClientDateAnalysisFolder() + File.separator +
                   "name_mappings.csv", log);
  } // autoRenameTextures

  /**
   * Returns the absolute path of the first loaded texture whose name equals name ignoring case, or
   * null when no such texture is loaded.
   */
  private String getPathOfTextureName(String name) {
    for (int i = 0; i < this.texturePaths.size(); i++) {
      if (this.texturePaths.get(i).getName().equalsIgnoreCase(name)) {
        return (this.texturePaths.get(i)).getAbsolutePath();
      }
    }
    return null;
  } // getPathOfTextureName

  /**
   * Copies every loaded texture into a chosen directory under its bare file name, so
   * subdirectories are flattened. A file already present under that name is left alone and not
   * counted. The count is raised before each copy, so a copy that throws still counts.
   */
  private void moveTextures() {
    int pathsize = texturePaths.size();
    // where to copy to
    File destination = WizardUtility.getDirectoryFromDialog(window);
    if (destination == null) {
      return;
    }
    int copyCount = 0;
    for (int i = 0; i < pathsize; i++) {
      WizardFile filename = texturePaths.get(i);
      File newFile = new File(destination.getAbsolutePath() + File.separator + filename.getName());
      if (!newFile.exists()) {
        copyCount++;
        try {
          WizardUtility.copyFile(filename.getFile(), newFile);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } // for
    WizardUtility.showInfoMessage("File Copy", "Copied " + copyCount + " files.");
  } // moveTextures

  /**
   * Applies the name typed in the edit dialog to the selected texture. The selected row index is
   * used directly as the texturePaths index, which holds while the filename list rows stay in the
   * order LoadTexturesTask added them. The path list and the table cell are updated before the
   * file on disk is renamed through IOUtility.
   */
  private void acceptTextureFilenameRename(ResourceMapWindow window) {
    int row = window.getTextureFilenamesList().getSelectedRow();
    if (row == -1) {
      return;
    }

    String oldFilename =
      WizardUtility.getTableStringValue(window.getTextureFilenamesList(), row, 0);
    String filename = this.editTextDialog.getNewText().getText();

    String textureFileLocation =
      WizardUtility.getTableStringValue(window.getTextureFilenamesList(), row, 1);
    this.texturePaths.set(row, new WizardFile(textureFileLocation + File.separator + filename));
    // get the textfield value, set it over the old
    window.getTextureFilenamesListModel().setValueAt(filename, row, 0);
    IOUtility.renameFile(textureFileLocation + File.separator + oldFilename,
                         textureFileLocation + File.separator + filename);
    this.editTextDialog.dispose();
  } // acceptTextureFilenameRename

  /**
   * Opens an edit dialog seeded with the selected file name; the rename happens only when its OK
   * button reaches acceptTextureFilenameRename. With no selection no dialog opens.
   */
  private void renameTextureFilename(ResourceMapWindow window) {
    int row = window.getTextureFilenamesList().getSelectedRow();
    if (row == -1) {
      return;
    }

    String filename =
      WizardUtility.getTableStringValue(window.getTextureFilenamesList(), row, 0);
    this.editTextDialog = new EditTextDialog("Edit", filename);
    this.editTextDialog.getOkButton().addActionListener(this);
  } // renameTextureFilename

  /**
   * Finds the next texture filename containing the search text. For example, with row 4 selected
   * and the next match at row 7, row 7 is selected and scrolled into view, and the next press
   * starts at row 8. A miss shows an error and resets the start to 0. When an image viewer already
   * exists, the image follows the new selection.
   */
  private void searchTextureFilenamesTable(ResourceMapWindow window) {
    String searchText = window.getSearchFilenamesText().getText();
    if (searchText.equals("")) {
      return;
    }
    int row = window.getTextureFilenamesList().getSelectedRow();
    // The search starts one row below the selection; with none selected getSelectedRow is -1, so
    // the search starts at row 0.
    window.getTextureFilenamesListModel().setCurrentSearchRow(row + 1);
    int location =
      searchTable(window.getTextureFilenamesList(), searchText, 0,
                  window.getTextureFilenamesListModel().getCurrentSearchRow());
    if (location == -1) {
      WizardUtility.showErrorMessage("Search", searchText + " not found.");
      window.getTextureFilenamesListModel().setCurrentSearchRow(0);
      return;
    } else {
      window.getTextureFilenamesListModel().setCurrentSearchRow(location + 1);
    }
    System.out.println(location);
    window.getTextureFilenamesList().changeSelection(location, 0, false, false);
    window.getTextureFilenamesList()
                .scrollRectToVisible(window.getTextureFilenamesList().getCellRect(location, 0,
                                                                                  true));
    if (ImageViewDialog.getInstance() != null) {
      viewImage(window);
    }
  } // searchTextureFilenamesTable

  /**
   * Unlike the filename search, the start comes from the table's stored search row rather than the
   * selection, so repeated presses step through successive matches in the chosen column. A match
   * moves the stored start to the row below it, and a miss resets it to 0, so the next press
   * starts again from the top.
   */
  private void searchOptionTable(ResourceMapWindow window) {
    int column =
      WizardUtility.getColumnIndexInTable(window.getSearchInBox().getSelectedItem().toString(),
                                          window.getMappedTextureComponentTable());
    // column not found
    if (column == -1) {
      return;
    }
    String searchText = window.getSearchText().getText();
    // nothing to search
    if (searchText.equals("")) {
      return;
    }
    int location =
      searchTable(window.getMappedTextureComponentTable(), searchText, column,
                  window.getMappedTextureComponentTable().getCurrentSearchRow());
    if (location == -1) {
      WizardUtility.showErrorMessage("Search", searchText + " not found.");
      // reset cycle on no match
      window.getMappedTextureComponentTable().setCurrentSearchRow(0);
      return;
    } else {
      window.getMappedTextureComponentTable().setCurrentSearchRow(location + 1);
    }
    // select + scroll
    System.out.println(location);
    window.getMappedTextureComponentTable().changeSelection(location, 0, false, false);
    window.getMappedTextureComponentTable()
                .scrollRectToVisible(window.getMappedTextureComponentTable().getCellRect(location,
                                                                                         0,
                                                                                         true));
  } // searchOptionTable

  /**
   * Tests only the patterns whose column 3 box is ticked. The caches are not reset here, so each
   * Generated list grows by the names produced in this run.
   */
  private void testSelectedPatterns(ResourceMapWindow window) {
    int size = window.getTexturePatternsListModel().getRowCount();
    ArrayList<Integer> selectedTestIndexes = new ArrayList<Integer>();
    for (int x = 0; x < size; x++) {
      // row value of checkbox
      boolean result =
        (Boolean) WizardUtility.getTableValue(window.getTexturePatternsList(), x, 3);
      if (result) {
        selectedTestIndexes.add(x);
      } // if
    } // for
    new TestPatternTask(selectedTestIndexes).execute();
  } // testSelectedPatterns

  /**
   * Unticks the test box in column 3 of every pattern row, so a later testSelectedPatterns would
   * test none.
   */
  private void clearAllCheckedPatternTests(ResourceMapWindow window) {
    int count = window.getTexturePatternsListModel().getRowCount();
    for (int i = 0; i < count; i++) {
      window.getTexturePatternsListModel().setValueAt(false, i, 3);
    }
  } // clearAllCheckedPatternTests

  /**
   * Turns the selected option's Matched filename into a pattern that ties that option to that one
   * file. The name is cut at its first dot, so option 12 with description Oak and file oak_1.jpg
   * give [@{12Oak}{oak_1}] with extension .jpg. A name without a dot makes indexOf return -1 and
   * substring throw. The row is appended with no duplicate check.
   */
  private void mapOptionToOneFilename(ResourceMapWindow window) {
    int row = window.getMappedTextureComponentTable().getSelectedRow();
    if (row == -1) {
      return;
    }
    String filename =
      WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), row, "Matched");
    String optionNumber =
      WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), row, "Option #");
    String desc = WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), row,
                                                    "Description");
    if (filename != null && !filename.equals("") && optionNumber != null &&
        !optionNumber.equals("")) {
      String newFilename = filename.substring(0, filename.indexOf('.'));
      String newPattern = "[@{" + optionNumber + desc + "}{";
      newPattern += newFilename + "}]";
      Vector v = new Vector();
      v.add(newPattern);
      v.add(".jpg");
      v.add("");
      v.add(new Boolean(false));
      window.getTexturePatternsListModel().addRow(v);
    }
  } // mapOptionToOneFilename
  
  /**
   * Builds the same kind of pattern as mapOptionToOneFilename, but takes the file name from the
   * selected row of the texture filename list; both an option row and a filename row must be
   * selected.
   */
  private void mapOneToOneFromList() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    int row = window.getMappedTextureComponentTable().getSelectedRow();
    if (row == -1) {
      return;
    }
    int filerow = window.getTextureFilenamesList().getSelectedRow();
    if (filerow == -1) {
      return;
    }

    String filename = 
            WizardUtility.getTableStringValue(window.getTextureFilenamesList(), filerow, "Filename");

    String optionNumber =
      WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), row, "Option #");
    String desc = WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), row,
            "Description");
    if (filename != null && !filename.equals("") && optionNumber != null &&
        !optionNumber.equals("")) {
      String newFilename = filename.substring(0, filename.indexOf('.'));
      String newPattern = "[@{" + optionNumber + desc + "}{";
      newPattern += newFilename + "}]";
      Vector v = new Vector();
      v.add(newPattern);
      v.add(".jpg");
      v.add("");
      v.add(new Boolean(false));
      window.getTexturePatternsListModel().addRow(v);
    }
  } // mapOneToOneFromList

  /**
   * Writes a three-part report: filenames whose Matched cell reads false, each File Found name
   * with the number of option rows that use it in first-seen order, and options without a File
   * Found. The output file is chosen only after the first two parts are built, so cancelling
   * discards them.
   */
  private void writeTextureAnalysisToFile(ResourceMapWindow window) {
    Set filenames = new HashSet();
    LinkedHashMap numberOfTimesUsed = new LinkedHashMap();

    // read in used
    int filesMapped = window.getMappedTextureComponentTable().getRowCount();
    for (int i = 0; i < filesMapped; i++) {
      // used texture filenames
      String filename =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "File Found");
      if (filename != null && !filename.equals("")) {
        if (numberOfTimesUsed.get(filename) == null) {
          numberOfTimesUsed.put(filename, new Integer(1));
        } else {
          numberOfTimesUsed.put(filename,
                                ((Integer) numberOfTimesUsed.get(filename)).intValue() + 1);
        }
      } // if
    } // for

    String buffer = "Unmatched filenames\n\n";
    int listSize = window.getTextureFilenamesList().getRowCount();
    for (int i = 0; i < listSize; i++) {
      String filename = WizardUtility.getTableStringValue(window.getTextureFilenamesList(), i,
                                                          "Filename");
      String matched = WizardUtility.getTableStringValue(window.getTextureFilenamesList(), i,
                                                         "Matched");
      System.out.println("Match: " + matched);
      // The Matched cell is compared as text, so only cells whose string form is false, in any
      // case, are listed as unmatched.
      if (matched.equalsIgnoreCase("false")) {
        buffer += filename + "\n";
      } // if
    } // for
    buffer += "\n\nMatched Filenames\n";
    buffer += "Filename,Number of time mapped\n";
    Set keys = numberOfTimesUsed.keySet();
    for (int i = 0; i < keys.size(); i++) {
      String key = keys.toArray()[i].toString();
      buffer += key + "," + numberOfTimesUsed.get(key) + "\n";
    }
    // missing optionNumber
    File outfile = WizardUtility.getFileFromDialog(this.window);
    if (outfile == null) {
      return;
    }
    // The HashSet drops repeated option lines but gives them no defined order in the report.
    Set s = new HashSet();
    for (int i = 0; i < window.getMappedTextureComponentTable().getRowCount(); i++) {
      String groupNumber =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i, "Group #");
      String groupDescription =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "Group Description");

      String optionNumber =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i, "Option #");
      String optionDescription =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "Description");
      String filename =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "File Found");
      if (filename == null || filename.equals("")) {
        s.add(optionNumber + "," + optionDescription + "," + groupNumber + "," + groupDescription);
      }
    }
    buffer += "\n\nMissing Or Unmapped Images\n";
    buffer += "Option #,Option Desc,Group #,Group Desc\n";
    for (int i = 0; i < s.size(); i++) {
      buffer += "" + s.toArray()[i] + "\n";
    }
    WizardUtility.writeFile(outfile.getAbsolutePath(), buffer);
  } // writeTextureAnalysisToFile

  private void removeOptionTableRow(ResourceMapWindow window) {
    int[] rows = window.getMappedTextureComponentTable().getSelectedRows();
    // work in reverse
    for (int i = rows.length - 1; i >= 0; i--) {
      window.getMappedTextureComponentTable().removeRow(rows[i]);
    }
    window.getOptionCountLabel().setText("Option count: " +
                                         window.getMappedTextureComponentTable().getRowCount());
  } // removeOptionTableRow

  /**
   * Collects option rows whose By Pattern cell reads false as CSV lines holding option number,
   * description, group number, group description and the Matched value. Lines are keyed by option
   * number plus description, so a repeated option keeps its first position but takes the text of
   * its last row. Nothing is written if the dialog is cancelled.
   */
  private void writeUnmatchedOptionsToFile(ResourceMapWindow window) {
    // find all optionNumber that do NOT have a matched filename
    int count = window.getMappedTextureComponentTable().getRowCount();
    String buffer = "Unmatched Options\n";
    buffer += "Option Number,Option Description,Group Number,Group Description,Possible filename\n";

    // File
    File outputFile = WizardUtility.getFileFromDialog(this.window);
    if (outputFile == null) {
      return;
    }

    LinkedHashMap duplicate = new LinkedHashMap();
    for (int i = 0; i < count; i++) {
      String optionNumber =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i, "Option #");
      String optionDescription =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "Description");
      String filename =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i, "Matched");
      String groupNumber =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i, "Group #");
      String groupDescription =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "Group Description");
      // By Pattern is looked up by column index; the cell's text must be exactly false for the row
      // to be listed.
      String buffer2 =
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          WizardUtility.getColumnIndexInTable("By Pattern",
                                                                              window.getMappedTextureComponentTable()));
      if (buffer2.equals("false")) {
        System.out.println(optionNumber + " = " + filename);
        String dbEntry = "" + optionNumber + ",";
        dbEntry += optionDescription + ",";
        dbEntry += "" + groupNumber + ", " + groupDescription + ",";
        dbEntry += "" + filename + "\n";
        duplicate.put(optionNumber + optionDescription, dbEntry);
      }
    } // for
    String acumulate = "";
    Set keys = duplicate.keySet();
    for (int i = 0; i < duplicate.size(); i++) {
      acumulate += (String) duplicate.get(keys.toArray()[i].toString());
    }
    WizardUtility.writeFile(outputFile.getAbsolutePath(), acumulate);
  } // writeUnmatchedOptionsToFile

  /**
   * Adds one Finish_Texture_File row to the maps model for each selected pattern, tagged with the
   * client abbreviation and a sequence number that restarts at 1 on every press. Pattern and
   * extension are stored together as pattern[extension], so abc and .jpg give abc[.jpg].
   * loadDatabaseFinishTexturesMappings splits that form at the last bracket.
   */
  private void addPatternToDatabaseTable(ResourceMapWindow window) {
    // add all selected (shift/ctrl) onto the mapping window in the first tab
    int[] selectedItems = window.getTexturePatternsList().getSelectedRows();
    int counter = 1;
    for (int selectedItem : selectedItems) {
      String filenamePattern =
        WizardUtility.getTableStringValue(window.getTexturePatternsList(), selectedItem, 0);
      String extension =
        WizardUtility.getTableStringValue(window.getTexturePatternsList(), selectedItem, 1);
      Vector v = new Vector();
      v.add("Finish_Texture_File");
      v.add(Registry.getClient().getAbbreviation());

      v.add("" + (counter++));
      v.add("ON");

      v.add(filenamePattern + "[" + extension + "]");
      v.add("");

      v.add("finish");
      v.add("net.dalmedex.icebox.attribute.mappers.CatalogImportWizardDefaultResourceMapper");
      v.add("01-01-2001");
      v.add("");
      window.getMapsModel().addRow(v);
    }
  } // addPatternToDatabaseTable

  /**
   * Writes one CSV line per option row: option number, description, and the File Found name passed
   * through WizardUtility.padText with a space and 25. Nothing is written if the dialog is
   * cancelled.
   */
  private void writeMatchesToFile(ResourceMapWindow window) {
    File outputFile = WizardUtility.getFileFromDialog(window);
    if (outputFile == null) {
      return;
    }
    // write to file
    String buffer = "";
    buffer += "Option Number,Option Description,Matched To\n\n";
    for (int i = 0; i < window.getMappedTextureComponentTable().getRowCount(); i++) {
      buffer +=
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i, "Option #") +
          ",";
      buffer +=
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), i,
                                          "Description") + ",";
      buffer +=
        WizardUtility.padText(" ", 25, WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(),
                                                                         i, "File Found")) + "\n";
    }
    WizardUtility.writeFile(outputFile.getAbsolutePath(), buffer);
  } // writeMatchesToFile

  /**
   * MatchTask fills each option row's Matched cell with the filenames that score highest for it.
   */
  private void matchOptionsToFilenames() {
    new MatchTask().execute();
  }

  private void removePattern(ResourceMapWindow window) {
    int[] patterns = window.getTexturePatternsList().getSelectedRows();
    // Going from the last selected index down keeps the lower indexes valid as rows are removed.
    for (int i = patterns.length - 1; i >= 0; i--) {
      if (patterns[i] != -1) {
        window.getTexturePatternsListModel().removeRow(patterns[i]);
      }
    }
  } // removePattern


  /**
   * Tests only the selected pattern. The Generated lists are reset but patternList is kept, so the
   * Pattern combos still list patterns that matched in earlier runs. The Pattern column itself is
   * cleared unless existing matches are to be kept.
   */
  private void testSinglePattern(ResourceMapWindow window) {
    int selectedRow = window.getTexturePatternsList().getSelectedRow();
    if (selectedRow == -1) {
      return;
    }
    this.optionFilenames = new LinkedHashMap<Integer, ArrayList<String>>();
    // clear pattern column
    if (!window.getKeepExistingMatchesCheckBox().isSelected()) {
      WizardUtility.clearTableColumn(window.getMappedTextureComponentTable(),
                                     WizardUtility.getColumnIndexInTable("Pattern",
                                                                         window.getMappedTextureComponentTable()));
    }
    // tempIndex only contains 1 element
    ArrayList<Integer> tempIndex = new ArrayList<Integer>();
    tempIndex.add(selectedRow);
    new TestPatternTask(tempIndex).execute();
  } // testSinglePattern

  /**
   * Resets both caches, blanks every match count and ticks every pattern, then tests all ticked
   * rows, which after the first loop means every row.
   */
  private void testAllPatterns(ResourceMapWindow window) {
    int size = window.getTexturePatternsListModel().getRowCount();
    this.patternList = new LinkedHashMap<String, ArrayList<String>>();
    this.optionFilenames = new LinkedHashMap<Integer, ArrayList<String>>();
    for (int i = 0; i < size; i++) {
      WizardUtility.getTableStringValue(window.getTexturePatternsList(), i, 0);
      window.getTexturePatternsListModel().setValueAt("", i, 2);
      window.getTexturePatternsListModel().setValueAt(true, i, 3);
    }
    ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    for (int i = 0; i < size; i++) {
      boolean result =
        (Boolean) WizardUtility.getTableValue(window.getTexturePatternsList(), i, 3);
      if (result) {
        selectedIndices.add(i);
      }
    }
    new TestPatternTask(selectedIndices).execute();
  } // testAllPatterns

  /**
   * Patterns typed into the text fields go to the top of the patterns table.
   */
  private void addTexturePattern(ResourceMapWindow window) {
    String pattern = window.getTexturePatternText().getText();
    String extension = window.getExtenstionPatternText().getText();
    addTexturePatternToPatternsTable(pattern, extension, true);
  } // addTexturePattern

  /**
   * Adds a pattern row of [pattern, extension, empty count, unticked] unless the exact pattern
   * string is already in column 0 or the pattern is empty. With insertAtTop the row goes to index
   * 0; loaders pass false so rows keep their source order.
   */
  private void addTexturePatternToPatternsTable(String pattern, String extension, boolean insertAtTop) {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    int size = window.getTexturePatternsListModel().getRowCount();
    for (int i = 0; i < size; i++) {
      String buffer =
        WizardUtility.getTableStringValue(window.getTexturePatternsList(), i,
                                          0);
      if (pattern.equals(buffer)) {
        return;
      }
    }
    if (pattern == null || pattern.equals("")) {
      return;
    }

    Vector v = new Vector();
    v.add(pattern);
    v.add(extension);
    v.add("");
    v.add(new Boolean(false));
    if (insertAtTop && (window.getTexturePatternsListModel() != null)) {
      window.getTexturePatternsListModel().insertRow(0, v);
    } else {
      window.getTexturePatternsListModel().addRow(v);
    }
  }

  /**
   * Column 2 holds match counts. Blank counts as 0, and any other non-numeric text makes parseInt
   * throw. A later row whose count exceeds that of the row now at x is moved in front of it.
   */
  private void sortTable(ResourceMapWindow window, JTable tableModel) {
    // sort
    int size = tableModel.getRowCount();
    for (int x = 0; x < size; x++) {
      String temp =
        WizardUtility.getTableStringValue(tableModel, x, 2);
      if (temp.equals("")) {
        temp = "0";
      }
      Integer firstCount = Integer.parseInt(temp);
      for (int z = x; z < size; z++) {
        temp =
          WizardUtility.getTableStringValue(tableModel, z, 2);
        if (temp.equals("")) {
          temp = "0";
        }
        Integer secondCount = Integer.parseInt(temp);
        // With counts 2, blank, 5, 3: pass x=0 moves the 5 to the front (5, 2, blank, 3); pass x=1
        // moves the 3 up (5, 3, 2, blank); later passes change nothing. firstCount follows the
        // moved row, so only a still larger count moves in front of it afterwards.
        if (secondCount > firstCount) {
          // The table's model must be a BasicTableModel; the row's data list is taken out and put
          // back whole at index x.
          ArrayList row =
            (ArrayList) ((BasicTableModel) tableModel.getModel()).getData().get(z);
          ((BasicTableModel) tableModel.getModel()).removeRow(z);
          ((BasicTableModel) tableModel.getModel()).insertRow(x, row);
          firstCount = secondCount;
        }
      }
    }
  } // sortTable


  /**
   * Shows the texture at the selected filename row, or at row 0 with none selected. The row is
   * used as a texturePaths index, so the list must be non-empty and in load order.
   */
  private void viewImage(ResourceMapWindow window) {
    int row = window.getTextureFilenamesList().getSelectedRow();
    if (row == -1) {
      row = 0;
    }
    // The dialog returned by getInstance is kept, so tableChanged can tell that a viewer exists.
    this.imageViewer = ImageViewDialog.getInstance("Image View", texturePaths.get(row).getAbsolutePath());
  } // viewImage

  /**
   * Scans from start for the first cell in column whose text contains searchText, ignoring case;
   * returns -1 when there is none, which includes a start at or past the last row.
   */
  private int searchTable(JTable table, String searchText, int column, int start) {
    int rows = table.getRowCount();
    for (int i = start; i < rows; i++) {
      String textureFilename =
        WizardUtility.getTableStringValue(table, i, column);
      if (textureFilename.toLowerCase().contains(searchText.toLowerCase())) {
        return i;
      }

    }
    return -1;
  } // searchTable

  private String generateMatchFilename(String pattern, String optionNumber, String desc,
                                       String groupNumber, String groupDesc) {
    ArrayList<String> tokens = parseTexturePattern(pattern);
    String matchString = "";
    for (int i = 0; i < tokens.size(); i++) {
    }
    return matchString;
  } // generateMatchFilename

  /**
   * Builds the text to compare from the option number, the description, or both in that order, as
   * set by the two checkboxes, and scores it against the filename with
   * MatchingUtility.compareStrings. With both boxes off an empty string is compared.
   */
  private double matchOption(int optionRow, String textureFilename) {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    String optionNumberDesc = "";
    if (window.getPatternMatchByOptionNumberCheckBox().isSelected()) {
      optionNumberDesc +=
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), optionRow,
                                          "Option #");
    }
    if (window.getPatternMatchByDescriptionCheckBox().isSelected()) {
      optionNumberDesc +=
        WizardUtility.getTableStringValue(window.getMappedTextureComponentTable(), optionRow,
                                          "Description");
    }
    return MatchingUtility.compareStrings(optionNumberDesc, textureFilename);
  } // matchOption

  /**
   * The filename table is emptied before loading starts, and LoadTexturesTask replaces
   * texturePaths and textureFilenames. Cancelling the dialog leaves everything as it was.
   */
  private void browseTextureLocation(ResourceMapWindow window) {
    File result = WizardUtility.getDirectoryFromDialog(window);
    if (result != null) {
      window.getTextureFileLocationText().setText(result.getAbsolutePath());
      window.getTextureFilenamesListModel().clearTable();
      System.out.println("File: " + result.getAbsolutePath());

      new LoadTexturesTask(result.getAbsolutePath()).execute();
    } // load texture files
  } // browseTextureLocation

  /**
   * Splits a texture pattern into bracketed tokens and single characters.
   *
   * @param texturePattern String
   * @return ArrayList<String>
   */
  private ArrayList<String> parseTexturePattern(String texturePattern) {
    ArrayList<String> parsedTokens = new ArrayList<String>();
    String buffer = texturePattern;
    // For a[bc]d the loop yields a, then bc without its brackets, then d. A [ with no later ] is
    // dropped and parsing goes on with the next character.
    while (buffer.length() > 0) {
      char currentChar = buffer.charAt(0);
      if (currentChar == '[') {
        String tempToken = readTextSegment("[", "]", buffer, 0);
        if (tempToken == null) {
          // remove characteres and attempt to continue
          buffer = buffer.substring(1);
          continue;
        } else {
          int tokenLength = tempToken.length();
          if (tokenLength != -1) {
            // tempToken runs from the [ up to but not including the ], so skipping its length plus
            // one also removes the ].
            buffer = buffer.substring(tokenLength + 1);
            String finaltoken = tempToken.replace("[", "").replace("]", "");
            parsedTokens.add(finaltoken);
          }
        }
      } else {
        parsedTokens.add("" + buffer.charAt(0));
        buffer = buffer.substring(1);
      } // if
    } // while
    return parsedTokens;
  } // parseTexturePattern

  /**
   * Drops the first character of the segment, which is the start tag when that tag is one
   * character long. When no segment is found, readTextSegment returns null and the substring call
   * throws.
   */
  public static String readTextBetween(String startTag, String endTag, String buffer, int start) {
    return readTextSegment(startTag, endTag, buffer, start).substring(1);
  } // readTextBetween

  // returns the text from the start tag up to (not including) the end tag, or null
  public static String readTextSegment(String startTag, String endTag, String buffer, int start) {
    // With start 0, as parseTexturePattern calls it, a missing start tag makes the search begin at
    // 0, and null comes back when no end tag follows the start tag.
    String text = buffer.substring(start);
    int startIndex = text.indexOf(startTag, start);
    if (startIndex == -1) {
      startIndex = start;
    }
    int endIndex = text.indexOf(endTag, start + startIndex);
    if (startIndex <= endIndex && startIndex != -1 && endIndex != -1) {
      if (endIndex > text.length()) {
        endIndex = text.length();
      }
      return text.substring(startIndex, endIndex);
    }
    return null;
  } // readTextSegment

  /**
   * Pairs the i-th start tag index with the i-th end tag index from XMLUtility.getAllIndexes and
   * returns the text between them, start tag included and end tag excluded. There must be at least
   * as many end tags as start tags, each after its partner, or substring throws. Null or empty
   * input gives an empty list.
   */
  public static ArrayList<String> getAllOccurences(String firstTag, String secondTag,
                                                   String buffer) {
    ArrayList<String> values = new ArrayList<String>();
    if (buffer == null || buffer.equals("")) {
      return values;
    }

    // get all opening tags
    ArrayList<Integer> openings = XMLUtility.getAllIndexes(buffer, firstTag);
    // get all closing tags
    ArrayList<Integer> closings = XMLUtility.getAllIndexes(buffer, secondTag);

    for (int i = 0; i < openings.size(); i++) {
      String temp = buffer.substring(openings.get(i), closings.get(i));
      values.add(temp);
    }
    return values;
  } // getAllOccurences

  /**
   * Appends one row per distinct finish option across all registry catalogs to the option table,
   * without clearing rows already there. Options are gathered per catalog and finish type and
   * sorted. They are then deduplicated on catalog plus option number plus description, where the
   * first occurrence fixes the position and the last supplies the object. Finally they are sorted
   * again by group name and option number.
   */
  private void refreshTextureOptionsList(ResourceMapWindow window) {
    // get all finish options for unique finish options
    LinkedHashMap options = Registry.getUniqueFinishOptions();
    Set keys = options.keySet();
    ArrayList<String> uniqueCatalogKeys = new ArrayList<String>();
    for (int i = 0; i < keys.size(); i++) {
      String key = keys.toArray()[i].toString();
      FinishOption temp = (FinishOption) options.get(key);
      uniqueCatalogKeys.add(key);
    }

    // get all finish options for all catalogs
    LinkedHashMap<String, LinkedHashMap> totalOptions = new LinkedHashMap<String, LinkedHashMap>();
    ArrayList<OptionTablePOJO> catalogOptionLists = new ArrayList<OptionTablePOJO>();
    for (int i = 0; i < Registry.getClient().getCatalogs().size(); i++) {
      Catalog catalog = Registry.getClient().getCatalogs().get(i);
      LinkedHashMap list = catalog.getFinishList();
      Set finishKeys = list.keySet();

      for (int q = 0; q < list.size(); q++) {
        String key = finishKeys.toArray()[q].toString();
        FinishType obj = (FinishType) list.get(key);
        for (int y = 0; y < obj.getOptions().size(); y++) {
          catalogOptionLists.add(new OptionTablePOJO(catalog.getShortName(),
                                                     obj, obj.getOptions().get(y)));
        } // optons
      } // finsh type
    } // catalogs
    System.out.println("Found Options: " + catalogOptionLists.size());
    Collections.sort(uniqueCatalogKeys);
    Collections.sort(catalogOptionLists);

    LinkedHashMap compData = new LinkedHashMap();
    for (int i = 0; i < catalogOptionLists.size(); i++) {
      // Catalog, option number and description are joined without a separator to form the
      // deduplication key.
      compData.put(catalogOptionLists.get(i).catalog + catalogOptionLists.get(i).option.getNumber() +
                   catalogOptionLists.get(i).option.getDescription(), catalogOptionLists.get(i));
    }
    System.out.println("Sorted Master List");
    ArrayList<OptionTablePOJO> masterList = new ArrayList<OptionTablePOJO>();
    Set tempKeys = compData.keySet();
    for (int i = 0; i < tempKeys.size(); i++) {
      masterList.add((OptionTablePOJO) compData.get(tempKeys.toArray()[i].toString()));
    }
    Collections.sort(masterList);
    System.out.println("Adding to table");
    for (int i = 0; i < masterList.size(); i++) {
      OptionTablePOJO currentPointer = masterList.get(i);
      {
        FinishOption currentOption = currentPointer.option;

        LinkedHashMap row = new LinkedHashMap();
        row.put("Catalog", currentPointer.catalog);
        row.put("Option #", currentOption.getNumber());
        row.put("Description", currentOption.getDescription());
        row.put("Generated", "");
        row.put("File Found", "");
        row.put("Matched", "");
        row.put("By Pattern", false);
        row.put("Pattern", "");
        String groupDesc = "";
        FinishType ft = currentPointer.type;
        String groupNumber = "";
        // A missing finish type leaves both group cells blank.
        if (ft != null) {
          groupNumber = ft.getName();
          groupDesc = ft.getDescription();
        }
        row.put("Group #", groupNumber);
        row.put("Group Description", groupDesc);
        window.getMappedTextureComponentTable().addRow(row);
      } // option
    } // optionNumber
    window.getOptionCountLabel().setText("Option count: " +
                                         window.getMappedTextureComponentTable().getRowCount());
    WizardUtility.packColumns(window.getMappedTextureComponentTable(),
                          5);
  } // refreshTextureOptions


  /**
   * Removes the selected resource mapping row when the selection lies within the table, then lets
   * the window refresh its mapped state.
   */
  private void deleteRow() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    int row = window.getResourceTable().getSelectedRow();
    int rowCount = window.getResourceTable().getRowCount();
    if (row >= 0 && row < rowCount) {
      window.getResourceModel().removeRow(row);
    }
    window.updateMapped();
  } // deleteRow

  /**
   * Fills the window's static combo lists from five distinct-value queries: attribute names,
   * reference ids, modifiers, catalog types and class names. The default resource mapper class is
   * always added to the class names. The connection is closed only after the last query.
   */
  private void getComboInfo() {
    MySqlUtility db = new MySqlUtility();
    String[] arrayTemplate = { "" };
    // attribute_group_names
    String query = db.selectDistinctAttribute_Name();
    ArrayList<String> list = db.queryDistinct(query);
    ResourceMapWindow.setAttributeNames(list.toArray(arrayTemplate));

    // references numbers
    query = db.selectDistinctReference_ID();
    list = db.queryDistinct(query);
    ResourceMapWindow.setReferenceIDs(list.toArray(arrayTemplate));

    // modifiers
    query = db.selectDistinctModifiers();
    list = db.queryDistinct(query);
    ResourceMapWindow.setModifiers(list.toArray(arrayTemplate));

    // catalog object types
    query = db.selectDistinctCatalogTypes();
    list = db.queryDistinct(query);
    ResourceMapWindow.setCatalogTypes(list.toArray(arrayTemplate));

    // unique class names/resource names
    query = db.selectDistinctClassName();
    list = db.queryDistinct(query);
    list.add("net.dalmedex.icebox.attribute.mappers.CatalogImportWizardDefaultResourceMapper");
    ResourceMapWindow.setClassNames(list.toArray(arrayTemplate));
    db.closeConnections();
  } // getComboInfo

  /**
   * For each resource row of type Finish_Texture_File, splits column 4 at its last [ into pattern
   * and extension, so abc[.jpg] gives abc and .jpg, and appends the pattern. A value without [
   * makes lastIndexOf return -1 and substring throw.
   */
  private void loadDatabaseFinishTexturesMappings() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    int size = window.getTexturePatternsListModel().getRowCount();
    for (int i = 0; i < size; i++) {
      // filenames
      if (WizardUtility.getTableStringValue(window.getResourceTable(), i,
                                            0).equalsIgnoreCase("Finish_Texture_File")) {
        String newFilenamePattern = WizardUtility.getTableStringValue(window.getResourceTable(), i, 4);
        int bracket = newFilenamePattern.lastIndexOf('[');
        String pattern = newFilenamePattern.substring(0, bracket);
        String extension = newFilenamePattern.substring(bracket + 1, newFilenamePattern.length() - 1);
        System.out.println(pattern + ", " + extension);
        addTexturePatternToPatternsTable(pattern, extension, false);
      }
    }
  }

  /**
   * Reads the resource mappings from the database into the resource table.
   */
  private void init() {
    // The table is cleared first, so a reload does not duplicate rows; rows are then added in the
    // key-set order of the returned map.
    MySqlUtility db = new MySqlUtility();
    String query = db.selectResourceMapping();
    // result <key, array row>
    HashMap result = db.queryResourceMap(query);
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    DefaultTableModel model = window.getResourceModel();

    WizardUtility.clearTable(model);
    // read in entire result set
    for (Integer key : (Set<Integer>) result.keySet()) {
      ArrayList<String> row = (ArrayList<String>) result.get(key);
      // add row
      model.addRow(row.toArray(new String[] { "" }));
    }
    window.updateMapped();
  } // init

  /**
   * Only the table is emptied; the database is untouched until write runs.
   */
  private void clear() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    WizardUtility.clearTable(window.getResourceModel());
    window.updateMapped();
  } // clear

  /**
   * Turns every resource table row into a statement with formatResourceMapping, reading columns 0
   * and 2 to 9 (column 1 is not read). The statements are saved as attribute_mapping.sql in the
   * scratch SQL folder and then committed as one batch.
   */
  private void write() {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    int rows = window.getResourceTable().getRowCount();

    String destinationSQLFile = DirectoryStructure.getScratchSQLFolder();
    // write to a file for storage, milestone commit
    String buffer = "";

    MySqlUtility db = new MySqlUtility();

    for (int i = 0; i < rows; i++) {
      DefaultTableModel model = window.getResourceModel();
      String filename = (String) model.getValueAt(i, 0);
      String groupname = (String) model.getValueAt(i, 2);
      String modifier = (String) model.getValueAt(i, 3);
      String class_name = (String) model.getValueAt(i, 4);
      String constructor = (String) model.getValueAt(i, 5);
      String method = (String) model.getValueAt(i, 6);
      String object_type = (String) model.getValueAt(i, 7);
      String reference_id = (String) model.getValueAt(i, 8);
      String default_value = (String) model.getValueAt(i, 9);
      String statement =
        db.formatResourceMapping(filename, groupname, modifier, class_name, constructor, method,
                                 object_type, reference_id, default_value);
      buffer += statement + ";\n";
      db.addToBatch(statement);
    }

    // The file is written before the batch is committed.
    WizardUtility.writeFile(destinationSQLFile + File.separator, "attribute_mapping.sql", buffer);
    // commit batch
    db.commitBatch();
    db.closeConnections();
  } // write


  /**
   * Whole-table and header events report -1 as column or row and are ignored. Only changes in the
   * texture filename list have an effect, and only after an image viewer has been opened: the
   * viewer then shows the selected texture again.
   */
  @Override
  public void tableChanged(TableModelEvent e) {
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    int row = e.getFirstRow();
    int column = e.getColumn();
    TableModel model = (TableModel) e.getSource();
    if (column == -1 || row == -1) {
      // on reload of table... firing error
      return;
    }
    String columnName = model.getColumnName(column);
    Object data = model.getValueAt(row, column);

    if (model == window.getTextureFilenamesListModel()) {
      if (this.imageViewer != null) {
        viewImage(window);
      }
    }
  } // tableChanged

  // /////////////////////////////////////////////////////////////////////////////
  // Session methods
  // /////////////////////////////////////////////////////////////////////////////
  @Override
  public void loadDataToSession(String xmlDocument) {
    // Replaces the pattern table with the texture_filename_pattern entries inside
    // resource_mapping, in document order, the layout saveDataFromSession writes. Empty or
    // repeated patterns are skipped by addTexturePatternToPatternsTable.
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    window.getTexturePatternsListModel().clearTable();
    ArrayList<String> allResourceMappings = XMLUtility.getAllOccurences("texture_filename_pattern", XMLUtility.readXMLSegment("resource_mapping", xmlDocument));
    for (int i = 0; i < allResourceMappings.size(); i++) {
      addTexturePatternToPatternsTable(XMLUtility.readXMLSegmentCData("pattern", allResourceMappings.get(i)),
                                       XMLUtility.readXMLSegmentCData("extension", allResourceMappings.get(i)), false);
    }
    WizardUtility.packColumns(window.getTexturePatternsList(), 5);
  } // loadDataToSession

  @Override
  public void saveDataFromSession(BufferedWriter writer, int indentSize) {
    // Each pattern and its extension are written as CDATA, nested one indent level deeper per
    // element, with the cells looked up by their Pattern and Extension headers.
    ResourceMapWindow window = (ResourceMapWindow) this.window;
    XMLUtility.startXMLSegment(writer, "resource_mapping", indentSize + 1);
    for (int row = 0; row < window.getTexturePatternsListModel().getRowCount(); row++) {
      XMLUtility.startXMLSegment(writer, "texture_filename_pattern", indentSize + 2);
      XMLUtility.writeXMLLineCData(writer, "pattern",
                                   WizardUtility.getTableStringValue(window.getTexturePatternsList(), row,
                                                                     "Pattern"), indentSize + 3);
      XMLUtility.writeXMLLineCData(writer, "extension",
                                   WizardUtility.getTableStringValue(window.getTexturePatternsList(), row,
                                                                     "Extension"), indentSize + 3);
      XMLUtility.endXMLSegment(writer, "texture_filename_pattern", indentSize + 2);
    }
    XMLUtility.endXMLSegment(writer, "resource_mapping", indentSize + 1);
  } // saveDataFromSession

  // /////////////////////////////////////////////////////////////////////////////
  // Threading classes
  // /////////////////////////////////////////////////////////////////////////////
  // load texture filenames and paths task
  class LoadTexturesTask extends BaseIndeterminateTask {
    int optionCount = 0;
    String location = "";

    public LoadTexturesTask(String dataLocation) {
      super("Loading Texture Filenames...", Registry.getWizardControl().getWindow());
      this.location = dataLocation;
    }

    /**
     * Lists the directory tree and keeps one WizardFile per file name. When several subdirectories
     * hold the same name, LinkedHashMap.put keeps the first position but the file that comes last
     * in the TreeSet's path order. texturePaths is replaced and sorted, and textureFilenames comes
     * from a separate recursive listing.
     */
    @Override
    public void process(int row) {
      addTextToProgressBar("Starting loading texture filenames...");
      // single call
      TreeSet<File> sortedFiles = WizardUtility.listFilesAsFileFromDirectoryRecursive(location);
      LinkedHashMap<String, WizardFile> t = new LinkedHashMap<String, WizardFile>();

      for (int i = 0; i < sortedFiles.size(); i++) {
        t.put(((File)sortedFiles.toArray()[i]).getName(),
                      new WizardFile((File)sortedFiles.toArray()[i]));
      }

      texturePaths = new ArrayList<WizardFile>();
      Set keys = t.keySet();


      for (int i = 0; i < keys.size(); i++) {
        String key = keys.toArray()[i].toString();
        texturePaths.add(t.get(key));
      }
      // Sorting runs after equal names have been collapsed, so the final order is WizardFile's
      // natural order rather than the path order of the listing.
      Collections.sort(ResourceMapControl.this.texturePaths);

      textureFilenames = WizardUtility.listFilesFromDirectoryRecursive(location);
      addTextToProgressBar("Found texture filenames...");
      addTextToProgressBar("Removing duplicates...");

      // uniquify list
      SortedSet<String> sortedNames = new TreeSet<String>();
      // The TreeSet both removes repeated names and sorts them; the list is then rebuilt from it.
      for (int i = 0; i < textureFilenames.size(); i++) {
        sortedNames.add(textureFilenames.get(i));
      }
      textureFilenames = new ArrayList<String>();
      for (int i = 0; i < sortedNames.size(); i++) {
        textureFilenames.add(sortedNames.toArray()[i].toString());
      }
      setProcessComplete(true);
    }

    /**
     * Adds a filename table row of [name, parent directory, unmatched] per entry. Rows come from
     * texturePaths by index while the count comes from textureFilenames, so both lists must have
     * the same length. The row order matches texturePaths, which other methods rely on when they
     * use a filename row as a texturePaths index.
     */
    @Override
    public void done() {
      ResourceMapWindow window = (ResourceMapWindow) ResourceMapControl.this.window;
      // update table
      for (int i = 0; i < textureFilenames.size(); i++) {
        Vector v = new Vector();
        v.add(((WizardFile)texturePaths.toArray()[i]).getName());
        v.add(((WizardFile)texturePaths.toArray()[i]).getParent());
        v.add(false);
        window.getTextureFilenamesListModel().addRow(v);
      }
      window.getTextureFilenameCountLabel().setText("Texture count: " + texturePaths.size());
      addTextToProgressBar("Loaded texture filenames");
      setProcessComplete(true);
      WizardUtility.packColumns(window.getTextureFilenamesList(), 5);
      super.done();
    } // done
  } // LoadTexturesTask

  /**
   * Scores every loaded filename against each option row and puts the highest-ranked ones in a
   * combo box in that row's Matched cell. The number of steps is the option row count taken when
   * the task is created.
   */
  class MatchTask extends BaseTask {
    int optionCount = 0;

    public MatchTask() {
      super("Matching...", Registry.getWizardControl().getWindow());
      int size = ((ResourceMapWindow) ResourceMapControl.this.window).getMappedTextureComponentTable()
           .getRowCount();
      optionCount = size;
      setNumberSteps(size);
    }

    @Override
    public void process(int row) {
      // The argument is used as the option row index. Scores are keyed by filename, so equal names
      // in the list end up as one entry.
      ResourceMapWindow window = (ResourceMapWindow) ResourceMapControl.this.window;
      int filenameColumn = WizardUtility.getColumnIndexInTable("Filename",
                                                       window.getTextureFilenamesList());
      addTextToProgressBar("Matching option: " +
                           window.getMappedTextureComponentTable()
                           .getValueAt(row, 1));

      LinkedHashMap hash = new LinkedHashMap();
      for (int q = 0; q < window.getTextureFilenamesListModel().getRowCount(); q++) {
        double percent =
          matchOption(row,
                      WizardUtility.getTableStringValue(window.getTextureFilenamesList(),
                                                        q, filenameColumn));
        hash.put(WizardUtility.getTableStringValue(window.getTextureFilenamesList(), q,
                                                   filenameColumn),
                 percent);
      } // q
      // sort hash

      LinkedHashMap sortedList = WizardUtility.sortLinkedHashMap(hash);
      // The first max keys of the sorted map are kept: 0 is treated as 1, a value larger than the
      // number of filenames is cut down to that number, and non-numeric text makes parseInt throw.
      int max = Integer.parseInt(window.getMaximumDisplayedMatchesText().getText());
      max = max == 0 ? 1 : max;

      if (sortedList.size() < max) {
        max = sortedList.size();
      }
      ArrayList<String> tempList = new ArrayList<String>();
      Set keys = sortedList.keySet();
      for (int i = 0; i < max; i++) {
        String key = keys.toArray()[i].toString();
        tempList.add(key);
      } // for
      // A new combo box is built for each option row from the kept filenames, in the sorted map's
      // order.
      JComboBox box = new JComboBox(tempList.toArray());
      int matchedColumn =
        WizardUtility.getColumnIndexInTable("Matched", window.getMappedTextureComponentTable());
      window.getMappedTextureComponentTable().addComponentToCell(row, matchedColumn, box);
    }

    @Override
    public void done() {
      WizardUtility.packColumns(((ResourceMapWindow) ResourceMapControl.this.window)
                            .getMappedTextureComponentTable(), 5);
      super.done();
    } // done
  } // class MatchTask end

  /**
   * Tests each given pattern against the option rows. The constructor takes a copy of the pattern
   * and extension text, the option row count and the lowercased texture names, so later table
   * edits do not change a running test. The step count is patterns times options, and process
   * advances the bar once per option row visited, except for rows passed over by the selected-row
   * filter.
   */
  class TestPatternTask extends BaseTask {
    int optionCount = 0;
    int patternCount = 0;
    int totalMatchedCount = 0;
    // contains index of pattern within list that will be tested
    ArrayList<Integer> patternsIndexList;
    ArrayList<String> patterns;
    ArrayList<String> extensions;
    // optionRows
    int row = 0;
    ResourceMapWindow resourceMapWindow;
    // contains a list of filenames that are lowercase, used for case insensitive compares
    ArrayList<String> lowerCaseFilenames = new ArrayList<String>();
    HashSet<String> matchedFilenames = new HashSet<String>();

    public TestPatternTask(ArrayList<Integer> patterns) {
      super("Testing Pattern...", Registry.getWizardControl().getWindow());
      ResourceMapWindow window = (ResourceMapWindow) ResourceMapControl.this.window;
      // The indexes are copied, so the caller's list can change without affecting the task.
      patternsIndexList = (ArrayList<Integer>) patterns.clone();
      // optimize away extra calls
      this.patterns = new ArrayList<String>();
      this.extensions = new ArrayList<String>();
      for (int i = 0; i < patternsIndexList.size(); i++) {
        String pattern =
          WizardUtility.getTableStringValue(window.getTexturePatternsList(),
                                            patternsIndexList.get(i), "Pattern");
        String extension =
          WizardUtility.getTableStringValue(window.getTexturePatternsList(),
                                            patternsIndexList.get(i), "Extension");
        this.patterns.add(pattern);
        this.extensions.add(extension);
      }
      optionCount = window.getMappedTextureComponentTable().getRowCount();
      ResourceMapWindow mapwindow = (ResourceMapWindow) ResourceMapControl.this.window;
      // number of patterns to test
      int progresSize = patternsIndexList.size() * optionCount;
      // The option row count at creation; process uses it as its loop bound.
      row = mapwindow.getMappedTextureComponentTable().getRowCount();
      setNumberSteps(progresSize);

      // copy texture filenames
      for (int i = 0; i < texturePaths.size(); i++) {
        lowerCaseFilenames.add(texturePaths.get(i).getName().toLowerCase());
      } // for
    } // TestPatternTask

    @Override
    public void process(int patternIndex) {
      // patternIndex indexes the copied lists, while originalPatternIndex is the row in the
      // patterns table that receives this pattern's match count.
      resourceMapWindow = (ResourceMapWindow) ResourceMapControl.this.window;
      int matchedCount = 0;
      // set status text of progress dialog to blank
      getProgressDialog().getDialog().getStatusText().setText("");

      String pattern = patterns.get(patternIndex);
      String extension = extensions.get(patternIndex);
      int originalPatternIndex = patternsIndexList.get(patternIndex);
      addTextToProgressBar("Using pattern: " + pattern + " " + extension);
      int matchedColumn = 0;
      String filename = null;
      int counter = 0;
      for (int i = 0; i < row; i++) {
        // when the checkbox is selected, only the selected option is tested
        if (resourceMapWindow.getTestAllOptionsCheckBox().isSelected() &&
                  (resourceMapWindow.getMappedTextureComponentTable().getSelectedRow() != i)) {
          continue;
        }
        // With stop-at-first-match, rows that already have a File Found are passed over but still
        // count toward progress.
        if (resourceMapWindow.getStopAtFirstMatchCheckBox().isSelected() &&
              !WizardUtility.getTableStringValue(resourceMapWindow.getMappedTextureComponentTable(), i,
                                             "File Found").equals("")) {
          incrementProgressBarByOne();
          continue;
        }

        String optionNumber =
          WizardUtility.getTableStringValue(resourceMapWindow.getMappedTextureComponentTable(), i, "Option #");
        String optionDescription =
          WizardUtility.getTableStringValue(resourceMapWindow.getMappedTextureComponentTable(), i, "Description");
        String catalog =
          WizardUtility.getTableStringValue(resourceMapWindow.getMappedTextureComponentTable(), i, "Catalog");
        String uniqueKey = catalog + optionNumber + optionDescription;
        // group: is needed
        String groupNumber =
          WizardUtility.getTableStringValue(resourceMapWindow.getMappedTextureComponentTable(), i, "Group #");
        String groupDescription =
          WizardUtility.getTableStringValue(resourceMapWindow.getMappedTextureComponentTable(), i, "Group Description");

        // The generated name plus extension is appended to this row's optionFilenames list, so the
        // Generated combo lists every name produced for the row since the cache was last reset.
        filename = generateMatchFilename(pattern, optionNumber, optionDescription, groupNumber, groupDescription);
        filename += extension;
        addTextToProgressBar("  Generating: " + optionNumber + " ( " + optionDescription + ") -> " + pattern + " = " + filename);
        if (optionFilenames.get(i) == null) {
          optionFilenames.put(i, new ArrayList<String>());
        }
        // add to generated option list
        optionFilenames.get(i).add(filename);
        JComboBox possibleOutcomes =
          new JComboBox(optionFilenames.get(i).toArray());

        int generatedColumn =
          WizardUtility.getColumnIndexInTable("Generated",
                                              resourceMapWindow.getMappedTextureComponentTable());
        resourceMapWindow.getMappedTextureComponentTable().addComponentToCell(i, generatedColumn,
                                                                              possibleOutcomes);

        // Matching ignores case and uses the trimmed name. On a hit the row records the file and
        // is marked as found by pattern, and the pattern is appended to patternList under catalog,
        // option number and description, so that option's Pattern combo shows every pattern that
        // has matched it.
        if (lowerCaseFilenames.contains(filename.toLowerCase().trim())) {
          WizardUtility.setTableValue(resourceMapWindow.getMappedTextureComponentTable(), filename, i,
                                      "File Found");
          // this was matched by the pattern
          WizardUtility.setTableValue(resourceMapWindow.getMappedTextureComponentTable(), true, i,
                                      "By Pattern");
          if (patternList.get(uniqueKey) == null) {
            // each unique comboBox... where options are stored
            patternList.put(uniqueKey, new ArrayList<String>());
          }
          // add to list used to generate comboBox info
          patternList.get(uniqueKey).add(pattern);
          JComboBox patts = new JComboBox(patternList.get(uniqueKey).toArray());
          int col =
            WizardUtility.getColumnIndexInTable("Pattern", resourceMapWindow.getMappedTextureComponentTable());
          resourceMapWindow.getMappedTextureComponentTable().addComponentToCell(i, col, patts);
          matchedCount++;
          matchedFilenames.add(filename);
          // look into file list and set matched column to true
          for (int a = 0; a < resourceMapWindow.getTextureFilenamesList().getRowCount(); a++) {
            String temp = WizardUtility
                    .getTableStringValue(resourceMapWindow.getTextureFilenamesList(), a, "Filename");
            // Only the first filename row equal to the match, ignoring case, is ticked as matched.
            if (temp.equalsIgnoreCase(filename.toLowerCase())) {
              WizardUtility
                      .setTableValue(resourceMapWindow.getTextureFilenamesList(), true, a, "Matched");
              break;
            } // if
          } // for
        } // if
        // time to update progress bar
        incrementProgressBarByOne();
      } // i
      System.out.println("Matched: " + (matchedCount));
      // The count covers this pattern alone and goes to column 2 of its row in the patterns table,
      // the column sortTable orders by.
      resourceMapWindow.getTexturePatternsListModel().setValueAt("" + matchedCount, originalPatternIndex, 2);
      totalMatchedCount += matchedCount;
      // update labels
      // Matched: 100/150
      matchedColumn =
        WizardUtility.getColumnIndexInTable("File Found", resourceMapWindow.getMappedTextureComponentTable());
      // Unmatched means an empty File Found cell counted over the whole table, so the label
      // reflects every pattern tested so far, not just this one.
      int unmatchedCount =
        WizardUtility.countColumnStringValue(resourceMapWindow.getMappedTextureComponentTable().getTableModel(), matchedColumn, "");
      int total = resourceMapWindow.getMappedTextureComponentTable().getRowCount();
      resourceMapWindow.getPatternMatchedCountText().setText("Matched: " + (total - unmatchedCount) +
                                                             "/" + total + "  Missing: " +
                                                             unmatchedCount + "  Patterns: " +
                                                             resourceMapWindow.getTexturePatternsList()
                                                             .getRowCount());
    } // process

    @Override
    public void done() {
      // resourceMapWindow is assigned in process, so done depends on process having run at least
      // once.
      WizardUtility.packColumns(resourceMapWindow.getMappedTextureComponentTable(), 5);
      super.done();
    } // done
  } // TestPatternTask

  /**
   * Holds one finish option with its catalog short name and finish type, so options can be sorted
   * and then turned into option table rows.
   */
  private class OptionTablePOJO implements Comparable {
    String catalog = "";
    FinishType type;
    FinishOption option;

    public OptionTablePOJO() {
    }

    public OptionTablePOJO(String catalog, FinishType type, FinishOption option) {
      this.catalog = catalog;
      this.type = type;
      this.option = option;
    }

    /**
     * Orders by group name followed by option number.
     *
     * @param o Object
     * @return int
     */
    @Override
    public int compareTo(Object o) {
      // The comparison is on text, so group A with option 10 sorts before group A with option 9
      // because A10 is less than A9. The type must not be null here.
      OptionTablePOJO other = (OptionTablePOJO) o;
      return (this.type.getName() + this.option.getNumber()).compareTo(other.type.getName() + other.option.getNumber());
    }
  } // class


} // ResourceMapControl
