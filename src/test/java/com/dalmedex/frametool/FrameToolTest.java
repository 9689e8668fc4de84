/*
 * Checks that drawing a FrameTool into the same root node a second time replaces its selection
 * outlines rather than adding to them. Two triangles of three edges each are put on the tool's
 * polygon aspect, draw2D runs twice, and a recursive count of Ice2DLightSelectionNode children
 * must still be six.
 */
package com.dalmedex.frametool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class FrameToolTest {

    @BeforeClass
    public static void resources() {
        // Points the program's resource lookup at the build's class output and gives Solution an
        // empty world attribute map, once for the class, before any tool is built.
        IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
        Solution.setWorldAttributeProxy(new HashMap());
    }

    private static SimplePolygon triangle(double x) {
        Matrix4d identity = new Matrix4d();
        identity.setIdentity();
        // Three corners ten units apart in the z = 0 plane, shifted along x by the argument, so
        // the triangles at 0 and 20 span x 0 to 10 and 20 to 30 and do not touch.
        return new SimplePolygon(new LinkedList<Point3d>(Arrays.asList(new Point3d(x, 0, 0), new Point3d(x + 10, 0, 0), new Point3d(x + 10, 10, 0))), identity);
    }

    private static int selectionNodes(Ice2DNode node) {
        int count = 0;
        for (Object child : node.getChildVector()) {
            if (child instanceof Ice2DLightSelectionNode) {
                count++;
            }
            // A selection node is counted and is also searched if it is itself an Ice2DNode, so
            // outlines nested at any depth are included.
            if (child instanceof Ice2DNode) {
                count += selectionNodes((Ice2DNode)child);
            }
        }
        return count;
    }

    @Test
    public void redrawingAFrameToolOfTwoPolygonsKeepsOneOutlinePerEdge() {
        OptionObject option = new OptionObject("Frame_Option");
        option.setDescription("Frame");
        TypeObject type = new TypeObject("Frame_Type");
        type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
        FrameTool frameTool = new FrameTool("Frame", type, option);
        PolygonHostAspect aspect = (PolygonHostAspect)frameTool.getAspect(PolygonHostAspect.class);
        aspect.addPolygon("a", triangle(0));
        aspect.addPolygon("b", triangle(20));
        Ice2DRootNode container = new Ice2DRootNode("Plan");

        frameTool.draw2D(0, container, null);
        frameTool.draw2D(0, container, null);

        assertEquals(6, selectionNodes(container));
    }
}
