package net.lanmerex.icebox.entries;

import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.findAll;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import com.dalmedex.icebox.icecore.areatool.SelectionAreaManagerEntity;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaNameTextEntity;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaPolygonEntity;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.planwork.PlanWorkJob;
import net.lanmerex.icelib.main.Solution;

/**
 * The toolbar's Draw Area as a user draws an area: View > Selection Areas on (it enables the
 * tool), Draw Area clicked, four corners clicked in the plan and the first one again, which closes
 * the area as the tool closes it. Prints the plan's areas and how much of each outline the 2D plan
 * paints as "JOB ..." lines.
 */
public class DrawAreaJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		Solution plan = IceApp.getCurrentSolution();
		Window window = SwingUtilities.getWindowAncestor(panel);
		SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(window, "Selection Areas"));
		Thread.sleep(2000);
		for (JButton button : findAll(window, JButton.class))
			if ("Draw Area".equals(button.getToolTipText()) && button.isEnabled())
				SwingUtilities.invokeAndWait(() -> button.doClick());
		Thread.sleep(3000);
		Component plan2D = panel.getRender2D();
		Point at = plan2D.getLocationOnScreen();
		int x = at.x + plan2D.getWidth() / 2, y = at.y + plan2D.getHeight() / 2;
		Robot robot = new Robot();
		for (int[] corner : new int[][] { { -120, -80 }, { 120, -80 }, { 120, 80 }, { -120, 80 }, { -120, -80 } })
			PlanWorkJob.clickAt(robot, x + corner[0], y + corner[1]);
		Thread.sleep(3000);
		BufferedImage image = PlanWorkJob.paint(plan2D);
		System.out.println("JOB area managers=" + plan.getChildrenByClass(SelectionAreaManagerEntity.class, true).size());
		for (SelectionAreaPolygonEntity area : plan.getChildrenByClass(SelectionAreaPolygonEntity.class, true))
		{
			// the corners and the middle of each side, where the outline is painted
			LinkedList<Point3f> corners = area.clonePolygon(null);
			int drawn = 0;
			for (int i = 0; i < corners.size(); i++)
			{
				Point3f a = corners.get(i), b = corners.get((i + 1) % corners.size());
				drawn += PlanWorkJob.dark(image, PlanWorkJob.screen(panel, a.x, a.y), 1) ? 1 : 0;
				drawn += PlanWorkJob.dark(image, PlanWorkJob.screen(panel, (a.x + b.x) / 2, (a.y + b.y) / 2), 1) ? 1 : 0;
			}
			Point3f centre = area.getGeometricCenterPointWorld();
			System.out.println("JOB area " + area.getAreaName() + " corners=" + corners.size() + " outline drawn=" + drawn + "/" + 2 * corners.size()
					+ " centre at the clicks' middle=" + (PlanWorkJob.screen(panel, centre.x, centre.y).distance(x - at.x, y - at.y) <= 2));
			for (SelectionAreaNameTextEntity label : area.getChildrenByClass(SelectionAreaNameTextEntity.class, true))
			{
				System.out.println("JOB area label " + label.getAreaName());
				System.out.println("JOB area label in areas " + plan.getChildrenByClass(SelectionAreaManagerEntity.class, true).get(0).identifyEntityAreas(label));
			}
		}
	}
}
