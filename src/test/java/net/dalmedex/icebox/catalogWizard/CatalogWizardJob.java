package net.dalmedex.icebox.catalogWizard;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.dalmedex.icebox.catalogWizard.wizard.mainWizard.MainWizard;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * The catalog wizard from its main: its window opens over its thirteen steps, and Next goes
 * through them; each step's own message is answered with OK.
 */
public class CatalogWizardJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		DialogDriver.start("MainWizard", () -> MainWizard.main(new String[0]));
		Window wizard = DialogDriver.waitForWindow("BlackICE 1.0 Alpha: Catalog Import Wizard");
		System.out.println("JOB wizard window=" + (wizard != null) + " size=" + (wizard == null ? null : wizard.getSize().width + "x" + wizard.getSize().height));
		JTabbedPane steps = DialogDriver.find((java.awt.Container) wizard, JTabbedPane.class);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < steps.getTabCount(); i++)
			titles.append(steps.getTitleAt(i)).append(';');
		System.out.println("JOB wizard steps=" + titles);
		AbstractButton next = null;
		for (AbstractButton b : DialogDriver.findAll((java.awt.Container) wizard, AbstractButton.class))
			if ("Next ->".equals(b.getText()))
				next = b;
		for (int i = 0; i < 3; i++)
		{
			final AbstractButton press = next;
			SwingUtilities.invokeLater(press::doClick);
			Thread.sleep(1500);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && DialogDriver.find(w, javax.swing.JOptionPane.class) != null)
					System.out.println("JOB wizard dialog " + DialogDriver.answer(null, "OK"));
			System.out.println("JOB wizard at " + steps.getTitleAt(steps.getSelectedIndex()));
		}
	}
}
