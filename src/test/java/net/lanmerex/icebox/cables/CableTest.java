/*
 * Each test skips through assumeTrue when no DISPLAY is set, then passes a job class to
 * BehindTheCheck.run and checks the returned output for JOB lines as substrings or a pattern.
 * Extra arguments make the cable job paint the 3D-only preview and make the circuit job grow the
 * panel's circuit count.
 */
package net.lanmerex.icebox.cables;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check: a cable typical drawn in the plan gives two linked connections and a
 * solved cable between them, and a cable previewer given only the 3D view paints; an electrical
 * panel stamped in the plan gets a circuit through its editor.
 */
public class CableTest
{
	@Test(timeout = 240000)
	public void aCableIsDrawnBetweenTwoConnectionsAndSolved() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CableJob.class);
		// Seeing DONE in the output means the job ran to its end. Every assertion passes the whole
		// output as its message, so a failure prints the job's log.
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB typical cables=1"));
		assertTrue(out, out.contains("JOB assistant=ContinuousCableStampAssistant"));
		assertTrue(out, out.contains("JOB connections=2"));
		assertTrue(out, out.contains("JOB cable linked=true path ends at the connections=true solved length covers the span=true"));
		assertFalse(out, out.contains("Exception caught building Attributes"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}

	@Test(timeout = 240000)
	public void aCablePreviewerGivenOnlyThe3DViewPaints() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CableJob.class, "-", "3D");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB 3D view=true"));
		assertTrue(out, out.contains("JOB 3D-only preview painted"));
	}

	@Test(timeout = 240000)
	public void aCircuitIsMadeInTheElectricalPanelEditor() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CircuitJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB panels=1"));
		// A freshly stamped panel has 42 circuits, an empty description and a 20.0 rating for
		// circuit 1. The editor then changes these to Desk power and 15.0.
		assertTrue(out, out.contains("JOB circuits=42 circuit1= rating1=20.0"));
		assertTrue(out, out.contains("JOB editor=true"));
		assertTrue(out, out.contains("JOB circuit1=Desk power rating1=15.0"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}

	@Test(timeout = 240000)
	public void aPanelGivenMoreCircuitsHasBreakerPolesForThem() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		// The job picks 60 in the editor's circuit-count combo, the one whose first item is 24. It
		// then reads the poles of the last circuit, index 59, which must be [59], just as circuit
		// 1 gives [1].
		String out = BehindTheCheck.run(CircuitJob.class, "-", "60");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB poles of circuit 1=[1]"));
		assertTrue(out, out.contains("JOB circuits=60 poles of circuit 59=[59]"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}
}
