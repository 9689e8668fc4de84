package net.lanmerex.icelib.main;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jcw.AutoCAD.AcadAttributeReference;
import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadBlocks;
import jcw.AutoCAD.AcadEntity;
import jcw.AutoCAD.IAcadBlockReference;
import jcw.AutoCAD.IAcadLine;
import jcw.AutoCAD.IAcadPolygonMesh;
import jcw.AutoCAD.jcw.IAcadLineJCW;
import jcw.AutoCAD.jcw.IAcadPolygonMeshJCW;

import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadCircleNode;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadArcNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRef3DNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCircleNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.ArcCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.BlockRefCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.CircleCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.ElevationScriptLine;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.LineCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.MultiTagCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.PolyLineCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.TagCadNodeInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.TextCadNodeInfo;

import org.apache.log4j.Logger;

/**
 * A class with routines to facilitate information processing
 * from CAD objects.
 * 
 */
public class CADUtilities 
{

    private static Logger logger = Logger.getLogger(CADUtilities.class);
    
    
    /** A map for Java Colors to CAD colors. */
    private final static Map<Color, Integer> javaColorMap = new HashMap<Color, Integer>();
    
    /**
     * Lookups use Color.equals, so any Color with the same RGBA value as one of these constants
     * maps the same way. Every other color gets the fallback in getCADColor.
     */
    static
    {
        javaColorMap.put(Color.WHITE, 0);
        javaColorMap.put(Color.RED, 1);
        javaColorMap.put(Color.YELLOW, 2);
        javaColorMap.put(Color.CYAN, 4);
        javaColorMap.put(Color.BLUE, 5);
        javaColorMap.put(Color.MAGENTA, 6);
        javaColorMap.put(Color.LIGHT_GRAY, 8);
    }
    

    
    /**
     * Parses an elevation script line, determines which type of node
     * is requested and creates the matching ICadTreeNode.
     * 
     * @param commandText   The script line, in the form "COMMANDS(arguments)".
     * @param entitity      The elevation entity the node belongs to.
     * @param transformable The entity whose named points and spaces are used.
     * @return The ICadTreeNode for the requested command, or null if
     *         the command is unknown.
     */
    public static ICadTreeNode parseNode(String commandText, ElevationEntity entitity, TransformableEntity transformable)
    {
        // parseLine splits the text before any node is built, so a line without "(" fails there in
        // either overload.
        ElevationScriptLine line = parseLine(commandText, entitity, transformable);

        // Only the first command picks the node type, compared without case. Further commands,
        // such as the "SS" in "PL:SS(...)", stay in the script line for the node info classes.
        String command = line.getCommands()[0];

        //***********************************************************
        //
        // PL - ICadPolyLineNode
        //
        //***********************************************************
        if(command.equalsIgnoreCase("PL"))
        {
            return getPolyLineNode(line);
        }

        //***********************************************************
        //
        // TG - tag
        //
        //***********************************************************
        if(command.equalsIgnoreCase("TG"))
        {
            return getTagNode(line);
        }

        //***********************************************************
        //
        // TX - ICadTextNode
        //
        //***********************************************************
        if(command.equalsIgnoreCase("TX"))
        {
            return getTextNode(line);
        }

        //MTG - multi tag
        if(command.equalsIgnoreCase("MTG"))
        {
            return getMultiTagNode(line);
        }


        //***********************************************************
        //
        // BR - block reference
        //
        //***********************************************************
        if(command.equalsIgnoreCase("BR"))
        {
            return getBlockReferenceNode(line);
        }


        //***********************************************************
        //
        // AR - arc
        //
        //***********************************************************
        if(command.equalsIgnoreCase("AR"))
        {
            return getArcNode(line);
        }

        //***********************************************************
        //
        // LI - line
        //
        //***********************************************************
        if(command.equalsIgnoreCase("LI"))
        {
            return getLineNode(line);
        }

        if(command.equalsIgnoreCase("CIR"))
        {
            return getCircleNode(line);
        }


        // Callers must handle null for an unknown command, and also for an MTG line with no named
        // width scale, since getMultiTagNode returns null then.
        return null;
    }
    
    
    
    
    
    
/**
 * Parses an elevation script line and creates the matching node in the given container.
 * Throws an IllegalArgumentException for an unknown command.
 */
public static IceCadEntity parseNode(String commandText, ElevationEntity entitity, TransformableEntity transformable, IceCadNodeContainer container)
{
    ElevationScriptLine line = parseLine(commandText, entitity, transformable);

    String command = line.getCommands()[0];
    
    //***********************************************************
    //
    // PL - IceCadPolylineNode
    //
    //***********************************************************
    if(command.equalsIgnoreCase("PL"))
    {
        return createPolyLineNode(container, line);
    }

    //***********************************************************
    //
    // TG - tag
    //
    //***********************************************************
    if(command.equalsIgnoreCase("TG"))
    {
        return createTagNode(container, line);
    }

    //***********************************************************
    //
    // TX - text
    //
    //***********************************************************
    if(command.equalsIgnoreCase("TX"))
    {
        return createTextNode(container, line);
    }

    //MTG - multi tag
    if(command.equalsIgnoreCase("MTG"))
    {
        return createMultiTagNode(container, line);
    }

        
    //***********************************************************
    //
    // BR - block reference
    //
    //***********************************************************
    if(command.equalsIgnoreCase("BR"))
    {
        return createBlockReferenceNode(container, line);
    }

    
    //***********************************************************
    //
    // AR - createArcNode
    //
    //***********************************************************
    if(command.equalsIgnoreCase("AR"))
    {
        return createArcNode(container, line);
    }

    //***********************************************************
    //
    // LI - createLineNode
    //
    //***********************************************************
    if(command.equalsIgnoreCase("LI"))
    {
        return createLineNode(container, line);
    }

    if(command.equalsIgnoreCase("CIR"))
    {
        return createCircleNode(container, line);
    }

    // Unlike the other overload, an unknown command is an error here. An MTG line without a width
    // scale still comes back as null.
    throw new IllegalArgumentException("Unknown elevation operation: " + command);
}
    

    
    
    
    
    
    /**
     * Builds the script line used by both parseNode overloads: the commands, the arguments, the
     * entity, and the entity's elevation space correction matrix for transformable.
     */
    private static ElevationScriptLine parseLine(String commandText, ElevationEntity entitity, TransformableEntity transformable)
    {
        Matrix4f elevationSpaceCorrectionMatrix = entitity.getElevationSpaceCorrectionMatrix(transformable);

        // Example: "PL:SS(CADELP1:CADELP2)" gives commands ["PL", "SS"] and arguments ["CADELP1",
        // "CADELP2"].
        String[] commands  = parseCommands(commandText);
        String[] arguments = parseArguments(commandText);

        ElevationScriptLine line = new ElevationScriptLine(arguments, commands, entitity,
                                                           elevationSpaceCorrectionMatrix,
                                                           transformable);

        return line;
    }
    
