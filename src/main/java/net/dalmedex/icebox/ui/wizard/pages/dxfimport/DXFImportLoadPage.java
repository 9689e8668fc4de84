package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;

/**
 * Last page of the DXF import: shows a running progress bar while the import runs, then closes
 * the wizard. The user can not leave it by its buttons.
 */
public class DXFImportLoadPage extends DXFImportWizardPage
{
	private JProgressBar progressBar;

	public DXFImportLoadPage(String title, WizardModel model)
	{
		super(title, model);
	}

	@Override
	protected void load()
	{
		super.load();

		setMaximumSize(new Dimension(400, 350));
		setMinimumSize(new Dimension(400, 350));
		setPreferredSize(new Dimension(400, 350));

		progressBar = new JProgressBar();
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(60, 20, 60, 20));
		panel.add(new JLabel("Importing the drawing, please wait..."), BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(panel, BorderLayout.CENTER);

		setPrevButtonEnabled(false);
		setNextButtonEnabled(false);
		setFinishButtonEnabled(false);
		setFinishButtonFocusable(false);
		setCancelButtonEnabled(false);
		setCancelButtonFocusable(false);
	}

	/**
	 * The import starts only once the page is on screen, and the wizard closes when it is done.
	 */
	@Override
	public void runPostVisibleAction()
	{
		progressBar.setIndeterminate(true);
		Thread importer = new Thread("DXF.Import")
		{
			public void run()
			{
				try
				{
					IceCommandThreadRegistry.registerThread(Thread.currentThread());
					wizmodel.doDXFImport();
				}
				finally
				{
					IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressBar.setIndeterminate(false);
							wizmodel.closeDialog();
						}
					});
				}
			}
		};
		importer.start();
	}

	@Override
	public void runPreVisibleAction()
	{
	}

	@Override
	public void runPreHideAction()
	{
	}
}
