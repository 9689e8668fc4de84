package net.lanmerex.icebox.planwork;

import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.find;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;
import net.lanmerex.menus.Menus;

/**
 * Slips of the window's commands, one job each (the first argument names it); each prints facts
 * as "JOB ..." lines.
 */
public class PlanSlipsJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		IceThreadRegistry.registerThread(Thread.currentThread());
		Solution plan = IceApp.getCurrentSolution();
		CommandModule commands = CommandModule.getInstance(plan);
		if (args[0].equals("arc"))
		{
			// a circle, then an arc, then the circle moved: one undo takes back the move alone
			commands.executeAddCircleCommand(panel, new Point3f(10, 10, 0), new Point3f(15, 10, 0));
			commands.executeAddArcCommand(panel, new Point3f(40, 10, 0), new Point3f(45, 10, 0), new Point3f(40, 15, 0));
			System.out.println("JOB arc added " + shapes(plan));
			// the arc's extremes (x min, y min, x max, y max), asked twice: the second asking
			// gives the same
			ArcEntity arc = plan.getChildrenByClass(ArcEntity.class, true).get(0);
			float[] extremes = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
			arc.getExtremePoints(extremes);
			arc.getExtremePoints(extremes);
			System.out.println("JOB arc extremes " + Arrays.toString(extremes));
			plan.unSelectAll();
			plan.getChildrenByClass(CircleEntity.class, true).get(0).setSelected(true);
			commands.executeMoveCommand(plan, new Point3f(10, 10, 0), new Point3f(10, 30, 0));
			System.out.println("JOB arc moved " + shapes(plan));
			commands.executeUndoCommand(plan);
			System.out.println("JOB arc undone " + shapes(plan));
		}
		else if (args[0].equals("dxf"))
		{
			// Insert > 2D DXF/DWG file...: the wizard's Browse... takes the file, Finish runs to
			// its last page, which imports
			PlanWorkJob.chooseFileWhenAsked(new File(args[1]));
			SwingUtilities.invokeAndWait(() -> Menus.getInstance().importDXF.getIceBoxMainPanelAction(panel).actionPerformed(null));
			Window wizard = null;
			for (int i = 0; i < 60 && wizard == null; i++)
			{
				Thread.sleep(500);
				for (Window w : Window.getWindows())
					if (button(w, "Browse...") != null)
						wizard = w;
			}
			AbstractButton browse = button(wizard, "Browse...");
			SwingUtilities.invokeLater(browse::doClick);
			for (int i = 0; i < 30 && optionPane() == null; i++)
			{
				Thread.sleep(1000);
				for (String label : new String[] { "Finish", "Next >" })
				{
					AbstractButton b = button(wizard, label);
					if (b != null && b.isEnabled())
					{
						SwingUtilities.invokeAndWait(b::doClick);
						break;
					}
				}
			}
			System.out.println("JOB dxf said " + String.valueOf(DialogDriver.answer(null, "OK")).replace('\n', ' '));
		}
		else if (args[0].equals("instawall"))
		{
			// an architectural wall drawn (as the 2D view's line tool adds it), selected, made a
			// typical (Create Typical Solution: name, Save, the icon's OK); two lines drawn and
			// selected; Tools > Instawall offers the typical, and choosing it makes a wall along
			// each line in place of the line
			draw(commands, plan, new ArchWallSet("Arch Wall", Solution.typeObjectByName("Arch_WallSetType"), Solution.optionObjectByName("Arch_WallSet")), 0, 0, 120, 0);
			plan.unSelectAll();
			plan.getChildrenByClass(ArchWallSet.class, true).get(0).setSelected(true);
			SwingUtilities.invokeLater(() -> panel.typicalSolutionAction.actionPerformed(null));
			Window typical = DialogDriver.waitForWindow("Create Typical");
			SwingUtilities.invokeAndWait(() -> {
				find(typical, JTextComponent.class).setText("Wall Style");
				PlanWorkJob.click(typical, "Save");
			});
			Window icon = DialogDriver.waitForWindow("Format Typical");
			SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(icon, "  OK  "));
			draw(commands, plan, new LineEntity("Line", Solution.typeObjectByName("LineType")), 0, 100, 200, 100);
			draw(commands, plan, new LineEntity("Line", Solution.typeObjectByName("LineType")), 200, 100, 200, 250);
			plan.unSelectAll();
			for (LineEntity l : plan.getChildrenByClass(LineEntity.class, true))
				l.setSelected(true);
			SwingUtilities.invokeAndWait(() -> Menus.getInstance().instaWall.getIceBoxMainPanelAction(panel).actionPerformed(null));
			Window chooser = DialogDriver.waitForWindow("Instawall");
			Thread.sleep(1000);
			AbstractButton style = chooser == null ? null : button(chooser, "<html>Wall Style</html>");
			System.out.println("JOB instawall opened " + (chooser == null ? null : ((Dialog) chooser).getTitle()) + " offering " + (style == null ? null : "Wall Style"));
			if (style != null)
				SwingUtilities.invokeAndWait(style::doClick);
			Thread.sleep(2000);
			StringBuilder walls = new StringBuilder();
			for (ArchWallSet w : plan.getChildrenByClass(ArchWallSet.class, true))
				walls.append(' ').append(w.getStartPoint3f()).append('-').append(w.getEndPoint3f());
			System.out.println("JOB instawall walls" + walls + " lines=" + plan.getChildrenByClass(LineEntity.class, true).size());
		}
		else if (args[0].equals("snap"))
		{
			// one architectural wall drawn: its snap boundary keeps both sides and both end caps
			draw(commands, plan, new ArchWallSet("Arch Wall", Solution.typeObjectByName("Arch_WallSetType"), Solution.optionObjectByName("Arch_WallSet")), 0, 0, 120, 0);
			GeneralSnapSet snapSet = plan.getChildrenByClass(GeneralSnapSet.class, true).get(0);
			System.out.println("JOB snap boundary edges=" + snapSet.getArchSnapManager().getSnapBoundary().size());
		}
		else if (args[0].equals("grid"))
		{
			// View > Grid spacing...: an empty entry is refused and asked again, then 2 is taken
			SwingUtilities.invokeAndWait(() -> Menus.getInstance().setGridSpacing.getIceBoxMainPanelAction(panel).actionPerformed(null));
			Window asked = DialogDriver.waitForWindow("Grid Space");
			System.out.println("JOB grid asked " + ((Dialog) asked).getTitle());
			// OK on the empty entry is pressed as the user does, on the event queue (the refusal
			// then waits there for its answer below)
			SwingUtilities.invokeLater(() -> {
				find(asked, JTextComponent.class).setText("");
				PlanWorkJob.click(asked, "OK");
			});
			Window again = DialogDriver.waitForWindow("Try again");
			System.out.println("JOB grid said " + (again == null ? null : find(again, JOptionPane.class).getMessage()).toString().trim());
			if (again != null)
				SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(again, "OK"));
			System.out.println("JOB grid asked again " + DialogDriver.answer("2", "OK"));
			Thread.sleep(1000);
			System.out.println("JOB grid spacing=" + UserConfigurationProperties.getInstance().getFloatValue("Grid_Spacing"));
		}
	}

	/** Draws the line or wall from (x1, y1) to (x2, y2) as the 2D view's line tool adds it. */
	static void draw(CommandModule commands, Solution plan, ILinePaintable paintable, float x1, float y1, float x2, float y2)
	{
		new Solution("Line", "Line", Solution.typeObjectByName("SolutionType")).addEntity((EntityObject) paintable);
		ILine line = new ILine(new Point3f(x1, y1, 0), new Point3f(x2, y2, 0));
		line.setILinePaintable(paintable);
		paintable.setILine(line);
		commands.executeAddILineCommand(plan, line);
	}

	/** The showing button of the window with the label (the wizard's other pages have theirs too). */
	static AbstractButton button(Window w, String label)
	{
		for (AbstractButton b : DialogDriver.findAll(w, AbstractButton.class))
			if (label.equals(b.getText()) && b.isShowing())
				return b;
		return null;
	}

	static JOptionPane optionPane()
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && find(w, JOptionPane.class) != null)
				return find(w, JOptionPane.class);
		return null;
	}

	static String shapes(Solution plan)
	{
		StringBuilder sb = new StringBuilder();
		for (CircleEntity c : plan.getChildrenByClass(CircleEntity.class, true))
			sb.append("circle ").append(c.getStartPoint3f()).append(' ');
		sb.append("arcs=").append(plan.getChildrenByClass(ArcEntity.class, true).size());
		return sb.toString();
	}
}
