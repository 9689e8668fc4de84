/*
 * Represents a named DXF layer as a tree node and paints its subtree in the layer's color. Two
 * static counters are shared by every instance: numOfLayers counts constructions and supplies
 * default ids, and currColor is the DXF color index given to the next LAYER record written.
 * resetBeforeDXFWrite restarts both counters, so it is called before layers are created.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

/**
 * Node that stores data about the layer that a child node lies on
 */
public class IceOutputLayerNode extends IceOutputNode {

    private String layerId = null;
    private Color layerColor = Color.WHITE;
    
    public static int numOfLayers = 0;
    public static int currColor = 1;
    
    /**
     * Call before you create layers
     */
    public static void resetBeforeDXFWrite() {
        numOfLayers = 0;
        currColor = 1;
    }
    
    public IceOutputLayerNode(Paintable entity) {
        super(entity);
        numOfLayers++;
    }
    
    public IceOutputLayerNode(String id) {
        super(null);
        numOfLayers++;
        
        layerId = id;
        if(layerId != null) {
            // An id longer than 31 characters keeps only its first 31, and spaces become
            // underscores, so "Wall A" is written as "Wall_A".
            if(layerId.length() > 31) {
                layerId = layerId.substring(0, 31);
            }
            layerId = layerId.replace(' ', '_');
        }
        else {
            // The count has already been incremented, so the third layer built since a reset gets
            // "IceLayer3".
            layerId = "IceLayer" + numOfLayers;
        }
    }
    
    public void setChildren(ArrayList<IceOutputNode> kids) {
        // The list is kept as given; each child gets this node as parent and its list position,
        // which removeChild and getLayer rely on.
        children = kids;
        
        for(int i = 0 ; i < kids.size() ; ++i) {
            kids.get(i).setParent(this);
            kids.get(i).setIndex(i);
        }
    }
    
    public void paint(Graphics2D g, Transform3D viewTrans, boolean isDXFTransform, float[] clipRect) {
        Color currentColor = g.getColor();
        g.setColor(layerColor);
        
        // DONT PAINT THE TOP LAYER IN DXF
        if(!isDXFTransform) {
            super.paint(g, viewTrans, isDXFTransform, clipRect);
            g.setColor(currentColor);
        }
    }
   
    public void setColor(Color c) {
        layerColor = c;
    }
    
    public void writeDXFLayer(BufferedWriter dxfOutStr) throws IOException {
        StringBuffer out = new StringBuffer();
        out.append("0\n" );
        out.append("LAYER\n");
        out.append("2\n");
        out.append(layerId + "\n");
        out.append("70\n");
        out.append("0\n");
        out.append("62\n");
        // currColor is shared, so layers receive color indices in the order they are written.
        out.append(currColor + "\n");
        out.append("6\n");
        out.append("CONTINUOUS\n");
        
        dxfOutStr.write(out.toString());
        // cycle through the DXF color indices 1..255
        if(currColor == 255) {
            currColor = 0;
        }
        ++currColor;
    }
    
    public void writeDXFEntity(BufferedWriter dxfOutStr) throws IOException {
        super.writeDXFEntity(dxfOutStr);
    }
    
    public String getId() {
        return layerId;
    }
}