    /**
     * Gets a new ICadPolyLineNode from a commandLine for a polyline.
     * 
     * @return The new ICadPolyLineNode
     */
    private static final ICadTreeNode getPolyLineNode(ElevationScriptLine spec)
    {
        //Get a new PolyLineCadNodeInfo object to parse the spec
        PolyLineCadNodeInfo plNodeInfo = new PolyLineCadNodeInfo(spec);
        
        return new ICadPolyLineNode(spec.getEntity(), 
                                    plNodeInfo.getPoints(),
                                    plNodeInfo.getColor(),
                                    plNodeInfo.getLineType());
    }

    
    /**
     * Gets a new IceCadPolylineNode from a commandLine for a polyline.
     * 
     * @return The new IceCadPolylineNode
     */
    private static final IceCadEntity createPolyLineNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new PolyLineCadNodeInfo object to parse the spec
        PolyLineCadNodeInfo plNodeInfo = new PolyLineCadNodeInfo(spec);
        
        // The Ice polyline is built from the container and points only. Line type and color are
        // set afterwards, while ICadPolyLineNode takes them in its constructor.
        IceCadPolylineNode ret = new IceCadPolylineNode(container, plNodeInfo.getPoints());
        
        //TODO: Figure out line type org
        ret.setLineType(plNodeInfo.getLineType());
        ret.setCadColor(plNodeInfo.getColor());
        
