/*
 * Drives the wizard window by listening to the Previous, Run and Next buttons, the step tab pane,
 * the plain menu items and the window itself. It forwards each event to the step in the Registry
 * step list whose position matches the selected tab. A forward move runs errorTest on the step
 * being left and snaps the selection back if it reports an error, and every selection change
 * refreshes the step left behind and sets up the new one. Saving and loading pass one XML buffer
 * to every step in list order, so each step writes or reads its own section.
 */
package net.dalmedex.icebox.catalogWizard.wizard.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.dalmedex.icebox.catalogWizard.client.Client;
import net.dalmedex.icebox.catalogWizard.pojo.RawCatalogData;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.SIFData;

public class WizardControl implements ActionListener, ChangeListener, WindowListener
{
	private final WizardWindow window;
	/**
	 * Both tab indexes start at -1, meaning no tab has been seen yet, so the first change event
	 * skips the forward error test.
	 */
	private int lastSelectedTab = -1;
	private int currentlySelectedTab = -1;
	/**
	 * Set just before stateChanged forces the selection back to a failing step, so the change
	 * event fired by that call is not treated as a new forward move.
	 */
	private boolean revertingStep = false;

	public WizardControl() 
	{
		// updateStepState and updateInformation index the step list with the pane's selected
		// index, so a step must already exist at that position.
		window = new WizardWindow("BlackICE 1.0 Alpha: Catalog Import Wizard - Untitled");
		updateStepState();
		updateInformation();
		// Listeners are attached after the initial setup above, so that setup fires no handler in
		// this class.
		registerListeners();
	}




