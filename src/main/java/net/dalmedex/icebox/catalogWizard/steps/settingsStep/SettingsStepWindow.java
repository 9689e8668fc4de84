/*
 * Builds the Swing form for the settings step: editable combos for client name, abbreviation and
 * catalog date, working and final folder inputs with browse buttons, fields for two 3D Studio Max
 * script file names, an ICE environment variable field, and database host, login and root password
 * inputs. buildComponents creates and fills the widgets, and addComponents arranges them, so it
 * relies on the fields buildComponents sets. The static browseButtonList maps each browse button
 * name to a dialog kind; buildComponents makes one button per entry, keyed and named by the same
 * string, which lets SettingsStepControl find the kind from the clicked button. The getters hand
 * the live widgets to the controller.
 */
package net.dalmedex.icebox.catalogWizard.steps.settingsStep;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.dalmedex.icebox.catalogWizard.constants.ClientConstants;
import net.dalmedex.icebox.catalogWizard.constants.MySqlConstants;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class SettingsStepWindow extends AbstractStepWindow {

	private static final long serialVersionUID = -393757926440655585L;

	/**
	 * Editable combos: the user may type a value that is not in the list, and the typed text
	 * becomes the selected item that errorTest and updateInformation read.
	 */
	private JComboBox clientNameText;
	private JComboBox clientAbbreviationText;
	private JComboBox catalogDateText;
	/**
	 * The only preset date; any other date must be typed.
	 */
	private static final String[] catalogDatesList = { "01-01-2001" };
	
	private JTextField workingLocationText;
	/**
	 * Preset final folders; the combo is editable, so a typed path or one picked with the browse
	 * button can take their place.
	 */
	private static final String[] finalDestList = { "S:\\Catalogs",
			"I:\\Catalogs" };
	private JComboBox finalDestinationText;
	/**
	 * Built for each window from browseButtonList, with the same keys in the same order.
	 */
	private LinkedHashMap<String, JButton> browseButton;
	/**
	 * Static, so every window and the controller share one map; createFolderPanel expects the keys
	 * "scratchLocation" and "finalDestination", because it fetches their buttons by those names.
	 */
	private static LinkedHashMap<String, String> browseButtonList = new LinkedHashMap<String, String>();
	private JButton maxDirButton;
	private JButton maxBatchButton;
	private JTextField asset3DFilename;
	private JTextField batchLoopFilename;

	private JTextField iceVariableText;
	private JComboBox mysqlHosts;
	private JComboBox mysqlLogins;
	private JPasswordField mysqlRootPass;

	static {
		// Both entries map to "folder", so both buttons open a directory dialog in the controller;
		// insertion order puts the working folder first.
		SettingsStepWindow.browseButtonList
				.put("scratchLocation", "folder");
		SettingsStepWindow.browseButtonList.put("finalDestination",
				"folder");
	}

	protected void buildComponents() {
		super.buildComponents();

		// The combo takes the list's first entry as its selection; with an empty list it starts
		// with none, and errorTest needs a selected item before it calls toString().
		this.clientNameText = new JComboBox(ClientConstants
				.getAllPossibleClientNames().toArray());
		this.clientNameText.setEditable(true);
		this.clientNameText.setToolTipText("Full name of the client.");

		this.clientAbbreviationText = new JComboBox(ClientConstants
				.getAllPossibleClientAbbreviations().toArray());
		this.clientAbbreviationText.setEditable(true);
		this.clientAbbreviationText.setToolTipText("ICE abbreviation (usually three or less letters)");
		
		this.catalogDateText = new JComboBox(
				SettingsStepWindow.catalogDatesList);
		this.catalogDateText.setEditable(true);
		this.catalogDateText.setToolTipText("Date for the catalog creation");

		// Default working folder, which dataSetup replaces only when Registry holds a non-empty
		// value.
		this.workingLocationText = new JTextField("C:\\Import");
		this.workingLocationText.setColumns(40);
		this.workingLocationText.setToolTipText("Location, preferably local, to process temporary files.");

		this.finalDestinationText = new JComboBox(
				SettingsStepWindow.finalDestList);
		this.finalDestinationText.setEditable(true);
		this.finalDestinationText.setToolTipText("Location where to copy the final processed files.");
		
		this.browseButton = new LinkedHashMap<String, JButton>();

		// keySet().toArray() is rebuilt on each pass; LinkedHashMap order makes the buttons
		// scratchLocation, then finalDestination. Each button's name equals its key, and
		// actionPerformed relies on that to look up the browse type.
		for (int i = 0; i < SettingsStepWindow.browseButtonList.size(); i++) {
			final JButton temp = new JButton("...");
			temp
					.setName(SettingsStepWindow.browseButtonList.keySet()
							.toArray()[i].toString());
			temp.setToolTipText("Browse files...");
			this.browseButton.put(SettingsStepWindow.browseButtonList.keySet()
					.toArray()[i].toString(), temp);
		}

		// Default shown until dataSetup or a dialog choice replaces it; the controller keeps only
		// bare file names here.
		this.asset3DFilename = new JTextField("ICEdirList2.txt");
		this.asset3DFilename.setColumns(40);

		this.batchLoopFilename = new JTextField("ICEbatchLoop2.bat");
		this.batchLoopFilename.setColumns(40);

		// These two buttons are not in the browseButton map; registerListeners attaches to them
		// separately, and actionPerformed tests them first.
		this.maxDirButton = new JButton("...");
		this.maxBatchButton = new JButton("...");

		// System.getenv returns null when ICE is unset, and the JTextField then starts empty;
		// updateInformation copies whatever the field holds into Registry.
		final String iceText = System.getenv("ICE");
		this.iceVariableText = new JTextField(iceText);
		this.iceVariableText.setColumns(40);
		this.iceVariableText.setToolTipText("Used to find the generate property files.");
		// Shows the keys of the host map; updateInformation stores the value for the chosen key,
		// while dataSetup and the session file work with the key text.
		this.mysqlHosts = new JComboBox(MySqlConstants.getPossibleHosts()
				.keySet().toArray());
		this.mysqlHosts.setEditable(true);

		// Shows the login keys; the controller uses the selected item as the key that fetches the
		// login map.
		this.mysqlLogins = new JComboBox(MySqlConstants.getPossibleLogins()
				.keySet().toArray());
		this.mysqlLogins.setEditable(true);

		// The echo char masks typed text, and text set by dataSetup is masked the same way.
		this.mysqlRootPass = new JPasswordField();
		this.mysqlRootPass.setEchoChar('*');
		this.mysqlRootPass.setColumns(40);
	}

	/**
	 * The five panels are created first and then stacked top to bottom in the order client,
	 * folder, asset, general and SQL. Placing settingsPanel at NORTH of tempPanel keeps the stack
	 * at its preferred height instead of stretching it over the whole window.
	 */
	protected void addComponents() {

		final JPanel clientPanel = this.createClientPanel();
		final JPanel folderPanel = this.createFolderPanel();
		final JPanel assetPanel = this.createAssetPanel();
		final JPanel mySqlPanel = this.createMySqlPanel();
		final JPanel generalPanel = this.createGeneralPanel();
		final JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
		settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
		settingsPanel.add(clientPanel);
		settingsPanel.add(folderPanel);
		settingsPanel.add(assetPanel);
		settingsPanel.add(generalPanel);
		settingsPanel.add(mySqlPanel);

		final JPanel tempPanel = new JPanel();

		tempPanel.setLayout(new BorderLayout());
		tempPanel.add(settingsPanel, BorderLayout.NORTH);

		this.setLayout(new BorderLayout());
		this.add(tempPanel, BorderLayout.CENTER);

	}

	private JPanel createGeneralPanel() {
		final JPanel genPanel = new JPanel();
		genPanel.setBorder(BorderFactory.createTitledBorder("General"));
		// A single flow row: the label followed by the field.
		genPanel.setLayout(new FlowLayout());
		genPanel.add(new JLabel("ICE Environment Variable"));
		genPanel.add(this.iceVariableText);
		return genPanel;
	}

	private JPanel createFolderPanel() {

		final GridBagLayout gblayout = new GridBagLayout();
		final JPanel folderPanel = new JPanel();
		folderPanel.setBorder(BorderFactory
				.createTitledBorder("Folder Information"));
		folderPanel.setLayout(gblayout);

		// Two columns: x = 0 holds the working folder label, field and browse button in rows 0 to
		// 2, then x moves on and y is reset to 0 so the final folder items take the same rows in
		// column 1.
		int x = 0;
		int y = 0;

		WizardUtility.addToGridBag(folderPanel, new JLabel("Working"), x, y++,
				1, 1, 0, GridBagConstraints.EAST,
				1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(folderPanel, this.workingLocationText, x,
				y++, 1, 1, 2, GridBagConstraints.CENTER,
				1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(folderPanel, this.browseButton
				.get("scratchLocation"), x, y++, 1, 1, 0,
				GridBagConstraints.WEST, 1, 1, 2, 2,
				2, 2);

		x++;
		y = 0;
		WizardUtility.addToGridBag(folderPanel, new JLabel("Final"), x, y++, 1,
				1, 0, GridBagConstraints.EAST, 1,
				1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(folderPanel, this.finalDestinationText, x,
				y++, 1, 1, 2, GridBagConstraints.CENTER,
				1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(folderPanel, this.browseButton
				.get("finalDestination"), x, y++, 1, 1, 0,
				GridBagConstraints.WEST, 1, 1, 2, 2,
				2, 2);

		return folderPanel;
	}

	private JPanel createClientPanel() {
		final GridBagLayout gblayout = new GridBagLayout();

		// Components are listed in label-then-input order, and 2 is passed with the list; the
		// asset panel passes 3 for its groups of label, field and button.
		final ArrayList<Component> clientList = new ArrayList<Component>();
		clientList.add(new JLabel("Name"));
		clientList.add(this.clientNameText);
		clientList.add(new JLabel("Abbreviation"));
		clientList.add(this.clientAbbreviationText);
		clientList.add(new JLabel("Catalog Date"));
		clientList.add(this.catalogDateText);

		final JPanel clientPanel = new JPanel();
		clientPanel.setLayout(gblayout);
		clientPanel.setBorder(BorderFactory
				.createTitledBorder("Client and Product Information"));

		WizardUtility.addtoGridBagLayout(clientPanel, 2, clientList);

		return clientPanel;
	}

	private JPanel createAssetPanel() {
		final GridBagLayout gblayout = new GridBagLayout();

		// The list is grouped in threes, each being a label, a file name field and its "..."
		// button, and 3 is passed with it.
		final ArrayList<Component> assetList = new ArrayList<Component>();
		assetList.add(new JLabel("3D Max Dir Filename"));
		assetList.add(this.asset3DFilename);
		assetList.add(this.maxDirButton);

		assetList.add(new JLabel("3D Max Batch Filename"));
		assetList.add(this.batchLoopFilename);
		assetList.add(this.maxBatchButton);

		final JPanel assetPanel = new JPanel();
		assetPanel.setLayout(gblayout);
		assetPanel.setBorder(BorderFactory
				.createTitledBorder("3D Studio Max Script Setup"));
		WizardUtility.addtoGridBagLayout(assetPanel, 3, assetList);
		return assetPanel;
	}

	private JPanel createMySqlPanel() {
		final GridBagLayout gblayout = new GridBagLayout();
		// Label-then-input pairs, as in the client panel, for host, login and root password.
		final ArrayList<Component> mysqlList = new ArrayList<Component>();
		mysqlList.add(new JLabel("Host Name"));
		mysqlList.add(this.mysqlHosts);
		mysqlList.add(new JLabel("Login"));
		mysqlList.add(this.mysqlLogins);
		mysqlList.add(new JLabel("Root Password"));
		mysqlList.add(this.mysqlRootPass);
		final JPanel mysqlPanel = new JPanel();
		mysqlPanel.setLayout(gblayout);
		mysqlPanel.setBorder(BorderFactory.createTitledBorder("SQL Setup"));
		WizardUtility.addtoGridBagLayout(mysqlPanel, 2, mysqlList);
		return mysqlPanel;
	}

	/**
	 * @return Returns the browseButtonList.
	 */

	public static LinkedHashMap<String, String> getBrowseButtonList() {
		// Returns the static map itself rather than a copy, so a change made through it affects
		// button lookups in every window and in the controller.
		return SettingsStepWindow.browseButtonList;
	}

	/**
	 * @param browseButtonList
	 *            The browseButtonList to set.
	 */
	public static void setBrowseButtonList(
			final LinkedHashMap<String, String> browseButtonList) {
		// Replaces the shared map for all instances; windows already built keep their buttons, but
		// the controller looks up each clicked button's name in the new map, so every existing
		// button name must still be a key.
		SettingsStepWindow.browseButtonList = browseButtonList;
	}

	/**
	 * @return Returns the catalogDatesList.
	 */
	public static String[] getCatalogDatesList() {
		// Returns the array itself, so a caller can change its element.
		return SettingsStepWindow.catalogDatesList;
	}

	/**
	 * @return Returns the browseButton.
	 */
	public LinkedHashMap<String, JButton> getBrowseButton() {
		// The live map, which the controller iterates to attach listeners and to find the clicked
		// button.
		return this.browseButton;
	}

	/**
	 * @param browseButton
	 *            The browseButton to set.
	 */
	public void setBrowseButton(final LinkedHashMap<String, JButton> browseButton) {
		// A map set after registerListeners holds buttons without the controller as listener, and
		// the folder panel still shows the buttons added earlier.
		this.browseButton = browseButton;
	}

	/**
	 * @return Returns the catalogDateText.
	 */
	public JComboBox getCatalogDateText() {
		return this.catalogDateText;
	}

	/**
	 * @param catalogDateText
	 *            The catalogDateText to set.
	 */
	public void setCatalogDateText(final JComboBox catalogDateText) {
		// A combo swapped in after addComponents is not on screen: the panel keeps the old one,
		// while the controller reads the new one.
		this.catalogDateText = catalogDateText;
	}

	/**
	 * @return Returns the finalDestinationText.
	 */
	public JComboBox getFinalDestinationText() {
		return this.finalDestinationText;
	}

	/**
	 * @param finalDestinationText
	 *            The finalDestinationText to set.
	 */
	public void setFinalDestinationText(final JComboBox finalDestinationText) {
		this.finalDestinationText = finalDestinationText;
	}

	/**
	 * @return Returns the clientAbbreviationText.
	 */
	public JComboBox getClientAbbreviationText() {
		return this.clientAbbreviationText;
	}

	/**
	 * @param clientAbbreviationText
	 *            The clientAbbreviationText to set.
	 */
	public void setClientAbbreviationText(final JComboBox clientAbbreviationText) {
		this.clientAbbreviationText = clientAbbreviationText;
	}

	/**
	 * @return Returns the clientNameText.
	 */
	public JComboBox getClientNameText() {
		return this.clientNameText;
	}

	/**
	 * @param clientNameText
	 *            The clientNameText to set.
	 */
	public void setClientNameText(final JComboBox clientNameText) {
		this.clientNameText = clientNameText;
	}

	/**
	 * @return Returns the maxDirButton.
	 */
	public JButton getMaxDirButton() {
		return this.maxDirButton;
	}

	/**
	 * @param maxDirButton
	 *            The maxDirButton to set.
	 */
	public void setMaxDirButton(final JButton maxDirButton) {
		// A new button set here lacks the listener that registerListeners attached to the old one,
		// and it is not in the asset panel.
		this.maxDirButton = maxDirButton;
	}

	/**
	 * @return Returns the maxBatchButton.
	 */
	public JButton getMaxBatchButton() {
		return this.maxBatchButton;
	}

	/**
	 * @param maxBatchButton
	 *            The maxBatchButton to set.
	 */
	public void setMaxBatchButton(final JButton maxBatchButton) {
		// Same as for the directory button: the new button has no listener and is not shown.
		this.maxBatchButton = maxBatchButton;
	}

	/**
	 * @return Returns the asset3DFilename.
	 */
	public JTextField getAsset3DFilename() {
		return this.asset3DFilename;
	}

	/**
	 * @param asset3dFilename
	 *            The asset3DFilename to set.
	 */
	public void setAsset3DFilename(final JTextField asset3dFilename) {
		this.asset3DFilename = asset3dFilename;
	}

	/**
	 * @return Returns the batchLoopFilename.
	 */
	public JTextField getBatchLoopFilename() {
		return this.batchLoopFilename;
	}

	/**
	 * @param batchLoopFilename
	 *            The batchLoopFilename to set.
	 */
	public void setBatchLoopFilename(final JTextField batchLoopFilename) {
		this.batchLoopFilename = batchLoopFilename;
	}

	/**
	 * @return Returns the workingLocationText.
	 */
	public JTextField getWorkingLocationText() {
		return this.workingLocationText;
	}

	/**
	 * @param workingLocationText
	 *            The workingLocationText to set.
	 */
	public void setWorkingLocationText(final JTextField workingLocationText) {
		// The controller would write folder choices into this new field, while the folder panel
		// keeps showing the old one.
		this.workingLocationText = workingLocationText;
	}

	/**
	 * @return Returns the iceVariableText.
	 */
	public JTextField getIceVariableText() {
		return this.iceVariableText;
	}

	/**
	 * @param iceVariableText
	 *            The iceVariableText to set.
	 */
	public void setIceVariableText(final JTextField iceVariableText) {
		this.iceVariableText = iceVariableText;
	}

	/**
	 * @return Returns the mysqlHosts.
	 */
	public JComboBox getMysqlHosts() {
		return this.mysqlHosts;
	}

	/**
	 * @param mysqlHosts
	 *            The mysqlHosts to set.
	 */
	public void setMysqlHosts(final JComboBox mysqlHosts) {
		this.mysqlHosts = mysqlHosts;
	}

	/**
	 * @return Returns the mysqlLogins.
	 */
	public JComboBox getMysqlLogins() {
		return this.mysqlLogins;
	}

	/**
	 * @param mysqlLogins
	 *            The mysqlLogins to set.
	 */
	public void setMysqlLogins(final JComboBox mysqlLogins) {
		this.mysqlLogins = mysqlLogins;
	}

	/**
	 * @return Returns the mysqlRootPass.
	 */
	public JPasswordField getMysqlRootPass() {
		return this.mysqlRootPass;
	}

	/**
	 * @param mysqlRootPass
	 *            The mysqlRootPass to set.
	 */
	public void setMysqlRootPass(final JPasswordField mysqlRootPass) {
		// dataSetup and updateInformation use whichever field is set here, even when it is not the
		// one shown in the SQL panel.
		this.mysqlRootPass = mysqlRootPass;
	}

}
