/*
 * Lays out and paints one node of a top-down tree diagram of editor objects, each node being a
 * DefaultMutableTreeNode that holds a DataEditorViewable. Layout runs as two recursive passes that
 * must come in order. calcBoundingRect sizes each node box from its text and each subtree from its
 * children. calcPosition then uses those stored widths to place subtrees side by side below their
 * parent. draw walks the same tree, linking parent centres to child centres, filling a shape
 * chosen by the viewable's type and printing its id. When collapsing is allowed, all three passes
 * skip a collapsed node's children.
 */
package net.lanmerex.icelib.ui.dataEditor.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

public class DataEditorGraphNode extends DefaultMutableTreeNode
{
	private static final long	serialVersionUID	= -1869522590949094015L;

	protected static final int	CHILD_VERTICAL_GAP		= 10;

	protected static final int	CHILD_HORIZONTAL_GAP	= 5;

	/**
	 * Area of this node together with its laid-out subtree; calcBoundingRect sets its size and
	 * calcPosition sets its origin.
	 */
	protected Rectangle			boundingRect;

	/**
	 * Cached string bounds of the id; null until first measured, and replaced when the node is
	 * drawn in bold.
	 */
	protected Rectangle2D		textRect;

	/**
	 * Box of this node alone: the text bounds plus 10 pixels each way, centred horizontally within
	 * boundingRect.
	 */
	protected Rectangle			nodeRect;

	protected DataEditorViewable	viewable;

	/**
	 * Objects listed in this group's type, option or lightweight-type maps are painted grey in
	 * draw, together with their drawn subtrees.
	 */
	protected CoreDataGroup		colourOverrides;

	protected boolean			selected;

	protected boolean			boldText;

	/**
	 * Starts true but only matters once allowsCollapse is set, because isCollapsed reports false
	 * otherwise.
	 */
	protected boolean			collapsed			= true;

	protected boolean			allowsCollapse		= false;

	/**
	 * Marker drawn at the node's lower right corner to show its collapse state.
	 */
	protected CollapsedDataEditorGraphNode minus = new CollapsedDataEditorGraphNode();

	public DataEditorGraphNode(DataEditorViewable node, CoreDataGroup colourOveride)
	{
		super();
		viewable = node;
		colourOverrides = colourOveride;
		boundingRect = new Rectangle(0, 0, 0, 0);
		nodeRect = new Rectangle(0, 0, 0, 0);
		selected = false;
		boldText = false;
	}

	public DataEditorViewable getViewable()
	{
		return viewable;
	}

	/**
	 * Any other viewable type gets an empty id, so such nodes are measured and labelled as blank.
	 */
	protected String getViewableId()
	{
		if (viewable instanceof TypeObject)
		{
			return ((TypeObject) viewable).getId();
		}
		else if (viewable instanceof OptionObject)
		{
			return ((OptionObject) viewable).getId();
		}
		else if (viewable instanceof LightWeightTypeObject)
		{
			return ((LightWeightTypeObject) viewable).getId();
		}
		else
		{
			return "";
		}
	}

	public Rectangle getBoundingRect()
	{
		return this.boundingRect;
	}

	public Rectangle getNodeRectangle()
	{
		return this.nodeRect;
	}

	public void setSelected(boolean sel)
	{
		this.selected = sel;
	}

	public boolean isCollapsed()
	{
		// A node that does not allow collapsing always counts as expanded, whatever its collapsed
		// flag holds.
		if(isAllowsCollapse())
			return collapsed;
		return false;
	}

	public void setCollapsed(boolean col)
	{
		this.collapsed = col;
	}

	/**
	 * Sets the flag on this node and, recursively, on every DataEditorGraphNode below it.
	 */
	public void setAllCollapse(boolean col)
	{
		collapsed = col;
		Enumeration en = children();
		while(en.hasMoreElements())
		{
			Object o = en.nextElement();
			if(o instanceof DataEditorGraphNode)
			{
				((DataEditorGraphNode)o).setAllCollapse(col);
			}
		}
	}
	public boolean isBoldText()
	{
		return boldText;
	}

	public void setBoldText(boolean boldText)
	{
		this.boldText = boldText;
	}

