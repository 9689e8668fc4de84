package net.dalmedex.icebox.catalogWizard.steps.findCatalogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

/**
 * Lets the user pick catalog names for the client. Folder names from a root directory fill the
 * possible list, and chosen or derived names go into the selected table, which updateInformation
 * copies into the Registry.
 */
public class FindCatalogsControl extends AbstractStepControl implements ActionListener{

	public FindCatalogsControl(String displayName) {
		super(displayName);
		window = new FindCatalogsWindow();
		setIsRunnableStep(false);
		setHelpText(HelpText.FIND_CATALOGS_STEP_HELP);
		// Must run after window is assigned, because the listeners are attached to that window's
		// buttons.
		registerListeners();
	}
	
	/***
	 * Registers the listeners for our UI component.
	 */
	private void registerListeners() {
		((FindCatalogsWindow)window).getBrowseButton().addActionListener(this);
		((FindCatalogsWindow)window).getAddCatalogButton().addActionListener(this);
		((FindCatalogsWindow)window).getRemoveCatalogButton().addActionListener(this);
		((FindCatalogsWindow)window).getRefreshButton().addActionListener(this);
		((FindCatalogsWindow)window).getManualEntryButton().addActionListener(this);
		((FindCatalogsWindow)window).getRemoveNameTextButton().addActionListener(this);
		((FindCatalogsWindow)window).getGrabNamesButton().addActionListener(this);
	}

	@Override
	public void setupOnTabSelection() {
	}

	/**** 
	 * Clear and add information from the Registry.
	 */
	@Override
	public void dataSetup() {
		//clear catalog list.
		int amt = ((FindCatalogsWindow)window).getSelectedCatalogsList().getRowCount();
		// The row count is read once, and row 0 is removed each time because every removal shifts
		// the remaining rows up.
		for(int i = 0; i < amt; i++){
			((FindCatalogsWindow)window).getSelectedCatalogsListModel().removeRow(0);
		}
		//add to catalog list (confirmed names in our registry).
		for(int i = 0; i < Registry.getClient().getCatalogs().size(); i++){
			Vector<String> row = new Vector<String>();
			row.add(Registry.getClient().getCatalogs().get(i).getShortName());
			((FindCatalogsWindow)window).getSelectedCatalogsListModel().addRow(row);
		}
	}

	@Override
	public boolean errorTest() {
		return false;
	}

	@Override
	public boolean runStep() {
		return false;
	}

	@Override
	public String statusText() {
		//final status text string
		String status = "<B>Catalogs</B> (" + Registry.getClient().getCatalogs().size() + ")" + "<BR>"; 
		
		//list the short and long names of the catalogs.
		//Shortname - (longname)
		for(int i = 0; i < Registry.getClient().getCatalogs().size(); i++){
			status += "<B>" + Registry.getClient().getCatalogs().get(i).getShortName() + "</B>" + " (" + Registry.getClient().getCatalogs().get(i).getLongName() + ")" + "<BR>";
		}
		return status;
	}

	@Override
	/***
	 * Updates the Registry with info from window.
	 */
	public void updateInformation() {
		//replaces currently loaded catalogs with the catalog list from the UI.
		int amt = ((FindCatalogsWindow)window).getSelectedCatalogsList().getRowCount();
		// The first pass adds table names that the registry lacks. The second pass drops registry
		// catalogs that are not in the table, so the registry ends up holding exactly the table's
		// names.
		for(int i = 0; i < amt; i++){
			String name = ((FindCatalogsWindow)window).getSelectedCatalogsListModel().getValueAt(i, 0).toString();
			//see if this catalog is already on the list.
			if(Registry.getClient().getIndexOfCatalog(name) == -1){
				Registry.getClient().getCatalogs().add(new Catalog(Registry.getClient().getAbbreviation(), name, "NA"));
			}
		}
		//remove non valid catalogs from what we currently have.
		ArrayList<String> cats = new ArrayList<String>();

		int listCount = ((FindCatalogsWindow)window).getSelectedCatalogsList().getRowCount();
		for(int i = 0; i < listCount; i++){
			cats.add(((FindCatalogsWindow)window).getSelectedCatalogsListModel().getValueAt(i, 0).toString());
		}
		//loop backwards to prevent ArrayIndexOutOfBounds's
		for(int i = Registry.getClient().getCatalogs().size() - 1; i >= 0; i--){
			// The name comes from getListOfCatalogs but the removal uses getCatalogs at the same
			// index, so both must list catalogs in the same order.
			String catName = Registry.getClient().getListOfCatalogs().get(i);
			if(!cats.contains(catName)){
				Registry.getClient().getCatalogs().remove(i);
				System.out.println("Removing: " + catName);
			}
		}
		
		//After the current catalog list is refreshed, update the current possible catalog names list(so as to appear not to change)
		Registry.setPossibleCatalogNames(new ArrayList<String>());
		for(int i = 0; i < ((FindCatalogsWindow)window).getPossibleCatalogsListModel().getSize(); i++){
			Registry.getPossibleCatalogNames().add(((FindCatalogsWindow)window).getPossibleCatalogsListModel().getElementAt(i).toString());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == ((FindCatalogsWindow)window).getBrowseButton()){
			//file chooser getting directory.
			File catalogFolder = WizardUtility.getDirectoryFromDialog(this.window);
			// A null folder leaves the path field and the possible list unchanged.
			if(catalogFolder != null){
				((FindCatalogsWindow)window).getRootDirectoryText().setText(catalogFolder.getAbsolutePath());
				loadDirectoryListing();
			}
		}
		else if(e.getSource() == ((FindCatalogsWindow)window).getRefreshButton()){
			loadDirectoryListing();
		}
		else if(e.getSource() == ((FindCatalogsWindow)window).getAddCatalogButton()){
			addCatalogName();
		}
		else if(e.getSource() == ((FindCatalogsWindow)window).getRemoveCatalogButton()){
			removeCatalogName();
		}
		else if(e.getSource() == ((FindCatalogsWindow)window).getManualEntryButton()){
			addManualEntry();
		}
		else if(e.getSource() == ((FindCatalogsWindow)window).getRemoveNameTextButton()){
			removeTextFromCatalogName();
		}
		else if(e.getSource() == ((FindCatalogsWindow)window).getGrabNamesButton()){
			grabNames();
		}
	}
	
