/*
 * Runs a three-stage conversion over every catalog of the registry's client while driving a
 * three-level progress display and honouring a pause toggle. A controller thread starts each stage
 * as its own worker thread and then polls a shared finished flag until that worker sets it, so the
 * stages run one after another: parse the files in each catalog's SVG folder, convert DWG files
 * there through an external command, then post-process each SVG file twice. Workers and the
 * controller share currentCatalog, currentProcess, the finished flag and the pause flag. Each flag
 * and each window field is guarded by an in-use marker that is claimed under a lock object.
 */
package net.dalmedex.icebox.catalogWizard.steps.SvgStep;

import com.inzoom.comjni.ComJniException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.dalmedex.icebox.acad.AftercadParser;
import net.dalmedex.icebox.catalogWizard.client.Client;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.CADParser;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class SvgControl extends AbstractStepControl implements ActionListener {

	private Client localCopy;
	private ArrayList<Catalog> localProduct;
	/**
	 * Monitor for controlInUse. controlInUse is 1 while some thread has exclusive access to
	 * controlThreadFinished. new Integer creates a distinct object, so this monitor is not shared
	 * with any cached Integer.
	 */
	private final Integer control_lock = new Integer(0);
	private int controlInUse = 0;
	/**
	 * The controller sets this false before starting each stage, and the stage's worker sets it
	 * true when it ends; waitForTermination polls it.
	 */
	private boolean controlThreadFinished;
	/**
	 * Both of these are shown on the status label by updateMessage. The controller writes
	 * currentProcess and the worker threads write currentCatalog.
	 */
	private String currentProcess;
	private String currentCatalog;
	/**
	 * Monitor and marker for pause. The Pause button flips the flag on the event thread, and the
	 * workers read it between files.
	 */
	private final Integer pause_lock = new Integer(0);
	private int pauseInUse = 0;
	private boolean pause = false;

	/**
	 * Client and catalogs are read once here and read again at run time. The window is built
	 * before registerListeners, which casts it to SVGWindow to reach its buttons.
	 */
	public SvgControl(String title) {
		super(title);
		localCopy = Registry.getClient();
		localProduct = localCopy.getCatalogs();
		window = new SVGWindow();
		setHelpText(HelpText.SVG_STEP_HELP);
		setIsRunnableStep(false);
		registerListeners();
	}

	private void registerListeners() {

		((SVGWindow) window).getPause().addActionListener(this);
		((SVGWindow) window).getRestart().addActionListener(this);

	}

	@Override
	public void setupOnTabSelection() {

	}

	/**
	 * runStep does no work and reports false. Within this class the stages are started only from
	 * runAutomaticStep through controller.
	 */
	@Override
	public boolean runStep() {
		return false;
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
		return null;
	}

	@Override
	public void dataSetup() {
		// Refreshes the client from the registry. runAutomaticStep reads its catalogs again when
		// it starts.
		localCopy = Registry.getClient();
	}

	@Override
	public void runAutomaticStep() {
		// With no client an error dialog is shown and no thread is started.
		if (localCopy != null) {
			localProduct = localCopy.getCatalogs();
			// controller only starts a thread and returns at once, so the interval between these
			// two marks covers the launch, not the three stages.
			markStartTime();
			controller();
			markEndTime();
		} else {
			WizardUtility.showErrorMessage("Check Catalogs", "No manufacturer found");
		}
	}

	private void controller() {
		new Thread("SVG_Controller") {
			public void run() {
				if (localProduct != null) {
					// Overall maximum is 4. The three stages below advance the overall bar to 1, 2
					// and then 3.
					updateOverallMaxPB(4);
					updateProductsMaxPB(localProduct.size());
					int status = 0;

					// The flag must be cleared before a stage starts. Otherwise waitForTermination
					// would still see the previous stage's true and return at once.
					changeFinished(Thread.currentThread(), false);
					currentProcess = "Base Parser";
					fireBaseParser();
					// Blocks this controller thread, polling in 5 s sleeps, until the worker just
					// started sets the finished flag.
					waitForTermination();
					updateOverallPB(++status);

					changeFinished(Thread.currentThread(), false);
					currentProcess = "CAD2SVG";
					firecad2svg();
					waitForTermination();
					updateOverallPB(++status);
					changeFinished(Thread.currentThread(), false);
					currentProcess = "AfterCad Parser";
					fireAfterCad();
					waitForTermination();
					updateOverallPB(++status);

				} else {
					WizardUtility.showErrorMessage("Check Catalogs", "No products were allocated");
				}
			}
		}.start();

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Toggles the pause flag and the button caption. Workers check the flag only after each
		// file and re-check every 3 s, so a pause takes effect after the current file and a resume
		// takes up to 3 s.
		if (e.getSource() == ((SVGWindow) window).getPause()) {
			if (checkPaused(Thread.currentThread())) {
				changePaused(Thread.currentThread(), false);
				((SVGWindow) window).getPause().setText("Pause");
			} else {
				changePaused(Thread.currentThread(), true);
				((SVGWindow) window).getPause().setText("Resume");
			}
		} else if (e.getSource() == ((SVGWindow) window).getRestart()) {

		}

	}

	/**
	 * For each catalog, feeds every file in its SVG folder to a CADParser with a running index. At
	 * the end it sets the finished flag that the controller is waiting on.
	 */
	private void fireBaseParser() {

		((SVGWindow) window).getStatus().setMaximum(localProduct.size());

		new Thread("Base_Parser") {

			public void run() {
				int count = 0;
				for (Catalog catalog : localProduct) {
					currentCatalog = catalog.getShortName();
					String path = DirectoryStructure.getCatalogsClientCatalogSVGFolder(catalog.getShortName());
					File drawings = new File(path);
					if (drawings != null) {
						try {
							updateMessage("");
							File[] files = drawings.listFiles();
							// listFiles gives null when the path is not a readable directory. That
							// case becomes an IOException, which shows a dialog, and the loop goes
							// on with the next catalog.
							if (files == null) {
								throw new IOException("Cannot list files in " + drawings);
							}
							int count1 = 0;
							updateMaxPB(files.length);
							// One parser per catalog, keyed by the catalog short name and the
							// client's catalog create date. It is initialised on the date folder
							// and closed after that catalog's last file.
							CADParser parser = new CADParser(catalog.getShortName(),
									localCopy.getCatalogCreateDate());
							parser.init(new File(DirectoryStructure.getDataClientDateFolder()));
							for (File file : files) {
								// The index is passed before the increment. For 3 files the parser
								// gets 0, 1, 2 while the bar shows 1, 2, 3 of a maximum of 3.
								parser.runParser(file, count1++);
								updatePB(count1);
								updateMessage(file.getName());
								// Pause is checked after each file. While it is set, this worker
								// sleeps in 3 s steps.
								while (checkPaused(Thread.currentThread())) {
									Thread.sleep(3000);
								}
							}
							parser.close();
							updatePB(0);

						} catch (IOException e) {
							WizardUtility.showErrorMessage("BaseParser Failed",
									"Failed on " + drawings + " : Error " + e.getMessage());
							System.out.println("Error: " + e);
						} catch (ComJniException e) {
							System.out.println("Error: " + e);
						} catch (InterruptedException e) {
							WizardUtility.showErrorMessage("BaseParser Error",
									"Pause failed\n" + "Error : " + e.getMessage());
						}
					}

					// The product count advances whether or not the catalog succeeded.
					count++;
					updateProductsPB(count);
					updateMessage("");

				}

				updateProductsPB(0);
				changeFinished(Thread.currentThread(), true);
				updateMessage("Finished");
			}
		}.start();

	}

	/**
	 * Walks each catalog's SVG folder and runs the converter command for each DWG file. It waits
	 * for each run to end before going to the next file.
	 */
	private void firecad2svg() {
		((SVGWindow) window).getStatus().setMaximum(localProduct.size());

		new Thread("Cad2SVG_Parser") {
			public void run() {
				int count = 0;
				for (Catalog catalog : localProduct) {
					currentCatalog = catalog.getShortName();
					updateMessage("No File Info Available");
					String command = "";
					File list = new File(DirectoryStructure.getCatalogsClientCatalogSVGFolder(catalog.getShortName()));
					File[] files = list.listFiles();
					if (files == null) {
						// A missing or unreadable folder gives an empty array, so that catalog
						// counts as done with no files.
						files = new File[0];
					}
					int count1 = 0;
					updateMaxPB(files.length);
					for (File file : files) {
						// Case-insensitive extension test: "A.DWG" and "b.dWg" match, "c.dwg.bak"
						// does not.
						if (file.getName().matches(".*\\.[dD][wW][gG]$")) {
							/*
							 * Cad2svg evolution 2 command line
							 */
							command = "\"C:\\Program Files\\AfterCAD Software\\CAD2SVG 2 Command Line\\cad2svgcmd.exe\" -c3 -F -H -L -R "
									+ "\"" + file.getPath() + "\"";

							System.out.println(command);
							// runBatchAndWait returns once the conversion process has ended, so
							// the next stage sees complete files.
							if (!runBatchAndWait(command)) {
								// The dialog names the folder, not the file, and conversion
								// continues with the next file.
								WizardUtility.showErrorMessage("CAD2SVG Error", "Cad2SVG errored on " + list);
							}
						}
						// Every file is counted, DWG or not, so the bar reaches files.length.
						count1++;
						updatePB(count1);
						updateMessage(file.getName());
					}
					updatePB(0);
					count++;
					updateProductsPB(count);
				}

				updateProductsPB(0);
				updateMessage("Finished");
				changeFinished(Thread.currentThread(), true);
			}
		}.start();

	}

	/**
	 * Each SVG file goes through the first parser and then the second. A first-pass failure still
	 * runs the second pass on the same file.
	 */
	private void fireAfterCad() {
		((SVGWindow) window).getStatus().setMaximum(localProduct.size());

		new Thread("AfterCad_Parser") {
			public void run() {
				int count = 0;
				// Both parsers are created once and reused for all catalogs and files.
				AftercadParser afterCad1 = new AftercadParser(-1.0f);
				AftercadParser afterCad2 = new AftercadParser(0.25f);
				for (Catalog catalog : localProduct) {
					currentCatalog = catalog.getShortName();
					int count1 = 0;
					File svgDir = new File(
							DirectoryStructure.getCatalogsClientCatalogSVGFolder(catalog.getShortName()));
					File[] files = svgDir.listFiles();
					if (files == null) {
						files = new File[0];
					}
					updateMaxPB(files.length);
					for (File file : files) {
						if (file != null) {
							if (file.getName().matches(".*\\.[sS][vV][gG]$")) {
								// The value is passed before the increment and only SVG files
								// count. For 5 files of which 3 are SVG the bar shows 0, 1, 2 of a
								// maximum of 5.
								updatePB(count1++);
								updateMessage(file.getName());
								try {
									afterCad1.processSvg(file);
								} catch (IOException e) {
									WizardUtility.showErrorMessage("AftercadParser Failed",
											"Failed on first pass for file " + file.getName());
									e.printStackTrace();
								}
								try {
									afterCad2.processSvg(file);
								} catch (IOException e) {
									WizardUtility.showErrorMessage("AftercadParser Failed",
											"Failed on second pass for file " + file.getName());
									e.printStackTrace();
								}
							}
						}
						// Pause is checked after every file, SVG or not. An interrupt shows a
						// dialog and the loop checks the flag again.
						while (checkPaused(Thread.currentThread())) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								WizardUtility.showErrorMessage("BaseParser Error",
										"Pause failed\n" + "Error : " + e.getMessage());
							}
						}
					}
					count++;
					updateProductsPB(count);
					updatePB(0);
				}

				updateProductsPB(0);
				changeFinished(Thread.currentThread(), true);
				updateMessage("Finished");
			}
		}.start();
	}

	/**
	 * For each catalog, writes its 3D folder into the 3ds Max list file, runs
	 * the batch loop and waits until the 3ds Max finished marker file appears.
	 */
	private void fire3DStudioMax() {
		String listPath = null;
		File maxFile = null;
		((SVGWindow) window).getStatus().setMaximum(localProduct.size());
		int count = 0;

		for (Catalog catalog : localProduct) {

			// Pause is checked once per catalog, before its work starts. This runs on the calling
			// thread, not a worker.
			while (checkPaused(Thread.currentThread())) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					WizardUtility.showErrorMessage("3D Max Script Error",
							"Pause failed\n" + "Error : " + e.getMessage());
				}
			}
			currentCatalog = catalog.getShortName();
			updateMessage("No File Info Available");
			listPath = DirectoryStructure.getCatalogsClientCatalogCAD3DFolder(catalog.getShortName());
			System.out.println(System.currentTimeMillis() + " " + listPath);

			WizardUtility.writeFile("C:\\Program Files\\Autodesk\\3ds Max 2008\\ICEdirList2.txt", listPath);

			System.out.println(System.currentTimeMillis() + " " + Registry.getAsset3DPath() + "\\"
					+ Registry.getBatchLoopFilename());
			// runBatch does not wait for the script. Completion of each catalog is detected only
			// by the marker file below.
			runBatch(Registry.getAsset3DPath() + "\\" + Registry.getBatchLoopFilename());

			maxFile = new File("C:\\3DMaxFinished.ice");

			// There is no time limit here. The loop ends only once the marker file exists.
			while (!maxFile.exists()) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// delay extra time for file writes to clear
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// clean up the finished marker file
			maxFile.delete();

			// The marker is deleted before moving on, so the next catalog waits for a fresh
			// marker.
			count++;
			updateProductsPB(count);
		}

		updateProductsPB(0);

		updateMessage("Finished");

	}

	/**
	 * Claims the bar's in-use marker by spinning under status_lock, yielding on each failed try.
	 * It then writes the value outside the lock, releases the marker, and refreshes the bar last.
	 * The other update methods follow the same pattern with their own lock and marker.
	 */
	private void updatePB(int l) {
		Integer status_lock = ((SVGWindow) window).getStatus_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (status_lock) {
				if (((SVGWindow) window).getPbInUse() == 0) {
					((SVGWindow) window).setPbInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setCurrentStatus(l);
		// The marker is released before the refresh, so a slow repaint does not hold up other
		// writers.
		synchronized (status_lock) {
			((SVGWindow) window).setPbInUse(0);
		}
		((SVGWindow) window).updateProgressBar();
	}

	private void updateOverallPB(int l) {
		Integer status_lock = ((SVGWindow) window).getOverall_status_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (status_lock) {
				if (((SVGWindow) window).getOverall_pbInUse() == 0) {
					((SVGWindow) window).setOverall_pbInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setOverall_currentStatus(l);
		synchronized (status_lock) {
			((SVGWindow) window).setOverall_pbInUse(0);
		}
		((SVGWindow) window).updateOverallProgressBar();
	}

	private void updateProductsPB(int l) {
		// Same pattern as updatePB, on the products lock and marker.
		Integer status_lock = ((SVGWindow) window).getProducts_status_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (status_lock) {
				if (((SVGWindow) window).getProducts_pbInUse() == 0) {
					((SVGWindow) window).setProducts_pbInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setProducts_currentStatus(l);
		synchronized (status_lock) {
			((SVGWindow) window).setProducts_pbInUse(0);
		}
		((SVGWindow) window).updateProductProgressBar();
	}

	/**
	 * Message, catalog and process texts are written under a single marker, so the label shows one
	 * matching set. currentCatalog and currentProcess are read at the moment of the call.
	 */
	private void updateMessage(String text) {
		Integer mes_lock = ((SVGWindow) window).getMes_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (mes_lock) {
				if (((SVGWindow) window).getInUse() == 0) {
					((SVGWindow) window).setInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setMesText(text);
		((SVGWindow) window).setCatalogText(currentCatalog);
		((SVGWindow) window).setProcessText(currentProcess);
		synchronized (mes_lock) {
			((SVGWindow) window).setInUse(0);
		}
		((SVGWindow) window).updateLabel();
	}

	/**
	 * Starts the command through cmd.exe /c and returns without waiting. true only means the
	 * process was started.
	 */
	private boolean runBatch(String filepath) {
		Runtime run = Runtime.getRuntime();
		boolean result = false;
		try {
			run.exec("cmd.exe /c \"" + filepath + "\"");
			result = true;
		} catch (IOException e) {
			WizardUtility.showErrorMessage("Batch File Error", "File : " + filepath + "\nError : " + e.getMessage());
		}
		return result;
	}

	private boolean runBatchAndWait(String filepath) {
		boolean result = false;
		try {
			// Same command form as runBatch. Output is read to the end so the process cannot
			// block on a full pipe, then its exit is awaited.
			ProcessBuilder builder = new ProcessBuilder(("cmd.exe /c \"" + filepath + "\"").split("\\s+"));
			// stderr is merged into stdout, so draining one stream covers both.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			// result becomes true as soon as the process has started. The exit code from waitFor
			// is not examined.
			result = true;
			// Closing stdin gives the child end of input, so it does not wait on console input.
			process.getOutputStream().close();
			InputStream output = process.getInputStream();
			while (output.read() != -1) {
			}
			output.close();
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			WizardUtility.showErrorMessage("Batch File Error", "File : " + filepath + "\nError : " + e.getMessage());
		}
		return result;
	}

	/**
	 * Checks whether the current process has been flagged as finished.
	 * 
	 * @param inquiringThread
	 *            : the thread inquiring if the control thread is finished yet.
	 * @return finished : true if finished false if not
	 */

	private boolean checkFinished(Thread inquiringThread) {
		boolean finished = false;
		int inUse = 0;
		while (inUse == 0) {
			synchronized (control_lock) {

				// spin until exclusive access to the finished flag is obtained
				if (controlInUse == 0) {
					controlInUse = 1;
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		// The flag is read outside the synchronized block but while this thread holds the marker.
		// That keeps it from changing mid-read.
		finished = controlThreadFinished;
		synchronized (control_lock) {
			controlInUse = 0;
		}
		return finished;
	}

	/**
	 * Checks whether processing has been paused.
	 * 
	 * @param inquiringThread
	 *            : the thread inquiring if processing is paused.
	 * @return paused : true if paused false if not
	 */

	private boolean checkPaused(Thread inquiringThread) {
		boolean paused = false;
		int inUse = 0;
		while (inUse == 0) {
			synchronized (pause_lock) {

				// spin until exclusive access to the pause flag is obtained
				if (pauseInUse == 0) {
					pauseInUse = 1;
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		paused = pause;
		synchronized (pause_lock) {
			pauseInUse = 0;
		}
		return paused;
	}

	/**
	 * Sets the finished flag of the current process.
	 * 
	 * IT HAS NOT BEEN TESTED FOR MULTIPLE SIMULTANEOUS RUNS
	 * 
	 * @return always false
	 */
	private boolean changeFinished(Thread currentThread, boolean finished) {
		int inUse = 0;
		while (inUse == 0) {
			synchronized (control_lock) {

				// spin until exclusive access to the finished flag is obtained
				if (controlInUse == 0) {
					controlInUse = 1;
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		// Written while the marker is held. A concurrent checkFinished therefore sees either the
		// old or the new value.
		controlThreadFinished = finished;
		synchronized (control_lock) {
			controlInUse = 0;
		}
		return false;
	}

	/**
	 * Sets the pause flag.
	 * 
	 * IT HAS NOT BEEN TESTED FOR MULTIPLE SIMULTANEOUS RUNS
	 */
	private void changePaused(Thread currentThread, boolean paused) {
		int inUse = 0;
		while (inUse == 0) {
			synchronized (pause_lock) {

				// spin until exclusive access to the pause flag is obtained
				if (pauseInUse == 0) {
					pauseInUse = 1;
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		// Runs on the event thread when the Pause button is pressed. The workers pick up the new
		// value at their next checkPaused call.
		pause = paused;
		synchronized (pause_lock) {
			pauseInUse = 0;
		}
	}

	/**
	 * This method updates the information in the progress bars loads the max of
	 * the progress bar.
	 */
	private void updateMaxPB(int l) {

		// Shares status_lock with updatePB but uses the separate maxInUse marker. A maximum update
		// and a value update therefore do not exclude each other.
		Integer status_lock = ((SVGWindow) window).getStatus_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (status_lock) {
				if (((SVGWindow) window).getMaxInUse() == 0) {
					((SVGWindow) window).setMaxInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setMaxPB(l);
		synchronized (status_lock) {
			((SVGWindow) window).setMaxInUse(0);
		}
		((SVGWindow) window).updateMaxProgressBar();
	}

	private void updateOverallMaxPB(int l) {

		// Same pattern as updateMaxPB, on the overall lock and the overall max marker.
		Integer status_lock = ((SVGWindow) window).getOverall_status_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (status_lock) {
				if (((SVGWindow) window).getOverall_maxInUse() == 0) {
					((SVGWindow) window).setOverall_maxInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setOverall_maxPB(l);
		synchronized (status_lock) {
			((SVGWindow) window).setOverall_maxInUse(0);
		}
		((SVGWindow) window).updateOverallMaxProgressBar();
	}

	private void updateProductsMaxPB(int l) {
		// Same pattern as updateMaxPB, on the products lock and the products max marker.
		Integer status_lock = ((SVGWindow) window).getProducts_status_lock();
		int inUse = 0;
		while (inUse == 0) {
			synchronized (status_lock) {
				if (((SVGWindow) window).getProducts_maxInUse() == 0) {
					((SVGWindow) window).setProducts_maxInUse(1);
					inUse = 1;
				} else {
					Thread.yield();
				}
			}
		}
		((SVGWindow) window).setProducts_maxPB(l);
		synchronized (status_lock) {
			((SVGWindow) window).setProducts_maxInUse(0);
		}
		((SVGWindow) window).updateProductMaxProgressBar();
	}

	private void waitForTermination() {
		// Polls every 5 s, so a stage is seen as finished up to 5 s after its worker sets the
		// flag. An interrupt shows a dialog and the wait continues.
		while (!checkFinished(Thread.currentThread())) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				WizardUtility.showErrorMessage("Thread Error",
						"Error in Thread " + Thread.currentThread().getName() + "\n" + "Error : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Session save and load do nothing, so this step stores no state between sessions.
	 */
	@Override
	public void saveDataFromSession(BufferedWriter stepWriter, int level) {

	}

	@Override
	public void loadDataToSession(String propertyLine) {

	}

}
