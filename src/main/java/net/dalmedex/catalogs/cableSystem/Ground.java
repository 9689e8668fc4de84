/*
 * Draws a ground connector on the connection canvas: an orange rectangle holding one circle per
 * connection, each crossed by a diagonal line, then a plain white circle and a label to the right.
 * paint sizes the rectangle from the connection count plus one slot, recomputes the inherited
 * mouseOver hit test and hands layout to drawInternalConnections, which clears mouseOver when the
 * pointer is on a connection.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.Connection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionGroup;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;

public class Ground extends MiniConnection {
    public Ground(String id, TypeObject typeObj, OptionObject optionObj) {
        super(id, typeObj, optionObj);
    }

    @Override
    public Object clone() {
        return buildClone(new Ground(getId(), getCurrentType(), getCurrentOption()));
    }

    @Override
    public EntityObject frameClone(EntityObject frameEntity) {
        return buildFrameClone(new Ground(getId(), getCurrentType(), getCurrentOption()), frameEntity);
    }

    @Override
    public void paint(ConnectionCanvas canvas) {
        float size = 0.2f;
        float xOffset = 0, yOffset = 0;


        // Drag preview shift; the hit test below ignores it.
        if(this.movedOffset != null) {
            xOffset = this.movedOffset.x;
            yOffset = this.movedOffset.y;
        }
        // The extra slot holds the trailing white circle, so the default 3 connections give 4
        // slots.
        int conNum = getConnectionNumber() + 1;
        Point3f mouse = canvas.getMouseLocation(this);
        float width;
        float height;
        float circleDiam = size;
        float offset2 = size * 0.2f;
        if(conNum % 2 == 0) { // even
            // With 4 slots: 2 * (0.4 + 0.1) + 0.04 = 1.04.
            width = (conNum / 2) * (2 * size + circleDiam / 2) + offset2; // includes spacing around edge.

        }

        else {
            // With 3 slots: 1 * (0.4 + 0.2) + 0.04 + 0.2 = 0.84.
            width = ((conNum - 1) / 2) * (2 * size + circleDiam) + offset2 + size;
        }
        height = size + offset2;

        // The box reaches 0.6 past the right edge, which covers the label at x = 1.44 when the
        // half-width is 1.04.
        mouseOver =   (mouse.x > -width) && (mouse.x < width + 0.6f)
                &&(mouse.y > -height) && (mouse.y < height);

        Point3f lowerLeft = new Point3f(-width + xOffset, height + yOffset, 0);
        Point3f upperRight = new Point3f(width + xOffset, -height + yOffset, 0);
        canvas.drawRect(this, lowerLeft, upperRight, new Color(255, 165, 79), this.isMoveable());
        drawInternalConnections(canvas, conNum,new Point3f(-width + offset2 + size, -height + (size + offset2), 0),    size + (circleDiam / 2), size, offset2,xOffset, yOffset);
    }

    private void drawInternalConnections(ConnectionCanvas canvas, int numConnections, Point3f lowerLeft, float widthSum, float diameter,float spacing, float offsetX, float offsetY){
        ConnectionGroup conGroup = this.getConnectionGroup(1);
        float y = lowerLeft.y;

        // Runs once per real connection; with 4 slots the centres step by 0.6 from x = -0.8 to
        // 0.4.
        for(int i = 0; i < numConnections -1 ; i++) {

            float x = lowerLeft.x + (i*widthSum*2);

            boolean mouseOn = canvas.drawConnection(new ConnectionPointer(this.entityPointerID, 1, conGroup.getConnections().get(i).getConnectionType(), conGroup.getConnections().get(i).getTypeIndex()), new Point3f(x+offsetX,       y+offsetY, 0), diameter, -1.0, 0.0);
            mouseOver &= !mouseOn;
            canvas.drawLine(this, new Point3f(x + offsetX + (float)((diameter-.02f) * Math.cos(Math.PI / 4)), 0+offsetY +(float)((diameter - 0.02f) * Math.sin(Math.PI / 4)), 0), this, new Point3f(x + offsetX +(float)((diameter-.02f) * Math.cos((3*Math.PI) / (-4.0))), 0 + offsetY + (float)((diameter- .02f) * Math.sin((3*Math.PI) / (-4.0))), 0), Color.BLACK, Color.WHITE);
            // After the last connection, the spare slot (x = 1.0 with 4 slots) gets a white
            // circle.
            if(i == numConnections - 2) {
                //Make last a white circle.
                x = lowerLeft.x + ((i+1)*widthSum*2);
                canvas.drawCircle(this, new Point3f(x+offsetX,       0+offsetY, 0), diameter, Color.WHITE, false);
            }
        }

        Connection electricConn = conGroup.getConnections().get(0).getElectricalPanelConnection();

        Point3f center = new Point3f(-(lowerLeft.x) + spacing + diameter + (2*diameter) + offsetX, 0.02f + offsetY, 0);
        // Reads connection 0, so the group needs at least one connection; the flag is true when
        // that connection has an electrical panel connection.
        canvas.drawLabel(this, center, conGroup.getConnections().get(0).getConnectionType()+"", electricConn != null);
    }
}
