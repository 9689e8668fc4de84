package net.lanmerex.icebox.entries;

import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.find;
import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.findAll;
import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.waitForWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import com.dalmedex.icebox.icecore.areatool.SelectionAreaPolygonEntity;

import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.planwork.PlanWorkJob;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;

/**
 * The Properties and Finishes Editor as a user works it: a part of the user's catalog placed and
 * clicked in the plan, Edit > Properties, a description and a height from the floor typed, then a
 * height out of range; an area drawn and clicked, its name typed in Edit > Properties and its
 * colour chosen in Edit > Finishes; a wall drawn, an elevation of it placed, the wall clicked and its
 * colour chosen in Edit > Finishes. Prints the editor's rows and what reached the plan as "JOB ..."
 * lines.
 */
public class PropertiesJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		IceThreadRegistry.registerThread(Thread.currentThread());
		Solution plan = IceApp.getCurrentSolution();
		Window window = SwingUtilities.getWindowAncestor(panel);
		Robot robot = new Robot();
		// the user's catalog (its folder is the first argument), loaded as the catalog list loads it
		IceBoxApp.CATALOG_ROOT = new File(args[0]).getAbsolutePath() + File.separator;
		CatalogManager.loadCatalogDatabase("OWN_DESKS:01-06-2024");
		PlanWorkJob.place(panel, "DSK-1200\n");
		BasicCatalogPart desk = plan.getChildrenByClass(BasicCatalogPart.class, true).get(0);
		// the desk's symbol runs from its place 47 along x and 23 down the plan
		clickPlan(panel, robot, PlanWorkJob.screen(panel, desk.getTranslationVector().x + 24, desk.getTranslationVector().y - 12));
		Window editor = open(window, "Properties");
		System.out.println("JOB part rows " + rows(editor));
		type(editor, "Description", "Standing desk");
		type(editor, "Height from floor", "30");
		System.out.println("JOB part description=" + desk.getAttributeValueAsString("PD") + " base z=" + desk.getBasePoint3f().z);
		type(editor, "Height from floor", "-5");
		System.out.println("JOB part refused " + said(editor) + " base z=" + desk.getBasePoint3f().z);
		SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(1000);

		// an area drawn with the toolbar's Draw Area; Escape ends the tool, a click inside selects
		DrawAreaJob.run(panel, args);
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		Thread.sleep(1000);
		SelectionAreaPolygonEntity area = plan.getChildrenByClass(SelectionAreaPolygonEntity.class, true).get(0);
		Point centre = new Point(panel.getRender2D().getWidth() / 2 + 60, panel.getRender2D().getHeight() / 2 + 40);
		clickPlan(panel, robot, centre);
		Window properties = open(window, "Properties");
		System.out.println("JOB area rows " + rows(properties));
		type(properties, "Area name", "Kitchen");
		System.out.println("JOB area name=" + area.getAreaName());
		SwingUtilities.invokeAndWait(() -> properties.dispatchEvent(new WindowEvent(properties, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(1000);
		clickPlan(panel, robot, centre);
		Window finishes = open(window, "Finishes");
		System.out.println("JOB area finishes " + rows(finishes));
		SwingUtilities.invokeAndWait(() -> findAll(row(finishes, "Area colour"), AbstractButton.class).get(0).doClick());
		Window chooser = waitForWindow("Choose Color");
		SwingUtilities.invokeAndWait(() -> find(chooser, JColorChooser.class).setColor(new Color(12, 200, 34)));
		BehindTheCheck.press(chooser, "OK");
		Thread.sleep(3000);
		System.out.println("JOB area colour=" + area.getAttributeValueAsString("UserArea_Color") + " fill=" + area.getPolygonFillColor());
		SwingUtilities.invokeAndWait(() -> finishes.dispatchEvent(new WindowEvent(finishes, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(1000);

		// a wall drawn as the 2D view's line tool adds it and an elevation of it placed as the
		// elevation tool does, which paints the wall's face in its colour; then the wall clicked in
		// the plan and its colour chosen in Edit > Finishes
		CommandModule commands = CommandModule.getInstance(plan);
		ArchWallSet wall = new ArchWallSet("Arch Wall", Solution.typeObjectByName("Arch_WallSetType"), Solution.optionObjectByName("Arch_WallSet"));
		new Solution("Wall", "Wall", Solution.typeObjectByName("SolutionType")).addEntity(wall);
		ILine line = new ILine(new Point3f(-100, -150, 0), new Point3f(20, -150, 0));
		line.setILinePaintable(wall);
		wall.setILine(line);
		commands.executeAddILineCommand(plan, line);
		plan.unSelectAll();
		wall = plan.getChildrenByClass(ArchWallSet.class, true).get(0);
		wall.setSelected(true);
		commands.executeAddElevationCommand(panel, 0, new Point3f(60, -300, 0));
		Thread.sleep(2000);
		Point3f face = plan.getChildrenByClass(ElevationEntity.class, true).get(0).getBasePoint3f();
		Point p = PlanWorkJob.screen(panel, face.x + 30, face.y + 30);
		System.out.println("JOB wall elevation fill=" + new Color(PlanWorkJob.paint(panel.getRender2D()).getRGB(p.x, p.y)));
		plan.unSelectAll();
		clickPlan(panel, robot, PlanWorkJob.screen(panel, -40, -150));
		Window walls = open(window, "Finishes");
		EntityDetailsPanel colour = row(walls, "Wall colour");
		JTextField typed = find(colour, JTextField.class);
		System.out.println("JOB wall finishes " + rows(walls) + " swatch=" + (find(colour, JButton.class) != null) + " typing=" + (typed != null && typed.isEditable()));
		SwingUtilities.invokeAndWait(() -> find(colour, JButton.class).doClick());
		Window picker = waitForWindow("Choose Color");
		SwingUtilities.invokeAndWait(() -> find(picker, JColorChooser.class).setColor(new Color(40, 90, 160)));
		BehindTheCheck.press(picker, "OK");
		Thread.sleep(3000);
		System.out.println("JOB wall colour=" + wall.getAttributeValueAsString("ArchWallColor") + " fill=" + new Color(PlanWorkJob.paint(panel.getRender2D()).getRGB(p.x, p.y)));
	}

	/** Clicks the 2D plan at a point of its own. */
	static void clickPlan(IceBoxMainPanel panel, Robot robot, Point p) throws Exception
	{
		Point at = panel.getRender2D().getLocationOnScreen();
		PlanWorkJob.clickAt(robot, at.x + p.x, at.y + p.y);
		Thread.sleep(1000);
	}

	/** Edit > the item, as the window's menu bar has it; the editor that it opens. */
	static Window open(Window window, String item) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = ((JFrame) window).getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i) != null && "Edit".equals(bar.getMenu(i).getText()))
					for (Component k : bar.getMenu(i).getMenuComponents())
						if (k instanceof JMenuItem && item.equals(((JMenuItem) k).getText()) && k.isVisible())
							((JMenuItem) k).doClick();
		});
		Window editor = waitForWindow("Properties and Finishes Editor");
		Thread.sleep(3000);
		return editor;
	}

	/** The editor's rows on its showing tab: prompt=value, "(disabled)" where it takes no input. */
	static String rows(Window editor)
	{
		StringBuilder s = new StringBuilder();
		for (EntityDetailsPanel row : findAll(editor, EntityDetailsPanel.class))
		{
			if (row.isShowing())
			{
				JTextField field = find(row, JTextField.class);
				s.append('[').append(find(row, JLabel.class).getText()).append('=').append(field != null ? field.getText() : row.getAttribute().getValueAsString())
						.append(row.isUserInputEnabled() ? "" : " (disabled)").append(']');
			}
		}
		return s.toString();
	}

	static EntityDetailsPanel row(Window editor, String prompt)
	{
		for (EntityDetailsPanel row : findAll(editor, EntityDetailsPanel.class))
			if (row.isShowing() && prompt.equals(find(row, JLabel.class).getText()))
				return row;
		return null;
	}

	/** Types the value in the row's field and presses Enter, as a user does. */
	static void type(Window editor, String prompt, String value) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = find(row(editor, prompt), JTextField.class);
			field.setText(value);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		Thread.sleep(3000);
	}

	/** The editor's error messages. */
	static String said(Window editor)
	{
		StringBuilder s = new StringBuilder();
		for (JLabel label : findAll(editor, JLabel.class))
			if (label.isShowing() && label.getText() != null && label.getText().startsWith("["))
				s.append(label.getText());
		return s.toString();
	}
}
