/*
 * Shows, in one reused Swing window, how a single attribute key resolves along an entity's parent
 * chain. show walks from the given entity up through getParentEntity and builds one fixed-width
 * row per entity with its class, option or id, hash code, the attribute's owner and its value.
 * Rows are pushed on a stack, so popping lists the top-most ancestor first and the starting entity
 * last. All state sits in static fields, so a later call replaces the entity, key, title and text
 * of the same frame.
 */
package net.lanmerex.icebox;

import java.awt.Dimension;
import java.util.Stack;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

public class AttributeInheritanceViewer
{
	private static JFrame frame;
	private static JTextArea ta;
	private static String attrkey;
	private static TypeableEntity entity;
	private static final String trimShortString = "           ";
	private static final String trimLongString = "                        ";
	
	public static void show(TypeableEntity entity, String attrkey)
	{
		AttributeInheritanceViewer.entity = entity;
		AttributeInheritanceViewer.attrkey = attrkey;
		
  		init();
        frame.setVisible(true);
        frame.setTitle("Attribute: " + attrkey);
        Stack<String> s = new Stack<String>();
        // Stops at the first entity whose getParentEntity returns null; every entity visited,
        // including the start, adds a row.
        EntityObject c = AttributeInheritanceViewer.entity;
        while(c != null)
        {
        	String name = "";
        	if (c instanceof TypeableEntity)
        	{
        		name = trimLong(c.getClass().getSimpleName()) + trimLong(((TypeableEntity)c).getCurrentOption().getId()) + trimShort(c.hashCode() + "");
        		    		
        	}
        	else
        	{
        		name = c.getClass().getSimpleName()+ " " + c.getId();
        	}
        	String owner = "  " + trimShort("null");
        	String value = "null";
        	
        	Attribute attr = c.getAttributeObject(AttributeInheritanceViewer.attrkey);
        	if (attr != null)
        	{
        		EntityObject eo = attr.getOwner();
        		if (eo != null)
        		{
        			// The arrow marks the row whose entity is itself the attribute's owner; any
        			// other row shows the hash code of a different owning entity.
        			String arrow = eo == c ? "<-" : "  "; 
        			owner = arrow + trimShort(eo.hashCode() + "");
        		}
        		value = attr.getValueAsString();
        	}
        	s.push(name + owner + "    [" + value + "]\n");
        	c = c.getParentEntity();
        }            
        
        StringBuffer sb = new StringBuffer();
        sb.append(trimLong("       Class") + trimLong("       Option") + trimShort(" Hashcode") + "  " + trimShort(" Owner") + "      value\n");
        while(!s.empty())
        {
        	sb.append(s.pop());
        }
        ta.setText(sb.toString());
	}
	
	private static void init()
	{
		// The frame and text area are built only on the first call and reused afterwards.
		if (frame == null)
		{
			frame = new JFrame();
			Dimension size = new Dimension(900, 500);
			frame.setSize(size);
			ta = new JTextArea();
			frame.getContentPane().add(ta);
	        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
	}
	
	private static String trimShort(String str)
	{
		return trim(str, trimShortString);
	}
	
	private static String trimLong(String str)
	{
		return trim(str, trimLongString);
	}

	/**
	 * Pads str with spaces to the pattern's length and wraps it in brackets, so each result is two
	 * wider than the pattern; longer text is cut to the length minus three and ends in "...". With
	 * the 11-space pattern, a 12-character string keeps its first 8 characters, giving "[" + 8
	 * chars + "...]", 13 wide.
	 */
	private static String trim(String str, String strPattern)
	{
		if (str.length() > strPattern.length())
		{
			return "[" + (str + strPattern).substring(0, strPattern.length()-3) + "...]";
		}
		else
		{
			return "[" + (str + strPattern).substring(0, strPattern.length()) + "]";
		}
	}
}
