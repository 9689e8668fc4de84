package net.lanmerex.icebox.cables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.catalogs.cableSystem.utils.CablePreviewer;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.planwork.PlanWorkJob;
import net.lanmerex.icebox.view3d.View3DJob;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ImageToolButton;

/**
 * A cable drawn from the window: with the palette in Draw mode, a cable typical (two cable
 * connections of the reference types, the first one holding a cable, linked both ways) is picked
 * as a palette button; a click drops the first connection, a double click further on drops the
 * second one and ends the cable, and the plan solves the cable between the two connections.
 * With the argument 3D, a cable previewer is given only the 3D view instead. Prints facts as
 * "JOB ..." lines.
 */
public class CableJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		if (args.length > 0 && args[0].equals("3D"))
		{
			preview3D(panel);
			return;
		}
		Solution plan = IceApp.getCurrentSolution();
		TypeObject connectionType = Solution.typeObjectByName("CableConnectionType");
		TypeObject cableType = Solution.typeObjectByName("CableType");
		Solution typical = new Solution();
		CableConnection c1 = (CableConnection) EntityObject.createNewEntity("C1", connectionType, connectionType.getDefaultOption());
		CableConnection c2 = (CableConnection) EntityObject.createNewEntity("C2", connectionType, connectionType.getDefaultOption());
		typical.addEntity(c1);
		typical.addEntity(c2);
		c1.addToTree(EntityObject.createNewEntity("Cable", cableType, cableType.getDefaultOption()));
		c1.setConnetion(c2);
		c2.setConnetion(c1);
		typical.solve();
		System.out.println("JOB typical cables=" + typical.getChildrenByClass(Cable.class, true).size());

		draw(panel, typical, new Robot());
		if (plan.getChildrenByClass(CableConnection.class, true).isEmpty())
		{
			// a user who sees nothing drawn draws again: a CI run had the display's pointer held
			// away from the plan (the plan told "exited", then no event of the Robot reached it),
			// so the second time the clicks are posted to the plan
			System.out.println("JOB nothing drawn: drawing again, the clicks posted to the plan");
			draw(panel, typical, null);
		}

		java.util.List<CableConnection> connections = plan.getChildrenByClass(CableConnection.class, true);
		System.out.println("JOB connections=" + connections.size());
		for (Cable cable : plan.getChildrenByClass(Cable.class, true))
		{
			CableConnection from = cable.getParent(CableConnection.class);
			CableConnection to = from.getConnection();
			java.util.List<Point3f> path = cable.getWorldPath();
			Point3f a = from.getWorldConnectionPoint();
			Point3f b = to.getWorldConnectionPoint();
			boolean ends = path.size() >= 2 && path.get(0).x == a.x && path.get(0).y == a.y && path.get(path.size() - 1).x == b.x && path.get(path.size() - 1).y == b.y;
			System.out.println("JOB cable linked=" + (to.getConnection() == from) + " path ends at the connections=" + ends
					+ " solved length covers the span=" + (cable.getCableLength() >= a.distance(b) && a.distance(b) > 100));
		}
	}

	/**
	 * The 3D view opened from the toolbar, a cable previewer given only the 3D view paints a line
	 * and a cable path, then is destroyed.
	 */
	static void preview3D(IceBoxMainPanel panel) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> panel.ice3DButton.doClick());
		View3DJob.waitForView();
		System.out.println("JOB 3D view=" + (Render3D.getInstance() != null));
		Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
		java.util.List<Point3f> path = java.util.Arrays.asList(new Point3f(0, 0, 0), new Point3f(30, 0, 0), new Point3f(30, 40, 0));
		SwingUtilities.invokeAndWait(() -> {
			CablePreviewer previewer = new CablePreviewer(null, Render3D.getInstance());
			try
			{
				previewer.paintLine(g, new Transform3D(), path.get(0), path.get(1), Color.RED);
				previewer.paintComponent(g, new Transform3D(), path, Color.RED, null, null);
				System.out.println("JOB 3D-only preview painted");
			}
			catch (RuntimeException e)
			{
				System.out.println("JOB 3D-only preview failed " + e);
			}
			previewer.destroy();
		});
	}

	/**
	 * Draw mode, the typical picked as a palette button, a click, and a double click further on
	 * (without a Robot, posted to the plan).
	 */
	static void draw(IceBoxMainPanel panel, Solution typical, Robot robot) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> panel.drawAction.actionPerformed(null));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> panel.getPanel2D().setStampableSolution(new ImageToolButton(typical, panel.getPanel2D())));
		Thread.sleep(1500);
		System.out.println("JOB assistant=" + panel.getRender2D().getStampAssistant().getClass().getSimpleName());
		Component plan2D = panel.getRender2D();
		Point p = plan2D.getLocationOnScreen();
		int x = p.x + plan2D.getWidth() / 3;
		int y = p.y + plan2D.getHeight() / 2;
		if (robot == null)
		{
			PlanWorkJob.post(plan2D, x, y, 1);
			Thread.sleep(1500);
			PlanWorkJob.post(plan2D, x + 200, y - 100, 2);
			Thread.sleep(3000);
			return;
		}
		for (int i = 5; i >= 0; i--)
		{
			robot.mouseMove(x + 10 * i, y);
			Thread.sleep(200);
		}
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(1500);
		for (int i = 1; i <= 10; i++)
		{
			robot.mouseMove(x + 20 * i, y - 10 * i);
			Thread.sleep(100);
		}
		Thread.sleep(500);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(3000);
	}
}
