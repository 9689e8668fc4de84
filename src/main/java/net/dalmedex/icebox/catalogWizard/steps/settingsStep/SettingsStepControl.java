/*
 * Ties the settings form in SettingsStepWindow to the shared Registry and to the session file.
 * dataSetup copies non-empty Registry values into the form, updateInformation copies form values
 * back into Registry, and saveDataFromSession and loadDataToSession write and read the same values
 * as child lines of the XML segments client, folder and settings. The constructor creates the
 * window before registerListeners, which attaches this object to the window's buttons;
 * actionPerformed then tells the buttons apart by identity and writes the chosen file or folder
 * into the matching field. errorTest requires the three client fields but lets the user go on
 * anyway, and the step is marked not runnable.
 */
package net.dalmedex.icebox.catalogWizard.steps.settingsStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JButton;

import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.constants.MySqlConstants;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;

public class SettingsStepControl extends AbstractStepControl implements ActionListener {

	/**
	 * The window must be assigned before registerListeners runs, since that method casts
	 * this.window and reads its buttons; stepName goes only to the superclass.
	 */
	public SettingsStepControl(final String stepName) {
		super(stepName);
		this.window = new SettingsStepWindow();
		this.setHelpText(HelpText.SETTINGS_STEP_HELP);
		// Marked not runnable, in line with runStep returning false: this step only gathers
		// settings.
		this.setIsRunnableStep(false);
		this.registerListeners();
	}

	/**
	 * Keys are fetched by index from keySet().toArray(), which for a LinkedHashMap follows
	 * insertion order, so with the two entries of the static browse list both folder buttons get
	 * this listener, followed by the two 3D Max buttons. Swing keeps duplicate listeners, so
	 * calling this a second time makes each click run actionPerformed twice.
	 */
	public void registerListeners() {
		final int bsize = ((SettingsStepWindow) this.window)
				.getBrowseButton().size();
		for (int i = 0; i < bsize; i++) {
			(((SettingsStepWindow) this.window).getBrowseButton()
					.get(((SettingsStepWindow) this.window).getBrowseButton()
							.keySet().toArray()[i].toString()))
					.addActionListener(this);
		}
		((SettingsStepWindow) this.window).getMaxDirButton().addActionListener(
				this);
		((SettingsStepWindow) this.window).getMaxBatchButton()
				.addActionListener(this);
	}

