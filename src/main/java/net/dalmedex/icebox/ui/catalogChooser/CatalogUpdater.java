/*
 * Applies the selected catalogs to the ICE install on a SwingWorker thread while a progress dialog
 * stays open. The constructor switches the owner window to a wait cursor. doInBackground backs up
 * the install and restores it from Config_Backup. Then, for each product, it removes files,
 * configures property files, updates the project and runs the product's SQL scripts, throwing on
 * the first step that fails. done runs on the event thread: it reports success or the innermost
 * error message and restores the catalog backup after an error. Either way, it then resets the
 * cursor and disposes the owner window.
 */
package net.dalmedex.icebox.ui.catalogChooser;

import com.dalmedex.common.BackupICEUtility;
import com.dalmedex.common.ProjectUpdaterUtility;
import com.dalmedex.common.PropertyFileUtility;
import com.dalmedex.common.RemoveFilesUtility;
import com.dalmedex.common.RestoreICEUtility;
import com.dalmedex.common.SQLScriptUtility;
import com.dalmedex.common.databeans.CatalogConfigurationProperties;
import com.dalmedex.common.databeans.IceInstallProperties;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.Logger;

public class CatalogUpdater extends SwingWorker<Boolean, Object>{

	private static Logger logger = Logger.getLogger(CatalogUpdater.class);
	private static final boolean FULL_BACKUP = true;
	/**
	 * Install properties read from the working directory and shared by every utility below.
	 */
	private IceInstallProperties installProperties = IceInstallProperties.getIceInstallProperties(".");
	private List<ProductInformationRow> products;
	private Window window;
	private JDialog progressDialog;
	/**
	 * The cursor saved by the constructor and put back in done.
	 */
	private Cursor oldCursor;

