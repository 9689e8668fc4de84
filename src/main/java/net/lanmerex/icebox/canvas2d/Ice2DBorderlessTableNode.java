/*
 * Lays out and draws a table with a title, one header row and data rows in three fonts, with a
 * line under the title and one along the bottom but no cell borders. calculateBounds measures
 * every header and cell to fill colwidths, rowHeight, titleHeight and bounds. paint calls it and
 * then draws in a vertically flipped frame where y grows downward from the title. getTablePath
 * reads the same fields without measuring again, so it follows the last paint. It builds the same
 * layout with y counting down from bounds.height and refills outputNodes with one text node for
 * the title, each header and each non-null cell.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputTextNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DBorderlessTableNode extends Ice2DTableNode{
	//Member variables
	private GeneralPath tablePath = null;
	/**
	 * Added to every measured string width in getBoundsForString and used as the left text offset
	 * in drawString. It also sets the vertical gap below the title and above the bottom line.
	 */
	private int tablePadding = 5;
	/**
	 * Extra width added to header measurements only; cell widths get tablePadding alone.
	 */
	private int columnPadding = 5;
	/**
	 * Holds one entry per header and is rebuilt by calculateBounds; its length drives the column
	 * loops in paint and getTablePath.
	 */
	private int colwidths[];
	/**
	 * Set by calculateBounds, where rowHeight is only ever raised through Math.max and never
	 * reset.
	 */
	private int rowHeight,titleHeight,titleWidth;
	private Font titleFont = new Font("Tahoma",Font.PLAIN,10);
	private Font headingFont = new Font("Tahoma",Font.PLAIN,6);
	private Font cellFont = new Font("Tahoma",Font.PLAIN,5);	
	/**
	 * Rebuilt on each getTablePath call and returned as-is by getOutputNodes.
	 */
	private List<IceOutputNode>outputNodes;
	
	// -----------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// -----------------------------------------------------------------------------------------------
	public Ice2DBorderlessTableNode(String name, TransformableEntity entity, Matrix4f matrix, Point3f point) {
		super(name, entity, matrix,point);
		this.insertPoint=point;
		outputNodes = new LinkedList<IceOutputNode>(); 
		
	}
	
	@Override
	public Shape getTablePath(boolean asShapes) {
		// Cleared so that repeated calls do not pile up text nodes from earlier layouts.
		if(outputNodes.size()>0)
			outputNodes.clear();
		int x,y,yT;
		tablePath = new GeneralPath();
		Matrix4f mtx1 = new Matrix4f();
		mtx1.setIdentity();
		mtx1.m11 = -1f;
		AffineTransform worldTransform = new AffineTransform();
		AffineTransform fliptransF=new AffineTransform();
		MathUtilities.setAffineTransform(worldTransform, paintable.getEntWorldSpaceMatrix());
		MathUtilities.setAffineTransform(fliptransF, mtx1);
		
		if(data!=null&&headers!=null)
		{		
			// output the title
			x = 0;
			y = 0;
			yT = this.titleHeight;
			// The text node is added whether or not asShapes is set; asShapes only decides whether
			// glyph outlines also go into tablePath. The title sits at the top edge, y =
			// bounds.height, because this layout counts y upward.
			outputNodes.add(new IceOutputTextNode(null,title,titleFont.getSize2D(),1.075f,0f,new Point3f(x,bounds.height,0f), paintable.getEntWorldSpaceMatrix(),titleFont));
			if(asShapes)
			{
				Shape shape = this.getTextAsShape(getAFForString(x+tablePadding, bounds.height), titleFont, titleFont.getSize2D(), title);
				tablePath.append(shape, false);
			}
			//titleLine is the line under the title
			int yCoord;
			// Example: with bounds.height 57 and padding 5, the title line is at y 52.
			yCoord = (int)Math.ceil(bounds.height - tablePadding);
			Line2D titleLine = new Line2D.Float(0,yCoord,bounds.width,yCoord);
			tablePath.append(titleLine, false);
			
			//loop through the headers and output them and the cells
			
			for(int c = 0; c < colwidths.length; c++)
			{	
				// Each column restarts at the header baseline, bounds.height minus titleHeight,
				// and each row steps down by rowHeight. So the cell in row r sits at that baseline
				// minus (r+1)*rowHeight.
				y = (int) (bounds.height - this.titleHeight);
				yT = (int) (bounds.height - this.titleHeight);
				int colWidth = colwidths[c];
				//output the column header text
				outputNodes.add(new IceOutputTextNode(null,headers[c].toString(),headingFont.getSize2D(),1.075f,0f,new Point3f(x + tablePadding,y,0f), paintable.getEntWorldSpaceMatrix(),headingFont));
				if(asShapes)
				{
					Shape shape = this.getTextAsShape(getAFForString(x + tablePadding, y), headingFont, headingFont.getSize2D(), headers[c].toString());
					tablePath.append(shape, false);
				}
				//now go through and output all the rows for this column
				for(Object[] row:data)
				{
					y -= rowHeight;
					yT -= rowHeight;
					// A null cell still advances y, leaving its slot empty so later rows stay
					// aligned with the other columns.
					if(row[c]!= null)
					{
						//output the cell text
						outputNodes.add(new IceOutputTextNode(null,row[c].toString(),cellFont.getSize2D(),1.075f,0f,new Point3f(x + tablePadding,y,0f), paintable.getEntWorldSpaceMatrix(),cellFont));
						if(asShapes)
						{
							Shape shape = this.getTextAsShape(getAFForString(x + tablePadding, y), cellFont, cellFont.getSize2D(), row[c].toString());
							tablePath.append(shape, false);
						}
					}
				}
				//increment x to the next column
				x += colWidth;
			}
			//bottomLine is the line at the bottom of the table
			yCoord = (int)Math.ceil(tablePadding/2);
			// tablePadding/2 is integer division, so with padding 5 the line sits at 2.
			Line2D bottomLine = new Line2D.Float(0,yCoord,bounds.width,yCoord);
			tablePath.append(bottomLine, false);
		}
		return tablePath;
	}
	
	@Override
	public void paintForOutput(Graphics2D graphics2D,
			Transform3D worldTransform3D, boolean flip, float[] endpoints) {
		super.paintForOutput(graphics2D, worldTransform3D, flip, endpoints);
	}
	
	
	// PAINT METHOD
	// -----------------------------------------------------------------------------------------------
	@Override
	public void paint(Graphics2D graphics2D, Transform3D entityToWorld, Matrix4f workPlaneToEntity, byte viewMode)
    {
        // An invisible node returns before any Graphics2D state is read or changed.
        if (!isVisible())
            return;

        // STORE STATE
		Color tmpColor = graphics2D.getColor();
    	Color stdColor = Color.black;
		Stroke tmpStroke = graphics2D.getStroke();
    	// The transform is cloned because graphics2D.transform below changes the live one; all
    	// saved state is put back after the lock is released.
    	AffineTransform tempTransform = (AffineTransform) graphics2D.getTransform().clone();
        Font tempFont = graphics2D.getFont();
		//
		int x,y,yT;
		try
		{
			// PAINT_MATRIX and TRANSFORM are shared fields, so they are filled and used only while
			// PAINT_LOCK is held.
			PAINT_LOCK.lock();
	        entityToWorld.get(PAINT_MATRIX);
	        calculatePaintMatrix(workPlaneToEntity); 
	        MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
	        TRANSFORM.concatenate(AffineTransform.getScaleInstance(1.0, -1.0)); // vertical flip
			graphics2D.transform(TRANSFORM);
	        // RECALCULATE BOUNDS
	       calculateBounds(graphics2D);
	       Rectangle2D.Float rect = new Rectangle2D.Float();
	       graphics2D.setColor(backgroundColor);

	        if (data != null&&headers!=null){
				rect.setFrame(0,0,bounds.width,bounds.height);// <-- the frame for the table
				graphics2D.setStroke(new BasicStroke(0.5f));
				// Fills the whole table area with backgroundColor before any text is drawn.
				graphics2D.fill(rect);
				graphics2D.setColor(stdColor);
				graphics2D.setColor(stdColor);
				// output the title
				x = 0; y = 0;
				yT = this.titleHeight; 	
				graphics2D.setFont(titleFont);
				// drawString switches the color to color or selectionColor, which is why stdColor
				// is set again before each line is drawn.
				drawString(graphics2D, title, x, yT);
				//titleLine is the line under the title
				int yCoord;
				// Example: titleHeight 12 and padding 5 put the title line at y 17, just under the
				// title baseline.
				yCoord = (int)Math.ceil(this.titleHeight + tablePadding);
				Line2D titleLine = new Line2D.Float(0,yCoord,bounds.width,yCoord);
				graphics2D.setColor(stdColor);
				graphics2D.draw(titleLine);
				//loop through the headers and draw them and the cells
				
				for(int c = 0; c < colwidths.length; c++)
				{	
					// The header baseline is one rowHeight plus padding below the title. With
					// titleHeight 12, rowHeight 8 and padding 5 it is 25, and the data rows fall
					// at 33, 41, 49 and so on.
					y = this.titleHeight + rowHeight + tablePadding;
					yT = this.titleHeight + rowHeight + tablePadding;
					int colWidth = colwidths[c];
					//draw the column header text
					graphics2D.setFont(headingFont);
					this.drawString(graphics2D , headers[c].toString(),x,y);
					//now go through and output all the rows for this column
					for(Object[] row:data)
					{
						y += rowHeight;
						yT += rowHeight;
						if(row[c]!= null)
						{
							//draw the cell text
							graphics2D.setFont(cellFont);
							this.drawString(graphics2D, row[c].toString(), x, y);
						}
					}
					//increment x to the next column
					x += colWidth;
				}
				//bottomLine is the line at the bottom of the table
				yCoord = (int)Math.ceil(bounds.height - tablePadding/2);
				// tablePadding/2 is integer division here too, so with padding 5 the bottom line
				// is 2 above bounds.height, for example 55 for a height of 57.
				Line2D bottomLine = new Line2D.Float(0,yCoord,bounds.width,yCoord);
				graphics2D.setColor(stdColor);
				graphics2D.draw(bottomLine);
	        }
		}
        finally
        {
            PAINT_LOCK.unlock();
        }
        // Restoring font, transform, stroke and color leaves the caller's Graphics2D as it was
        // found.
        graphics2D.setFont(tempFont);
        graphics2D.setTransform(tempTransform);
        graphics2D.setStroke(tmpStroke);
        graphics2D.setColor(tmpColor);
    }
	
	@Override 
	protected void drawString(Graphics2D g2d, String string, float x, float y)
	{
		
		// The selection highlight is skipped for plot output, so plotted tables always use color.
		if (paintable.isSelected() && isSelectable() && !IceOutputModel.isPlotGraphics(g2d))
			g2d.setColor(selectionColor);
		else
			g2d.setColor(color);

		// Every string is shifted right by tablePadding from the column's x.
		g2d.drawString(string, x+tablePadding, y);
	}
	
	@Override
	public String toString() 
	{
		return "Ice2DBorderlessTableNode...   "+ super.toString();
	}
	
	@Override
	protected void  calculateBounds(Graphics2D g)
	{
		int rowIndex = 0;
		int colWidth = 0;
		int tableWidth = 0;
		Rectangle2D.Float tstBounds = null;
		
		// With no headers or no data, bounds, colwidths and the title sizes keep their previous
		// values.
		if(headers!= null && data !=null)
		{
			// A fresh array is allocated each call, so column widths restart from zero and follow
			// the current header count.
			colwidths = new int[headers.length];
			int headerIndex = 0;
			// the height counts two rows beyond the data rows
			rowIndex = 2;
			for(Object header: headers)
			{
				// Example: with both paddings at 5, a header 30 wide gives ceil(30 + 5) + 5 = 40.
				// The header height is measured in cellFont, not headingFont.
				colWidth = (int) Math.ceil(getBoundsForString(header, g, headingFont).getWidth() + columnPadding);
				//get greatest height
				rowHeight = Math.max((int)Math.ceil(getBoundsForString(header, g, this.cellFont).getHeight()), rowHeight );
				colwidths[headerIndex] = Math.max(colWidth, colwidths[headerIndex]);
				headerIndex++;
			}
			for(Object[] row : data)
			{
				int cellIndex = 0;
				for(Object cell : row)
				{
					// Cells add only the tablePadding from getBoundsForString, so a cell 42 wide
					// needs 47 and widens the 40 column above to 47.
					colWidth = (int) Math.ceil(getBoundsForString(cell, g, this.cellFont).getWidth());
					//get greatest height
					rowHeight = Math.max((int)Math.ceil(getBoundsForString(cell, g, this.cellFont).getHeight()), rowHeight );
					colwidths[cellIndex] = Math.max(colWidth, colwidths[cellIndex]);
					cellIndex++;
				}
				rowIndex++;
			}
			
			//Get the overall table width
			for(int colwidth : colwidths)
			{
				tableWidth += colwidth;
			}
			//calculate the title width
			titleWidth = (int) Math.ceil(getBoundsForString(title, g, this.titleFont).getWidth());
			titleHeight = (int)Math.ceil(getBoundsForString(title, g, titleFont).getHeight());
			tableWidth = Math.max(tableWidth, titleWidth);
			// Example: three rows make rowIndex 5, and with rowHeight 8, titleHeight 12 and
			// padding 5 the height is 5*8+12+5 = 57. The width is the wider of the column sum and
			// titleWidth, plus padding, and titleWidth already carries one padding from
			// getBoundsForString.
			tstBounds = new Rectangle2D.Float(0f, 0f, tableWidth + tablePadding, (rowIndex * rowHeight) + titleHeight + tablePadding);
			bounds = tstBounds;
		}
	}
	
	protected Rectangle2D getBoundsForString(Object value, Graphics2D g, Font tableFont) {
		Rectangle2D result = null;
		// Null values measure as an empty rectangle with no padding, so null cells neither widen a
		// column nor raise rowHeight.
		if (value ==null)
			return new Rectangle2D.Float(0, 0, 0, 0);
		result = tableFont.getStringBounds(value.toString(), g.getFontRenderContext());
		// Keeps the font's x, y and height but widens the rectangle by tablePadding.
		result  = new Rectangle2D.Float((float)result.getX(),  (float)result.getY(), (float)result.getWidth() + tablePadding, (float)result.getHeight());
		return result;
	}
	
	//GETTERS and SETTERS
	public Font getTitleFont() {
		return titleFont;
	}

	/**
	 * Font changes take effect at the next paint, when calculateBounds measures again.
	 */
	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	public Font getHeadingFont() {
		return headingFont;
	}

	public void setHeadingFont(Font headingFont) {
		this.headingFont = headingFont;
	}

	public Font getCellFont() {
		return cellFont;
	}

	public void setCellFont(Font cellFont) {
		this.cellFont = cellFont;
	}

	public int getTablePadding() {
		return tablePadding;
	}

	/**
	 * Padding changes alter both measuring and drawing from the next paint on.
	 */
	public void setTablePadding(int tablePadding) {
		this.tablePadding = tablePadding;
	}

	public int getColumnPadding() {
		return columnPadding;
	}

	public void setColumnPadding(int columnPadding) {
		this.columnPadding = columnPadding;
	}

	public Shape getTextAsShape(AffineTransform trans,  Font font, float fontSize, String text)
	{	
		//get the text as shape
		FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(1.0, 1.0), true, true);
		Shape shape = null;
		// The render context uses identity scale with antialiasing and fractional metrics on, so
		// the outline is in unscaled text space until trans places it.
		GlyphVector gv = font.createGlyphVector(frc, text);
		shape = gv.getOutline();
		shape = MathUtilities.getTransformedShape(trans, shape);
		return shape;
	}
	/**
	 * general getter method for the output nodes (primarily for TEXT output)
	 * @return the list of output nodes
	 */
	@Override
	public List<IceOutputNode> getOutputNodes() {
		// Returns the live field, which each getTablePath call clears and refills.
		return outputNodes;
	}
}
