package net.lanmerex.icelib.main.DXFUtilities.optimized;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFArc;
import net.lanmerex.icelib.main.DXFUtilities.DXFBlock;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFCircle;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.DXFLWPolyLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFText;
import net.lanmerex.icelib.main.DXFUtilities.ParseDXF;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.xmlFiles.XMLWriter;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.tools.newimport.assets.DxfImportUserInterruptionException;
import net.dalmedex.tools.newimport.assets.RealDWG;
import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbConstants;
import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;
import net.dalmedex.tools.newimport.icedwgwrappers.entities.IceAcDbEntity;
import net.dalmedex.tools.newimport.icedwgwrappers.entities.IceAcDbText;
import net.dalmedex.tools.newimport.icedwgwrappers.tables.IceAcDbBlockTableRecord;

import org.apache.log4j.Logger;

/**
 * <b>OptimizedDXFParser</b> is an extension of ParseDXF. It collects the parsed
 * DXF elements in a single DXFEntity and can also read DWG files.
 * 
 * @see ParseDXF
 */
public class OptimizedDXFParser extends ParseDXF
{
	private static Logger logger = Logger.getLogger(OptimizedDXFParser.class);
	
	private DXFEntity dxf;
	private DXFBlock currDXFBlock = null;
	private DXFBref currBref = null;
	private boolean objectsOutsideBounds = false;
	
	/**
	 * Constructor. Creates a new OptimizedDXFParser with the given DXFFile,
	 * Solution and CommandModule. The DXFFile contains the DXF file to open.
	 * The Solution will be used to store the DXF elements. The CommandModule
	 * is used to add the stored elements to ICE once parsing is done.
	 * Throws an IOException if the DXFFile cannot be opened.
	 */
	public OptimizedDXFParser(DXFFile dxfFile, Solution dxfSolution,
			CommandModule commandModule) throws IOException,
			FileNotFoundException
	{
		super(dxfFile, dxfSolution, commandModule);
		dxf = new DXFEntity("DXF Ent", Solution
				.typeObjectByName("DXF_Entity_Type"));
	}
	
	/**
	 * Constructor. Allows creation of DXFParser without a reading a DXF file,
	 * for use with DWG file, already converted to DXFParser internal datastructures
	 * by parsing of <code>IceAcDbDatabase</code> representing the DWG file.
	 * 
	 * @param dwgSolution
	 * 			The Solution used to store the DXF elements.
	 * @param commandModule
	 * 			The CommandModule used to import the DXF elements inside ICE.
	 */
	public OptimizedDXFParser(Solution dwgSolution, CommandModule commandModule)
	{
		super(dwgSolution, commandModule);
		dxf = new DXFEntity("DXF(DWG) Ent", Solution.typeObjectByName("DXF_Entity_Type"));
	}
	