	/**
	 * Sizes bottom-up: with text 40 by 15 the node is 50 by 25; children of bounding width 60 and
	 * 30 and height 35 and 25 give width 60+30+5=95 and height 25+35+10=70.
	 */
	public Rectangle calcBoundingRect(Graphics2D g2D)
	{
		Rectangle2D text = getTextRect(g2D);

		nodeRect.width = (int) (text.getWidth() + 10);
		nodeRect.height = (int) (text.getHeight() + 10);

		if (isLeaf())
		{
			boundingRect.width = nodeRect.width;
			boundingRect.height = nodeRect.height;
		}
		else
		{
			int width = 0;
			int height = 0;

			Enumeration en = this.children();
			// A collapsed node leaves width and height at zero, so its subtree shrinks to the node
			// box plus one vertical gap.
			if(!isCollapsed()||!isAllowsCollapse())
			{
			while (en.hasMoreElements())
			{
				Rectangle bRech = ((DataEditorGraphNode) en.nextElement()).calcBoundingRect(g2D);
				width += bRech.width;
				if (bRech.height > height)
				{
					height = bRech.height;
				}
			}
			// One gap between each pair of neighbours, so three children add two gaps.
			width += (this.getChildCount() - 1) * CHILD_HORIZONTAL_GAP;
			}

			if (width > nodeRect.width)
			{
				boundingRect.width = width;
			}
			else
			{
				boundingRect.width = nodeRect.width;
			}
			boundingRect.height = nodeRect.height + height + CHILD_VERTICAL_GAP;

		}

		return boundingRect;
	}

	/**
	 * Needs calcBoundingRect first, since it reads the children's bounding widths; point is the
	 * top-left corner of this subtree.
	 */
	public void calcPosition(Point point)
	{

		int width = 0;

		Enumeration en = this.children();
		if(!isCollapsed()||(!isAllowsCollapse()))
		{
		while (en.hasMoreElements())
		{
			DataEditorGraphNode node = (DataEditorGraphNode) en.nextElement();
			width += node.getBoundingRect().width;
		}
		width += (this.getChildCount() - 1) * CHILD_HORIZONTAL_GAP;

		// Children start one row below this node, centred when narrower than it
		Point start = new Point(0, point.y + getNodeRectangle().height + CHILD_VERTICAL_GAP);
		if (width > nodeRect.width)
		{
			start.x = point.x;
		}
		else
		{
			// If the node is 100 wide and the children total 60, the first child starts at
			// point.x+20.
			start.x = point.x + (int) ((nodeRect.width - width) * 0.5f);
		}

		en = this.children();
		while (en.hasMoreElements())
		{
			DataEditorGraphNode node = (DataEditorGraphNode) en.nextElement();
			node.calcPosition(start);
			// Each child's subtree gets its full bounding width plus one gap before the next
			// begins.
			start.x += node.getBoundingRect().width + CHILD_HORIZONTAL_GAP;
		}
		}
		boundingRect.x = point.x;
		boundingRect.y = point.y;

		// Centres the node box in its subtree: a bounding width of 95 and a node width of 50 give
		// an offset of 22.
		int xstart = point.x + (int) ((getBoundingRect().width - getNodeRectangle().width) * 0.5f);
		nodeRect.x = xstart;
		nodeRect.y = point.y;

	}