	private void registerListeners() 
	{
		window.getPrevStepButton().addActionListener(this);
		window.getRunStepButton().addActionListener(this);
		window.getNextStepButton().addActionListener(this);
		window.getStepPane().addChangeListener(this);
		window.addWindowListener(this);

		//add a listener to each plain menu item:
		for(int x = 0;x < window.getMenusList().size();x++)
		{
			JMenu menu = window.getMenusList().get(x);

			for(int y = 0;y < menu.getItemCount();y++)
			{
				// getItem returns null for separators, which are skipped.
				if(menu.getItem(y) != null)
				{
					// Comparing exact classes leaves out JMenuItem subclasses such as check box
					// items, radio button items and submenus, so only plain items reach
					// actionMenus.
					if(menu.getItem(y).getClass() == JMenuItem.class)
					{
						menu.getItem(y).addActionListener(this);
					}
				}
			}
		}

	}



	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == window.getPrevStepButton())
		{
			selectPreviousTab();
		}
		else if( e.getSource() == window.getNextStepButton()){
			selectNextTab();
		}
		else if( e.getSource() == window.getRunStepButton()){
			runStep();
		}
		else{
			// Any other source is a menu item, and its text picks the command, so renaming an item
			// in the window also needs the matching string in actionMenus.
			for(int x = 0;x < window.getMenusList().size();x++)
			{
				JMenu menu = window.getMenusList().get(x);

				for(int y = 0;y < menu.getItemCount();y++)
				{
					if(e.getSource() == menu.getItem(y)){
						actionMenus( menu.getItem(y).getText() );
					}
				}
			}
		}
	}//end actionPerformed





	private void actionMenus(String txt) 
	{
		// Commands are matched on item text ignoring case, so the last branch matches an item
		// labelled New.
		if(txt.equalsIgnoreCase("Open..."))
		{
			File file = WizardUtility.getFileFromDialog(window);

			System.out.println("FILE: " + file);
			
			if(file != null)
			{
				// Stores the path and replaces the client before the file is read; updateStepState
				// then refreshes the current tab with the loaded data.
				Registry.setSessionFilename(file.getAbsolutePath());

				getWindow().setTitle("BlackICE 1.0 Alpha: Catalog Import Wizard - " + file.getName());

				Registry.setClient( new Client() );

				readWizardSession2(Registry.getSessionFilename());

				for(int x = 0;x < Registry.getStepList().size();x++)
				{
				}

				updateStepState();

			}
		}
		else if( txt.equalsIgnoreCase("Save") )
		{
			// A dialog appears only when the filename is empty; if it is cancelled, the filename
			// keeps its earlier value.
			if( Registry.getSessionFilename().equals("") )
			{
				File file = WizardUtility.getSaveFileFromDialog(window);

				if(file != null)
				{
					Registry.setSessionFilename(file.getAbsolutePath());
					getWindow().setTitle("BlackICE 1.0 Alpha: Catalog Import Wizard - " + file.getName());
				}

			}

			saveWizardSession2( Registry.getSessionFilename() );

		}
		else if( txt.equalsIgnoreCase("Save As...") )
		{
			// Save As always asks for a file and writes nothing when the dialog returns null.
			File file = WizardUtility.getSaveFileFromDialog(window);

			if(file != null)
			{
				Registry.setSessionFilename(file.getAbsolutePath());
				saveWizardSession2( Registry.getSessionFilename() );
				getWindow().setTitle("BlackICE 1.0 Alpha: Catalog Import Wizard - " + file.getName());
			}

		}
		else if( txt.equalsIgnoreCase("Exit") ){

			if(WizardUtility.showYesNoDialog("Exit", "Any unsaved changes will be lost.  Continue?") == JOptionPane.YES_OPTION)
			{
				System.exit(0);
			}

		}
		else if(txt.equalsIgnoreCase("new") == true)
		{
			// Declining returns before anything is cleared.
			if(WizardUtility.showYesNoDialog("New Session", "Any unsaved changes will be lost.  Continue?") != JOptionPane.YES_OPTION)
				return;

			// Resets the client, the catalog list and the filename, then calls dataSetup on every
			// step in list order.
			Registry.setClient( new Client() );

			//lets clear any arrays
			Registry.setCatalogList(new ArrayList<String>());

			Registry.setSessionFilename("Untitled");

			for(int x = 0;x < Registry.getStepList().size();x++)
			{
				Registry.getStepList().get(x).dataSetup();
			}

			getWindow().setTitle("BlackICE 1.0 Alpha: Catalog Import Wizard - Untitled");
		}


	}//end actionMenus()





	private void saveWizardSession2(String file)
	{
		for(int x = 0;x < Registry.getStepList().size();x++)
		{
		}


		// Only the selected step copies its on-screen values into its data before writing;
		// stateChanged does the same for each step when it is left.
		Registry.getCurrentStep().updateInformation();


		try{

			BufferedWriter writer = new BufferedWriter(new FileWriter(file));

			// Each step writes its own section inside one wizard root element in step list order,
			// so the file layout follows the order set in MainWizard.
			XMLUtility.startXMLSegment(writer, "wizard", 0);

			//let each step write its own data:
			for(int x = 0;x < Registry.getStepList().size();x++)
			{
				Registry.getStepList().get(x).saveDataFromSession(writer, 0);
			}

			XMLUtility.endXMLSegment(writer, "wizard", 0);



			writer.close();

		}catch(IOException e){
			e.printStackTrace();
			// I/O failures are printed to the console and shown in an error dialog over the
			// window.
			JOptionPane.showMessageDialog(window, "The session could not be saved: " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		}

	}





	private void saveWizardSession(String file) 
	{
		for(int x = 0;x < Registry.getStepList().size();x++)
		{
			Registry.getStepList().get(x).updateInformation();
		}

		try{

			BufferedWriter writer = new BufferedWriter(new FileWriter(file));

			Client client = Registry.getClient();

			XMLUtility.startXMLSegment(writer, "wizard", 0);

			XMLUtility.startXMLSegment(writer, "client", 1);

			XMLUtility.writeXMLLine(writer, "name", client.getName(), 2);
			XMLUtility.writeXMLLine(writer, "abbr", client.getAbbreviation(), 2);
			XMLUtility.writeXMLLine(writer, "catalog_date", client.getCatalogCreateDate(), 2);

			XMLUtility.endXMLSegment(writer, "client", 1);

			XMLUtility.startXMLSegment(writer, "folder", 1);
			XMLUtility.writeXMLLine(writer, "scratch", Registry.getWorkingFolder(), 2);
			XMLUtility.writeXMLLine(writer, "final", Registry.getFinalDestinationFolder(), 2);
			XMLUtility.endXMLSegment(writer, "folder", 1);


			for(int x = 0;x < client.getCatalogs().size();x++)
			{
				Catalog catalog = client.getCatalogs().get(x);

				SIFData sd = catalog.getSd();

				RawCatalogData rawData = catalog.getRawData();


				XMLUtility.startXMLSegment(writer, "product", 1);

				XMLUtility.writeXMLLine(writer, "name", catalog.getLongName(), 2);

				XMLUtility.startXMLSegment(writer, "sif", 2);

				XMLUtility.writeXMLLine(writer, "catalog", catalog.getShortName(), 3);
				XMLUtility.writeXMLLine(writer, "sif_location", sd.getPath1(), 3);
				XMLUtility.writeXMLLine(writer, "sif1", sd.getFile1(), 3);
				XMLUtility.writeXMLLine(writer, "sif2", sd.getFile2(), 3);
				XMLUtility.writeXMLLine(writer, "sif3", sd.getFile3(), 3);
				XMLUtility.writeXMLLine(writer, "xref_location", sd.getXrefPath(), 3);
				XMLUtility.writeXMLLine(writer, "xref1", sd.getXrefFile(), 3);
				XMLUtility.writeXMLLine(writer, "parser", sd.getParser(), 3);

				XMLUtility.writeXMLLine(writer, "raw_sif", rawData.getSifFolder(), 3);
				XMLUtility.writeXMLLine(writer, "raw_sif1", rawData.getSifFile1(), 3);
				XMLUtility.writeXMLLine(writer, "raw_sif2", rawData.getSifFile2(), 3);
				XMLUtility.writeXMLLine(writer, "raw_sif3", rawData.getSifFile3(), 3);

				XMLUtility.writeXMLLine(writer, "raw_xref", rawData.getXrefFile(), 3);

				XMLUtility.writeXMLLine(writer, "raw_2d", rawData.getAsset2DFile(), 3);
				XMLUtility.writeXMLLine(writer, "raw_3d", rawData.getAsset3DFile(), 3);

				XMLUtility.endXMLSegment(writer, "sif", 2);

				XMLUtility.endXMLSegment(writer, "product", 1);
			}


			XMLUtility.endXMLSegment(writer, "wizard", 0);



			writer.close();

		}catch(IOException e){e.printStackTrace();}
	}


	private void readWizardSession2(String file)
	{
		String tmp = "";
		String wizard = "";

		try{

			// readLine drops line endings, so lines are joined into one string with no separators
			// until readLine returns null at end of file.
			BufferedReader reader = new BufferedReader(new FileReader(file));

			while(tmp != null){
				tmp = reader.readLine();
				wizard += tmp;
			}


			Registry.getClient();


			// Only the content of the wizard element is kept, and each step searches that same
			// string for its own section, in step list order.
			wizard = XMLUtility.readXMLSegment("wizard", wizard);

			for(int x = 0;x < Registry.getStepList().size();x++)
			{
				Registry.getStepList().get(x).loadDataToSession(wizard);
			}


			reader.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException f){
			f.printStackTrace();
		}
		System.out.println("Loaded save file.");
	}







	private void readWizardSession(String file)
	{
		String tmp = "";
		String wizard = "";

		try{

			BufferedReader reader = new BufferedReader(new FileReader(file));

			while(tmp != null){
				tmp = reader.readLine();
				wizard += tmp;
			}


			Client client = Registry.getClient();


			wizard = XMLUtility.readXMLSegment("wizard", wizard);

			String client_buffer = XMLUtility.readXMLSegment("client", wizard);

			client.setName( XMLUtility.readXMLSegment("name", client_buffer) );
			client.setAbbreviation( XMLUtility.readXMLSegment("abbr", client_buffer) );
			client.setCatalogCreateDate( XMLUtility.readXMLSegment("catalog_date", client_buffer) );

			//lets read in folders
			String folders = XMLUtility.readXMLSegment("folder", wizard);
			Registry.setWorkingFolder( XMLUtility.readXMLSegment("scratch", folders) );
			Registry.setFinalDestinationFolder( XMLUtility.readXMLSegment("final", folders) );

			//lets find each product
			ArrayList products_list = XMLUtility.getAllOccurences("product", wizard);

			//now lets loop thru and create a catalog for each one found:
			for(int x = 0;x < products_list.size(); x++)
			{
				Catalog catalog = new Catalog();
				SIFData sd = new SIFData();
				RawCatalogData rawData = new RawCatalogData();

				catalog.setManufacturerCode( Registry.getClient().getAbbreviation() );

				catalog.setLongName(XMLUtility.readXMLSegment("name", (String) products_list.get(x)));
				catalog.setShortName( XMLUtility.readXMLSegment("catalog", (String) products_list.get(x)) );

				//set/get some of the SIF details
				sd.setPath1( XMLUtility.readXMLSegment("sif_location", (String) products_list.get(x)) );
				sd.setPath2( XMLUtility.readXMLSegment("sif_location", (String) products_list.get(x)) );
				sd.setPath3( XMLUtility.readXMLSegment("sif_location", (String) products_list.get(x)) );

				sd.setFile1( XMLUtility.readXMLSegment("sif1", (String) products_list.get(x)) );
				sd.setFile2( XMLUtility.readXMLSegment("sif2", (String) products_list.get(x)) );
				sd.setFile3( XMLUtility.readXMLSegment("sif3", (String) products_list.get(x)) );

				sd.setXrefPath( XMLUtility.readXMLSegment("xref_location", (String) products_list.get(x)) );
				sd.setXrefFile( XMLUtility.readXMLSegment("xref1", (String) products_list.get(x)) );	

				sd.setParser( XMLUtility.readXMLSegment("parser", (String) products_list.get(x)) );



				//set/get some of the RAW data details
				rawData.setSifFolder( XMLUtility.readXMLSegment("raw_sif", (String) products_list.get(x)) );	

				rawData.setSifFile1( XMLUtility.readXMLSegment("raw_sif1", (String) products_list.get(x)) );
				rawData.setSifFile2( XMLUtility.readXMLSegment("raw_sif2", (String) products_list.get(x)) );
				rawData.setSifFile3( XMLUtility.readXMLSegment("raw_sif3", (String) products_list.get(x)) );

				rawData.setXrefFolder( XMLUtility.readXMLSegment("raw_xref", (String) products_list.get(x)) );

				rawData.setAsset2DFile( XMLUtility.readXMLSegment("raw_2d", (String) products_list.get(x)) );
				rawData.setAsset3DFile( XMLUtility.readXMLSegment("raw_3d", (String) products_list.get(x)) );


				catalog.setRawData(rawData);
				catalog.setSd(sd);


				client.getCatalogs().add(catalog);

			}

			Registry.setClient( client );

			reader.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException f){
			f.printStackTrace();
		}

	}



	private void selectPreviousTab() 
	{
		// The step being left is refreshed first; at index 0 the index is clamped back to 0, so
		// the selection does not change and no change event fires.
		int index = window.getStepPane().getSelectedIndex();

		//lets update information on the current step
		updateInformation();

		index--;

		if(index < 0)
		{
			index = 0;
		}

		window.getStepPane().setSelectedIndex(index);
	}//end selectPreviousTab()





	private void selectNextTab() 
	{	
		int index = window.getStepPane().getSelectedIndex();

		//lets update information on the current step
		updateInformation();

		index++;

		// With 13 tabs, Next on index 12 computes 13, which is clamped back to 12, so the
		// selection stays where it is.
		if(index >= window.getStepPane().getTabCount())
		{
			index = window.getStepPane().getTabCount() -1;
		}

		window.getStepPane().setSelectedIndex(index);

		//once we get selected lets run
		if(window.getStepPane().getSelectedIndex() == index)
		{
			Registry.getStepList().get(index).runAutomaticStep();
		}

	}//end selectNextTab()





	/**
	 * Refreshes the selected step's data and shows only that step's status text, while
	 * updateStepState joins the status text of every step.
	 */
	private void updateInformation() 
	{
		int index = window.getStepPane().getSelectedIndex();

		Registry.getStepList().get(index).updateInformation();

		String status_text = Registry.getStepList().get(index).statusText();

		window.getStatusText().setText( status_text );
		window.getStatusText().setCaretPosition(0);
	}//end updateInformation()




	private void updateInformation(int index)
	{
		// -1 is the starting value of lastSelectedTab, so the first selection change has no
		// previous step to refresh.
		if(index == -1)
		{
			//if not a valid tab, then skip it.
			return;
		}


		Registry.getStepList().get(index).updateInformation();
	}





	private void runStep() 
	{	
		// Acts on whichever step is selected; updateStepState disables the Run button for steps
		// that are not runnable.
		int index = window.getStepPane().getSelectedIndex();

		Registry.getStepList().get(index).runStep();

	}//end runStep()




	public void updateStepState()
	{
		int index = window.getStepPane().getSelectedIndex();

		String help_text = Registry.getStepList().get(index).getHelpText();

		//lets update the help text:
		window.getHelpText().setText(help_text);
		window.getHelpText().setCaretPosition(0);

		//lets update the status window
		String status_text = "";
		// The status text is rebuilt from all steps in list order, skipping any that return null.
		for(int x = 0;x < Registry.getStepList().size();x++)
		{
			String status = Registry.getStepList().get(x).statusText();

			if(status != null)
			{
				status_text = status_text + status;
			}

		}

		window.getStatusText().setText( status_text );
		window.getStatusText().setCaretPosition(0);


		// dataSetup runs before setupOnTabSelection each time a tab is selected, so a step is set
		// up again on every visit, not only the first.
		Registry.getStepList().get(index).dataSetup();
		Registry.getStepList().get(index).setupOnTabSelection();

		if(Registry.getStepList().get(index).getIsRunnableStep() == false)
		{
			window.getRunStepButton().setEnabled(false);
		}else{
			window.getRunStepButton().setEnabled(true);
		}

	}//end updateStepState()





	@Override
	public void stateChanged(ChangeEvent e) 
	{
		// Shifting the pair on each event keeps lastSelectedTab as the tab just left.
		lastSelectedTab = currentlySelectedTab;
		currentlySelectedTab = window.getStepPane().getSelectedIndex();


		//dont do any testing if we are just reverting
		if(currentlySelectedTab != -1 && lastSelectedTab != -1)
		{
			// Only forward moves are checked, so going back never runs errorTest.
			if(currentlySelectedTab > lastSelectedTab && revertingStep == false)
			{
				// Example: moving from index 2 to 3 when step 2's errorTest returns true sets the
				// flag and reselects 2. That fires stateChanged again with last 3 and current 2,
				// which skips the test, clears the flag, refreshes step 3 and sets up step 2. This
				// call then returns without doing that work itself.
				if(Registry.getStepList().get(lastSelectedTab).errorTest())
				{
					//revert to last tab, since we have an error
					revertingStep=true;
					window.getStepPane().setSelectedIndex(lastSelectedTab);
					return;
				}
			}
		}

		if(revertingStep)
			revertingStep=false;


		// The step that was left is refreshed before the new one is set up.
		updateInformation(lastSelectedTab);

		updateStepState();

	}





	public WizardWindow getWindow() {
		return window;
	}




	@Override
	public void windowActivated(WindowEvent arg0) {}
	@Override
	public void windowClosed(WindowEvent arg0) {}



	@Override
	public void windowClosing(WindowEvent arg0) 
	{
		// Closing the window asks the same question as the Exit menu item and exits only on Yes.
		if(WizardUtility.showYesNoDialog("Exit", "Any unsaved changes will be lost.  Continue?") == JOptionPane.YES_OPTION)
		{
			System.exit(0);
		}
	}




	@Override
	public void windowDeactivated(WindowEvent arg0) {}
	@Override
	public void windowDeiconified(WindowEvent arg0) {}
	@Override
	public void windowIconified(WindowEvent arg0) {}
	@Override
	public void windowOpened(WindowEvent arg0) {}
}//end WizardControl class
