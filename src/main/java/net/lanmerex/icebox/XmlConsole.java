/*
 * Shows, in a read-only text window, the DOM tree of a frame style found by name through
 * StyleUtilities. showXml keeps one shared console in a static field: it creates the console on
 * first use and refills it on later calls. fillText clears the text and hands the style's root
 * node to traverseTree. traverseTree walks the tree recursively and writes one line per element,
 * with header names upper-cased and the indent widened as the walk goes deeper.
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlConsole extends JFrame
{
    private JTextArea textArea = new JTextArea();
    /**
     * Shared instance that showXml reuses; it stays null until the first showXml call.
     */
    private static XmlConsole xmlConsole = null;

    /**
     * Builds the window and shows it at once, so any new instance appears immediately.
     */
    public XmlConsole()
    {
        buildGUI();
        toFront();
        setVisible(true);
    }

    public XmlConsole(String frameName)
    {
        this();
        fillText(frameName);
    }

    private static final String[] HEADERS =
            {"fields", "attributes", "children"};

    /**
     * A second call does not open another window; it refills the existing console and brings it
     * forward.
     */
    public static void showXml(String frameName)
    {
        if (xmlConsole == null)
        {
            xmlConsole = new XmlConsole(frameName);
        }
        else
        {
            xmlConsole.fillText(frameName);
            xmlConsole.toFront();
            xmlConsole.setVisible(true);
        }

        // Runs on both branches, so the title always becomes the frame name and replaces the "XML
        // File" title that buildGUI sets.
        xmlConsole.setTitle(frameName);
    }

    protected void buildGUI()
    {
        JScrollPane scrollPane = new JScrollPane(textArea);

        textArea.setEditable(false);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);

        setTitle("XML File");
        setSize(700, 700);

        getContentPane().add(panel);
    }

    private void fillText(String frameName)
    {
        // Clearing first means a repeated show replaces the old tree instead of appending to it; a
        // null name, unknown style or missing DOM tree leaves the area empty.
        textArea.setText("");

        if (frameName != null)
        {
            StyleInterface frame = StyleUtilities.getFrameStyleByName(frameName);
            if (frame != null)
            {
               Node root = frame.getDomTree();
               if (root != null) printTree(root);
            }
        }
    }

    public void print(String text)
    {
        textArea.append(text);
        // Moving the caret to the end makes the scroll pane follow the newest text.
        textArea.setCaretPosition(textArea.getText().length());
    }

    public static XmlConsole getConsole()
    {
        return xmlConsole;
    }

    public void printTree(Node node)
    {
        traverseTree(node, 0);
    }

    /**
     * tabCount is a local copy: increments made here reach later siblings and descendants in this
     * call, but never the caller's loop.
     */
    public void traverseTree(Node node, int tabCount)
    {
        NodeList nodes = null;
        Node tempNode = null;

        nodes = node.getChildNodes();

        String nodeValue = "";
        String nodeName = "";

        for (int i = 0; i < nodes.getLength(); i++)
        {
            tempNode = nodes.item(i);

            if (tempNode.hasChildNodes())
            {
                textArea.append("\n");
                nodeName = tempNode.getNodeName();
                // Each element with children starts a new line indented by the current tabCount.
                for (int j = 0; j < tabCount; j++) textArea.append("\t");

                if (isHeader(nodeName))
                {
                    textArea.append(nodeName.toUpperCase());
                    // After a CHILDREN header, it and all later siblings and their subtrees are
                    // indented one more tab.
                    if (nodeName.equalsIgnoreCase("Children")) tabCount++;
                }
                else
                {
                    // Non-header names get one extra tab, so they sit one step right of a header
                    // at the same depth.
                    textArea.append("\t");
                    textArea.append(nodeName);
                }

                traverseTree(tempNode, tabCount);
            }
            else
            {
                // A childless node is treated as text: a non-empty value is appended as " : value"
                // to the line of the element printed just before it.
                nodeValue = tempNode.getNodeValue();
                if (nodeValue != null)
                {
                    if (nodeValue.length() > 0)
                    {
                        textArea.append(" : " + tempNode.getNodeValue());
                    }
                    else
                    {
                        // An empty value adds a tab for the rest of this sibling loop.
                        tabCount++;
                    }
                }
            }
        }
    }

    /**
     * Matches the name against HEADERS ignoring case, so "Children" and "CHILDREN" both count;
     * null gives false.
     */
    private boolean isHeader(String checkString)
    {
        boolean isHeader = false;

        if (checkString != null)
        {
            for (int i = 0; i < HEADERS.length; i++)
            {
                if (HEADERS[i].equalsIgnoreCase(checkString))
                {
                    isHeader = true;
                    // Setting i past the end stops the loop at the first match.
                    i = HEADERS.length;
                }
            }
        }

        return isHeader;
    }
}
