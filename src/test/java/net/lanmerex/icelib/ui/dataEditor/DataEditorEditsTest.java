/*
 * Three tests each run DataEditorEditsJob in a child process behind the licence check and assert
 * on its printed lines. The first expects the invalid values wide and 500 to be answered with
 * messages and leave the stored value at 48.0, while 36 is accepted. It also expects four SQL
 * updates read back from the master log under the user's home. The second passes proxy and expects
 * the proxy to save while staying invisible. The third passes trigger and expects only the Small
 * trigger to be renamed.
 */
package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check the data editor edits a type, an option and an attribute in their own
 * views, refuses a value that its attribute proxy does not take, and logs each change as SQL in
 * the master query log.
 */
public class DataEditorEditsTest
{
	@Test(timeout = 240000)
	public void theDataEditorsEditsAreLoggedAsSql() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(DataEditorEditsJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// "wide" is not a number, so it is refused before any range check.
		assertTrue(out, out.contains("JOB option value wide said Message: Invalid value for \"Grid size\", value must be a number\n"));
		// 500 exceeds the maximum of 120 that the job set earlier in the proxy's view, so the
		// refusal shows that the bound edit took effect. The stored value stays 48.0 until 36 is
		// accepted.
		assertTrue(out, out.contains("JOB option value 500 said Message: Invalid value for \"Grid size\", value must be between 0.0 and 120.0\n"
				+ "JOB option value after 500=48.0\nJOB option value after 36=36.0\n"));
		// The four lines must appear consecutively in this order: type, option, proxy, attribute.
		// The refused values add no line between them.
		assertTrue(out, out.contains("JOB log ~/Ice_Registration/ICE_DB_LOGS/MASTER_LOG.sql\n"
				+ "JOB logged update types set description = 'Floor of the user' where type_id = 'BasicFloorType';\n"
				+ "JOB logged update options set description = 'Floor option of the user' where option_id = 'BasicFloor';\n"
				+ "JOB logged update attribute_proxies set max_value = '120' where id ='BasicFloorGridSize';\n"
				+ "JOB logged update attributes set value = '36' where attribute_id = 'BasicFloorGridSize' and option_id = 'BasicFloor' and reference_option = 'null_option';\n"));
		assertTrue(out, !out.contains(" threw "));
	}

	@Test(timeout = 240000)
	public void anAttributeProxySavesFromItsEditorPanel() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(DataEditorEditsJob.class, "-", "proxy");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB proxy visible=false\nJOB proxy saved true visible=false\n"));
	}

	@Test(timeout = 240000)
	public void renamingATriggerIdLogsAnUpdateOfThatTriggerOnly() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(DataEditorEditsJob.class, "-", "trigger");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// Both triggers share their attribute, value and required flag, so only trigger_id =
		// 'Small' tells the updated row apart, and Large keeps its id.
		assertTrue(out, out.contains("JOB trigger Medium\nJOB trigger Large\n"));
		assertTrue(out, out.contains("JOB logged update trigger_attribute_lookups set trigger_id = 'Medium' where attribute_id = 'BasicFloorGridSize'"
				+ " AND value = '48' AND required = 0 AND option_id ='BasicFloor' AND trigger_id ='Small';\n"));
		assertTrue(out, !out.contains(" threw "));
	}
}
