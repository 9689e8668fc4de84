/*
 * Replicates existing types and options under new names, driven by the rows of a CSV import file
 * that the user picks in main or that is passed in. importData runs five steps in a fixed order:
 * create types, create options, map options onto the new types, add attributes, then copy
 * required-type restrictions. The options map is filled by createOptions and read by addOptions,
 * so it has to be built first. Insert statements for new rows are handed to QueryLogger as SQL
 * strings, while the other changes go through the model objects' editor methods.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.CSVImportFile.CSVAttribute;
import net.lanmerex.icelib.ui.dataEditor.CSVImportFile.CSVOption;
import net.lanmerex.icelib.ui.dataEditor.CSVImportFile.CSVType;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DynamicImporter {
	
	/**
	 * Source of the type, option and attribute rows that every step iterates over.
	 */
	private CSVImportFile importFile;
	/**
	 * Keyed by the CSV row's old part code, which addOptions matches against old option ids; each
	 * list holds every option row naming that key, in file order.
	 */
	private Map<String, List<CSVImportFile.CSVOption>> options;	
	private static final Logger logger = Logger.getLogger(CSVImportFile.class);
	
	/**
	 * The world must be loaded by Solution.initWorld before any importer lookup by name; a
	 * cancelled chooser imports nothing.
	 */
	public static void main(final String[] args) throws Exception {
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		GUILoaderUtilities.setLookAndFeel();
		Solution.initWorld();

		final IceFileChooser fc = new IceFileChooser();
		fc.setApproveButtonText("Open CSV Import File");
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			DynamicImporter importer = new DynamicImporter(f);
			importer.importData();
		}
	}
	
	
	/**
	 * Rejects null up front, so importData never has to check for a missing import file.
	 */
	public DynamicImporter(CSVImportFile importFile) throws NullPointerException {
		if (importFile == null) {
			throw new NullPointerException("Import File Cannot Be Null");
		}
		this.importFile = importFile;
	}
	
	/**
	 * Parses the file through the CSVImportFile constructor; its IOException reaches the caller.
	 */
	public DynamicImporter(File importFile) throws NullPointerException, IOException {
		this.importFile = new CSVImportFile(importFile);
	}
	
	public void importData() {
		// A fresh map on each call keeps rows from an earlier run out of this run's option
		// mapping.
		options = new HashMap<String, List<CSVOption>>();
		//Create types
		createTypes();
		//Create options
		createOptions();
		//Map options to types
		addOptions();
		//Add all needed attributes
		addAttributes();
		//add required type restrictions
		addRequiredTypes();
		// The "Finished" message is shown only when the data editor's main frame instance exists.
		if (showDialog()) {
			IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Finished", "Message", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void createTypes() {
		for (CSVType t: importFile.getTypes()) {
			if (t.isCreateNew()) {
				TypeObject oldType = Solution.typeObjectByName(t.getOldType());
				
				TypeObject testExistance = Solution.typeObjectByName(t.getNewType());
				// Skips the row when the old type is unknown or the new name is already taken, so
				// running the same file twice creates nothing extra.
				if (oldType != null && testExistance == null) {
					//create a new type
					TypeObject newType = TypeObject.createEmptyTypeFromEditor(t.getNewType(), "", oldType.getEntityClass().getName(), oldType.getDatabaseNameDefinedIn());
					
					// The light-weight counterpart, with its insert query and placement, is
					// created only when the old type has one.
					LightWeightTypeObject oldLwType = Solution.lwTypeObjectByName(t.getOldType());
					if(oldLwType != null) {
						String id = t.getNewType();
						// quoteLiteral doubles apostrophes, so an id such as O'Neil is written as
						// 'O''Neil' in the query.
						String query = "insert into lw_types values ('" + quoteLiteral(id) + "','" + quoteLiteral(newType.getId()) + "','','0','0','0','0','0','0','1','1','1','null','null');";
						// The query is logged against the database index of the old light-weight
						// type's database.
						QueryLogger.getInstance(Solution.getDBIndex(oldLwType.getDatabaseNameDefinedIn())).log(query);
						LightWeightTypeObject newLwType = new LightWeightTypeObject(id);
						// Registered in the world map under the new type name before its fields
						// are copied from the old one.
						Solution.getWorldLightWeightTypes().put(id, newLwType);
						
						//assign the new type
						newLwType.setType(newType);
						//copy point, rotation and scale from old light weight type
						newLwType.setNamedAngleFromEditor(oldLwType.getNamedRotation());
						newLwType.setNamedPointFromEditor(oldLwType.getNamedPoint());
						newLwType.setNamedScaleFromEditor(oldLwType.getNamedScale());
						
						newLwType.setAngleXFromEditor(oldLwType.getRotation().x);
						newLwType.setAngleYFromEditor(oldLwType.getRotation().y);
						newLwType.setAngleZFromEditor(oldLwType.getRotation().z);
						
						newLwType.setPositionXFromEditor(oldLwType.getPosition().x);
						newLwType.setPositionYFromEditor(oldLwType.getPosition().y);
						newLwType.setPositionZFromEditor(oldLwType.getPosition().z);
						
						newLwType.setScaleXFromEditor(oldLwType.getScale().x);
						newLwType.setScaleYFromEditor(oldLwType.getScale().y);
						newLwType.setScaleZFromEditor(oldLwType.getScale().z);
					}
				}
			}
		}
	}
	
	/**
	 * Every option row is grouped into the options map, even when no new option is created for it,
	 * so addOptions still maps it.
	 */
	private void createOptions() {
		for(CSVOption o: importFile.getOptions()) {
			//add option part connection
			if (options.get(o.getOldPart()) == null) {
				options.put(o.getOldPart(), new LinkedList<CSVOption>());
			}
			options.get(o.getOldPart()).add(o);
			//add new option with its part
			if (o.isCreateNewPart() && Solution.optionObjectByName(o.getOptionCode()) == null) {
				OptionObject oldOption = Solution.optionObjectByName(o.getOldPart());
				if (oldOption == null) {
					logger.debug("[Option Error] Could not load option \"" + o.getOldPart() + "\" the option was not previously loaded in ICE");
				} else {
					// The new option lives in the same database as the option it is copied from.
					OptionObject newOption = OptionObject.createNewWithQueries(o.getOptionCode(), oldOption.getDatabaseNameDefinedIn());
					Catalog catalog = Solution.getCatalogs().get(o.getCatalogCode());
					//create a new part
					BasicCatalogPart part = null;
					// If part creation throws, the error is printed and logged, and part stays
					// null for the createNewImportOption call below.
					try {
						part = DumbSolution.createPart(catalog, o.getNewPart());
					} catch (Exception e) {
						System.out.println("Automatically Generated Exception Log(DynamicImporter.java,141)[" +e.getClass()+ "]: " +  e.getMessage());
						logger.debug("[Catalog Part Error] Could not load part \"" + o.getCatalogCode() + ":" + o.getNewPart() + "\"", e);
					}
					OptionObject.createNewImportOption(oldOption, oldOption.getDatabaseNameDefinedIn(), part, newOption);
				}
			} else {
				logger.debug("[Option Message] Did not load new option for option: " + o.getOptionCode() + "the option already exists in ICE");
			}
		}
	}
	
	/**
	 * For each type row whose old and new types both resolve, builds two parallel lists over the
	 * old type's possible options: one old option entry for each CSV row that replaces it.
	 * Example: old option X with rows for Y1 and Y2 gives optionList [Y1, Y2] and prevOptionList
	 * [X, X].
	 */
	private void addOptions() {
		for(CSVType t: importFile.getTypes()) {
			TypeObject newType = Solution.typeObjectByName(t.getNewType());
			TypeObject oldType = Solution.typeObjectByName(t.getOldType());
			
			if (newType != null && oldType != null) {
				List optionList = new LinkedList<OptionObject>();
				List prevOptionList = new LinkedList<OptionObject>();
				
				Vector<OptionObject> v = oldType.getPossibleOptionVector();
				for(OptionObject o: v) {
					if (options.get(o.getId()) != null) {
						String id = o.getId();
						for (CSVOption csvO: options.get(id)) {
							optionList.add(Solution.optionObjectByName(csvO.getOptionCode()));
							prevOptionList.add(o);
						}
					}
				}
				//match old options
				TypeObject.mapPossibleOptions(oldType, prevOptionList ,newType, optionList);
			} else {
				logger.debug("Could not load type: " + t.getNewType() + "... Type was null");
			}
		}
	}
	
	/**
	 * For every option that requires the old light weight type in the old type's database, the new
	 * light weight type is added as a required type too. Each flagged row opens its own
	 * ConnectionManager and closes its connections when done.
	 */
	private void addRequiredTypes() {
		for (CSVType t: importFile.getTypes()) {
			if (t.isCreateRequiredTypes()) {
				LightWeightTypeObject newType = Solution.lwTypeObjectByName(t.getNewType());
				LightWeightTypeObject oldType = Solution.lwTypeObjectByName(t.getOldType());
				TypeObject oldRealType = Solution.typeObjectByName(t.getOldType());
				// Rows whose old light-weight type is unknown are skipped before any connection is
				// opened.
				if (oldType == null) {
					continue;
				}
				
				ConnectionManager cm = new ConnectionManager(IceBoxApp.DATABASE_DRIVER, IceBoxApp.DATABASE_URL, IceBoxApp.DATABASE_HOST, IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);
				cm.connect(oldRealType.getDatabaseNameDefinedIn());
				Statement stmt = cm.leaseStatement(oldRealType.getDatabaseNameDefinedIn());
				ResultSet rs;
				try {
					// The old light-weight type id is bound as a parameter and not concatenated
					// into the query.
					PreparedStatement ps = stmt.getConnection().prepareStatement("select option_id from required_types where lw_type_id = ?;");
					ps.setString(1, oldType.getId());
					rs = ps.executeQuery();
					while(rs.next()) {
						// Each option found to require the old type is looked up by id and given
						// the new light-weight type, in the old real type's database.
						OptionObject opt = Solution.optionObjectByName(rs.getString(1));
						opt.addRequiredTypeFromEditor(newType, 0, 1, 0, oldRealType.getDatabaseNameDefinedIn());
					}
				} catch (SQLException e) {
					logger.debug("[Database Error] Problem while executing required types", e);
				} finally {
					// Closing the row's connection closes its statements and result set too.
					cm.closeConnections();
				}
			}
		}
	}
	
	/**
	 * A key the option does not yet own gets a new attribute object plus a logged insert; a key it
	 * already owns has its value overwritten through the editor setter.
	 */
	private void addAttributes() {
		for (CSVAttribute a: importFile.getAttributes()) {
			OptionObject option = Solution.optionObjectByName(a.getOption());
			if (option != null) {
				if (!option.getOwnAttributeList().containsKey(a.getKey())) {
					option.addAttribute(Attribute.createAttributeObject(a.getKey(), a.getValue()));
					
					// Key, option id and value pass through quoteLiteral before being placed in
					// the quoted columns.
					String query = "insert into attributes values ('" + quoteLiteral(a.getKey()) + "','" + quoteLiteral(option.getId()) + "','null_option','" + quoteLiteral(a.getValue()) + "');";
					QueryLogger.getInstance(Solution.getDBIndex(option.getDatabaseNameDefinedIn())).log(query);
				} else {
					option.setAttributeValueFromEditor(a.getKey(), "null_option", a.getValue(), null);
				}
			} else {
				logger.debug("[Attribute Error] Could not load attributes, option \"" + a.getOption() + "\" does not exist");
			}
		}
	}
	
	/**
	 * True only when the data editor main frame has an instance to parent the message.
	 */
	private boolean showDialog() {
		return DataEditorMainFrame.getInstance() != null;
	}
	
	/**
	 * Null passes through unchanged; every single quote becomes two, as in SQL string literals.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