	/**
	 * Sources are compared with ==, so only the exact button objects held by the window match; the
	 * two 3D Max buttons are tested first, and any other source is searched for in the keyed
	 * browse button map.
	 */
	public void actionPerformed(final ActionEvent event) {
		if (event.getSource() == ((SettingsStepWindow) this.window)
				.getMaxDirButton()) {
			File file = null;
			// Only file.getName() is kept, so choosing "scripts/ICEdirList2.txt" leaves
			// "ICEdirList2.txt" in the field; a null result leaves the field unchanged.
			file = WizardUtility.getRestrictedFileFromDialog(this.window,
					Registry.getAsset3DPath());
			if (file != null) {
				((SettingsStepWindow) this.window).getAsset3DFilename()
						.setText(file.getName());
			}
		} else if (event.getSource() == ((SettingsStepWindow) this.window)
				.getMaxBatchButton()) {
			File file = null;
			// Works like the directory button, but the bare name goes into the batch file field.
			file = WizardUtility.getRestrictedFileFromDialog(this.window,
					Registry.getAsset3DPath());
			if (file != null) {
				((SettingsStepWindow) this.window).getBatchLoopFilename()
						.setText(file.getName());
			}
		} else {
			final int bsize = ((SettingsStepWindow) this.window)
					.getBrowseButton().size();
			for (int i = 0; i < bsize; i++) {
				if (event.getSource() == ((SettingsStepWindow) this.window)
						.getBrowseButton()
						.get(((SettingsStepWindow) this.window)
								.getBrowseButton().keySet().toArray()[i])) {
					// Each button's name was set to its map key when it was built, so the name
					// also serves as the key into getBrowseButtonList(); a name missing from that
					// list gives a null browseType, and the equalsIgnoreCase call below then
					// throws.
					final String buttonName = (((SettingsStepWindow) this.window)
							.getBrowseButton()
							.get(((SettingsStepWindow) this.window)
									.getBrowseButton().keySet().toArray()[i]))
							.getName();
					final String browseType = SettingsStepWindow
							.getBrowseButtonList().get(buttonName);
					File file = null;
					// Matching ignores case, so "Folder" works too; both names in the static list
					// map to "folder", so these buttons take the directory dialog branch, and a
					// type that is neither leaves file null.
					if (browseType.equalsIgnoreCase("file")) {
						if (browseType.equalsIgnoreCase("file")) {
							file = WizardUtility.getFileFromDialog(this.window);
						} else if (browseType.equalsIgnoreCase("folder")) {
							file = WizardUtility.getFileFromDialog(this.window);
						}
					} else if (browseType.equalsIgnoreCase("folder")) {
						file = WizardUtility
								.getDirectoryFromDialog(this.window);
					}
					// The absolute path goes into the working text field or, for finalDestination,
					// becomes the selected item of the editable combo, which Swing accepts even
					// when it is not one of the listed paths; a null file changes nothing.
					if (file != null && buttonName.equals("scratchLocation")) {
						((SettingsStepWindow) this.window).getWorkingLocationText()
								.setText(file.getAbsolutePath());
					} else if (file != null
							&& buttonName.equals("finalDestination")) {
						((SettingsStepWindow) this.window).getFinalDestinationText()
								.setSelectedItem(file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Each value is copied only when it is non-null and non-empty, so the defaults set in
	 * buildComponents, such as the working folder "C:\\Import", stay on screen when Registry has
	 * nothing for them.
	 */
	@Override
	public void dataSetup() {

		if ((Registry.getClient().getName() != null)
				&& (Registry.getClient().getName().equals("") == false)) {
			((SettingsStepWindow) this.window).getClientNameText()
					.setSelectedItem(Registry.getClient().getName());
		}

		if ((Registry.getClient().getAbbreviation() != null)
				&& (Registry.getClient().getAbbreviation().equals("") == false)
				) {
			((SettingsStepWindow) this.window).getClientAbbreviationText()
					.setSelectedItem(Registry.getClient()
							.getAbbreviation());
		}

		if ((Registry.getClient().getCatalogCreateDate() != null)
				&& (Registry.getClient().getCatalogCreateDate().equals("") == false)
				) {
			((SettingsStepWindow) this.window).getCatalogDateText()
					.setSelectedItem(Registry.getClient().getCatalogCreateDate());
		}

		if ((Registry.getWorkingFolder() != null)
				&& (Registry.getWorkingFolder().equals("") == false)) {
			((SettingsStepWindow) this.window).getWorkingLocationText().setText(
					Registry.getWorkingFolder());
		}

		if ((Registry.getFinalDestinationFolder() != null)
				&& (Registry.getFinalDestinationFolder().equals("") == false)) {
			((SettingsStepWindow) this.window).getFinalDestinationText()
					.setSelectedItem(Registry.getFinalDestinationFolder());
		}

		// The stored root password goes into the password field as a plain String.
		if ((Registry.getRootPass() != null)
				&& (Registry.getRootPass().equals("") == false)) {
			((SettingsStepWindow) this.window).getMysqlRootPass().setText(
					Registry.getRootPass());
		}

		if ((Registry.getAsset3DLocationFilename() != null)
				&& (Registry.getAsset3DLocationFilename().equals("") == false)) {
			((SettingsStepWindow) this.window).getAsset3DFilename().setText(
					Registry.getAsset3DLocationFilename());
		}

		if ((Registry.getBatchLoopFilenameRaw() != null)
				&& (Registry.getBatchLoopFilenameRaw().equals("") == false)) {
			((SettingsStepWindow) this.window).getBatchLoopFilename().setText(
					Registry.getBatchLoopFilenameRaw());
		}

		if ((Registry.getChosenDBHost() != null)
				&& (Registry.getChosenDBHost().equals("") == false)) {
			// Raw Set, and keyset.toArray() is rebuilt on each pass; the combo is set to the key
			// whose text equals the stored host, and with no match it keeps its current item.
			final Set keyset = MySqlConstants.getPossibleHosts().keySet();
			final int size = MySqlConstants.getPossibleHosts().size();
			for (int i = 0; i < size; i++) {
				String key = keyset.toArray()[i].toString();
				if (key.toString().equals(Registry.getChosenDBHost())) {
					((SettingsStepWindow) this.window).getMysqlHosts()
							.setSelectedItem(key);
				}
			}
		}
	}

	/**
	 * Returns true only when a field is empty and the user does not answer Yes. Each of the three
	 * combos must have a selected item, because toString() is called on it. Example: a blank name
	 * and a blank date give "The following have missing values:\nClient name\nCatalog Date",
	 * followed by the question about continuing.
	 */
	@Override
	public boolean errorTest() {
		boolean errorFlag = false;
		String errorMessage = "The following have missing values:";
		if (((SettingsStepWindow) this.window).getClientNameText()
				.getSelectedItem().toString().equals("")) {
			errorFlag = true;
			errorMessage += "\nClient name";
		}
		if (((SettingsStepWindow) this.window)
				.getClientAbbreviationText().getSelectedItem().toString().equals("")) {
			errorFlag = true;
			errorMessage += "\nClient abbreviation";
		}
		if (((SettingsStepWindow) this.window)
				.getCatalogDateText().getSelectedItem().toString().equals("")) {
			errorFlag = true;
			errorMessage += "\nCatalog Date";
		}
		// hasErrors is recorded before the dialog, so it stays true even when the user chooses to
		// continue and the method returns false.
		this.setHasErrors(errorFlag);
		if (errorFlag) {
			if (WizardUtility.showYesNoDialog("Step Error", errorMessage
					+ "\n\nContinue to next step anyway?") == javax.swing.JOptionPane.YES_OPTION) {
				errorFlag = false;
			}
		}
		return errorFlag;
	}

	@Override
	public boolean runStep() {
		return false;
	}

	@Override
	public void setupOnTabSelection() {
	}

	/**
	 * Builds an HTML fragment: name "North", abbreviation "NO" and date "01-01-2001" give
	 * "<B>North (NO) </B> : 01-01-2001<BR>"; a null value shows as "null" through string
	 * concatenation.
	 */
	@Override
	public String statusText() {
		String text = "<B>" + Registry.getClient().getName() + " ("
				+ Registry.getClient().getAbbreviation() + ") " + "</B>";
		
		text += " : " + Registry.getClient().getCatalogCreateDate() + "<BR>";
		return text;
	}

	/**
	 * Copies every form value into Registry, the reverse of dataSetup plus the ICE variable and
	 * the database login, and unlike dataSetup it also copies empty text.
	 */
	@Override
	public void updateInformation() {
		String abbr =((SettingsStepWindow) this.window)
				.getClientAbbreviationText().getSelectedItem().toString();
		Registry.getClient().setName(
				((SettingsStepWindow) this.window).getClientNameText()
						.getSelectedItem().toString());
		Registry.getClient().setAbbreviation(abbr);
		Registry.getClient().setCatalogCreateDate(
				((SettingsStepWindow) this.window).getCatalogDateText()
						.getSelectedItem().toString());
		Registry.setFinalDestinationFolder(((SettingsStepWindow) this.window)
				.getFinalDestinationText().getSelectedItem().toString());
		Registry.setWorkingFolder(((SettingsStepWindow) this.window)
				.getWorkingLocationText().getText());
		Registry
				.setAsset3DLocationFilename(((SettingsStepWindow) this.window)
						.getAsset3DFilename().getText());

		Registry.setBatchLoopFilename(((SettingsStepWindow) this.window)
				.getBatchLoopFilename().getText());

		Registry.setIceEnvironmentVariable(((SettingsStepWindow) this.window)
				.getIceVariableText().getText());

		// The host combo shows the keys of getPossibleHosts(), and what is stored is the map value
		// for the selected key; a typed key that is not in the map stores null.
		Registry
				.setChosenDBHost(MySqlConstants
						.getPossibleHosts()
						.get(
								((SettingsStepWindow) this.window)
										.getMysqlHosts().getSelectedItem()
										.toString()));

		// The selected login object itself is the lookup key into getPossibleLogins(), and the
		// result is cast to a raw HashMap; an unknown login stores null.
		Registry
				.setChosenDBLogin((HashMap) MySqlConstants
						.getPossibleLogins()
						.get(
								((SettingsStepWindow) this.window)
										.getMysqlLogins().getSelectedItem()));
		HashMap map = (HashMap) MySqlConstants
				.getPossibleLogins()
				.get(
						((SettingsStepWindow) this.window).getMysqlLogins()
								.getSelectedItem());

		Registry.setRootPass(((SettingsStepWindow) this.window)
				.getMysqlRootPass().getText());
	}

	@Override
	public void runAutomaticStep() {

	}

	/**
	 * Checks the catalog and, when the check fails, creates the database with one MySqlUtility and
	 * grants permissions with another; the check and repair then run a second time.
	 * verifyFurnitureCatalog() is called twice per check, once for the printed line and once for
	 * the test.
	 */
	public void checkDatabases() {
		MySqlUtility msu = new MySqlUtility();
		System.out.println("Verifying furniture catalog: "
				+ msu.verifyFurnitureCatalog());
		if (msu.verifyFurnitureCatalog()) {

		} else {
			final MySqlUtility msu2 = new MySqlUtility();
			msu2.createDatabase();
			msu = new MySqlUtility();
			msu.grantPermissions();
		}
		System.out.println("Verifying furniture catalog: "
				+ msu.verifyFurnitureCatalog());
		if (msu.verifyFurnitureCatalog()) {

		} else {
			final MySqlUtility msu2 = new MySqlUtility();
			msu2.createDatabase();
			final MySqlUtility msu3 = new MySqlUtility();
			msu3.grantPermissions();
		}

	}

	/**
	 * Writes three segments at indent + 1 with their lines at indent + 2; the tag names must match
	 * the ones loadDataToSession reads. 3d_max_batch, host_name and login come from the widgets
	 * rather than Registry, so they reflect the form at save time, and host_name holds the combo's
	 * key text.
	 */
	@Override
	public void saveDataFromSession(BufferedWriter out, int indent) {

		// client
		XMLUtility.startXMLSegment(out, "client", indent + 1);
		XMLUtility.writeXMLLine(out, "name", Registry.getClient().getName(),
				indent + 2);
		XMLUtility.writeXMLLine(out, "abbr", Registry.getClient().getAbbreviation(),
				indent + 2);
		XMLUtility.writeXMLLine(out, "catalog_date", Registry.getClient().getCatalogCreateDate(),
				indent + 2);
		XMLUtility.endXMLSegment(out, "client", indent + 1);

		// folders
		XMLUtility.startXMLSegment(out, "folder", indent + 1);
		XMLUtility.writeXMLLine(out, "scratch", Registry.getWorkingFolder(),
				indent + 2);

		XMLUtility.writeXMLLine(out, "final", Registry
				.getFinalDestinationFolder(), indent + 2);

		XMLUtility.endXMLSegment(out, "folder", indent + 1);

		// other settings
		XMLUtility.startXMLSegment(out, "settings", indent + 1);

		XMLUtility.writeXMLLine(out, "3d_max_dir",
				Registry.getAsset3DLocationFilename(), indent + 2);

		XMLUtility.writeXMLLine(out, "3d_max_batch",
				((SettingsStepWindow) this.window).getBatchLoopFilename()
						.getText(), indent + 2);

		XMLUtility.writeXMLLine(out, "host_name",
				((SettingsStepWindow) this.window).getMysqlHosts()
						.getSelectedItem().toString(), indent + 2);

		XMLUtility.writeXMLLine(out, "login",
				((SettingsStepWindow) this.window).getMysqlLogins()
						.getSelectedItem().toString(), indent + 2);

		// The database root password is not kept in the session file: it is typed in again.
		XMLUtility.writeXMLLine(out, "password", "", indent + 2);

		XMLUtility.endXMLSegment(out, "settings", indent + 1);

	}

	/**
	 * Reads each segment out of data and then reads each child tag from that segment. The login
	 * text is looked up in getPossibleLogins(), which gives null when the login is unknown.
	 */
	@Override
	public void loadDataToSession(String data) {

		// client
		String segment = XMLUtility.readXMLSegment("client", data);
		Registry.getClient().setName(XMLUtility.readXMLSegment("name", segment));
		Registry.getClient().setAbbreviation(
				XMLUtility.readXMLSegment("abbr", segment));
		Registry.getClient().setCatalogCreateDate(
				XMLUtility.readXMLSegment("catalog_date", segment));

		// folders
		segment = XMLUtility.readXMLSegment("folder", data);
		Registry
				.setWorkingFolder(XMLUtility.readXMLSegment("scratch", segment));
		Registry.setFinalDestinationFolder(XMLUtility.readXMLSegment("final",
				segment));

		segment = XMLUtility.readXMLSegment("settings", data);
		Registry.setAsset3DLocationFilename(XMLUtility.readXMLSegment(
				"3d_max_dir", segment));
		Registry.setBatchLoopFilename(XMLUtility.readXMLSegment("3d_max_batch",
				segment));

		// The host is stored as the saved key text, which dataSetup later matches against the keys
		// of getPossibleHosts().
		Registry
				.setChosenDBHost(XMLUtility.readXMLSegment("host_name", segment));

		Registry
				.setChosenDBLogin((HashMap) MySqlConstants.getPossibleLogins().get(
						XMLUtility.readXMLSegment("login", segment)));

		// The root password becomes whatever text the password line holds.
		Registry.setRootPass(XMLUtility.readXMLSegment("password", segment));
	}
}
