package net.lanmerex.icebox.planwork;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.vecmath.Vector3f;

import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ExportDXFCommand;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;

/**
 * A part of the user's catalog with a plan symbol of its own (DSK-1200: a desk outline from (1, 1)
 * to (47, 23) and a grommet of radius 2 at (40, 7) in its SVG), placed as a user does, drawn in
 * the 2D plan and exported to DXF (the file named by the first argument).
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
		// the symbol's y runs down the plan from the part's place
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
	}
}