	private void grabNames(){
		FindCatalogsWindow fcw = (FindCatalogsWindow)window;
		
		// Blank fields fall back to 0 and 1, and end is forced past start. For example, start 2
		// and end 5 turn "ABCDEF" into "CDE", and start 3 with end 3 becomes 3 to 4, which gives
		// one character.
		int startIndex = 0;
		int endIndex = 1;
		String start = fcw.getNameStartIndexText().getText();
		if(start.equals("")){
			start = "0";
		}
		String end = fcw.getNameEndIndexText().getText();
		if(end.equals("")){
			end = "1";
		}
		startIndex = Integer.parseInt(start);
		endIndex = Integer.parseInt(end);
		//ensure end index is greater than start.
		if(endIndex <= startIndex){
			endIndex = startIndex + 1;
		}
		// The set collapses equal fragments before they replace the whole selected table. The
		// fragments are sorted, then uppercased.
		HashSet<String> possibleCatalogNames = new HashSet<String>();
		int count = fcw.getPossibleCatalogsListModel().getSize();
		//Iterate through all possible catalog names.
		for(int i = 0; i < count; i++){
			int tempStart = startIndex;
			int tempEnd = endIndex;
			String name = fcw.getPossibleCatalogsListModel().getElementAt(i).toString();
			// End is clipped to the name length, so "AB" with range 0 to 5 yields "AB".
			if(tempEnd >= name.length()){
				tempEnd = name.length();
			}
			// Names shorter than the start index give no fragment.
			if(tempStart > tempEnd){
				continue;
			}
			String nameFraction = name.substring(tempStart, tempEnd);
			possibleCatalogNames.add(nameFraction);
		}
		//clear the selected catalogs list
		WizardUtility.clearTable(fcw.getSelectedCatalogsList());
		//sort the possible catalog names in alphabetical order.
		ArrayList<String> catalogNames = new ArrayList<String>();
		for(int i = 0; i < possibleCatalogNames.size(); i++){
			catalogNames.add(possibleCatalogNames.toArray()[i].toString());
		}
		Collections.sort(catalogNames);
		//add names
		for(int i = 0; i < catalogNames.size(); i++){
			Vector<String> row = new Vector<String>();
			String name = catalogNames.get(i).toUpperCase();
			row.add(name);
			fcw.getSelectedCatalogsListModel().addRow(row);
		}
	}
	
	private void removeTextFromCatalogName(){

		String text = ((FindCatalogsWindow)window).getRemoveNameText().getText();
		// An empty text returns without touching the table.
		if(text.equals("")){
			return;
		}
		int count = ((FindCatalogsWindow)window).getSelectedCatalogsList().getRowCount();
		//loop through and remove the text from every selected catalog name.
		for(int i = 0; i < count; i++){
			String name = WizardUtility.getTableStringValue(((FindCatalogsWindow)window).getSelectedCatalogsList(), i, 0);
			// replaceAll reads text as a regular expression, so characters such as '.' match any
			// character.
			name = name.replaceAll(text, "");
			WizardUtility.setTableValue(((FindCatalogsWindow)window).getSelectedCatalogsList(), name, i, 0);
		}
		return;
	}
	
	/***
	 * Takes the string from manual entry and sticks it into the selected catalog list.
	 */
	private void addManualEntry(){
		//create the vector holding the data to add to the table.
		Vector<String> catalogData = new Vector<String>();
		// The text is added as typed, even when empty, with no check for duplicates.
		catalogData.add(((FindCatalogsWindow)window).getManualEntryText().getText());
		//add to table
		((FindCatalogsWindow)window).getSelectedCatalogsListModel().addRow(catalogData);
		//clear text
		((FindCatalogsWindow)window).getManualEntryText().setText("");
	}
	
