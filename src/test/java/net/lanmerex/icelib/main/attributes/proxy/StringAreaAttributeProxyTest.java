package net.lanmerex.icelib.main.attributes.proxy;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import net.lanmerex.ToolMain;

/**
 * A string area proxy made from its key and prompt alone, as AttributeProxy.createNew makes one
 * for a proxy class named in the data editor, takes the text that is typed into it.
 */
public class StringAreaAttributeProxyTest
{
	@Test(timeout = 120000)
	public void aProxyMadeFromKeyAndPromptTakesTypedText() throws Exception
	{
		String out = ToolMain.run(new File("target/classes"), 90, StringAreaAttributeProxyTest.class);
		assertTrue(out, out.contains("JOB valid true\n"));
	}

	/** The child, in the build's output folder where the proxies' icons are read. */
	public static void main(String[] args) throws Exception
	{
		StringAreaAttributeProxy proxy = new StringAreaAttributeProxy("Notes", "Notes");
		proxy.getValueField().setText("Left of the door");
		System.out.println("JOB valid " + proxy.validateValue());
		System.exit(0);
	}
}
