/*
 * Runs a job behind the licence check that builds a plan of four nested parts, in which Desk and
 * Lock carry a true QuoteExplodeStop attribute. The job hands the plan to a FullPricingFrame and
 * prints the ids in each of the frame's stopper lists. The test expects the Lock list first, with
 * Lock not repeated inside Desk's list. The frame is built on the event thread while the calling
 * thread presses OK on any showing dialog. This goes on until the lists are filled or 100 rounds
 * of 200 ms, about twenty seconds, have passed.
 */
package net.lanmerex.icelib.ui.pricing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;

/** The full pricing frame, behind the licence check: each quote stopper of the plan gets one list. */
public class FullPricingFrameTest
{
	@Test(timeout = 240000)
	public void aQuoteStopperInsideAnotherIsListedOnce() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(FullPricingFrameTest.class, "-");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB stopper lists=[[Lock, Key], [Desk, Drawer]]"));
	}

	/** The job: a desk (quote stopper) holding a drawer, which holds a lock (quote stopper) holding a key. */
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		// putIfAbsent leaves a proxy already registered under this name in place.
		Solution.getWorldAttributeProxy().putIfAbsent("QuoteExplodeStop", new BooleanAttributeProxy("QuoteExplodeStop", "QuoteExplodeStop"));
		Solution plan = new Solution("Plan", "Plan", Solution.typeObjectByName("SolutionType"));
		TypeableEntity desk = part("Desk", true);
		TypeableEntity drawer = part("Drawer", false);
		TypeableEntity lock = part("Lock", true);
		plan.addToTree(desk);
		desk.addToTree(drawer);
		drawer.addToTree(lock);
		lock.addToTree(part("Key", false));
		Vector<Vector<String>> lists = new Vector<Vector<String>>();
		SwingUtilities.invokeLater(() -> {
			FullPricingFrame frame = new FullPricingFrame();
			frame.setSolution(plan);
			frame.setCosts();
			for (Vector<EntityObject> list : frame.stopperLists)
			{
				Vector<String> ids = new Vector<String>();
				for (EntityObject entity : list)
				{
					ids.add(entity.getId());
				}
				lists.add(ids);
			}
			System.out.println("JOB stopper lists=" + lists);
			frame.dispose();
		});
		// nothing licenses the cost view, so the table says so in a message, which is closed
		for (int i = 0; i < 100 && lists.isEmpty(); i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && window instanceof Dialog)
				{
					BehindTheCheck.press(window, "OK");
				}
			}
			Thread.sleep(200);
		}
		// An empty task queued after the frame's task makes run wait until the frame's task has
		// printed and disposed of the frame, even when the loop above gave up.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Makes a part whose type offers a single option, paired with the float value 1, carrying the
	 * part id as its description and QuoteExplodeStop set to the given flag.
	 */
	private static TypeableEntity part(String id, boolean quoteStopper)
	{
		OptionObject option = new OptionObject(id + "_Option");
		option.setDescription(id);
		option.addAttribute(new BooleanAttribute("QuoteExplodeStop", quoteStopper));
		TypeObject type = new TypeObject(id);
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		return new TypeableEntity(id, type, option);
	}
}