	/***
	 * Removes a Catalog name from the selected Catalogs list.
	 */
	private void removeCatalogName(){
		//grab selected rows from the selected catalogs list
		int[] rows = ((FindCatalogsWindow)window).getSelectedCatalogsList().getSelectedRows();
		//remove from the end of the list first(needed to ensure the selected row is removed)
		for(int i = rows.length - 1; i >= 0; i--){
			if(rows[i] != -1){
				//remove row from table.
				((FindCatalogsWindow)window).getSelectedCatalogsListModel().removeRow(rows[i]);
			}
		}
		return;
	}
	
	/***
	 * adds a catalog name from the possible catalog names list to the selected catalogs list.
	 */
	private void addCatalogName(){
		//grab selected names from possible catalog names
		int[] selection = ((FindCatalogsWindow)window).getPossibleCatalogsList().getSelectedIndices();
		//loop through and add selected catalogs.
		for(int i = 0; i < selection.length; i++){
			//confirm index is not -1 (meaning it is invalid
			int indx = selection[i];
			if(indx != -1){
				//get the name value held at -index-
				Object obj = ((FindCatalogsWindow)window).getPossibleCatalogsListModel().getElementAt(indx);
				String name = obj.toString();
				//add the selection to the selected window.
				Vector<String> row = new Vector<String>();
				row.add(name);
				((FindCatalogsWindow)window).getSelectedCatalogsListModel().addRow(row);
			}
		}
		return;
	}
	
	private void loadDirectoryListing(){
		ArrayList<String> list = WizardUtility.listFilesFromDirectory(((FindCatalogsWindow)window).getRootDirectoryText().getText());
		
		//clear the reference list.
		((FindCatalogsWindow)window).getPossibleCatalogsListModel().clear();
		
		// The possible list is already cleared here, so a null listing leaves it empty.
		if(list != null){
			//Add the foldernames to the reference list.
			for(int i = 0; i < list.size(); i++){
				((FindCatalogsWindow)window).getPossibleCatalogsListModel().addElement(list.get(i));
			}
		}
	}

	/****
	 * Check if basic catalogs are provided.
	 *Check furniture catalog confirmed.
	 */
	@Override
	public void runAutomaticStep() {

		MySqlUtility utility = new MySqlUtility();
		boolean basicCatalogsVerified = utility.verifyBasicCatalogs();

		// The error is only reported: the furniture check still runs, and its result is not used
		// here.
		if(!basicCatalogsVerified){
			WizardUtility.showErrorMessage("Sql Error", "Basic Catalogs not found in specified host");
		}
		
		utility.verifyFurnitureCatalog();
	}

	@Override
	public void loadDataToSession(String data) {
		String catalogNode = XMLUtility.readXMLSegment("catalog_names", data);
		//set the root Folder
		((FindCatalogsWindow)window).getRootDirectoryText().setText(
				XMLUtility.readXMLSegment("root_folder", catalogNode));
		
		// Possible names are appended to the Registry list, not replacing it, and each catalog is
		// added with "NA".
		ArrayList<String> possibleCatalogNames = XMLUtility.getAllOccurences("possible_source", catalogNode);
		for(int i = 0; i < possibleCatalogNames.size(); i++){
			Registry.getPossibleCatalogNames().add(possibleCatalogNames.get(i));
		}
		
		ArrayList<String> catalogs = XMLUtility.getAllOccurences("catalog_name", catalogNode);
		for(int i = 0; i < catalogs.size(); i++){
			Registry.getClient().addCatalog(catalogs.get(i), "NA");
		}
		Registry.getClient().getCatalogs();
	}

	@Override
	public void saveDataFromSession(BufferedWriter bw, int indent) {
		// The catalog_names block sits one level below indent and its lines two levels below. It
		// uses the root_folder and catalog_name tags that loadDataToSession reads.
		XMLUtility.startXMLSegment(bw, "catalog_names", indent + 1);
		//save rootfolder
		XMLUtility.writeXMLLine(bw, "root_folder", ((FindCatalogsWindow)window).getRootDirectoryText().getText(), indent + 2);
		for(int i = 0; i < Registry.getClient().getCatalogs().size(); i++){
			XMLUtility.writeXMLLine(bw, "catalog_name", Registry.getClient().getCatalogs().get(i).getShortName(), indent + 2);
		}
		for(int i = 0; i < Registry.getPossibleCatalogNames().size(); i++){
		}
		XMLUtility.endXMLSegment(bw, "catalog_names", indent + 1);
	}

	/**
	 * Each verifyFurnitureCatalog call is a separate check. A failed check triggers createDatabase
	 * and grantPermissions, and the sequence is repeated once.
	 */
	public void checkDatabases(){
		MySqlUtility utility = new MySqlUtility();
		System.out.println("Verifying furniture catalog: " + utility.verifyFurnitureCatalog());
		if(!utility.verifyFurnitureCatalog()){
			new MySqlUtility().createDatabase();
			utility = new MySqlUtility();
			utility.grantPermissions();
		}
		System.out.println("Verifying furniture catalog: " + utility.verifyFurnitureCatalog());
		if(!utility.verifyFurnitureCatalog()){
			new MySqlUtility().createDatabase();
			new MySqlUtility().grantPermissions();
		}
		
	}
	
}