	/**
	 * Imports a DWG file. Every block-table record is read into the single DXFEntity, then
	 * afterClose hands the result to the command module. If the user cancels at the
	 * unsupported-character prompt, this throws DxfImportUserInterruptionException before any
	 * progress window opens or any entity is read.
	 */
	public void readDXFDWGFile(File dwgFile, Unit defaultUnit) throws FileNotFoundException, IOException,
                                                                       DxfImportUserInterruptionException
    {
    	//Read the DWG file.
        setStartTime(System.currentTimeMillis());
        RealDWG dwgFacade = new RealDWG(dwgFile);
        dwgFacade.loadFile();

        Set<IceAcDbBlockTableRecord> blocks = dwgFacade.getIceBlockTable().getBlocks();
        
        // The whole file is checked before any entity is read, so cancelling here imports nothing.
        if (isInvalidXMLCharacterEncountered(blocks))
        {
            String msg = "The file selected for import contains at least one character\n" +
                    "that is not supported in ICE. Each unsupported character\n" +
                    "will be replaced by &&.\n\n" +
                    "Click OK to import the file, or Cancel to stop the import.";
            int answer = IceOptionPane.showConfirmDialog(IceApp.getAMainWindow(), msg,
                    "Unsupported Character Encountered",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

            // Any answer other than CANCEL_OPTION goes on with the import, including closing the
            // dialog.
            if (answer == JOptionPane.CANCEL_OPTION)
            {
                throw new DxfImportUserInterruptionException("Invalid XML characters encountered.");
            }
            else
            {
                replaceInvalidXMLCharacters(blocks);
            }
        }

        //Start the progress window
        IceProgressManager.startProgressStatus("Loading DWG...", blocks.size(), IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
        int progress = 0;

        for (IceAcDbBlockTableRecord block : blocks)
        {
            String blockName = block.getName();
            // Model-space and paper-space layouts are not block definitions. Their entities go
            // straight into the top-level entity because currDXFBlock is null for them.
            if (!blockName.equals(IceAcDbConstants.MODEL_SPACE_BLOCK_NAME_1) &&
                !blockName.equals(IceAcDbConstants.MODEL_SPACE_BLOCK_NAME_2) &&
                !blockName.startsWith(IceAcDbConstants.PAPER_SPACE_BLOCK_NAME_PREFIX_1, 0) &&
                !blockName.startsWith(IceAcDbConstants.PAPER_SPACE_BLOCK_NAME_PREFIX_2, 0))
            {
                // addBlock makes this block current, so the entities read next are stored in its
                // definition. The reset afterwards keeps the next record's entities out of it.
                addBlock(block.getOrigin(), blockName);
                readEntitiesFromDWG(dwgFacade, block, defaultUnit);
                resetCurrDXFBlock();
            }
            else
            {
                readEntitiesFromDWG(dwgFacade, block, defaultUnit);
            }

            // Progress counts block records, matching the blocks.size() total given when the
            // window was opened.
            progress++;
            IceProgressManager.updateProgressStatus(progress, IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
        }

        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
        setEndTime(System.currentTimeMillis());

        logger.trace("DWG file is imported: " + dwgFile.toString());
        logger.trace("Total time taken to parse DWG file: "
                + ((float) (getEndTime() - getStartTime()) / 1000) + " seconds");

        // Send profiling data
        Map<String, String> data = new HashMap<String, String>();
        // The key is the import time and the value counts block records, not entities.
        data.put(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz").format(new Date(System.currentTimeMillis())),
                blocks.size() + " objects");
        ProfileBroker.getProfileBroker().add("dwgImports", data);

        afterClose();
    }
	
	/**
	 * Returns true at the first text code point that XML 1.0 cannot hold. Only IceAcDbText
	 * entities are inspected.
	 */
	protected boolean isInvalidXMLCharacterEncountered(Set<IceAcDbBlockTableRecord> blocks)
	{
		for (IceAcDbBlockTableRecord block : blocks)
		{
			for (IceAcDbEntity entity : block.getEntities())
			{
				if (entity instanceof IceAcDbText)
				{
					// Iterating code points keeps a surrogate pair together, so a supplementary
					// character is tested as one value.
					for (int point : ((IceAcDbText) entity).getTextString().codePoints().toArray())
					{
						if (!XMLWriter.isValidXml10Character(point))
								return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Rewrites each text entity in place, replacing every invalid code point with "&&". For
	 * example, "A", an invalid point, then "B" becomes "A&&B". Valid characters are kept
	 * unchanged.
	 */
	private void replaceInvalidXMLCharacters(Set<IceAcDbBlockTableRecord> blocks)
	{
		for (IceAcDbBlockTableRecord block : blocks)
		{
			for (IceAcDbEntity entity : block.getEntities())
			{
				if (entity instanceof IceAcDbText)
				{
					IceAcDbText textEntity = (IceAcDbText) entity;
					String txtAsBuilt = textEntity.getTextString();
					StringBuilder newBuilder = new StringBuilder();
					for (int point : txtAsBuilt.codePoints().toArray())
					{
						if (XMLWriter.isValidXml10Character(point))
								newBuilder.appendCodePoint(point);
						else
							newBuilder.append("&&");
					}
					textEntity.setTextString(newBuilder.toString());
				}
			}
		}
	}
	
	private void readEntitiesFromDWG(RealDWG dwgFacade, IceAcDbBlockTableRecord block, Unit defaultUnit)
	{
		Map objMap = dwgFacade.getAcdbObjects();
		
		for (IceAcDbEntity entity : block.getEntities())
		{
			IceAcDbObject layerObj = null;
			// Layers are looked up by id in the file's object map. An entity whose layer id is not
			// in the map is filed under "Unknown".
			layerObj = (IceAcDbObject) objMap.get(entity.getLayerId());

			String layerName = "Unknown";
            if (layerObj != null)
                layerName = layerObj.getName();

            // The entity calls back into this parser's add methods, which choose the current block
            // or the top level from currDXFBlock.
            entity.addEntityToDXFEntity(this, dwgFacade, layerName, defaultUnit);
		}
	}
	
    /**
     * Adds an arc to the DXFEntity with the given parameters.
     * p1 is the center point of the arc. radius is the radius of the arc. startAngle the angle in degrees from the
     * positive X-axis to the arc segment's starting point. endAngle is the angle in degrees from the positive X-axis to
     * the arc segment's ending point. layerName is the layer associated with this arc.
     */
    @Override
    public void addArc(Point3f p1, float radius, float startAngle, float endAngle, String layerName) {
        // Out-of-range geometry is dropped without notice. removedInvalidObjects reports that it
        // happened.
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        DXFArc arc = new DXFArc(p1, radius, startAngle, endAngle);
        arc.setLayerId(dxf.getLayerId(layerName));
        if (currDXFBlock == null)
            dxf.addArc(arc);
        else
            currDXFBlock.addArc(arc);
    }

    @Override
    protected void resetCurrDXFBlock() {
        // The base class keeps its own current block. Both must be cleared, or later entities
        // would still land in the finished block.
        super.resetCurrDXFBlock();
        currDXFBlock = null;
    }

    /**
     * Adds a block reference to the DXFEntity with the given parameters. The insertion coordinate system is the start
     * point of the insert. blockName is the block name of the block being referenced and layerName is the
     * layer associated with this block reference. If currDXFBlock is null the DXFEntity will be used, otherwise, the
     * currDXFBlock will be used
     */
    @Override
    public void addBlockReference(Point3f p1, float xinc, float yinc, float zinc, float rotation, String blockName,
            String layerName, float xdir, float ydir, float zdir) {
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        // xinc is passed on its own, while yinc, zinc and rotation are packed into one vector in
        // that order. The direction goes into a second vector.
        currBref = new DXFBref(p1, xinc, new Vector3f(yinc, zinc, rotation), blockName, new Vector3f(xdir, ydir, zdir));
        addBrefToDXFEntity(blockName, layerName);
    }

    /**
     * Adds a block reference (parsed from DWG file) to the DXFEntity with the given parameters. blockTransform is the
     * transform relative to the host entity. blockName is the block name of the block being referenced and layerName is
     * the layer associated with this block reference. If currDXFBlock is null the DXFEntity will be used, otherwise,
     * the currDXFBlock will be used
     */
    public void addBlockReference(String blockName, String layerName, Matrix4f blockTransform) {
        // The DWG form takes a full transform and has no bounds check.
        currBref = new DXFBref(blockName, blockTransform);
        addBrefToDXFEntity(blockName, layerName);
    }
    
    /**
     * currBref must already be set. A reference whose name matches the block being defined,
     * ignoring case, goes to the top level rather than into that block, so a block never holds a
     * child reference to itself.
     */
    private void addBrefToDXFEntity(String blockName, String layerName) {
        currBref.setLayerId(dxf.getLayerId(layerName));
        if (currDXFBlock != null) {
            if (blockName.equalsIgnoreCase(currDXFBlock.getBlockName())) {
                dxf.addBref(blockName, currBref);
            }
            else {
                currDXFBlock.addChildBref(blockName, currBref);
            }
        }
        else {
            dxf.addBref(blockName, currBref);
        }
    }

    /**
     * Adds an attribute to the last block ref added to the dxfEntity
     * 
     * @param attrName
     *            The name of the attribute.
     * @param attrValue
     *            The value of the attribute.
     */
    public void addAttributesToCurrentBref(String attrName, String attrValue) {
        // Attributes go to the most recent reference. Any that arrive before a reference has been
        // added are dropped.
        if (currBref == null)
            return;
        currBref.addAttribute(attrName, attrValue);
    }

    /**
     * Adds a line to the DXFEntity with the given parameters. p1 is the start coordinate of the line and p2 is the end
     * point of the line. layerName is the layer associated with this line. If currDXFBlock is null the DXFEntity will
     * be used, otherwise, the currDXFBlock will be used
     */
    @Override
    public void addLine(Point3f p1, Point3f p2, String layerName) {
        if (pointIsOutOfBounds(p1) || pointIsOutOfBounds(p2)) {
            return;
        }
        DXFLine line = new DXFLine(p1, p2);
        line.setLayerId(dxf.getLayerId(layerName));
        if (currDXFBlock == null)
            dxf.addLine(line);
        else
            currDXFBlock.addLine(line);
        // Only lines add to the inherited lineCount.
        lineCount++;
    }

    /**
     * Adds a circle to the DXFEntity with the given parameters.
     * p1 is the center point of the circle. radius is the radius of the circle. layerName is the layer associated with
     * this circle. If currDXFBlock is null the DXFEntity will be used, otherwise, the currDXFBlock will be used
     */
    @Override
    public void addCircle(Point3f p1, float radius, String layerName) {
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        DXFCircle circle = new DXFCircle(p1, radius);
        circle.setLayerId(dxf.getLayerId(layerName));
        if (currDXFBlock == null)
            dxf.addCircle(circle);
        else
            currDXFBlock.addCircle(circle);
    }

    /**
     * Adds text to the DXFEntity with the given parameters. p1 is the start coordinate of the text and text is the text
     * string. layerName is the layer associated with this text. If currDXFBlock is null, the dxf entity will be used,
     * otherwise currDXFBlock will be used
     */
    @Override
    public void addText(Point3f p1, String text, String layerName, float heightMult, float rotation) {
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        DXFText textObj = new DXFText(text, p1, heightMult, rotation);
        textObj.setLayerId(dxf.getLayerId(layerName));
        if (currDXFBlock == null)
            dxf.addText(textObj);
        else
            currDXFBlock.addText(textObj);
    }

    /**
     * Adds a lwpolyline to the DXFEntity with the given parameters. nVerts is the number of vertex points, float[] xVals
     * is an array of all X coordinates, which should be in sequential order. float[] yVals is an array of all Y
     * coordinates, which should be in sequential order and layerName is the layer associated with this lwpolyline. If
     * currDXFBlock is null the DXFEntity will be used, otherwise, the currDXFBlock will be used
     */
    @Override
    public void addLWPolyLine(int nVerts, int flags, float[] xVals, float[] yVals, String layerName) {

        // flags == 1 marks a closed polyline, and only that exact value closes it. A closed shape
        // gets one extra vertex equal to the first. For example, nVerts 3 with flags 1 gives 4
        // points and an 8-float array: the loop fills indices 0 to 5, and indices 6 and 7 repeat 0
        // and 1.
        int numEntities = nVerts + (flags == 1 ? 1 : 0);
        float[] pointArray = new float[numEntities * 2];
        int counter = 0, counter2 = 0;
        // The loop runs nVerts times whatever the flags, so xVals and yVals need at least nVerts
        // entries.
        for (int i = 0; i < numEntities - (flags == 1 ? 1 : 0); i++) {
            // One out-of-range coordinate drops the whole polyline, not just that vertex.
            if (floatIsOutOfBounds(xVals[counter2]) || floatIsOutOfBounds(yVals[counter2])) {
                return;
            }
            pointArray[counter] = xVals[counter2];
            counter++;
            pointArray[counter] = yVals[counter2];
            counter++;
            counter2++;
        }
        if (flags == 1) {//needs to add one more vertex, identical to the first one!
            pointArray[pointArray.length - 2] = pointArray[0];
            pointArray[pointArray.length - 1] = pointArray[1];
        }
        DXFLWPolyLine lwpl = new DXFLWPolyLine(pointArray);
        lwpl.setLayerId(dxf.getLayerId(layerName));
        if (currDXFBlock == null) {
            dxf.addLWPLine(lwpl);
        }
        else {
            currDXFBlock.addLWPLine(lwpl);
        }
    }

    /**
     * Adds a block to the DXFEntity with the given parameters. The block coordinate system is the start point
     * (insertion point) of the block. name is the block name of the block being defined.
     */
    @Override
    public void addBlock(Point3f p1, String name) {
        // When the origin is rejected, no block is created and currDXFBlock keeps its previous
        // value.
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        currDXFBlock = new DXFBlock(name);
        // The origin is copied, so later changes to the caller's point do not move the block.
        currDXFBlock.setIP(new Point3f(p1));
        // The new block becomes current, and entities added after this go into it until
        // resetCurrDXFBlock.
        dxf.addBlock(name, currDXFBlock);
    }

    /**
     * Adds an attribute tag: the text is added when visible, and the tag is stored as an attribute of the current
     * block reference.
     */
    @Override
    public void addTag(Point3f p1, float heightMult, float rotation, String textString, String layerName,
            boolean visible, String tagString) {
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        DXFText textObj = new DXFText(textString, p1, heightMult, rotation);
        textObj.setLayerId(dxf.getLayerId(layerName));
        // A hidden tag adds no text but still records its value on the current reference.
        if (visible) {
            if (currDXFBlock == null) {
                dxf.addText(textObj);
            }
            else {
                currDXFBlock.addText(textObj);
            }
        }
        if (currBref != null) {
            currBref.addAttribute(tagString, textString);
        }
    }

    /**
     * Unlike the overload above, this one records no attribute on currBref, and the prompt is not
     * used.
     */
    @Override
    public void addTag(Point3f p1, float heightMult, float rotation, String textString, String layerName,
            boolean visible, String tagString, String prompt) {
        if (pointIsOutOfBounds(p1)) {
            return;
        }
        DXFText textObj = new DXFText(textString, p1, heightMult, rotation);
        textObj.setLayerId(dxf.getLayerId(layerName));
        if (visible) {
            if (currDXFBlock == null) {
                dxf.addText(textObj);
            }
            else {
                currDXFBlock.addText(textObj);
            }
        }
    }

    /**
     * Returns the Ice2DNode that contains the structured information of the DXF file, or null if there is no
     * DXFEntity.
     */
    @Override
    public Ice2DNode get2DNode() {
        if (dxf != null)
            return dxf.getIce2DNode();
        return null;
    }

    @Override
    public void afterClose() {
        super.afterClose();
        CommandModule currentCmdMod = getCommandModule();
        // A canceled parse adds nothing to the solution and runs no command.
        if (!canceled) {
            // Order matters here: the base point is set, the entity added and the command run
            // before the solution is cleared and unused blocks are removed.
            dxfSolution.setBasePoint(dxfSolution.centerEntitiesAroundAbstractCenter());
            if (dxf != null)
                dxfSolution.addEntity(dxf);
            if (currentCmdMod != null) {

                currentCmdMod.executeAddSolutionCommand(this, dxfSolution, new Point3f());
            }
            dxfSolution.clearSolution();
            if (dxf != null)
                DXFEntity.cleanupUnusedBlocks(dxf.getSolution());
        }
    }
    
    /**
     * 
     * @return the DXFentity represented by this DXF parser
     */
    public DXFEntity getDXFEntity()
    {
    	return dxf;
    }
    
    /*Coordinates beyond +/-1E7 are rejected*/
    private boolean pointIsOutOfBounds(Point3f p) {
        if (floatIsOutOfBounds(p.x) || floatIsOutOfBounds(p.y) || floatIsOutOfBounds(p.z))
            return true;
        return false;
    }

    private boolean floatIsOutOfBounds(float val) {
        // The limit is exclusive: exactly 1E7 or -1E7 is accepted, while 10000001 is rejected.
        float leastextreme = 10000000;
        boolean out;
        out = val > leastextreme || val < -leastextreme;
        if (out) {
            // The flag is never reset here, so it covers the whole life of this parser.
            objectsOutsideBounds = true;
        }
        return out;
    }

    /**
     * True once any coordinate has been rejected.
     */
    public boolean removedInvalidObjects() {
        return objectsOutsideBounds;
    }
}
