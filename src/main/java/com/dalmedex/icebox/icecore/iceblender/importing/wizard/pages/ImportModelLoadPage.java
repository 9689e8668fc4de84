/*
 * Shows progress while an imported model loads. load() lays out the file name, detail labels and
 * progress bar, and runPostVisibleAction hands the progress label, content panel and bar to the
 * loader and runs it on a new thread. Next, Finish and Previous are disabled while this page is
 * shown. Cancelling goes through the loader, which decides both whether a cancel is allowed and
 * what it does.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.Imported3DModelLoader;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ImportModelLoadPage extends ImportModelWizardPage
{
	private String pageTitleText;
	/**
	 * Protected so subclasses can set the heading text themselves, as the direct-load page does
	 * with loadingText.
	 */
	protected JLabel fileNameLabel, loadingText;
	private JLabel jLabel3, jLabel4;
	private JLabel jLabel5, jLabel6;
	private JLabel progressText;
	/**
	 * Passed to the loader, which reports progress through it from its own thread.
	 */
	private ImportModelProgressBar progressBar;
	private JLabel layersLabel;
	private JLabel originLabel;
	private JLabel scaleLabel;
	private SwingWorker<Object, Object> worker = null;
	private static Logger logger = Logger.getLogger(ImportModelLoadPage.class);
	/**
	 * May be null; the page then shows but starts no load, and cancelling is always allowed.
	 */
	protected Imported3DModelLoader modelLoader;

	public ImportModelLoadPage(String pageName, ImportModelEntityWizardModel wizmodel, Imported3DModelLoader modelLoader, String sideBarImagePath)
	{
		super(pageName, wizmodel, sideBarImagePath);
		this.modelLoader = modelLoader;
	}

	@Override
	protected void load()
	{
		// The base load clears the title and description first; runPreVisibleAction sets the title
		// again later.
		super.load();

		loadingText = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		fileNameLabel = new JLabel();
		scaleLabel = new JLabel();
		originLabel = new JLabel();
		layersLabel = new JLabel();

		progressText = new JLabel();
		progressBar = new ImportModelProgressBar();
		this.setMaximumSize(new Dimension(400, 350));
		this.setMinimumSize(new Dimension(400, 350));
		this.setPreferredSize(new Dimension(400, 350));
		loadingText.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
		loadingText.setText("Importing File:");

		progressText.setText("Loading file...");

		// The layout belongs to the content panel, and every component is placed only through the
		// groups below.
		GroupLayout layout = new javax.swing.GroupLayout(getContentPanel());
		getContentPanel().setLayout(layout);

		// Horizontally, a 30-pixel left margin is followed by one leading column: a 338-pixel
		// progress bar, the progress text, the heading, and four label-value rows. The value
		// labels stretch to fill, and a trailing container gap of at least 32 pixels closes the
		// row.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addGap(30, 30, 30).addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(progressBar,
										javax.swing.GroupLayout.PREFERRED_SIZE, 338, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(progressText, javax.swing.GroupLayout.PREFERRED_SIZE, 230, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(loadingText, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE).addGroup(
												layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addGroup(
														javax.swing.GroupLayout.Alignment.LEADING,
														layout.createSequentialGroup().addComponent(jLabel6).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(layersLabel,
																javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
														.addGroup(javax.swing.GroupLayout.Alignment.LEADING,
																layout.createSequentialGroup().addComponent(jLabel5).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(originLabel, javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addGroup(javax.swing.GroupLayout.Alignment.LEADING,
																layout.createSequentialGroup().addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(scaleLabel, javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addGroup(javax.swing.GroupLayout.Alignment.LEADING,
																layout.createSequentialGroup().addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(fileNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 243, javax.swing.GroupLayout.PREFERRED_SIZE))))
										.addContainerGap(32, Short.MAX_VALUE)));

		// Vertically, a fixed 150-pixel gap sits above the heading and another below the bar. The
		// four rows are 5 pixels apart, and a stretchable gap of at least 75 pixels pushes the
		// progress text and bar toward the bottom.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(150, 150, 150).addComponent(loadingText).addGap(5, 5, 5)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(fileNameLabel)).addGap(5, 5, 5)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(scaleLabel)).addGap(5, 5, 5)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(originLabel)).addGap(5, 5, 5)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel6).addComponent(layersLabel))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 75, Short.MAX_VALUE)
				.addComponent(progressText).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(progressBar,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(150, 150, 150)));

		forgeBehavior();
	}

	private void forgeBehavior()
	{
		// Disabling all three buttons keeps the user from leaving or finishing before the loader
		// completes.
		setNextButtonEnabled(false);
		setFinishButtonEnabled(false);
		setPrevButtonEnabled(false);
	}

	public void runPostVisibleAction()
	{
		if (modelLoader != null)
		{
			// init must come before the thread starts, so the loader has the label, panel and bar
			// when it runs.
			modelLoader.init(progressText, this.getContentPanel(), progressBar);
			// The load runs on a separate thread so the Swing event thread can keep painting the
			// progress while it works.
			new Thread(modelLoader).start();
		}
	}

	public void runPreHideAction()
	{
		
	}

	public void runPreVisibleAction()
	{
		setTitle("Importing Model");
		// Requires the wizard model to hold a user file here; the direct-load subclass overrides
		// this method to avoid that.
		loadingText.setText("Importing File: " + getWizardModel().getUserFile().getName());
		setFinishButtonEnabled(false);
		// Asks the wizard to reapply the button flags set on this page.
		this.getWizardModel().getWizard().processPageButtonStates();
	}

	@Override
	public boolean canCancel()
	{
		// ask the model loader whether it can be cancelled
		if (modelLoader != null)
		{
			// The loader's answer decides whether the wizard may cancel during loading.
			return modelLoader.canCancel();
		} else
		{
			return true;
		}
	}

	@Override
	public void cancel()
	{
		// call cancel on the model loader
		if (modelLoader != null)
		{
			modelLoader.cancel();
		}
		// The loader is told first so it can stop its work before the base page cancel runs.
		super.cancel();
	}
}
