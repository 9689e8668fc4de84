package net.lanmerex.icelib.main.commandmodules;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.filehandling.FileFilters.DXFDWGFileFilter;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.DXFImportInfo;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.tools.newimport.assets.DxfImportUserInterruptionException;
import net.dalmedex.tools.newimport.assets.RealDWGException;

import org.apache.log4j.Logger;

/**
 * Imports a DXF/DWG into the solution, or replaces the selected DXF entity when built with
 * selected set to true. Settings that are still null are asked for during doAction. Settings
 * already set, by the selected entity or by the setters, are reused without a prompt.
 */
public class ImportDXFCommand extends Command {
	private static Logger logger = Logger.getLogger(ImportDXFCommand.class);
	private IceBoxMainPanel mainPanel;
	private CommandModule commandModule;
	private Solution solution;

	private File userFile;
	private Unit unit;

	/**
	 * Boolean rather than boolean so that null means "not chosen yet" and triggers the
	 * merge-layers prompt.
	 */
	private Boolean layerConsolidated;

	private float offsetX = 0;
	private float offsetY = 0;

	private DXFEntity currentEnt;

	/**
	 * Creates a new instance of Importing/Replacing a DXF/DWG
	 * @param cmdInt The solution's command iterator
	 * @param mainPnl The main panel for ICE box
	 */
	public ImportDXFCommand(CommandInterator cmdInt, IceBoxMainPanel mainPnl) {
		super(cmdInt, true);
		this.mainPanel = mainPnl;
		this.commandModule = CommandModule.getInstance(cmdInt.getSolution());
		this.solution = mainPnl.getSolution();

	}

	/**
	 * Creates a new instance of Importing/Replacing a DXF/DWG
	 * @param cmdInt The solution's command iterator
	 * @param mainPnl The main panel for ICE box
	 * @param selected A boolean determines if we should replace the selected DXF/DWG
	 */
	public ImportDXFCommand(CommandInterator cmdInt, IceBoxMainPanel mainPnl, boolean selected) {
		this(cmdInt, mainPnl);

		if (selected) {
			// Needs at least one selected DXFEntity; the first one is replaced. If it carries no
			// import info, every setting stays unset and the user is prompted as for a new import.
			currentEnt = solution.getSelectedEntitiesByClass(DXFEntity.class, false).get(0);
			DXFImportInfo dxfImportInfo = currentEnt.getDXFImportInfo();
			if (dxfImportInfo != null) {
				userFile = dxfImportInfo.getUserFile();
				unit = dxfImportInfo.getUnit();
				layerConsolidated = dxfImportInfo.isLayerConsolidated();
				offsetX = dxfImportInfo.getOffsetX();
				offsetY = dxfImportInfo.getOffsetY();
			}
		}
	}

