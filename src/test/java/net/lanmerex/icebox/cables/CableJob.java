package net.lanmerex.icebox.cables;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ImageToolButton;

/**
 * A cable stamped from the window: a cable typical (two cable connections of the reference types,
 * the first one holding a cable, linked both ways, the second one 48 in. across and 24 in. up) is
 * picked as a palette button, stamped by a click in the plan, and the plan solves the cable between
 * the two connections. Prints facts as "JOB ..." lines.
 */
public class CableJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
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
		c2.setBasePoint(new Point3f(48, 24, 0));
		typical.solve();
		System.out.println("JOB typical cables=" + typical.getChildrenByClass(Cable.class, true).size());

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

		java.util.List<CableConnection> connections = plan.getChildrenByClass(CableConnection.class, true);
		System.out.println("JOB connections=" + connections.size());
		if (connections.size() == 2)
		{
			CableConnection a = connections.get(0);
			CableConnection b = connections.get(1);
			Point3f d = new Point3f(b.getWorldConnectionPoint());
			d.sub(a.getWorldConnectionPoint());
			System.out.println("JOB linked=" + (a.getConnection() == b && b.getConnection() == a) + " apart=" + d);
		}
		for (Cable cable : plan.getChildrenByClass(Cable.class, true))
			System.out.println("JOB cable length=" + cable.getCableLength() + " from=" + cable.getParent(CableConnection.class).getId());
	}
}
