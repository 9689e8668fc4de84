/*
 * Runs main in a child process from the build output folder and checks the line it prints. The
 * child registers a string proxy for Notes and builds a desk entity whose type offers one option.
 * It opens the attribute editor with the key Notes and a new empty StringAttribute, fills the
 * editor's text fields and fires its OK action directly. It then prints the attribute's value,
 * which shows whether the typed text reached the new attribute.
 */
package net.lanmerex.icelib.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.Test;

import net.lanmerex.ToolMain;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;

/**
 * The attribute editor, given a key that the entity lacks, adds the new attribute and writes the
 * value typed for it when OK is pressed.
 */
public class AttributeEditorFrameTest
{
	@Test(timeout = 120000)
	public void theValueTypedForAnAttributeTheEntityLacksIsWritten() throws Exception
	{
		String out = ToolMain.run(new File("target/classes"), 90, AttributeEditorFrameTest.class);
		assertTrue(out, out.contains("JOB new attribute Left of the door\n"));
	}

	/** The child, in the build's output folder where the proxies' icons are read. */
	public static void main(String[] args) throws Exception
	{
		HashMap<String, AttributeProxy> proxies = new HashMap<String, AttributeProxy>();
		proxies.put("Notes", new StringAttributeProxy("Notes", "Notes"));
		// The proxy is registered under the same key that the editor is given below.
		Solution.setWorldAttributeProxy(proxies);
		OptionObject option = new OptionObject("Desk_Option");
		option.setDescription("Desk");
		TypeObject type = new TypeObject("Desk_Type");
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		TypeableEntity entity = new TypeableEntity("Desk", type, option);
		// This attribute is never added to the entity; the editor receives it separately as the
		// new attribute for the key.
		StringAttribute notes = new StringAttribute("Notes", "");
		Vector<String> keys = new Vector<String>();
		keys.add("Notes");
		Vector<StringAttribute> newAttributes = new Vector<StringAttribute>();
		newAttributes.add(notes);

		AttributeEditorFrame editor = new AttributeEditorFrame(null, keys, entity, newAttributes);
		// getComponents is not recursive, so only text fields placed directly in the content pane
		// receive the text.
		for (Component component : editor.getContentPane().getComponents())
		{
			if (component instanceof JTextField)
			{
				((JTextField) component).setText("Left of the door");
			}
		}
		// The handler is called with no event, in place of a click on OK.
		editor.actionPerformed(null);

		System.out.println("JOB new attribute " + notes.getValueAsString());
		// System.exit ends the child process even if its windows keep the event thread alive.
		System.exit(0);
	}
}
