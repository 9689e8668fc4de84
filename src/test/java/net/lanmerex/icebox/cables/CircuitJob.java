package net.lanmerex.icebox.cables;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.dalmedex.catalogs.cableSystem.ElectricalPanel;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalPanelNode;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ImageToolButton;
import net.lanmerex.menus.Menus;
import net.lanmerex.icebox.planwork.PlanWorkJob;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * A circuit made from the window: an electrical panel is stamped in the plan from a palette
 * button, selected, and Edit Electrical Panel opens its editor, where circuit 1 is described and
 * rated, and Apply and Close writes the circuit to the panel. With a number of circuits as
 * argument, the breaker poles of a circuit are read, as the panel's wiring does, and the editor is
 * opened again to give the panel that number of circuits. Prints facts as "JOB ..." lines.
 */
public class CircuitJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		Solution plan = IceApp.getCurrentSolution();
		TypeObject panelType = Solution.typeObjectByName("ElectricalPanelType");
		Solution typical = new Solution();
		typical.addEntity(EntityObject.createNewEntity("Panel", panelType, panelType.getDefaultOption()));
		typical.solve();
		SwingUtilities.invokeAndWait(() -> panel.getPanel2D().setStampableSolution(new ImageToolButton(typical, panel.getPanel2D())));
		Thread.sleep(1500);
		Component plan2D = panel.getRender2D();
		Point p = plan2D.getLocationOnScreen();
		Robot robot = new Robot();
		for (int i = 5; i >= 0; i--)
		{
			robot.mouseMove(p.x + plan2D.getWidth() / 3 + 10 * i, p.y + plan2D.getHeight() / 2);
			Thread.sleep(200);
		}
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(3000);
		java.util.List<ElectricalPanel> panels = plan.getChildrenByClass(ElectricalPanel.class, true);
		System.out.println("JOB panels=" + panels.size());
		ElectricalPanel electricalPanel = panels.get(0);
		System.out.println("JOB circuits=" + electricalPanel.getNumberOfCircuits() + " circuit1=" + electricalPanel.getDescription(1) + " rating1=" + electricalPanel.getRating(1));

		JDialog shown = edit(panel, plan, electricalPanel);
		System.out.println("JOB editor=" + (shown != null));
		SwingUtilities.invokeAndWait(() -> {
			JTable table = DialogDriver.find(shown, JTable.class);
			table.setValueAt("Desk power", 0, 2);
			table.setValueAt("15", 0, 6);
			PlanWorkJob.click(shown, "Apply and Close");
		});
		Thread.sleep(2000);
		System.out.println("JOB circuit1=" + electricalPanel.getDescription(1) + " rating1=" + electricalPanel.getRating(1));
		if (args.length == 0)
			return;

		ElectricalPanelNode node = (ElectricalPanelNode) electricalPanel.getElectricalNode();
		System.out.println("JOB poles of circuit 1=" + java.util.Arrays.toString(node.getPoleCircuits(1)));
		JDialog grown = edit(panel, plan, electricalPanel);
		SwingUtilities.invokeAndWait(() -> {
			for (JComboBox<?> combo : DialogDriver.findAll(grown, JComboBox.class))
				if (combo.getItemAt(0).equals(24))
					combo.setSelectedItem(Integer.valueOf(args[0]));
			PlanWorkJob.click(grown, "Apply and Close");
		});
		Thread.sleep(2000);
		int last = electricalPanel.getNumberOfCircuits() - 1;
		System.out.println("JOB circuits=" + (last + 1) + " poles of circuit " + last + "=" + java.util.Arrays.toString(node.getPoleCircuits(last)));
	}

	/**
	 * The panel selected, Edit Electrical Panel; returns the editor once shown, or null.
	 */
	static JDialog edit(IceBoxMainPanel panel, Solution plan, ElectricalPanel electricalPanel) throws Exception
	{
		plan.unSelectAll();
		electricalPanel.setSelected(true);
		SwingUtilities.invokeLater(() -> Menus.getInstance().editElectricalPanel.getIceSwingAction(panel).actionPerformed(new java.awt.event.ActionEvent(panel, java.awt.event.ActionEvent.ACTION_PERFORMED, "Edit Electrical Panel")));
		JDialog editor = null;
		for (int i = 0; i < 40 && editor == null; i++)
		{
			Thread.sleep(250);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Electrical Panel Editor".equals(((JDialog) w).getTitle()))
					editor = (JDialog) w;
		}
		return editor;
	}
}
