/*
 * Paints a titled table of images, each labeled with a part number, as a white bordered box whose
 * cells are laid out in rows that wrap at a set width. On each screen paint, calculatePaintMatrix
 * builds the shared PAINT_MATRIX and TEXT_MATRIX, calculateCells lays out the cells, and the box,
 * title, images and labels are drawn from those. The bounding and selection shapes are derived
 * from the same cell list, so they reflect the most recent layout. For export, generateOutputNodes
 * repeats the layout as output nodes that paintForOutput paints. Painting and picking hold
 * PAINT_LOCK while they reuse the shared matrices.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputGVTNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputShapeNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputTextNode;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.RenderUtility;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Ice2DImageTableNode extends Ice2DLightNode implements Ice2DTable {
    private int tablePadding         = 5;
    /**
     * Gap before the first cell of each row and after every cell's advance; also added once to the
     * table width.
     */
    private int columnPadding        = 5;
    /**
     * Gap above the first row and below every row, in both the cell layout and the table height.
     */
    private int rowPadding           = 5;
    /**
     * Row-wrap limit for cell x positions, and the minimum width of the drawn table.
     */
    private int tableWidth           = 60;

    /**
     * One laid-out image with its stamp and label. Here x and y are offsets from the table origin,
     * with y negative going down, and row groups cells for the per-row height and width sums.
     */
    private class Cell {
        private IceGVTObject     gvt;
        private IceGVTStamp      stamp;
        private int              x;
        private int              y;
        private int              width;
        private int              height;
        private int              row;
        private String           partNumber;

        public String getPartNumber() {
            return partNumber;
        }
        public void setPartNumber(String partNumber) {
            this.partNumber = partNumber;
        }
        public IceGVTObject getGvt() {
            return gvt;
        }
        public void setGvt(IceGVTObject gvt) {
            this.gvt = gvt;
        }
        public IceGVTStamp getStamp() {
            return stamp;
        }
        public void setStamp(IceGVTStamp stamp) {
            this.stamp = stamp;
        }
        public int getX() {
            return x;
        }
        public void setX(int x) {
            this.x = x;
        }
        public int getY() {
            return y;
        }
        public void setY(int y) {
            this.y = y;
        }
        public int getWidth() {
            return width;
        }
        public void setWidth(int width) {
            this.width = width;
        }
        public int getHeight() {
            return height;
        }
        public void setHeight(int height) {
            this.height = height;
        }
        public int getRow() {
            return row;
        }
        public void setRow(int row) {
            this.row = row;
        }
        
        @Override
        public String toString() {
            return "PartNumber: " + partNumber + "\nX: " + x + "\nY: " + y + "\nWidth: " + width + "\nHeight: " + height;
        }
    }
    /**
     * Cleared and rebuilt by every calculateCells call; it holds only items that had a stamp at
     * that time.
     */
    private List<Cell>       cells = new ArrayList<Cell>();
    /**
     * Taken from the entity's base point at construction and returned as the insertion point.
     */
    private Point3f          insertPoint;
    private String           title;
    private Font             titleFont = new Font("Tahoma", Font.PLAIN, 10);
    private Font             partNumberFont = new Font("Tahoma", Font.PLAIN, 10);
    /**
     * Ordered pairs of part number and image; their order fixes the left-to-right, top-to-bottom
     * placement.
     */
    private List<Pair<String, IceGVTObject>> gvtObjects;
    /**
     * Export nodes: the title text, then an image node and a label node for each item, rebuilt by
     * generateOutputNodes.
     */
    private List<IceOutputNode>              outputNodes;
    /**
     * Cell transform without the stamp's render matrix, kept by paintGVT so plot output can draw
     * the outline.
     */
    private Matrix4f matrixPlot = new Matrix4f();
    
    public Ice2DImageTableNode(String name, TransformableEntity ent, List<Pair<String, IceGVTObject>> gvtObjects, int tableWidth) {
        super(ent, name);
        this.insertPoint = ent.getBasePoint3f();
        this.gvtObjects = gvtObjects;
        this.tableWidth = tableWidth;
        outputNodes     = new LinkedList<IceOutputNode>();
    }
    
    @Override
    public void calculatePaintMatrix(Matrix4f parentMatrix) {
        PAINT_MATRIX.mul(parentMatrix);
        Vector3f preT = getPseudoTranslate();
        if (preT != null) {
            WORK_MATRIX.setIdentity();
            WORK_MATRIX.setTranslation(preT);
            PAINT_MATRIX.mul(WORK_MATRIX);
        }
        PAINT_MATRIX.mul(paintable.getEntWorldSpaceMatrix());
        Vector3f preR = getPseudoRotate();
        if (preR != null) {
            WORK_MATRIX.setIdentity();
            WORK_MATRIX.rotX(preR.x);
            PAINT_MATRIX.mul(WORK_MATRIX);
            WORK_MATRIX.rotY(preR.y);
            PAINT_MATRIX.mul(WORK_MATRIX);
            WORK_MATRIX.rotZ(preR.z);
            PAINT_MATRIX.mul(WORK_MATRIX);
        }
        // TEXT_MATRIX is copied before the manipulation matrix is added, so text and string
        // measurement ignore manipulation while the images and the box follow it.
        TEXT_MATRIX.set(PAINT_MATRIX);
        if(hasManipulationMatrix()){
            Matrix4f mm = getManiuplationMatrix();
            PAINT_MATRIX.mul(mm);
        }
    }
    
    @Override
    public Shape getTablePath(boolean getReferencePath) {
        generateOutputNodes();
        Rectangle r = getOriginalBoundingRectangle();
        r.y -= (int) r.getHeight() + 1;
        return r;
    }

    /**
     * Draws in text space: TEXT_MATRIX, then a vertical flip so glyphs stand upright, then the
     * offset. The offset is in flipped coordinates, so callers pass the negated table y. The font
     * and transform are restored afterwards.
     */
    private void drawString(Graphics2D g, String str, Font f, int x, int y) {
        Font prevFont = g.getFont();
        AffineTransform prevTransform = g.getTransform();
        MathUtilities.setAffineTransform(TRANSFORM, TEXT_MATRIX);
        TRANSFORM.scale(1.0, -1.0);
        TRANSFORM.translate(x, y);
        g.transform(TRANSFORM);
        g.setFont(f);
        g.drawString(str, 0, 0);
        g.setTransform(prevTransform);
        g.setFont(prevFont);
    }
    
    @Override
    public void paintForOutput(
            Graphics2D g,
            Transform3D localTransform,
            boolean outputPath, float[] plotPathStroke) {
        // getTablePath also rebuilds outputNodes, so the loop below paints nodes that match this
        // call. title must be non-null for that rebuild, because it is upper-cased.
        IceOutputShapeNode shape = new IceOutputShapeNode((TransformableEntity)paintable, getTablePath(false));
        shape.paint(g, localTransform, outputPath, plotPathStroke);
        for(IceOutputNode node : outputNodes) {
            node.paint(g, localTransform, outputPath, plotPathStroke);
        }
    }
    
    @Override
    public void paint(Graphics2D g, Transform3D localTransform, Matrix4f parentMatrix, byte parentLOD) {
        if (!isVisible()) { return; }
        super.paint(g, localTransform, parentMatrix, parentLOD);
        
        Color prevColor = g.getColor();
        Composite prevComposite = g.getComposite();
        Stroke prevStroke = g.getStroke();
        
        // Plot graphics get image outlines and the plot stroke, in place of images and the 1.5
        // stroke.
        boolean plot = IceOutputModel.isPlotGraphics(g);
        try {
            PAINT_LOCK.lock();
            // This seeds PAINT_MATRIX with the local transform; calculatePaintMatrix multiplies
            // onto it, so it must come first.
            localTransform.get(PAINT_MATRIX);
            calculatePaintMatrix(parentMatrix);
            // Layout must run before the bounds are built, because the box size is derived from
            // the cells.
            calculateCells(g);
            Shape bounds = createBoundingRectangle();
            Rectangle r = bounds.getBounds();
            g.setColor(Color.white);
            g.fill(r);
            g.setColor(Color.black);
            if (plot) {
            	g.setStroke(RenderUtility.DEFAULT_STROKE);
            } else {
            	g.setStroke(new BasicStroke(1.5f));
            }
            g.draw(r);
            g.setStroke(prevStroke);
            // A y of minus half the title height in flipped space puts the baseline half a line
            // above the box's top edge at the table origin.
            drawString(g, title.toUpperCase(), titleFont, 0, (int) - getBoundsForString(title.toUpperCase(), g, titleFont).getHeight() / 2);
            for(Cell c : cells) {
                IceGVTObject buffer = c.getGvt();
                IceGVTStamp stamp = c.getStamp();
                if (stamp != null) {
                    // Cells are drawn only when the transformed box is more than 3 pixels in both
                    // directions and meets the current clip.
                    if (Math.min(r.width, r.height) > 3 && bounds.intersects(g.getClipBounds(CLIP_RECTANGLE))) {
                        paintGVT(g, buffer, stamp, c.getX(), c.getY(), plot);
                        if (paintable.isSelected() && !plot) {
                            paintSelection(g, stamp);
                        }
                        // The label baseline is at the cell's bottom edge, table y = c.y - height,
                        // passed negated as drawString expects.
                        drawString(g, c.getPartNumber(), partNumberFont, c.getX(), -c.getY() + c.getHeight());
                    }
                } else {
                    // Without a stamp, the image is registered for listening and re-rendered so
                    // that a later paint can find a stamp; nothing is drawn for it now.
                    if (rootNode.currentRenderer != null) {
                        rootNode.addGVTObjectForListening(buffer);
                        buffer.reRender(new Transform3D(), rootNode.currentRenderer.getStampRenderTransform());
                    }
                }
            }
        } finally {
            PAINT_LOCK.unlock();
        }
        
        g.setColor(prevColor);
        g.setComposite(prevComposite);
        g.setStroke(prevStroke);
    }

    /**
     * Lays items out left to right, starting at (columnPadding, -rowPadding), with y decreasing
     * for each new row. Items with no stamp yet are queued for re-rendering and take no room until
     * a later paint.
     */
    private void calculateCells(Graphics2D g) {
        cells.clear();
        int x = columnPadding;
        int y = -rowPadding;
        int maxHeightForRow = 0;
        int currentRow = 0;
        for(Pair<String, IceGVTObject> pair : gvtObjects) {
            String        pn       = pair.first;
            IceGVTObject  b        = pair.second;
            IceGVTStamp   sr       = rootNode.getStamp(b);
            if (sr != null) {
                int w = (int) b.getGVTOutline().getBounds().getWidth();
                
                // wrap to a new row when the cell would exceed the table width
                if (x + w > tableWidth) {
                    // With tableWidth 60 and padding 5, a 40-wide first item sits at x 5 and moves
                    // x to 58, so a 10-wide next item (58 + 10 = 68 > 60) starts row 1. An item
                    // wider than 55 also triggers this at a row start, moving y down by rowPadding
                    // alone.
                    currentRow++;
                    y -= maxHeightForRow + rowPadding;
                    x = columnPadding;
                    maxHeightForRow = 0;
                }
                
                Cell cell         = new Cell();
                cell.setRow(currentRow);
                cell.setGvt(b);
                cell.setStamp(sr);
                cell.setX(x);
                cell.setY(y);
                Rectangle2D partNumberBounds = getBoundsForString(pn, g, partNumberFont);
                
                // Height is the image height plus the label height. Below 64 it is raised halfway
                // toward 64, so 20 becomes 42; 64 or more is kept.
                int h = (int) b.getGVTOutline().getBounds().getHeight() + (int) partNumberBounds.getHeight();
                h = h >= 64 ? h : (h + 64) / 2;
                cell.setHeight(h);
                
                int actualWidth = (int) b.getGVTOutline().getBounds().getWidth();
                int actualPartNumberWidth = (int) partNumberBounds.getWidth();
                int maxWidth = Math.max(actualWidth, actualPartNumberWidth);
                
                cell.setWidth(maxWidth);
                cell.setPartNumber(pn);
                cells.add(cell);
                
                maxHeightForRow = Math.max(maxHeightForRow, cell.getHeight());
                // The advance uses at least 48 per cell, so narrow items still get a fixed slot.
                // The stored width stays the true width that getWidthForRow sums.
                x += Math.max(cell.getWidth(), 48) + columnPadding;
            } else {
                if (rootNode.currentRenderer != null) {
                    rootNode.addGVTObjectForListening(b);
                    b.reRender(new Transform3D(), rootNode.currentRenderer.getStampRenderTransform());
                }
            }
        }
    }

    private final void paintSelection(Graphics2D g, IceGVTStamp sr) {
        paintMovingDashShape(g, createBoundingRectangle(), Color.black, Color.RED);
    }

    /**
     * Builds PAINT_MATRIX times the cell offset and keeps that product in matrixPlot for outline
     * plotting; the stamp's render matrix is appended only for image drawing. The interpolation
     * hint takes the renderer's quality for this draw and is put back when a hint was set before.
     */
    private final void paintGVT(Graphics2D g, IceGVTObject b, IceGVTStamp sr, int x, int y, boolean plot) {
        WORK_MATRIX.set(PAINT_MATRIX);
        Matrix4f localTrans = new Matrix4f();
        localTrans.setIdentity();
        localTrans.setTranslation(new Vector3f(x, y, 0));
        WORK_MATRIX.mul(localTrans);
        matrixPlot.set(WORK_MATRIX);
        WORK_MATRIX.mul(sr.getRenderMatrix());
        MathUtilities.setAffineTransform(TRANSFORM, WORK_MATRIX);
        Object renderingHint = null;
    	renderingHint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        if (rootNode.currentRenderer != null) {
        	g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, rootNode.currentRenderer.getCurrentRenderQuality());
        }
        if (!plot) {
            sr.drawImage(g, TRANSFORM);
        } else {
            IceOutPutUtilities.createAndPaintGVTObjectOutLine(g, matrixPlot, b, true);
        }
        if (renderingHint != null) {
        	g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, renderingHint);
        }
    }

    private final SelectionMethod getSelectionMethod() {
        return SelectionMethod.rectangle;
    }

    /**
     * Joins every cell's outline into one path without connecting segments. Each outline is moved
     * by its cell offset plus one padding step and flipped vertically under PAINT_MATRIX.
     */
    private Shape createBoundingShape() {
        MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
        GeneralPath gp = new GeneralPath();
        for(Cell c : cells) {
            Matrix4f localMatrix = new Matrix4f();
            localMatrix.setIdentity();
            localMatrix.setTranslation(new Vector3f(c.getX() + columnPadding, c.getY() - rowPadding, 0));
            AffineTransform t = new AffineTransform();
            Matrix4f scratch = new Matrix4f();
            IceGVTObject buffer = c.getGvt();
            scratch.set(PAINT_MATRIX);
            scratch.mul(localMatrix);
            MathUtilities.setAffineTransform(t, scratch);
            t.scale(1.0, -1.0);
            Shape bShape = buffer.getGVTOutline();
            bShape = t.createTransformedShape(bShape);
            gp.append(bShape, false);
        }
        return gp;
    }
    
    /**
     * Width is the widest row's summed cell widths plus one columnPadding, at least tableWidth.
     * Height adds each row's tallest cell plus rowPadding, then one more rowPadding: rows 50 and
     * 40 high with padding 5 give 55 + 45 + 5 = 105. With no cells the result is tableWidth by
     * rowPadding.
     */
    private Rectangle getOriginalBoundingRectangle() {
        int totalRectWidth = 0;
        int totalRectHeight = 0;
        for(int row : getRowIndices()) {
            totalRectWidth = Math.max(totalRectWidth, getWidthForRow(row));
            totalRectHeight += getMaxHeightForRow(row) + rowPadding;
        }
        return new Rectangle(0, 0, Math.max(tableWidth, totalRectWidth + columnPadding), totalRectHeight + rowPadding);
    }
    
    /**
     * Maps the table rectangle through PAINT_MATRIX with a vertical flip, so the box extends
     * downward from the origin in table space, as the cells do.
     */
    private Shape createBoundingRectangle() {
        AffineTransform t = new AffineTransform();
        Matrix4f scratch = new Matrix4f();
        scratch.set(PAINT_MATRIX);
        MathUtilities.setAffineTransform(t, scratch);
        t.scale(1.0, -1.0);
        
        Rectangle r = getOriginalBoundingRectangle();
        Shape bShape = MathUtilities.getTransformedShape(t, r);
        return bShape;
    }
    
    /**
     * Distinct row numbers in first-seen order. Rows that received no cell are absent, so they add
     * nothing to the table height.
     */
    private List<Integer> getRowIndices() {
        List<Integer> l = new ArrayList<Integer>();
        for(Cell c : cells) {
            if (!l.contains(c.getRow())) {
                l.add(c.getRow());
            }
        }
        return l;
    }
    
    private List<Cell> getCellsByRow(int row) {
        List<Cell> l = new ArrayList<Cell>();
        for(Cell c : cells) {
            if (c.getRow() == row) {
                l.add(c);
            }
        }
        return l;
    }
    
    private int getMaxHeightForRow(int row) {
        int h = 0;
        for(Cell c : getCellsByRow(row)) {
            h = Math.max(h, c.getHeight());
        }
        return h;
    }
    
    private int getWidthForRow(int row) {
        int w = 0;
        for(Cell c : getCellsByRow(row)) {
            w += c.getWidth();
        }
        return w;
    }
    
    @Override
    public Shape getSelectionShape() {
        Shape selectionShape = null;
        switch(getSelectionMethod()) {
        case rectangle:
            selectionShape = createBoundingRectangle();
            break;
        default:
            selectionShape = createBoundingShape();
            break;
        }
        return selectionShape;
    }

    public List<Pair<String, IceGVTObject>> getGVT() {
        return gvtObjects;
    }
    
    public void setGVT(List<Pair<String, IceGVTObject>> l) {
        // The new list is used from the next layout, either a paint or an export.
        gvtObjects = l;
    }
    
    @Override
    public Selectable pick(Ray r, Point3f pointOfSelection) {
        if (!isVisible()) { return null; }
        Paintable picked = null;
        Matrix4f mat = getRootMatrix();
        if (mat != null) {
            try {
                PAINT_LOCK.lock();
                PAINT_MATRIX.setIdentity();
                calculatePaintMatrix(mat);
                Shape selectionShape = getSelectionShape();
                if (selectionShape != null && selectionShape.contains(pointOfSelection.x, pointOfSelection.y)) {
                    if (paintable.touch(r)) {
                        picked = paintable;
                    }
                }
            } finally {
                PAINT_LOCK.unlock();
            }
        }
        return picked != null ? picked : super.pick(r, pointOfSelection);
    }
    
    @Override
    public Set<Selectable> pickInCube(BoundingCube c, final Shape cube, Set<Selectable> l) {
        if (!isVisible()) { return l; }
        Matrix4f mat = getRootMatrix();
        if (mat != null) {
            try {
                PAINT_LOCK.lock();
                PAINT_MATRIX.setIdentity();
                calculatePaintMatrix(mat);
                if (shapesIntersect(getSelectionShape(), cube)) {
                    if (paintable.touchCube(c)) {
                        l.add(paintable);
                    }
                }
            } finally {
                PAINT_LOCK.unlock();
            }
        }
        super.pickInCube(c, cube, l);
        return l;
    }

    @Override
    public String toString() {
        return "Ice2DImageTableNode...   " + super.toString();
    }
    
    /**
     * Measures under the same flipped text transform that drawString uses, so the size fits what
     * is drawn. Null text measures as an empty rectangle at the origin, and the graphics transform
     * is restored before returning.
     */
    protected Rectangle2D getBoundsForString(Object text, Graphics2D g, Font f) {
        if (text == null) {
            return new Rectangle2D.Float(0f, 0f, 0f, 0f);
        }
        AffineTransform prevTransform = g.getTransform();
        
        MathUtilities.setAffineTransform(TRANSFORM, TEXT_MATRIX);
        TRANSFORM.scale(1.0, -1.0);
        g.transform(TRANSFORM);
        
        Rectangle2D r = f.getStringBounds(text.toString(), g.getFontRenderContext());
        g.setTransform(prevTransform);
        return new Rectangle2D.Float((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
    }
    
    public Font getTitleFont() {
        return titleFont;
    }
    
    public void setTitleFont(Font f) {
        titleFont = f;
    }
    
    public void setTitle(String value) {
        title = value;
    }

    public int getTablePadding() {
        return tablePadding;
    }

    public void setTablePadding(int tablePadding) {
        this.tablePadding = tablePadding;
    }

    public int getColumnPadding() {
        return columnPadding;
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }
    
    public Shape getTextAsShape(AffineTransform transform, Font f, float fontSize, String text) {
        // Glyphs are laid out at unit scale with antialiasing and fractional metrics, independent
        // of any graphics context.
        FontRenderContext c = new FontRenderContext(AffineTransform.getScaleInstance(1.0, 1.0), true, true);
        GlyphVector v = f.createGlyphVector(c, text);
        return MathUtilities.getTransformedShape(transform, v.getOutline());
    }

    @Override
    public byte getLOD() {
        return getPaintMinimumLOD();
    }

    @Override
    public Point3f getInsertionPoint() {
        return insertPoint;
    }

    @Override
    public List<IceOutputNode> getOutputNodes() {
        return outputNodes;
    }

    public Font getPartNumberFont() {
        return partNumberFont;
    }

    public void setPartNumberFont(Font partNumberFont) {
        this.partNumberFont = partNumberFont;
    }

    public int getRowPadding() {
        return rowPadding;
    }

    public void setRowPadding(int rowPadding) {
        this.rowPadding = rowPadding;
    }
    
    /**
     * Repeats the layout of calculateCells for export, with two differences: labels are measured
     * with a unit-scale render context, and every item is placed whether or not it has a stamp, so
     * positions can differ from the screen. The title node comes first at the table origin, then
     * an image node and a label node for each item.
     */
    private void generateOutputNodes() {
        outputNodes.clear();
        int x = columnPadding;
        int y = -rowPadding;
        int maxHeightForRow = 0;
        int currentRow = 0;
        FontRenderContext c = new FontRenderContext(AffineTransform.getScaleInstance(1.0, 1.0), true, true);
        outputNodes.add(new IceOutputTextNode(null, title.toUpperCase(), titleFont.getSize2D(), 1.0f, 0.0f, new Point3f(0f, 0f, 0f), paintable.getEntWorldSpaceMatrix()));
        for(Pair<String, IceGVTObject> pair : gvtObjects) {
            String        pn       = pair.first;
            IceGVTObject  b        = pair.second;
            int w = (int) b.getGVTOutline().getBounds().getWidth();
            
            if (x + w > tableWidth) {
                currentRow++;
                y -= maxHeightForRow + rowPadding;
                x = columnPadding;
                maxHeightForRow = 0;
            }
            
            Rectangle2D partNumberBounds = partNumberFont.getStringBounds(pn, c);
            
            int h = (int) b.getGVTOutline().getBounds().getHeight() + (int) partNumberBounds.getHeight();
            int actualWidth = (int) b.getGVTOutline().getBounds().getWidth();
            int actualPartNumberWidth = (int) partNumberBounds.getWidth();
            int maxWidth = Math.max(actualWidth, actualPartNumberWidth);
            
            Matrix4f m = new Matrix4f();
            m.setIdentity();
            Matrix4f localTranslation = new Matrix4f();
            localTranslation.setIdentity();
            localTranslation.setTranslation(new Vector3f(x, y, 0f));
            m.mul(paintable.getEntWorldSpaceMatrix());
            m.mul(localTranslation);
            // The cell offset is applied in the table's own space, after its world matrix, as the
            // screen does. The outline is then mirrored vertically in that space, as the plotted
            // outline is, so a turned table exports its images as it paints them.
            m.mul(IceOutPutUtilities.rotateMatrix);
            IceOutputGVTNode gvt = new IceOutputGVTNode(paintable, b.getGVTOutline(), m);
            
            outputNodes.add(gvt);
            
            // The raised height is applied only after the image node is made, since that node
            // needs just the offset. The label then sits at y - h, the cell's bottom.
            h = h >= 64 ? h : (h + 64) / 2;
            
            outputNodes.add(new IceOutputTextNode(null, pn, partNumberFont.getSize2D(), 1.0f, 0.0f, new Point3f((float)x, (float)(y - h), 0f), paintable.getEntWorldSpaceMatrix()));
            maxHeightForRow = Math.max(maxHeightForRow, h);
            x += Math.max(maxWidth, 48) + columnPadding;
        }
    }
    
}