	/**
	 * c is the fill colour handed down from the parent; when null, a colour by viewable type is
	 * used unless the override group turns it grey.
	 */
	public void draw(Graphics2D g2D, Color c)
	{
		if (c == null && colourOverrides!=null)
		{
			if (viewable instanceof TypeObject)
			{
				if (colourOverrides.types.containsKey(((TypeObject) viewable).getId()))
				{
					c = Color.GRAY;
				}
			}
			else if (viewable instanceof OptionObject)
			{
				if (colourOverrides.options.containsKey(((OptionObject) viewable).getId()))
				{
					c = Color.GRAY;
				}
			}
			if (viewable instanceof LightWeightTypeObject)
			{
				if (colourOverrides.LWTypes.containsKey(((LightWeightTypeObject) viewable).getId()))
				{
					c = Color.GRAY;
				}
			}
		}

		// Subtrees wholly outside the clip are skipped with their children, so a clip must be set
		// for this culling to happen.
		Rectangle clip = g2D.getClipBounds();

		if (clip != null)
		{
			if (!clip.intersects(boundingRect))
			{
				return;
			}
		}

		Point start = new Point(getNodeRectangle().x + (int) (getNodeRectangle().width * 0.5f), getNodeRectangle().y
				+ (int) (getNodeRectangle().height * 0.5f));
		Point end = new Point();

		if(!isCollapsed())
		{
		Enumeration en = this.children();
		while (en.hasMoreElements())
		{
			DataEditorGraphNode node = (DataEditorGraphNode) en.nextElement();

			end.x = node.getNodeRectangle().x + (int) (node.getNodeRectangle().width * 0.5f);
			end.y = node.getNodeRectangle().y + (int) (node.getNodeRectangle().height * 0.5f);
			// The link to a type's default option is drawn in red
			if (viewable instanceof TypeObject && node.getViewable() instanceof OptionObject
					&& ((TypeObject) viewable).getDefaultOption() == (OptionObject) node.getViewable())
			{
				g2D.setColor(Color.RED);
			}
			else
			{
				g2D.setColor(Color.BLACK);
			}
			g2D.drawLine(start.x, start.y, end.x, end.y);
		}
		// Children are drawn after all links so their boxes cover the line ends.
		en = this.children();
		while (en.hasMoreElements())
		{
			DataEditorGraphNode node = (DataEditorGraphNode) en.nextElement();
			node.draw(g2D, c);
		}
		}
		// Shapes and text below are drawn relative to the node's top-left corner; the matching
		// translate at the end restores the origin.
		g2D.translate(getNodeRectangle().x, getNodeRectangle().y);

		// The selection outline is the node's shape grown by 2 pixels on each side, drawn before
		// the fill so it shows as a red border.
		if (selected)
		{
			g2D.setColor(Color.RED);

			if (viewable instanceof TypeObject)
			{
				g2D.fillRoundRect(-2, -2, getNodeRectangle().width + 4, getNodeRectangle().height + 4, 10, 10);
			}
			else if (viewable instanceof OptionObject)
			{
				g2D.fillRect(-2, -2, getNodeRectangle().width + 4, getNodeRectangle().height + 4);
			}
			else if (viewable instanceof LightWeightTypeObject)
			{
				g2D.fillOval(-2, -2, getNodeRectangle().width + 4, getNodeRectangle().height + 4);
			}

		}

		if (c != null)
		{
			g2D.setColor(c);
		}
		else if (viewable instanceof TypeObject)
		{
			g2D.setColor(Color.CYAN);
		}
		else if (viewable instanceof OptionObject)
		{
			g2D.setColor(Color.ORANGE);
		}
		else if (viewable instanceof LightWeightTypeObject)
		{
			g2D.setColor(Color.GREEN);
		}

		if (viewable instanceof TypeObject)
		{
			g2D.fillRoundRect(0, 0, getNodeRectangle().width, getNodeRectangle().height, 10, 10);
		}
		else if (viewable instanceof OptionObject)
		{
			g2D.fillRect(0, 0, getNodeRectangle().width, getNodeRectangle().height);
		}
		else if (viewable instanceof LightWeightTypeObject)
		{
			g2D.fillOval(0, 0, getNodeRectangle().width, getNodeRectangle().height);
		}

		Font fontCopy = null;
		// Bold text is measured again and the result stored, so later layout uses the bold width.
		if (boldText)
		{
			Font font = g2D.getFont();
			fontCopy = font;
			g2D.setFont(new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize()));
			setTextRect(calculateTextRect(g2D));
		}

		g2D.setColor(Color.BLACK);

		Rectangle2D text = getTextRect(g2D);

		// The text is centred horizontally, with its baseline fixed 15 pixels below the box top.
		g2D.drawString(getViewableId(), (int) ((getNodeRectangle().width - text.getWidth()) * 0.5), 15);

		// Restores the caller's font so sibling nodes are not drawn bold.
		if (fontCopy != null)
		{
			g2D.setFont(fontCopy);
		}

		if(allowsCollapse && !this.isLeaf())
		{
		if(this.isCollapsed())
		{
			// The marker is placed at the box's lower right corner in the translated coordinates.
			minus.calcPosition(new Point(nodeRect.width,nodeRect.height));
			minus.draw(g2D,Color.MAGENTA,"-");
		}
		else
		{
			minus.calcPosition(new Point(nodeRect.width,nodeRect.height));
			minus.draw(g2D, Color.PINK,"+");
		}
		}

		g2D.translate(-getNodeRectangle().x, -getNodeRectangle().y);

	}

	public boolean isAllowsCollapse()
	{
		return allowsCollapse;
	}

	/**
	 * Like setAllCollapse, the setting is pushed down to the whole subtree.
	 */
	public void setAllowsCollapse(boolean allowsCollapse)
	{
		this.allowsCollapse = allowsCollapse;
		Enumeration en = children();
		while(en.hasMoreElements())
		{
			Object o = en.nextElement();
			if(o instanceof DataEditorGraphNode)
			{
				((DataEditorGraphNode)o).setAllowsCollapse(allowsCollapse);
			}
		}
	}

	/**
	 * The cache ignores later font changes unless setTextRect replaces it, as bold drawing does.
	 */
	public Rectangle2D getTextRect(Graphics2D g2D)
	{
		if (textRect == null)
		{
			textRect = calculateTextRect(g2D);
		}
		return textRect;
	}

	private Rectangle2D calculateTextRect(Graphics2D g2D)
	{
		return g2D.getFont().getStringBounds(this.getViewableId(), g2D.getFontRenderContext());
	}

	public void setTextRect(Rectangle2D textRect)
	{
		this.textRect = textRect;
	}
}
