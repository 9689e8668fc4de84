package net.dalmedex.icebox.catalogWizard;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.settingsStep.SettingsStepWindow;
import net.dalmedex.icebox.catalogWizard.wizard.mainWizard.MainWizard;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * The catalog wizard from its main: its window opens over its thirteen steps, and Next goes
 * through them; each step's own message is answered with OK. With the argument "browse", the
 * Settings step's working folder is browsed for instead; with "session", a root password is typed
 * there and the session is saved and opened again through the File menu.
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
		SettingsStepWindow settings = (SettingsStepWindow) Registry.getStepList().get(0).getStepWindow();
		File work = Files.createTempDirectory("wizard").toFile();
		if (args.length > 0 && args[0].equals("browse"))
		{
			SwingUtilities.invokeLater(settings.getBrowseButton().get("scratchLocation")::doClick);
			DialogDriver.chooseFiles(work);
			Thread.sleep(1000);
			System.out.println("JOB wizard browsed working folder=" + work.getAbsolutePath().equals(settings.getWorkingLocationText().getText()));
			return;
		}
		if (args.length > 0 && args[0].equals("session"))
		{
			File session = new File(work, "session.xml");
			SwingUtilities.invokeAndWait(() -> {
				settings.getClientNameText().setSelectedItem("Own Furniture");
				settings.getMysqlRootPass().setText("root-secret");
			});
			menu("Save");
			DialogDriver.chooseFiles(session);
			Thread.sleep(1000);
			System.out.println("JOB wizard saved session=" + session.isFile() + " root password in it=" + new String(Files.readAllBytes(session.toPath())).contains("root-secret"));
			menu("Open...");
			DialogDriver.chooseFiles(session);
			Thread.sleep(1000);
			System.out.println("JOB wizard opened session client=" + Registry.getClient().getName());
			return;
		}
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

	/** Clicks the wizard's menu item of that label on the event thread, without waiting. */
	private static void menu(String label)
	{
		for (JMenu m : Registry.getWizardControl().getWindow().getMenusList())
			for (int i = 0; i < m.getItemCount(); i++)
			{
				JMenuItem item = m.getItem(i);
				if (item != null && label.equals(item.getText()))
					SwingUtilities.invokeLater(item::doClick);
			}
	}
}