	public CatalogUpdater(List<ProductInformationRow> products, Window window){
		this.products = products;
		this.window = window;
		
		// Change to wait
		oldCursor = window.getCursor();
		window.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	
	private JProgressBar initProgressBar(){
		progressDialog = new JDialog(window);
		progressDialog.setTitle("Saving Catalog Configuration");
		progressDialog.setSize(500,150);
		// The user cannot close the dialog; done hides it.
		progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Centres the dialog on its owner. Example: an owner at 100,100 sized 700x450 with this
		// 500x150 dialog gives x = 100+(350-250) = 200 and y = 100+(225-75) = 250.
		int x = window.getX() + (window.getWidth()/2 - progressDialog.getWidth()/2);
		int y = window.getY() + (window.getHeight()/2 - progressDialog.getHeight()/2);
		progressDialog.setLocation(x,y);
		Container progressPanel = progressDialog.getContentPane();
		progressPanel.setLayout(new GridBagLayout());
		
		// Add label.
		JLabel header = new JLabel("<html><font size='5'>Please wait while your changes are configured</font></html>");
		GridBagConstraints headerConstraints = new GridBagConstraints();
		headerConstraints.insets = new Insets(10,20,3,20);
		headerConstraints.fill = GridBagConstraints.HORIZONTAL;
		headerConstraints.weightx = 1;
		progressPanel.add(header, headerConstraints);
		
		// Add label.
		JLabel subHeader = new JLabel("This might take several minutes.");
		GridBagConstraints subHeaderConstraints = new GridBagConstraints();
		subHeaderConstraints.insets = new Insets(3,20,3,20);
		subHeaderConstraints.fill = GridBagConstraints.HORIZONTAL;
		subHeaderConstraints.weightx = 1;
		subHeaderConstraints.gridy = 1;
		progressPanel.add(subHeader, subHeaderConstraints);
		
		// Add progress bar
		JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		GridBagConstraints progressBarConstraints = new GridBagConstraints();
		progressBarConstraints.insets = new Insets(3,20,10,20);
		progressBarConstraints.fill = GridBagConstraints.HORIZONTAL;
		progressBarConstraints.weightx = 1;
		progressBarConstraints.weighty = 1;
		progressBarConstraints.gridy = 2;
		progressPanel.add(progressBar, progressBarConstraints);
	
		progressDialog.setVisible(true);
		
		return progressBar;
	}
	
	@Override
	protected Boolean doInBackground() throws Exception {
		
		// The dialog is created here, so progressDialog is already set by the time done runs.
		IceBoxAppContext context = new IceBoxAppContext(window, initProgressBar());
		String icePath = getCatalogInstallPath();
		String iceInstall = installProperties.getInstallFolder().getAbsolutePath();
		// Any exception thrown here ends the worker and reaches done wrapped in an
		// ExecutionException.
		if (icePath == null) throw new RuntimeException("Failed to find ICE catalog install location");
		
		// 1. Backup
		createBackup(context);
		BackupICEUtility backupUtility = new BackupICEUtility(installProperties);
		// The Config_Backup of property files is created only once; later runs reuse the existing
		// one.
		if (!backupUtility.hasBackup("Config_Backup") && !backupUtility.backupPropertyFiles("Config_Backup")) throw new RuntimeException("Failed to create backup");
		
		// 2. Restore
		RestoreICEUtility restoreICEUtility = new RestoreICEUtility(installProperties);
		// Each run resets the install to the state saved in Config_Backup before applying the
		// selected catalogs.
		if (!restoreICEUtility.restore("Config_Backup")) throw new RuntimeException("Failed to restore original ice state");
		
		// Products are processed in list order, and the first failing step skips all remaining
		// ones.
		for (ProductInformationRow productInfo : products){
		
			// Catalog configuration
			CatalogConfigurationProperties catalogConfig = CatalogConfigurationProperties.getCatalogConfigurationProperties(productInfo.getFolder().getAbsolutePath());
			
			// 3. Initial File Cleanup
			String removeFiles = catalogConfig.getStringProperty("removeFiles");
			RemoveFilesUtility removeFilesUtility = new RemoveFilesUtility(iceInstall, icePath, removeFiles);
			if (!removeFilesUtility.removeFiles(context)) throw new RuntimeException("Failed to do initial cleanup");
			
			// 4. Configure Property Files
			PropertyFileUtility propertyFileUtility = new PropertyFileUtility(installProperties, catalogConfig);
			if (!propertyFileUtility.configurePropertyFile()) throw new RuntimeException("Failed to configure property files");
			
			// 5. Update ICE Project
			ProjectUpdaterUtility projectUpdaterUtility = new ProjectUpdaterUtility(installProperties, catalogConfig);
			if (!projectUpdaterUtility.updateProject(context)) throw new RuntimeException("Failed to update ice project");
			
			// SQL Scripts
			List<File> sqlFiles = new LinkedList<File>();
			List<String> sqlFileList = catalogConfig.getListProperty("sqlFiles");
			if (sqlFileList != null){
				for (String sqlFile : sqlFileList){
					// Script names are trimmed and resolved inside the product folder. When the
					// list is missing, an empty script array is run.
					sqlFiles.add(new File(productInfo.getFolder(), sqlFile.trim()));
				}
			}
			SQLScriptUtility sqlScriptUtility = new SQLScriptUtility(installProperties);
			if (!sqlScriptUtility.runScripts(sqlFiles.toArray(new File[0]))) throw new RuntimeException("Failed to update database");
			
		}
		return true;
	}

	/**
	 * Creates the catalog configuration backup.
	 */
	private void createBackup(IceBoxAppContext context){
		BackupICEUtility backupUtility = new BackupICEUtility(installProperties);
		backupUtility.backup(context, "Catalog_Config_Backup");
	}
	
	/**
	 * Restores the catalog configuration backup.
	 */
	private void restore() {
		RestoreICEUtility restoreUtility = new RestoreICEUtility(installProperties);
		restoreUtility.restore("Catalog_Config_Backup");
	}


	@Override
	protected void done() {
		try{
			// Calling get here rethrows any exception from doInBackground.
			progressDialog.setVisible(false);
			get();
			JOptionPane.showMessageDialog(window, "Configuration was successful.","Information",JOptionPane.INFORMATION_MESSAGE);
		}catch(InterruptedException e){
			logger.debug(e.getMessage(),e);		
		}catch(ExecutionException e){
			logger.error("Error occured configuring catalog.",e);
			// We want to show the deepest error.
			Throwable t = e;
			// Walks to the innermost cause so the dialog shows the underlying message rather than
			// the wrapper's. Example: a RuntimeException thrown in doInBackground arrives wrapped
			// once in an ExecutionException, so its own message is shown.
			while (t.getCause() != null){
				t = t.getCause();
			}
			JOptionPane.showMessageDialog(window, t.getMessage(), "Configuration Error", JOptionPane.INFORMATION_MESSAGE);
			if (FULL_BACKUP){
				restore();
			}
		}
		// Runs on both success and failure.
		window.setCursor(oldCursor);
		window.setVisible(false);
		window.dispose();
	}
	
	/**
	 * Determines the catalog install location as the parent of the catalog root.
	 */
	private String getCatalogInstallPath(){
		String catalogInstallPath = null;
		// Returns the parent of the catalog root as an absolute path, or null when the root has no
		// parent.
		File catalogChooser = new File(IceBoxApp.CATALOG_ROOT);
		if (catalogChooser != null) {
			File parentFile = catalogChooser.getParentFile();
			if (parentFile != null) {
				catalogInstallPath = parentFile.getAbsolutePath();
			}
		}
		return catalogInstallPath;
	}

}