	/**
	 * Offsets within 0.001 of zero count as no offset, so no translation is applied.
	 */
	public boolean hasOffset() {
		if (!MathUtilities.isSameFloat(0f, offsetX, 0.001f) || !MathUtilities.isSameFloat(0f, offsetY, 0.001f)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Executes the import/replace dxf command
	 */
	@Override
	protected boolean doAction() {
		if (logger.isTraceEnabled())
			logger.trace("Import/Replace DXF Method");
		boolean successful = true;
		PersistentFileManager persistentFileManager = PersistentFileManager.getInstance();
		// A file already known, from a replace or a setter, skips the chooser.
		if (userFile == null) {

			promptForUserFile();
		}
		if (userFile != null) { // User selected a dxf file
			// Stores the name and folder in DXFImportInfo's static state; the next chooser starts
			// in that folder.
			setDXFileAttributes();
			try {

				// The persisted copy is what gets parsed. The user's own path is kept as the
				// original file and in the import info, so a later replace reopens that path.
				File file = persistentFileManager.persistFile(userFile);

				if (unit == null) {
					unit = DXFFile.showUnitDialog(mainPanel.getMainFrame());
				}
				DXFFile dxfFile = new DXFFile(file, unit);
				dxfFile.setOriginalFile(userFile);

				if (layerConsolidated == null)
					layerConsolidated = JOptionPane.showConfirmDialog(mainPanel.getMainFrame(), "Merge all layers into DXF layer?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

				readDXFDWGFile(dxfFile);
				
			} catch (UnsatisfiedLinkError e) {
				showAndLogError(e, "Failed to load dependent libraries for RealDWG.");
			} catch (NoClassDefFoundError e) {
				showAndLogError(e, "Failed to load dependent libraries for RealDWG.");
			} catch (DxfImportUserInterruptionException e) {
				logger.error("DXF/DWG importing was interrupted by user due to invalid characters in DXF/DWG file.");
			} catch (RealDWGException e) {
				showAndLogError(e, "Failed to read DXF/DWG file:\n" + userFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				showAndLogError(e, "Failed to import DXF/DWG file. This file could not be found:\n" + userFile.getAbsolutePath());
			} catch (IOException e) {
				showAndLogError(e, "Failed to import DXF/DWG file. This file could not be read:\n" + userFile.getAbsolutePath());

			}
		} else {
			logger.info("User selected to close dialog");
		}
		return successful;
	}

	private void showAndLogError(Throwable throwable, String message) {
		IceOptionPane.showMessageDialog(mainPanel, message, "DXF/DWG import error.", JOptionPane.ERROR_MESSAGE);
		logger.error(message, throwable);
	}

	/**
	 * The start folder is the current file's folder, else the stored DXF path, else the
	 * LastDXFImportPath property, else the user default. Cancelling leaves userFile as it was, so
	 * this returns null only if no file was set before.
	 */
	public File promptForUserFile() {
		DXFDWGFileFilter fileFilter = new DXFDWGFileFilter();
		IceFileChooser jfileChooser = new IceFileChooser();

		jfileChooser.setDialogTitle("Import DXF/DWG");
		jfileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		jfileChooser.setFileFilter(fileFilter);
		if (userFile != null) {
			jfileChooser.setCurrentDirectory(userFile.getParentFile());
		} else {
			if (DXFImportInfo.getDxfFilePath() != null) {
				jfileChooser.setCurrentDirectory(new File(DXFImportInfo.getDxfFilePath()));
			} else if (IceBoxProperties.getPropertyValue("LastDXFImportPath") != null) {
				jfileChooser.setCurrentDirectory(new File(IceBoxProperties.getPropertyValue("LastDXFImportPath")));
			} else
				jfileChooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());
		}
		logger.info("Prompting for DXF/DWG File");
		int i = jfileChooser.showOpenDialog(mainPanel);
		if (i == JFileChooser.APPROVE_OPTION) {
			userFile = jfileChooser.getSelectedFile();
			IceBoxProperties.setProperty("LastDXFImportPath", userFile.getParentFile()
					.getAbsolutePath());
		}
		return userFile;
	}

	/**
	 * Set info about the DXF (Name, file path)
	 */
	private void setDXFileAttributes() {
		DXFImportInfo.setDxfFileName(userFile.getName());
		DXFImportInfo.setDxfFilePath(userFile.getParent());
	}

	/**
	 * Sets the enity objects in the DXF File
	 * @param dxfFile The file containing the DXF
	 * @throws FileNotFoundException if dxf file not found
	 * @throws IOException if dxf file could not be read
	 * @throws DxfImportUserInterruptionException if the user interrupts importing an invalid DXF/DWG
	 */
	private void readDXFDWGFile(DXFFile dxfFile) throws FileNotFoundException, IOException, DxfImportUserInterruptionException {
		// The import info is built from the final settings and attached to the new entity, so a
		// later replace can reuse them.
		DXFImportInfo dxfImportInfo = new DXFImportInfo(userFile, unit, layerConsolidated, offsetX, offsetY);
		OptimizedDXFParser parser = new OptimizedDXFParser(dxfFile, getCommandInteractor().getSolution(), commandModule);
		parser.getDXFEntity().setDXFImportInfo(dxfImportInfo);
		// The replaced entity is destroyed before parsing starts; a failed parse below does not
		// bring it back.
		if (currentEnt != null)
			currentEnt.destroy();
		if (logger.isInfoEnabled()) logger.info("Loading DXF/DWG File: " + dxfFile.toString());
		try {
			parser.readDXFDWGFile(dxfFile.getFile(), dxfFile.getUnit());
		} catch (AssetFileException e) {
			IceExceptionHandler.handleRecoverableException("Failed to import " + dxfFile, e, false);
			return;
		}
		if (hasOffset()) {
			// Offsets are in the chosen unit and are scaled by its factor. For example, an offset
			// of 2 with a factor of 10 translates by 20.
			parser.getDXFEntity().translate((float)(offsetX * unit.getFactor()), (float)(offsetY * unit.getFactor()));
		} 
		if (parser.removedInvalidObjects()){
			JOptionPane.showMessageDialog(mainPanel, "ICE could not import the DXF/DWG completely. Some items were located outside of the 3D bounds supported by ICE.");
		}
		parser.showDXFStatistics();
		mainPanel.doZoomAll();

	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	/**
	 * Takes a boolean indicating whether the user wants to consolidate layers; if true, all
	 * layers from the to-be imported DXF file are treated as one layer
	 * @param isConsolidated boolean representing choice to consolidate
	 */
	public void setLayerConsolidated(boolean isConsolidated) {
		layerConsolidated = isConsolidated;
	}

	/**
	 * Returns a boolean based on the value of layerConsolidated
	 * @return  true if the user selected merge layers on import, and false otherwise
	 */
	public Boolean isLayerConsolidated() {
		return layerConsolidated;
	}

	public float getOriginXoffset() {
		return offsetX;
	}

	public void setOriginXoffset(float originXoffset) {
		offsetX = originXoffset;
	}

	public float getOriginYoffset() {
		return offsetY;
	}

	public void setOriginYoffset(float originYoffset) {
		offsetY = originYoffset;
	}

	public File getUserFile() {
		return userFile;
	}
}
