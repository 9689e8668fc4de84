/*
 * A table-of-contents tree node for one manual topic, holding a topic number and a description.
 * The description is its display text, the number builds the topic's page URL under a root
 * directory, and the parent is returned when it is a SectionNode.
 */
package net.lanmerex.icehelp;

import java.net.MalformedURLException;
import java.net.URL;

import net.lanmerex.icebox.IceBrowserPanel;

public class TopicNode extends TOCNode {

    String number;
    String description;

    public TopicNode(String number, String description) {
        super();
        this.description = description;
        this.number = number;
    }

	public TopicNode() {
		super();
	}

	public TopicNode(Object aUserObject) {
		super(aUserObject);
	}

	public TopicNode(Object aUserObject, boolean allowsChildren) {
		super(aUserObject, allowsChildren);
	}

    /**
     * Falls back to the superclass text when no description is set, which is the case for every
     * constructor except the two-String one.
     */
    public String toString() {
        if (description != null) {
            return description;
        }

        return super.toString();
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The number appears twice in the path: with rootDir "/help/" and number "12" the string is
     * "/help/manual/12/t12.html". rootDir is concatenated directly, so it must end with a
     * separator. On a MalformedURLException the stack trace is printed and null is returned.
     */
    public URL getTopicURL(String rootDir) {
        URL u = null;
        try {
            u = IceBrowserPanel.parseURL(rootDir + "manual/"
                    + number
                    + "/t"
                    + number + ".html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return u;
    }

    /**
     * Get <code>SectionNode</code> to which this topic belongs.
     * @return <code>SectionNode</code> to which this topic belongs.
     */
    public SectionNode getSection() {
        // Returns null for a root node or for a parent of any other node type.
        if (getParent() instanceof SectionNode) {
            return (SectionNode)getParent();
        }
        return null;
    }
}