        return ret;
    }

    /**
     * Gets a new ICadLineNode from a commandLine for a line.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new ICadLineNode
     */
    private static final ICadTreeNode getLineNode(ElevationScriptLine spec)
    {
        //Get a new LineCadNodeInfo object to parse the spec
        LineCadNodeInfo lNodeInfo = new LineCadNodeInfo(spec);

        ICadLineNode ret = new ICadLineNode(spec.getEntity(), 
                                            lNodeInfo.getStartPoint(), 
                                            lNodeInfo.getEndPoint());
        
        //Set the extra information (better as a bulk method?)
        ret.setLineType(lNodeInfo.getLineType());
        ret.setColor(lNodeInfo.getColor());
        
        return ret;
    }

    /**
     * Gets a new IceCadLineNode from a commandLine for a line.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new IceCadLineNode
     */
    private static final IceCadEntity createLineNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new LineCadNodeInfo object to parse the spec
        LineCadNodeInfo lNodeInfo = new LineCadNodeInfo(spec);

        IceCadLineNode ret = new IceCadLineNode(container, 
                                                lNodeInfo.getStartPoint(), 
                                                lNodeInfo.getEndPoint());
        
        //Set the extra information (better as a bulk method?)
        ret.setLineType(lNodeInfo.getLineType());
        ret.setCadColor(lNodeInfo.getColor());
        
        return ret;
    }


    
    /**
     * Gets a new text node from a commandLine for a tag.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new ICadTextNode
     */
    private static final ICadTreeNode getTagNode(ElevationScriptLine spec)
    {
        //Get a new TagCadNodeInfo to parse the spec
        TagCadNodeInfo nodeInfo = new TagCadNodeInfo(spec);
    	
     // Tags use half the solution's tag font size and a rotation of 0. The string and position
     // come from TagCadNodeInfo.
     return new ICadTextNode(spec.getEntity(), nodeInfo.getTagString(), nodeInfo.getPosition(), 
    		                 spec.getEntity().getSolution().getTagFontSize()/2, 0.0f, 0);  //TODO: Find a way to get a tag rotation?
    }

    /**
     * Gets a new text node from a commandLine for a tag.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new IceCadMTextNode
     */
    private static final IceCadEntity createTagNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new TagCadNodeInfo to parse the spec
        TagCadNodeInfo nodeInfo = new TagCadNodeInfo(spec);

        // Same half-size rule as getTagNode, aligned middle-center on the position.
        IceCadMTextNode ret = new IceCadMTextNode(container, 
                                                  nodeInfo.getTagString(), 
                                                  spec.getEntity().getSolution().getTagFontSize()/2, 
                                                  0.0f, 
                                                  nodeInfo.getPosition(), 
                                                  0.0f, 
                                                  CadTextAlignment.MIDDLE_CENTER);

        // Tag color is fixed at 0 whatever the script says, unlike text lines, which take their
        // color from TextCadNodeInfo.
        ret.setCadColor(0);

        return ret;
    }


    /**
     * Gets a new ICadTextNode from a commandLine for a text.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new ICadTextNode
     */
    private static final ICadTreeNode getTextNode(ElevationScriptLine spec)
    {
        //Get a new TextCadNodeInfo to parse the spec
        TextCadNodeInfo nodeInfo = new TextCadNodeInfo(spec);
        
        return new ICadTextNode(spec.getEntity(), nodeInfo.getTextString(), 
                                nodeInfo.getPosition(), nodeInfo.getFontHeight(), 
                                nodeInfo.getRotation(), nodeInfo.getColor());
    }

    /**
     * Gets a new text node from a commandLine for a text.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new IceCadMTextNode
     */
    private static final IceCadEntity createTextNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new TextCadNodeInfo to parse the spec
        TextCadNodeInfo nodeInfo = new TextCadNodeInfo(spec);
        
        IceCadMTextNode ret = new IceCadMTextNode(container, 
                                                  nodeInfo.getTextString(), 
                                                  nodeInfo.getFontHeight(),
                                                  0.0f, 
                                                  nodeInfo.getPosition(),
                                                  0.0f,
                                                  CadTextAlignment.MIDDLE_CENTER);
        
        ret.setCadColor(nodeInfo.getColor());
        
        return ret;
    }


    

    
    //MultiTag
    /**
     * Gets a new ICadMTextNode from a commandLine for a multi tag.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new ICadMTextNode, or null if no width scale is named
     */
    private static final ICadTreeNode getMultiTagNode(ElevationScriptLine spec)
    {
        ICadMTextNode ret = null;

        //Get a new MultiTagCadNodeInfo to parse the spec
        MultiTagCadNodeInfo nodeInfo = new MultiTagCadNodeInfo(spec);
        // Without a named width scale no node is built and null is returned. The width used is the
        // x component of that scale.
        if (nodeInfo.getNamedScaleForMultiTagWidth() != null)
        {
            ret = new ICadMTextNode(spec.getEntity(),
                                    nodeInfo.getTagString(),
                                    nodeInfo.getPosition(),
                                    0.75f,
                                    5,
                                    nodeInfo.getFontSize(),
                                    nodeInfo.getNamedScaleForMultiTagWidth().x);

        }

        return ret;
    }
    //MultiTag
    /**
     * Gets a new IceCadMTextNode from a commandLine for a multi tag.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new IceCadMTextNode, or null if no width scale is named
     */
    private static final IceCadEntity createMultiTagNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new MultiTagCadNodeInfo to parse the spec
        MultiTagCadNodeInfo nodeInfo = new MultiTagCadNodeInfo(spec);

        IceCadMTextNode ret = null;
        // Same null rule as getMultiTagNode: no named width scale, no node.
        if (nodeInfo.getNamedScaleForMultiTagWidth() != null)
        {
             ret = new IceCadMTextNode(container,
                                       nodeInfo.getTagString(),
                                       nodeInfo.getFontSize(),
                                       0.0f,
                                       nodeInfo.getPosition(),
                                       nodeInfo.getNamedScaleForMultiTagWidth().x,
                                       CadTextAlignment.MIDDLE_CENTER);
        }
        return ret;
    }
    
    /**
     * Gets a new ICadBlockRefNode from a spec String.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new ICadBlockRefNode
     */
    private static final ICadTreeNode getBlockReferenceNode(ElevationScriptLine spec)
    {
        //Get a new BlockRefCadNodeInfo to parse the spec
        BlockRefCadNodeInfo nodeInfo = new BlockRefCadNodeInfo(spec);
        Point3f scale = nodeInfo.getScale();

        // Both the bare block name and the name with path are handed to the node, along with the
        // x, y and z of the parsed scale.
        return new ICadBlockRefNode(spec.getEntity(), nodeInfo.getBlockName(), 
                                        nodeInfo.getBlockNameAndPath(), nodeInfo.getPosition(),
                                       nodeInfo.getRotation(), scale.x, scale.y, scale.z);
    }

    /**
     * Gets a new block reference node from a spec String. A missing block
     * is created as an external reference block.
     * 
     * @param spec The ElevationScriptLine object to be decoded
     * 
     * @return The new IceCadBlockRef3DNode or IceCadBlockRefNode
     */
    private static final IceCadEntity createBlockReferenceNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new BlockRefCadNodeInfo to parse the spec
        BlockRefCadNodeInfo nodeInfo = new BlockRefCadNodeInfo(spec);
        Point3f scale = nodeInfo.getScale();
        
        // Blocks are looked up by name and path, not by the bare block name.
        IceCadBlock block = container.getBlock(nodeInfo.getBlockNameAndPath());
        
        // A name the container has no block for yields a new IceCadXRefBlock with that name and
        // path, so a null block is never passed to the node constructors below.
        if (block == null)
        {
            block = new IceCadXRefBlock(container, nodeInfo.getBlockNameAndPath());
        }
        
        //Points stay in their own space: use a 3D reference with the entity's world rotation (y and z swapped).
        if (!spec.getElevation().shouldConvertPointsToElevationParentSpace())
        {
            IceCadBlockRef3DNode ret = new IceCadBlockRef3DNode(container, block, 
                                                               nodeInfo.getPosition(),
                                                               nodeInfo.getRotation(),
                                                               scale.x, scale.y, scale.z);
            
            Vector3f rot = spec.getEntity().getRotationVectorWorldSpace();
            // Example of the swap: a world rotation of (10, 20, 30) is passed on as (10, 30, 20).
            rot.set(rot.x, rot.z, rot.y);
            ret.setBlockRotation3D(rot);
            return ret;
        }
        else
        {
            // When points go to the elevation parent space, only the parsed rotation is used and
            // the entity's world rotation is not applied.
            return new IceCadBlockRefNode(container, block, 
                                          nodeInfo.getPosition(), 
                                          nodeInfo.getRotation(),
                                          scale.x, scale.y, scale.z);
        }
    }


    /**
     * Gets a new ICadArcNode from a commandLine for an Arc.
     *
     * @param spec The ElevationScriptLine object to be decoded
     *
     * @return The new ICadArcNode
     */
    private static final ICadTreeNode getArcNode(ElevationScriptLine spec)
    {
        //Get a new ArcCadNodeInfo to parse the spec
        ArcCadNodeInfo nodeInfo = new ArcCadNodeInfo(spec);
        
        // ICadArcNode takes the angles before the radius, while IceCadArcNode takes the radius
        // first. Keep the argument order matched to each constructor.
        return new ICadArcNode(spec.getEntity(), nodeInfo.getPosition(), 
                                  nodeInfo.getStartAngle(), nodeInfo.getEndAngle(),
                                  nodeInfo.getRadius(), nodeInfo.getColor());
    }

    /**
     * Gets a new IceCadArcNode from a commandLine for an Arc.
     *
     * @param spec The ElevationScriptLine object to be decoded
     *
     * @return The new IceCadArcNode
     */
    private static final IceCadEntity createArcNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new ArcCadNodeInfo to parse the spec
        ArcCadNodeInfo nodeInfo = new ArcCadNodeInfo(spec);

        // Radius precedes the start and end angles here, the reverse of ICadArcNode.
        IceCadArcNode ret = new IceCadArcNode(container, nodeInfo.getPosition(), nodeInfo.getRadius(), 
                               nodeInfo.getStartAngle(), nodeInfo.getEndAngle()); 
        
        ret.setCadColor(nodeInfo.getColor());
        
        return ret;
    }


    /**
     * Circles carry only position and radius; no color or line type is read or set in either form.
     */
    private static final ICadTreeNode getCircleNode(ElevationScriptLine spec)
    {
        //Get a new CircleCadNodeInfo to parse the spec
        CircleCadNodeInfo nodeInfo = new CircleCadNodeInfo(spec);

        return new ICadCircleNode(spec.getEntity(), 
                                     nodeInfo.getPosition(),
                                     nodeInfo.getRadius());

    }

    /**
     * Ice form of getCircleNode, built in the container from the same position and radius.
     */
    private static final IceCadEntity createCircleNode(IceCadNodeContainer container, ElevationScriptLine spec)
    {
        //Get a new CircleCadNodeInfo to parse the spec
        CircleCadNodeInfo nodeInfo = new CircleCadNodeInfo(spec);

        return new IceCadCircleNode(container, nodeInfo.getPosition(), nodeInfo.getRadius()); 
    }
    
    /**
     * Parses the arguments out of the displayString string sent as
     * an argument. (should end up with a String[], each String
     * equal to one argument.)
     * @param displayString The string with arguments in the form:
     *                      "(arg1:arg2:arg3)". All arguments are
     *                      delimited by a ':' and enclosed in
     *                      parentheses, as seen in the exemplar
     *                      grammar above. (Arguments cannot be
     *                      delimited by spaces, for instance.)
     * @return The arguments delimited by ':' and returned as a
     *         String array.
     */
    private static final String[] parseArguments(String displayString)
    {
        // Takes everything after the first "(" and drops the last character, so the text must end
        // with ")". "(a::b)" gives ["a", "", "b"]. String.split drops trailing empty strings, so
        // "(a:b:)" gives ["a", "b"].
        return displayString.substring
            (displayString.indexOf("(") + 1,
             displayString.length() - 1).split(":");
    }

    
    /**
     * Parses the commands listed before the opening parenthesis
     * of the displayString string.
     * @param displayString The string with commands in the form:
     *                      "OP1:OP2:OP3:OP4:OP5(...)". All commands are
     *                      delimited by ':' and should end up in
     *                      the returned array in the order
     *                      specified.
     * @return A String array with the commands in the order
     *         specified in the displayString.
     */
    private static final String[] parseCommands(String displayString)
    {
        // Everything before the first "(". With no "(" indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        return displayString.substring(0, displayString.indexOf("(")).split(":");
    }

    /**
     * Parses a position (point) from the displayString string and
     * returns it as a Point3f object.
     *
     * @param displayString The string from which we get the parentheses
     *                      enclosed position as a Point3f. Point and namedpoint are both ok.
     * @return The Point3f object linked to the position referenced in
     *         the displayString.
     */
    private static final Point3f getInsertionPoint(String displayString,
                                                   ElevationEntity elevation,
                                                   TransformableEntity transformable,
                                                   Matrix4f matrix)
    {
        return getInsertionPoint(displayString, elevation, transformable, matrix, null);
    }

    /**
     * Parses a position (point) from the displayString string and
     * returns it as a Point3f object.
     *
     * @param displayString The string from which we get the parentheses
     *                      enclosed position as a Point3f. Point and namedpoint are both ok.
     * @return The Point3f object linked to the position referenced in
     *         the displayString.
     */
    private static final Point3f getInsertionPoint(String displayString,
                                                   ElevationEntity elevation,
                                                   TransformableEntity transformable,
                                                   Matrix4f matrix,
                                                   Point3f offset)
    {
        Point3f parsedPoint = new Point3f();
        int parenIndex = displayString.indexOf("(");


        if (parenIndex == -1)
        {
            //A plain named point
            String namedPointString = displayString;
            if (transformable.getNamedPointLocal(namedPointString) != null)
            {
                parsedPoint = new Point3f(transformable.getNamedPointLocal(namedPointString));
            }
        }
        else
        {
            String argString = displayString.substring(parenIndex + 1,
                                                       displayString.indexOf(')'));
            String namedPointString = displayString.substring(0, parenIndex);

            String[] coords = argString.split(",");
            float x = Float.parseFloat(coords[0]);
            float y = Float.parseFloat(coords[1]);
            float z = Float.parseFloat(coords[2]);

            Point3f localNamedPoint = transformable.getNamedPointLocal(namedPointString);
            if (localNamedPoint != null)
            {
                parsedPoint = new Point3f(localNamedPoint.x + x, localNamedPoint.y + y, localNamedPoint.z + z);
            }
            else
            {
                parsedPoint = new Point3f(x,y,z);
            }
        }

        //Factor in an offset.
        if (offset != null)
        {
            MathUtilities.point3fAdd(parsedPoint, offset);
        }

        Point3f spaceConvertedPoint = MathUtilities.convertSpaces(parsedPoint, transformable.getEntWorldSpaceMatrix(), elevation.getElevationOwnerMatrix());
        matrix.transform(spaceConvertedPoint);
        return spaceConvertedPoint;
    }


    
    
    /**
     * A method to allow automatic conversion of java colors to CAD
     * colors
     * @param javaColor The Color object to be converted to a CAD color.
     */
    public static final int getCADColor(Color javaColor)
    {
        // A null argument also reaches the fallback, since HashMap.get accepts a null key.
        Integer ret = javaColorMap.get(javaColor);
        // The fallback 2 is the same index mapped to Color.YELLOW.
        if(ret == null)
            ret = 2;
        return ret;
    }


    
    //Get the attribute references of a block reference, keyed by tag
    public static HashMap<String, AcadAttributeReference> getAttributesFromBlockReference(IAcadBlockReference blockReference)
    {
        // Keyed by tag string. If two attributes share a tag, the later one in the array replaces
        // the earlier.
        HashMap<String, AcadAttributeReference> attRefsByTag = new HashMap<String, AcadAttributeReference>();
        
        // Any failure is caught and printed. The map is still returned, holding whatever
        // attributes were read before it, possibly none; it is never null.
        try
        {
            Variant attArray = blockReference.getAttributes();
            AcadAttributeReference attRef;
            if(attRefsByTag != null)
            {
                SafeArray scrArray = attArray.getSafeArray();
                // Get the attribute count:
                int nSize = scrArray.getSize();
    
                //loop through the attribute references:
                for(int i = 0; i < nSize;i++)
                {
                    // Each element is wrapped from an AddRef'd dispatch pointer taken from the
                    // safe array.
                    attRef = AcadAttributeReference.getAcadAttributeReferenceFromComPtr(
                                               scrArray.getDispatch(i).getAddRefPtr());
    
                    attRefsByTag.put(attRef.getTagString(), attRef);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(CADUtilities.java,444)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
        
        return attRefsByTag;
    }


    /**
     * Creates the four bound points at the origin. This must run on the entity before
     * calculateNamedPointsForBoundsInPlot, which only writes into existing points through set()
     * and never adds them.
     */
    public static void setupNamedPointsForBoundsInPlot(TransformableEntity ent)
    {
        ent.addNamedPoint("CADELP1", new Point3f(0,0,0));
        ent.addNamedPoint("CADELP2", new Point3f(0,0,0));
        ent.addNamedPoint("CADELP3", new Point3f(0,0,0));
        ent.addNamedPoint("CADELP4", new Point3f(0,0,0));
    }


    public static void calculateNamedPointsForBoundsInPlot(TransformableEntity ent)
    {
        //Get the dimensions of the transformable
        float xdim = ent.getXDimension();
        float ydim = ent.getYDimension();
        float zdim = ent.getZDimension();

        // Worked example: center (0, 0, 0) with dimensions 100 x 60 x 40 gives P1 (-50, -30, -20),
        // P2 (50, 30, -20), P3 (-50, -30, 20) and P4 (50, 30, 20).
        Point3f centerPointLocal = ent.getGeometricCenterPointLocal();

        //Corners of the bounds: two at the bottom, two at the top.
        Point3f P1loc = new Point3f(centerPointLocal.x - (xdim/2), centerPointLocal.y - (ydim/2), centerPointLocal.z - (zdim/2));
        Point3f P2loc = new Point3f(centerPointLocal.x + (xdim/2), centerPointLocal.y + (ydim/2), centerPointLocal.z - (zdim/2));
        Point3f P3loc = new Point3f(centerPointLocal.x - (xdim/2), centerPointLocal.y - (ydim/2), centerPointLocal.z + (zdim/2));
        Point3f P4loc = new Point3f(centerPointLocal.x + (xdim/2), centerPointLocal.y + (ydim/2), centerPointLocal.z + (zdim/2));

        //Set the named points in the entity for use in ElevationScript
        ent.getNamedPointLocal("CADELP1").set(P1loc);
        ent.getNamedPointLocal("CADELP2").set(P2loc);
        // CADELP3 gets P4 and CADELP4 gets P3 so the script's loop CADELP1, 2, 3, 4, 1 walks P1,
        // P2, P4, P3. Each step changes only xy or only z, so the outline closes with no crossing
        // edges. In plain order, P2 to P3 would cut across the diagonal.
        ent.getNamedPointLocal("CADELP3").set(P4loc);
        ent.getNamedPointLocal("CADELP4").set(P3loc);
    }


    
    /**
     * One-line script drawing the bounds outline. The entity needs its CADELP points set up and
     * calculated first. CADELP1 is repeated at the end to close the loop.
     */
    public static Vector<String> getElevationScriptForBoundsInPlot()
    {
        Vector<String> ret = new Vector<String>();

        ret.add("PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");

        return ret;
    }




    /**
     * One-line circle script around the entity's geometricCenterPoint. The radius is written by
     * Float.toString, so 12.5f gives "CIR:SS(geometricCenterPoint:12.5)". Values of 10^7 or more
     * appear in E notation, such as "1.0E7".
     */
    public static Vector<String> getElevationScriptForCircularBoundsInPlot(float radius)
    {
        Vector<String> ret = new Vector<String>();

        ret.add("CIR:SS(geometricCenterPoint:" + radius + ")");

        return ret;
    }

    
    public static void main(String[] args)
    {
       Set<String> orderedSet = new TreeSet<String>();
       orderedSet.add("a");
       orderedSet.add("c");
       orderedSet.add("b");

       for (String string : orderedSet)
       {
           System.out.println(string);
       }
    }
    
    
    
    
    
    /**
     * Maps every block of the document by name, reading indices 0 to count - 1. A repeated name
     * keeps the last block read.
     */
    public static Map<String, AcadBlock> getBlocksInDoc(ICadIceDocumentListener docListener) throws ComJniException
    {
        Map<String, AcadBlock> blockMap = new HashMap<String, AcadBlock>();
        AcadBlocks blocks = docListener.getACadDocument().getBlocks();
        int count = blocks.getCount();
        for (int i = 0; i < count; i++)
        {
            AcadBlock block = blocks.item(new Variant(i));
            blockMap.put(block.getName(), block);
        }
        
        return blockMap;
    }
    
    
    //Get block verticies
    public static Collection<Point3f> getBlockVertices(Map<String, AcadBlock> blockMap, String blockName, ICadIceDocumentListener docListener) throws ComJniException
    {
        // The collection may hold duplicates, since an endpoint shared by two lines is added once
        // for each line.
        Collection<Point3f> verticies = new ArrayList<Point3f>();
        collectBlockVertices(verticies, blockName, blockMap);

        return verticies;
    }
    
    private static void collectBlockVertices(Collection<Point3f> verticies, String blockName, Map<String, AcadBlock> blockMap) throws ComJniException
    {
        // blockName must be a key of blockMap. For an absent name get returns null and the
        // getCount call throws NullPointerException.
        AcadBlock block = blockMap.get(blockName);
        int entCount = block.getCount();

        for (int i = 0; i < entCount; i++)
        {
            AcadEntity entity = block.item(new Variant(i));

            // Only type codes 19 and 39 contribute vertices; every other entity in the block is
            // skipped.
            int entType = entity.getEntityType();
            //19: line
            if (entType == 19)
            {
                IAcadLine line = IAcadLineJCW.getIAcadLineFromComPtr(entity.getPtr());

                String layerString = line.getLayer();
                // Entities on any layer whose name contains "2D-" are skipped. A null layer name
                // is kept.
                if (layerString == null || !layerString.contains("2D-"))
                {
                    Point3f pt1 = ConversionUtilities.getIcePoint(line.getStartPoint());
                    Point3f pt2 = ConversionUtilities.getIcePoint(line.getEndPoint());
                    
                    verticies.add(pt1);
                    verticies.add(pt2);
                }
            }
            //39: polygon mesh
            else if (entType == 39)
            {
                IAcadPolygonMesh polyMesh = IAcadPolygonMeshJCW.getIAcadPolygonMeshFromComPtr(entity.getPtr());

                String layerString = polyMesh.getLayer();
                if (layerString == null || !layerString.contains("2D-"))
                {
                    // Coordinates arrive as flat x, y, z triples narrowed to float: [1, 2, 3, 4,
                    // 5, 6] yields (1, 2, 3) and (4, 5, 6). A length that is not a multiple of 3
                    // throws ArrayIndexOutOfBoundsException on the last partial triple.
                    double[] doubles = ConversionUtilities.getIceArray(polyMesh.getCoordinates());
                    
                    for (int index = 0; index < doubles.length; index += 3)
                    {
                        Point3f point = new Point3f((float) doubles[index], (float) doubles[index + 1], (float) doubles[index + 2]);
                        
                        verticies.add(point);
                    }
                }
            }
        }
    }

}
