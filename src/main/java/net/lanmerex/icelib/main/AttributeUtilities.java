/*
 * Resolves an attribute's prompt text by asking the owning entity object first, then the
 * attribute's proxy, and finally falling back to an empty string, so null is never returned.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class AttributeUtilities
{

	public static String getPrompt(Attribute attribute)
	{
		String prompt = null;

		if (attribute.getOwner() instanceof EntityObject)
		{
			prompt = attribute.getOwner().getPromptForAttribute(attribute, attribute.getAttributeProxy());
		}
		if (prompt == null)
		{
			AttributeProxy proxy = attribute.getAttributeProxy();
			if (proxy != null)
				prompt = proxy.getPrompt();
		}

		if (prompt == null)
			prompt = "";

		return prompt;
	}

}
