/*
 * Draws a titled table with a title row, a header row and one row per data entry on a 2D canvas.
 * It can paint straight into a Graphics2D, or build one outline Shape from cell frames and glyph
 * outlines. Each column's width is its widest cell plus 8 units. paint measures cells with the
 * font field against the graphics context, while getTablePath measures glyph outlines. paint also
 * refreshes bounds through calculateBounds and builds PAINT_MATRIX under PAINT_LOCK, and later
 * visibility tests and getSelectionShape read the bounds and matrix left by that call.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

public class Ice2DTableNode extends Ice2DLightNode implements Ice2DTable
{
	/**
	 * Vertical step between data rows in paint, getTablePath and drawRowSeparationLines, and the
	 * row height in calculateBounds; it is static and not final, so changing it moves rows in
	 * every table.
	 */
	public static int ROW_SPACE_MULTIPLIER = 15;
	protected Object[] headers;
	protected String title = "Title";
	/**
	 * Rows of cells indexed by column; each row needs exactly as many cells as headers, because
	 * width loops index columnWidths by cell position and the drawing loops read rows[i] for every
	 * header i.
	 */
	protected Object[][] data;
	/**
	 * Either computed by calculateBounds during paint or supplied through setBounds; its width and
	 * height size the background frame, stretch the last column and give the selection shape.
	 */
	protected Rectangle2D.Float bounds;
	protected Color color = Color.black;
	protected Font font = new Font("Tahoma", Font.PLAIN, 6);
	protected Point3f insertPoint;
	protected boolean needPseudoMoveMatrices = true;
	protected boolean showWithWhiteBackground = true;
	protected Color backgroundColor = Color.WHITE;
	protected Color selectionColor = Color.red;
	/**
	 * Indexes of data rows that get a horizontal line beneath them; null draws no lines.
	 */
	protected Set<Integer> rowSeparationLines = null;
	private GeneralPath tablePath = null;
	/**
	 * Padded outer frame from the last paint, which the next paint uses to skip off-view tables;
	 * it stays null until a paint runs with bounds set.
	 */
	private Rectangle2D.Float calculatedBounds;


	/**
	 * Keeps inVec itself as the insert point, so later changes to that Point3f move the table.
	 */
	public Ice2DTableNode(String id, TransformableEntity featureNode, Matrix4f rootMatrixIn, Point3f inVec)
	{
		super(featureNode, id);
		this.insertPoint = inVec;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setHeaders(Object[] headers)
	{
		this.headers = headers;
	}
	
	public void setData(Object[][] data)
	{
		this.data = data;
	}

	@Override
	public byte getLOD()
	{
		return getPaintMinimumLOD();
	}
	
	@Override
	public Shape getTablePath(boolean pathsForMask)
	{
		// Rebuilt on every call; rectangles are mirrored through flip, whose m11 of -1 negates y.
		tablePath = new GeneralPath();
		Matrix4f flip = new Matrix4f();
		flip.setIdentity();
		flip.m11 = -1;
		
		AffineTransform matTransform2 = new AffineTransform();
		MathUtilities.setAffineTransform(matTransform2, flip);
				
		// Fixed 15-unit row height for frames; the glyph outlines take their size from the font
		// field.
		int textHeight = 15;
		int rowGap = 5;
		String cleanLine = title; 
		
		if(data != null && headers != null)
		{
			// Widest cell of each column
			int[] columnWidths = new int[headers.length];
			int index = 0;
			for(Object head : headers)
			{
				// Example: a header 30.2 units wide gives ceil(38.2) = 39.
				int currColWidth = (int) Math.ceil(getTextAsShape(new AffineTransform(), textHeight, String.valueOf(head)).getBounds().getWidth() + 8);
				if(currColWidth > columnWidths[index])
					columnWidths[index] = currColWidth;
				++index;
			}
			for(Object[] rows : data)
			{
				index = 0;
				for(Object k : rows)
				{
					// Null cells add no width here and are skipped when text is drawn below.
					if(k != null)
					{
						int currColWidth = (int) Math.ceil(getTextAsShape(new AffineTransform(), textHeight, String.valueOf(k)).getBounds().getWidth() + 8);
						if(currColWidth > columnWidths[index])
							columnWidths[index] = currColWidth;
					}
					++index;
				}
			}
			
			// Get Total table width
			float totalWidth = 0;
			for(int k : columnWidths)
			{
				totalWidth += k;
			}
			int titleWidth = (int) Math.ceil(getTextAsShape(new AffineTransform(), textHeight, String.valueOf(cleanLine)).getBounds().getWidth() + 8);
			// A wider title widens the whole table, but here no column receives the extra width.
			if(totalWidth < titleWidth)
				totalWidth = titleWidth;
				
			// Draw outer most container
			Rectangle2D.Float outerFrame = new Rectangle2D.Float();

			// Example with 3 data rows: height is (3+2)*15+5+4 = 84, starting 2 units outside the
			// inner frame on every side.
			outerFrame.setFrame(-2,-textHeight-2, totalWidth+4, (data.length+2)*textHeight+rowGap+4);
			tablePath.append(matTransform2.createTransformedShape(outerFrame), false);
			
			// Draw inner container
			outerFrame.setFrame(0,-textHeight, totalWidth, (data.length+2)*textHeight+rowGap);
			tablePath.append(matTransform2.createTransformedShape(outerFrame), false);


			int offset = 0;
			// Title, header and column frames start at the insert point, while the two container
			// frames start at the origin.
			int x = (int) this.insertPoint.x;
			int y = (int) this.insertPoint.y;

			// Draw Title Row
			outerFrame.setFrame(x, -textHeight, totalWidth, textHeight);
			tablePath.append(matTransform2.createTransformedShape(outerFrame), false);

			// Draw Header Row
			outerFrame.setFrame(x, 0, totalWidth, textHeight+3);
			tablePath.append(matTransform2.createTransformedShape(outerFrame), false);
			
			int padding = 3;
			// Text sits 3 units in from each frame edge; the loop takes padding off before each
			// column frame and adds it back for the text.
			x += padding;
			tablePath.append(getTextAsShape(getAFForString(x, rowGap), textHeight, cleanLine), false);

			for(int i =0; i < columnWidths.length; i++)
			{
				// Restarted for every column; rows then step downward in the flipped space, e.g.
				// insert y 0 puts the header at -15 and rows at -30, -45.
				y = (int) (this.insertPoint.y-textHeight);
				int currColWidth = columnWidths[i];
				x -= padding;
				
				// Draw Column
				outerFrame.setFrame(x, 0, currColWidth, textHeight*(data.length+1)+rowGap);
				tablePath.append(matTransform2.createTransformedShape(outerFrame), false);
				
				x += padding;
				tablePath.append(getTextAsShape(getAFForString(x, y), textHeight, headers[i].toString()), false);
				for(Object[] rows: data)
				{
					y -= Ice2DTableNode.ROW_SPACE_MULTIPLIER;
					if(rows[i] != null)
						tablePath.append(getTextAsShape(getAFForString(x, y), textHeight, rows[i].toString()), false);
				}
				x += currColWidth;
			}
		}
		return tablePath;
	}
	
	
 	/**
 	 * Builds a matrix that translates to (x, y) and has m11 of -1, then converts it with
 	 * MathUtilities, so text can be placed in the same mirrored space as the frames.
 	 */
 	public AffineTransform getAFForString(float x, float y)
	{
		Matrix4f mat = new Matrix4f();
		mat.setIdentity();
		mat.setTranslation(new Vector3f(x,y,0));
		mat.m11=-1;
		AffineTransform matTransform = new AffineTransform();
		MathUtilities.setAffineTransform(matTransform, mat);
		return matTransform;
	}
	
	/**
	 * Moves the local corners (0, 0) and (width, -height) through the entity's world matrix, then
	 * on each axis requires one corner past each view edge. Example: a view with x 0 and width 100
	 * rejects corners at x 120 and 150.
	 */
	protected boolean isInView(Rectangle2D.Float bounds, Rectangle2D.Float viewRect)
	{
		Matrix4f mat = getEntity().getEntWorldSpaceMatrix();
		Point3f min = new Point3f(0f,0f,0f);
		Point3f max = new Point3f(bounds.width,-bounds.height,0f);
		mat.transform(min);
		mat.transform(max);
		return ( (min.x > viewRect.x || max.x > viewRect.x) && 
			 (min.x < viewRect.x + viewRect.width || max.x < viewRect.x + viewRect.width) && 
			 (min.y < viewRect.y + viewRect.height || max.y < viewRect.y + viewRect.height) && 
			 (min.y > viewRect.y || max.y > viewRect.y));
	}
	
	@Override
	public void paint(Graphics2D gIn, Transform3D viewXfm, Matrix4f rootMatrix, byte minimumLOD)
	{
		// On the first paint calculatedBounds is null, so the table is drawn and its frame is
		// recorded.
		if(calculatedBounds !=null && !isInView(calculatedBounds, Render2D.viewRect)){
			return;
		}
 		if(isVisible())
		{
			Color savedColor = gIn.getColor();
			Color currentColor = Color.black;
			Stroke oldStroke = gIn.getStroke();
			Font savedFont = gIn.getFont();
			AffineTransform initialTransform = (AffineTransform) gIn.getTransform().clone();
 
 			try
			{
				// Held while PAINT_MATRIX and TRANSFORM are rebuilt and applied.
				PAINT_LOCK.lock();
				
				// The view transform goes in first, and calculatePaintMatrix multiplies on the
				// right of it.
				viewXfm.get(PAINT_MATRIX);
				calculatePaintMatrix(rootMatrix);
				
				MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
				// Mirrors local y before the paint matrix, so rows laid out with growing y appear
				// below the insert point.
				TRANSFORM.concatenate(AffineTransform.getScaleInstance(1, -1)); 

				gIn.transform(TRANSFORM);
				
				int textHeight = 15;
				int rowGap = 5;
				
				gIn.setFont(font);
				// Leaves bounds unchanged when headers or data is null, so the frame below then
				// depends on an earlier value or on setBounds, and is left out when there is neither.
				calculateBounds(gIn);
				Rectangle2D.Float outerFrame = new Rectangle2D.Float();
				gIn.setColor(backgroundColor);
				if(bounds != null)
				{
					// Example: 3 data rows give bounds height 75, so the frame is 84 high and
					// starts at y -17.
					outerFrame.setFrame(-2,-textHeight-2, bounds.width+4, bounds.height+rowGap+4);
					calculatedBounds = new Rectangle2D.Float(outerFrame.x, outerFrame.y, outerFrame.width, outerFrame.height);
					// Draw outer most container
					gIn.setStroke(new BasicStroke(.5f));
					gIn.fill(outerFrame);

					gIn.setColor(currentColor);
					gIn.draw(outerFrame);
				}

				String cleanLine = title; 
				
				if(data != null && headers != null)
				{
					// Widest cell of each column
					int[] columnWidths = new int[headers.length];
					int index = 0;
					for(Object head : headers)
					{
						int currColWidth = (int) Math.ceil(getBoundsForString(head, gIn).getWidth());
						if(currColWidth > columnWidths[index])
							columnWidths[index] = currColWidth;
						++index;
					}
					for(Object[] rows : data)
					{
						index = 0;
						for(Object k : rows)
						{
							int currColWidth = (int) Math.ceil(getBoundsForString(k, gIn).getWidth());
							if(currColWidth > columnWidths[index])
								columnWidths[index] = currColWidth;
							++index;
						}
					}
					
					// Get Total table width
					int totalWidth = 0;
					for(int k : columnWidths)
					{
						totalWidth += k;
					}
					// The last column takes any width that bounds has beyond the column sum.
					// Example: bounds width 120 with columns 40 and 50 makes the last column 80.
					int excess = (int) (bounds.width-totalWidth); 
					columnWidths[columnWidths.length-1] += excess > 0 ? excess : 0;  
					gIn.setColor(currentColor);

					int x = (int) this.insertPoint.x;
					int y = (int) this.insertPoint.y;

					// Draw Title Row
					outerFrame.setFrame(x, -textHeight, bounds.width, textHeight);
					// The title baseline sits rowGap above the insert point, inside the title
					// frame.
					drawString(gIn, cleanLine, x, y-rowGap);
					gIn.draw(outerFrame);

					// Draw Header Row
					outerFrame.setFrame(x, 0, bounds.width, textHeight+3);
					gIn.draw(outerFrame);
					
					for(int i =0; i < columnWidths.length; i++)
					{
						// The header baseline is one textHeight below the insert point, and each
						// data row adds ROW_SPACE_MULTIPLIER more.
						y = (int) (this.insertPoint.y+(float)textHeight);
						int currColWidth = columnWidths[i];
						
						// Draw Column
						outerFrame.setFrame(x, 0, currColWidth, bounds.height-textHeight+rowGap);
						gIn.draw(outerFrame);
						drawString(gIn, headers[i].toString(), x, y);
						for(Object[] rows: data)
						{
							y += Ice2DTableNode.ROW_SPACE_MULTIPLIER;
							if(rows[i] != null)
								drawString(gIn, rows[i].toString(), x, y);
						}
						x += currColWidth;
						
					}
					// Drawn after the cells, using the 0.5 stroke set for the frame when bounds
					// existed.
					drawRowSeparationLines(gIn, textHeight);
				}
			}
			finally
			{
				PAINT_LOCK.unlock();
			}
 			gIn.setFont(savedFont);
			gIn.setTransform(initialTransform);
			gIn.setStroke(oldStroke);
			gIn.setColor(savedColor);
		}
	}

	/**
	 * Only reached from paint when data is set. Example: insert y 0 puts row 0's line at 15+15+6 =
	 * 36 and row 1's at 51, each ending at x = bounds.width.
	 */
	public void drawRowSeparationLines(Graphics2D gIn, int textHeight)
	{
		if(rowSeparationLines != null)
		{
			int y = (int) (this.insertPoint.y+(float)textHeight+Ice2DTableNode.ROW_SPACE_MULTIPLIER + (textHeight/2-1)) ;
			int x = (int) this.insertPoint.x;
			for(int i =0; i < data.length; i++)
			{
				if(rowSeparationLines.contains(i))
				{
					gIn.drawLine(x, y, (int)bounds.width, y);
				}
				y += Ice2DTableNode.ROW_SPACE_MULTIPLIER;
			}
		}
	}
	
	@Override
	public void paintForOutput(Graphics2D gIn, Transform3D viewXfm, boolean multPoly, float[] aarr)
	{
		// Paints with the node's own root matrix and level of detail.
		paint(gIn, viewXfm, getRootMatrix(), getLOD());
	}
	
	public Rectangle2D.Float getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle2D.Float r)
	{
		bounds = r;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	
	@Override
	public String toString()
	{
		return "Ice2DTableNode...   " + super.toString();
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public Point3f getInsertPoint()
	{
		return insertPoint;
	}

	public void setInsertPoint(Point3f insertPoint)
	{
		this.insertPoint = insertPoint;
	}

	public void setNeedPseudoMoveMatrices(boolean needPseudoMoveMatrices)
	{
		this.needPseudoMoveMatrices = needPseudoMoveMatrices;
	}

	public void showWithWhiteBackground(boolean showWithWhiteBackground)
	{
		this.showWithWhiteBackground = showWithWhiteBackground;
	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Text takes the selection color only when the entity is selected, selectable and not drawn to
	 * plot graphics; the 4-unit shift is half of the 8-unit width padding.
	 */
	protected void drawString(Graphics2D gIn, String c, float x, float y)
	{
		if(paintable.isSelected() && isSelectable() && !IceOutputModel.isPlotGraphics(gIn))
		{
			gIn.setColor(selectionColor);
		}
		else
		{
			gIn.setColor(color);
		}
		gIn.drawString(c, x+4, y);
	}
	
  	/**
  	 * Counts two rows for the title and header plus one per data row. Example: 2 data rows give
  	 * height 4*15 = 60, with the top edge at -15.
  	 */
  	protected void calculateBounds(Graphics2D g2d)
	{
  		if(headers == null || data == null)
  			return;
  		
		int totalWidth = 0;
		// Widest cell of each column
		int[] columnWidths = new int[headers.length];
		int index = 0;
		int rows = 2;
		
		for(Object head : headers)
		{
			int currColWidth = (int) Math.ceil(getBoundsForString(head, g2d).getWidth());
			if(currColWidth > columnWidths[index])
				columnWidths[index] = currColWidth;
			++index;
		}
		for(Object[] rowsArr : data)
		{
			index = 0;
			rows++;
			for(Object k : rowsArr)
			{
				int currColWidth = (int) Math.ceil(getBoundsForString(k, g2d).getWidth());
				if(currColWidth > columnWidths[index])
					columnWidths[index] = currColWidth;
				++index;
			}
		}
		
		// Get Total table width
		
		for(int k : columnWidths)
		{
			totalWidth += k;
		}
		
		// Rounded here, whereas column widths are rounded up.
		int titleWidth = (int) Math.round(getBoundsForString(title, g2d).getWidth());
		bounds = new Rectangle2D.Float(0, -Ice2DTableNode.ROW_SPACE_MULTIPLIER, totalWidth > titleWidth ? totalWidth : titleWidth, rows*Ice2DTableNode.ROW_SPACE_MULTIPLIER);
		
	}
  	
	/**
	 * A null cell measures as an empty rectangle, so it never widens a column; otherwise 8 units
	 * are added to the measured width.
	 */
	protected Rectangle2D getBoundsForString(Object object, Graphics2D g2d)
	{
		if(object == null)
			return new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);
		Rectangle2D r = font.getStringBounds(object.toString(), g2d.getFontRenderContext());
		return new Rectangle2D.Float( (float)r.getX(), (float)r.getY(), (float)r.getWidth()+8, (float)r.getHeight());
	}

	@Override
	public TransformableEntity contains(Ray worldSpaceRay)
	{
		// Every ray misses, so this node is never picked by ray tests.
		return null;
	}

	public void setSelectionColor(Color selectionColor)
	{
		this.selectionColor = selectionColor;
	}

	public Object[][] getData()
	{
		return data;
	}

	public String getTitle()
	{
		return title;
	}

	public Object[] getHeaders()
	{
		return headers;
	}
	
	public Shape getTextAsShape(AffineTransform aff, float fontSize, String text)
	{    
		// Uses an identity render context without antialiasing or fractional metrics, so outline
		// widths can differ slightly from paint's measurements.
		FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(1,1), false, false);
		Object gv = null;
		return aff.createTransformedShape(font.createGlyphVector(frc, text).getOutline());
	}

	@Override
	public Point3f getInsertionPoint()
	{
		return this.insertPoint;
	}

	@Override
	public List<IceOutputNode> getOutputNodes()
	{
		return null;
	}

	/**
	 * The final matrix is view × root × pseudo-translate × entity world × pseudo-rotate (X, then
	 * Y, then Z) × manipulation.
	 */
	@Override
	public void calculatePaintMatrix(Matrix4f rootMatrix)
	{
		PAINT_MATRIX.mul(rootMatrix);
		//insert the pseudo-translate
		Vector3f pseudoTranslate = getPseudoTranslate();
		if(pseudoTranslate != null)
		{
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(pseudoTranslate);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}

		PAINT_MATRIX.mul(paintable.getEntWorldSpaceMatrix());

		//insert the pseudo-rotate
		Vector3f pseudoRotate = getPseudoRotate();
		if(pseudoRotate != null)
		{
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.rotX(pseudoRotate.x);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotY(pseudoRotate.y);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotZ(pseudoRotate.z);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}

		// Captured before the manipulation matrix, so text transforms leave it out.
		TEXT_MATRIX.set(PAINT_MATRIX);


		//insert the manipulation matrix
		if(hasManipulationMatrix())
		{
			PAINT_MATRIX.mul(getManiuplationMatrix());
		}
	}

	/**
	 * Reads PAINT_MATRIX as left by the last calculatePaintMatrix, so the result follows the most
	 * recent paint; it mirrors y as paint does, and returns null when bounds is unset.
	 */
	@Override
	public Shape getSelectionShape()
	{
		Shape s = null;
		if(bounds != null)
		{			
			AffineTransform matTransform = new AffineTransform();
			Matrix4f mat = new Matrix4f();
			mat.set(PAINT_MATRIX);
			MathUtilities.setAffineTransform(matTransform, mat);
			matTransform.scale(1, -1);
			
			s = MathUtilities.getTransformedShape(matTransform, getOriginalBoundingRectangle(), WORK_SHAPE);
			
		}
		return s;
	}
	
	/**
	 * Returns a new rectangle with the same values as bounds, or null when bounds is unset.
	 */
	private Rectangle2D.Float getOriginalBoundingRectangle()
	{
		Rectangle2D.Float s = null; 
		if(bounds != null)
		{
			s = new Rectangle2D.Float(bounds.x,bounds.y,bounds.width,bounds.height);
		}
		return s;
	}

	public void setRowSeparationLines(Set<Integer> rowSeparationLines)
	{
		this.rowSeparationLines = rowSeparationLines;
	}
}
