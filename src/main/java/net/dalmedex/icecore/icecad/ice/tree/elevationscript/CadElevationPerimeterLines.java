/*
 * Builds the four outline lines of an entity in elevation from its X and Z size. The horizontal
 * bottom and top lines sit at height 0 and at the Z size, padded by 10 past both ends, and the
 * vertical lines sit at x 0 and at the X size. Side 1 mirrors the drawing by negating x, and all
 * points lie in the z=0 plane.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

public class CadElevationPerimeterLines {
    
    private final PerimeterLine startLineNode;
    private final PerimeterLine bottomLineNode;
    private final PerimeterLine endLineNode;
    private final PerimeterLine topLineNode;
    
    public CadElevationPerimeterLines(IceEntity entity, int side) {
        IceSizeProvisoryAspect sizeAspect = entity.getAspect(IceSizeProvisoryAspect.class);
        float widthPadding = 10;
        // Example: width 100 and height 80 give bottom and top lines spanning x -10 to 110; on
        // side 1 they span 10 to -110.
        float extendedWidth = sizeAspect.getXDimension() + widthPadding;
        // The entity's Z dimension is used as the drawing's y extent.
        float height = sizeAspect.getZDimension();

        // add bottom line
        Point3f bottomLineStartPoint = new Point3f(-widthPadding, 0, 0);
        Point3f bottomLineEndPoint = new Point3f(extendedWidth, 0, 0);
        if (side == 1) {
            bottomLineStartPoint = new Point3f(widthPadding, 0, 0);
            bottomLineEndPoint = new Point3f(-extendedWidth, 0, 0);
        }
        this.bottomLineNode = new PerimeterLine(bottomLineStartPoint, bottomLineEndPoint);

        // add top line
        Point3f topLineStartPoint = new Point3f(-widthPadding, height, 0);
        Point3f topLineEndPoint = new Point3f(extendedWidth, height, 0);
        if (side == 1) {
            topLineStartPoint = new Point3f(widthPadding, height, 0);
            topLineEndPoint = new Point3f(-extendedWidth, height, 0);
        }
        this.topLineNode = new PerimeterLine(topLineStartPoint, topLineEndPoint);

        // add start line
        Point3f startLineStartPoint = new Point3f(0, 0, 0);
        Point3f startLineEndPoint = new Point3f(0, height, 0);
        this.startLineNode = new PerimeterLine(startLineStartPoint, startLineEndPoint);

        // add end line
        Point3f endLineStartPoint = new Point3f(sizeAspect.getXDimension(), 0, 0);
        Point3f endLineEndPoint = new Point3f(sizeAspect.getXDimension(), height, 0);
        if (side == 1) {
            // On side 1 the end line sits at minus the width, matching the mirrored horizontal
            // lines.
            endLineStartPoint = new Point3f(-sizeAspect.getXDimension(), 0, 0);
            endLineEndPoint = new Point3f(-sizeAspect.getXDimension(), height, 0);
        }
        this.endLineNode = new PerimeterLine(endLineStartPoint, endLineEndPoint);
    }
    
    // Public Getters
    
    public PerimeterLine getStartLineNode() {
        return startLineNode;
    }
    
    public PerimeterLine getBottomLineNode() {
        return bottomLineNode;
    }
    
    public PerimeterLine getEndLineNode() {
        return endLineNode;
    }
    
    public PerimeterLine getTopLineNode() {
        return topLineNode;
    }

    // Implementation Helpers
    
    public class PerimeterLine {

        private final Point3f startPoint;
        private final Point3f endPoint;

        public PerimeterLine(Point3f endPoint, Point3f startPoint) {
            this.endPoint = endPoint;
            this.startPoint = startPoint;
        }

        // Public Getters
        
        public Point3f getStartPoint() {
            return startPoint;
        }

        public Point3f getEndPoint() {
            return endPoint;
        }
    }
}
