/*
 * Prepares the folder layout for each of the client's catalogs, then moves the raw catalog files
 * into it on a background task. runStep first creates the catalog and data folders on the calling
 * thread and then starts ExtractTask. ExtractTask's process(count) handles the catalog at index
 * count: it moves its SIF and cross-reference files into the dated data folders, moves its 2D and
 * 3D assets into the catalog's CAD folders, and unpacks them there when they are zips. Progress
 * text and steps go to the task's display. This control listens to the task's property changes to
 * record the step's end time.
 */
package net.dalmedex.icebox.catalogWizard.steps.catalogStructureStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;

import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.pojo.RawCatalogData;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.tasks.BaseTask;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class StructureCreatorControl extends AbstractStepControl implements ActionListener, PropertyChangeListener {

    /**
     * Set by runStep; holds the extraction task started most recently.
     */
    ExtractTask task;

    public StructureCreatorControl(String name) {
        super(name);
        window = new StructureCreatorWindow();
        setHelpText(HelpText.EXTRACT_STEP_HELP);
        registerListeners();
    }

    private void registerListeners() {

    }

    @Override
    public void setupOnTabSelection() {

    }

    @Override
    public void actionPerformed(ActionEvent event) {

    }

    /**
     * Unzips the first zip file found among the given file names into the folder.
     */
    private int unzipFiles(String folder, String[] fileNames) {
        // Returns the status of the first entry whose lower-cased name contains .zip and stops
        // there, so later archives stay packed; with no match it returns 0. This is a substring
        // test: for {"notes.txt", "Parts.ZIP", "b.zip"} only Parts.ZIP is unpacked, and
        // "x.zip.bak" would also match. A null array, which File.list() returns for a path that is
        // not a readable directory, throws NullPointerException in the loop.
        int status = 0;
        for (String fileName : fileNames) {
            if (fileName.toLowerCase().contains(".zip")) {
                status = WizardUtility.unzip(folder + File.separator + fileName, folder);
                return status;
            }
        }

        return status;
    }

    private void generateStructure2(String[] catalogNames) {

        // Runs once per catalog name. An empty array creates nothing, and a null array throws
        // NullPointerException.
        for (String catalogName : catalogNames) {
            System.out.println(catalogName);
            // catalog folders
            WizardUtility.createFolder(DirectoryStructure.getCatalogsFolder());
            WizardUtility.createFolder(DirectoryStructure.getCatalogsDateFolder());
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientFolder());
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogFolder(catalogName));
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientTexturesFolder());
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogASEFolder(catalogName));
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogSVGFolder(catalogName));
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogCADFolder(catalogName));
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogCAD2DFolder(catalogName));
            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(catalogName));

            WizardUtility.createFolder(DirectoryStructure.getCatalogsClientCatalogImagesFolder(catalogName));

            // data folders
            WizardUtility.createFolder(DirectoryStructure.getDataFolder());
            WizardUtility.createFolder(DirectoryStructure.getDataClientFolder());
            WizardUtility.createFolder(DirectoryStructure.getDataClientDateFolder());
            WizardUtility.createFolder(DirectoryStructure.getDataClientDateSIFFolder());
            WizardUtility.createFolder(DirectoryStructure.getDataClientDateXRefFolder());
            WizardUtility.createFolder(DirectoryStructure.getDataClientDateAnalysisFolder());
        }

    }

    @Override
    public boolean runStep() {
        // The folder tree is built on the calling thread before the task starts, so every
        // destination is requested before any file moves. The method returns true as soon as the
        // task has been started, while the moves are still running; the end time is recorded later
        // in propertyChange.
        markStartTime();
        generateStructure2(Registry.getClient().getArrayOfCatalogs());
        task = new ExtractTask();
        task.addPropertyChangeListener(this);
        task.execute();
        return true;
    }

    @Override
    public void updateInformation() {

    }

    @Override
    public boolean errorTest() {
        return false;
    }

    @Override
    public String statusText() {
        return "";
    }

    @Override
    public void dataSetup() {

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // This runs for each property change the task reports, so the stored end time is
        // overwritten each time and is left at the last event.
        markEndTime();

    }

    /**
     * This is a SwingWorker task which moves and extracts the catalog files on a separate thread.
     */
    class ExtractTask extends BaseTask {

        /**
         * The worker thread constructor. Inits the progress bar/dialog and sets the number of steps.
         */
        public ExtractTask() {
            // Each catalog reserves eight progress steps; for example, three catalogs give 24.
            super("Extracting...", Registry.getWizardControl().getWindow());
            setNumberSteps(Registry.getClient().getCatalogs().size() * 8);
        }

        /**
         * Moves and extracts the files of one catalog listed in the Registry, while displaying the progress to the user.
         */
        @Override
        public void process(int count) {
            // count indexes the client's catalog list and must be in range. Each call advances the
            // progress bar six times, or seven times when the 2D asset name contains .zip.
            addTextToProgressBar("Moving: " + Registry.getClient().getCatalogs().get(count).getLongName());
            Catalog c = Registry.getClient().getCatalogs().get(count);
            RawCatalogData rawData = c.getRawData();

            addTextToProgressBar("Moving: " + rawData.getSifFolder() + File.separator + rawData.getSifFile1() + " to "
                    + DirectoryStructure.getDataClientDateSIFFolder());
            // The three SIF file names are joined to the SIF folder with the platform separator,
            // and all three moves share a single progress step.
            WizardUtility.moveFile(rawData.getSifFolder() + File.separator + rawData.getSifFile1(),
                    DirectoryStructure.getDataClientDateSIFFolder());
            addTextToProgressBar("Moving: " + rawData.getSifFolder() + File.separator + rawData.getSifFile2() + " to "
                    + DirectoryStructure.getDataClientDateSIFFolder());
            WizardUtility.moveFile(rawData.getSifFolder() + File.separator + rawData.getSifFile2(),
                    DirectoryStructure.getDataClientDateSIFFolder());
            addTextToProgressBar("Moving: " + rawData.getSifFolder() + File.separator + rawData.getSifFile3() + " to "
                    + DirectoryStructure.getDataClientDateSIFFolder());
            WizardUtility.moveFile(rawData.getSifFolder() + File.separator + rawData.getSifFile3(),
                    DirectoryStructure.getDataClientDateSIFFolder());
            incrementProgressBarByOne();

            addTextToProgressBar("Moving: " + rawData.getXrefFile() + " to "
                    + DirectoryStructure.getDataClientDateXRefFolder());
            // Unlike the SIF files, the cross-reference path is used exactly as given, with no
            // folder prefix.
            WizardUtility.moveFile(rawData.getXrefFile(), DirectoryStructure.getDataClientDateXRefFolder());
            incrementProgressBarByOne();

            addTextToProgressBar("Moving: " + rawData.getAsset2DFile() + " to "
                    + DirectoryStructure.getCatalogsClientCatalogSVGFolder(c.getShortName()));
            // A file and a whole folder both end up in the catalog's CAD 2D folder. A path that
            // does not exist matches neither branch, so nothing moves, but the progress step is
            // still counted.
            File f = new File(rawData.getAsset2DFile());
            if (f.exists() && f.isFile()) {
                WizardUtility.moveFile(rawData.getAsset2DFile(), DirectoryStructure.getCatalogsClientCatalogCAD2DFolder(c
                        .getShortName()));
            } else if (f.exists() && f.isDirectory()) {
                WizardUtility.moveFolder(rawData.getAsset2DFile(), DirectoryStructure.getCatalogsClientCatalogCAD2DFolder(c
                        .getShortName()));
            }
            incrementProgressBarByOne();

            File unzip = new File(DirectoryStructure.getCatalogsClientCatalogCAD2DFolder(c.getShortName()));
            File unzipTo = new File(DirectoryStructure.getCatalogsClientCatalogSVGFolder(c.getShortName()));
            // The zip test looks only at the source name, not at whether the move succeeded. The
            // CAD 2D folder is unpacked into itself. If it holds several zip entries, the one that
            // File.list returns first is the one unpacked.
            if (f.getName().toLowerCase().contains(".zip")) {
                addTextToProgressBar("Extracting: " + unzip);
                int unzipStatus = unzipFiles(unzip.getAbsolutePath(), unzip.list());
                // delete zip, copy to svg folder
                File deleteFile = new File(unzip + File.separator + f.getName());
                // Because of short-circuit evaluation, the zip is deleted only when unzipStatus is
                // positive. Otherwise status stays false, for example when unzipFiles found no zip
                // and returned 0.
                boolean status = unzipStatus > 0 && deleteFile.delete();

                System.out.println("Deleting: " + deleteFile + ", " + status);

                File copyFrom = new File(DirectoryStructure.getCatalogsClientCatalogCAD2DFolder(c.getShortName()));
                addTextToProgressBar("Copying to: " + unzipTo);
                incrementProgressBarByOne();
                // Everything now in the CAD 2D folder, extracted files included, is copied into
                // the SVG folder, so the 2D set ends up in both folders.
                WizardUtility.copyFilesTo(copyFrom.list(), copyFrom.getAbsolutePath(), unzipTo.getAbsolutePath());
            }
            incrementProgressBarByOne();

            addTextToProgressBar("Moving: " + rawData.getAsset3DFile() + " to "
                    + DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(c.getShortName()));
            // The 3D asset follows the same path into the CAD 3D folder, but it is only unpacked
            // and its zip deleted; nothing is copied anywhere else.
            File f2 = new File(rawData.getAsset3DFile());
            if (f2.exists() && f2.isFile()) {
                WizardUtility.moveFile(rawData.getAsset3DFile(), DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(c
                        .getShortName()));
            } else if (f2.exists() && f2.isDirectory()) {
                WizardUtility.moveFolder(rawData.getAsset3DFile(), DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(c
                        .getShortName()));
            }
            incrementProgressBarByOne();

            File unzip3D = new File(DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(c.getShortName()));
            if (f2.getName().toLowerCase().contains(".zip")) {
                addTextToProgressBar("Extracting: " + unzip3D);
                int unzipStatus = unzipFiles(unzip3D.getAbsolutePath(), unzip3D.list());
                // delete zip
                File deleteFile = new File(unzip3D + File.separator + f2.getName());
                boolean status = unzipStatus > 0 && deleteFile.delete();
                System.out.println("Deleting: " + deleteFile + ", " + status);
            }
            incrementProgressBarByOne();
            addTextToProgressBar("Catalog " + c.getLongName() + " completed");
        }

    }

    @Override
    public void runAutomaticStep() {

    }

    @Override
    public void loadDataToSession(String wizardStepSessionData) {
    }

    @Override
    public void saveDataFromSession(BufferedWriter outputFile, int majorId) {
    }

}
