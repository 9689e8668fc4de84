package net.lanmerex.icebox.planwork;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ExportDXFCommand;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * A part of the user's catalog with a plan symbol of its own (DSK-1200: a desk outline from (1, 1)
 * to (47, 23) and a grommet of radius 2 at (40, 7) in its SVG), placed as a user does, drawn in
 * the 2D plan around its insertion point and exported to DXF (the file named by the first
 * argument); a second one is dragged up to it with Snap on.
 */
public class PartSymbolJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		IceThreadRegistry.registerThread(Thread.currentThread());
		Solution plan = IceApp.getCurrentSolution();
		PlanWorkJob.place(panel, "DSK-1200\n");
		plan.unSelectAll();
		BasicCatalogPart desk = plan.getChildrenByClass(BasicCatalogPart.class, true).get(0);
		Vector3f at = desk.getTranslationVector();
		Ice2DNode node = desk.getIce2DNode();
		System.out.println("JOB part " + desk.getCurrentOption().getId() + " at " + at.x + " " + at.y + " node=" + node.getClass().getSimpleName()
				+ " symbol=" + (node instanceof Ice2DLightGVTNode ? String.valueOf(((Ice2DLightGVTNode) node).getGVT()).split(" ")[0] : null));
		Rectangle2D.Float bounds = desk.getLocalBoundingRect();
		System.out.println("JOB part size " + desk.getXDimension() + " x " + desk.getYDimension() + " bounds " + bounds.width + " x " + bounds.height
				+ " catalogSVG=" + desk.getCurrentOption().getIcePlanGVTObject().isCatalogSVG());
		// the symbol's origin stands at the part's place plus its base point (from the catalog's
		// insertion point), its y running down the plan; the 3D box spans the symbol there
		Point3f base = desk.getCurrentOption().getCatalogPart().getSVGBasePoint();
		BoundingCube cube = desk.getBoundingCube();
		System.out.println(String.format("JOB part base point %.1f %.1f cube %.1f %.1f %.1f .. %.1f %.1f %.1f", base.x, base.y, cube.getLowerX(),
				cube.getLowerY(), cube.getLowerZ(), cube.getUpperX(), cube.getUpperY(), cube.getUpperZ()));
		at = new Vector3f(at.x + base.x, at.y + base.y, at.z);
		BufferedImage image = PlanWorkJob.paint(panel.getRender2D());
		int outline = 0, inside = 0, grommet = 0;
		for (int i = 0; i < 10; i++)
		{
			float[][] edges = { { 1 + 4.6f * i, 1 }, { 1 + 4.6f * i, 23 }, { 1, 1 + 2.2f * i }, { 47, 1 + 2.2f * i } };
			for (float[] p : edges)
				if (PlanWorkJob.dark(image, PlanWorkJob.screen(panel, at.x + p[0], at.y - p[1]), 1))
					outline++;
			if (PlanWorkJob.dark(image, PlanWorkJob.screen(panel, at.x + 6 + 2.5f * i, at.y - 6 - 1.2f * i), 1))
				inside++;
		}
		for (int a = 0; a < 360; a += 30)
			if (PlanWorkJob.dark(image, PlanWorkJob.screen(panel, at.x + 40 + 2 * (float) Math.cos(Math.toRadians(a)), at.y - 7 + 2 * (float) Math.sin(Math.toRadians(a))), 1))
				grommet++;
		System.out.println("JOB 2D outline drawn=" + outline + "/40 grommet drawn=" + grommet + "/12 inside drawn=" + inside + "/10");
		File out = new File(args[0]);
		PlanWorkJob.chooseFileWhenAsked(out);
		new ExportDXFCommand(plan).scheduleExecuteAndWait(null);
		for (int i = 0; i < 40 && !out.exists(); i++)
			Thread.sleep(250);
		Thread.sleep(1000);
		DialogDriver.answer(null, "OK");
		// a second desk, dragged with Snap on until its left snap point is near the first's right one
		PlanWorkJob.place(panel, "DSK-1200\n");
		plan.unSelectAll();
		BasicCatalogPart other = plan.getChildrenByClass(BasicCatalogPart.class, true).get(1);
		other.setSelected(true);
		Point3f from = new Point3f(other.getTranslationVector());
		CommandModule.getInstance(plan).executeMoveCommand(plan, from, new Point3f(from.x, from.y - 80, from.z));
		plan.unSelectAll();
		Point3f[] right = snapPoints(desk), left = snapPoints(other);
		StringBuilder points = new StringBuilder();
		for (Point3f p : right)
			points.append(String.format(" (%.2f, %.2f)", p.x - desk.getTranslationVector().x, p.y - desk.getTranslationVector().y));
		System.out.println("JOB part snap points from its place" + points);
		if (right.length < 2)
			return;
		// pressed on the second desk's middle, let go 2 and 1.5 from where its snap point meets the first's
		Point3f grab = new Point3f(other.getTranslationVector().x + base.x + 24, other.getTranslationVector().y + base.y - 12, 0);
		Point press = PlanWorkJob.screen(panel, grab.x, grab.y);
		Point release = PlanWorkJob.screen(panel, grab.x + right[1].x - left[0].x + 2, grab.y + right[1].y - left[0].y + 1.5f);
		Point on = panel.getRender2D().getLocationOnScreen();
		press.translate(on.x, on.y);
		release.translate(on.x, on.y);
		Robot robot = new Robot();
		robot.mouseMove(press.x, press.y);
		Thread.sleep(500);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
		{
			robot.mouseMove(press.x + (release.x - press.x) * i / 20, press.y + (release.y - press.y) * i / 20);
			Thread.sleep(100);
		}
		Thread.sleep(500);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(2000);
		System.out.println(String.format("JOB dragged %.1f, snap points apart %.4f", snapPoints(other)[0].distance(left[0]),
				snapPoints(other)[0].distance(snapPoints(desk)[1])));
	}

	/** A part's snap points in the plan: the targets it gives the snapping for its catalog part. */
	static Point3f[] snapPoints(BasicCatalogPart part)
	{
		SimpleSnapTargetCollection targets = new SimpleSnapTargetCollection();
		part.collectSimpleSnapTargets(targets, Collections.emptyList());
		Collection<SimpleSnapTargetPoint> points = targets.getWorldSpaceSnapPoints().getOrDefault("catalogPart", Collections.emptyList());
		return points.stream().map(SimpleSnapTargetPoint::getWorldSpaceSnapPoint).toArray(Point3f[]::new);
	}
}
