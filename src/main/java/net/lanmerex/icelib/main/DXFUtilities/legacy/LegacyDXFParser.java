/*
 * Receives the parse callbacks of the ParseDXF base and turns each drawing primitive into a
 * solution entity. The constructor creates six container entities and adds them to the solution.
 * While no block entity is current (the inherited blockEntity is null), each primitive goes into
 * the container for its kind or straight into the solution. Inside a block, the primitive is
 * solved and a clone is attached to that block. Arcs, circles, block references and polylines on
 * an excluded layer are dropped, layer "0" is renamed "None", and attribute tags that carry a tag
 * string are gathered into a list.
 */
package net.lanmerex.icelib.main.DXFUtilities.legacy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.DXFUtilities.BlockEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFAttribute;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.ParseDXF;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.lwgeometricentities.LWGeometricEntity;

public class LegacyDXFParser extends ParseDXF {
	
	/**
	 * Filled only by the eight-argument addTag and handed out by getAttributes.
	 */
	private List<DXFAttribute> attributes;
	
	/**
	 * Top-level containers, one per kind; they are added to dxfSolution in the constructor, so
	 * later addToTree calls land in the solution tree.
	 */
	private LWGeometricEntity lwBlockEntity;
	private LWGeometricEntity lwLineEntity;
	private LWGeometricEntity lwArcEntity;
	private LWGeometricEntity lwCircleEntity;
	private LWGeometricEntity lwTextEntity;
	private LWGeometricEntity lwPLineEntity;
	
	public LegacyDXFParser(DXFFile dxfFile, Solution solution, CommandModule cm) throws FileNotFoundException, IOException {
		super(dxfFile, solution, cm);
		
		attributes = new ArrayList<DXFAttribute>();
		
		// lightweight container entities added to the solution tree
		lwBlockEntity  = new LWGeometricEntity("LW BlockEntity");
		dxfSolution.add(lwBlockEntity);
		lwLineEntity   = new LWGeometricEntity("LW LineEntity");
		dxfSolution.add(lwLineEntity);
		lwArcEntity    = new LWGeometricEntity("LW ArcEntity");
		dxfSolution.add(lwArcEntity);
		lwCircleEntity = new LWGeometricEntity("LW CircleEntity");
		dxfSolution.add(lwCircleEntity);
		lwTextEntity   = new LWGeometricEntity("LW TextEntity");
		dxfSolution.add(lwTextEntity);
		lwPLineEntity = new LWGeometricEntity("LW PlineEntity");
		dxfSolution.add(lwPLineEntity);
	}

	@Override
	public void addArc(Point3f center, float radius, float startAngle, float endAngle, String layer) {
		// A null or excluded layer drops the arc entirely, and arcCount is not incremented.
		if(layer != null && !layersNotToImportVector.contains(layer)) {
		    ArcEntity arc = new ArcEntity("Arc", Solution.typeObjectByName("ArcType"));
			arc.setBasePoint(center);
			arc.setRadius(radius);
			arc.setStartAngle(startAngle);
			arc.setEndAngle(endAngle);
			// The rename happens after the exclusion check, so the exclusion list is matched
			// against the raw name "0".
			if(layer.equalsIgnoreCase("0")) {
				layer = "None";
			}
			arc.setLayerName(layer);
			
			// Inside a block definition the arc is solved first, and the block receives a clone
			// rather than this instance.
			if(blockEntity != null){
				arc.solve();
				blockEntity.addToTree((EntityObject)arc.clone());
			} else{
				lwArcEntity.addToTree(arc);
			}
			arcCount++;
		}
	}

	@Override
	public void addBlockReference(Point3f insertionPoint, float rotation, float scaleX, float scaleY, float scaleZ, String referenceBlockName, String layer, float extrusionDirectionX, float extrusionDirectionY, float extrusionDirectionZ) {
		try{
			// An unknown name makes blocks.get return null, so clone throws and the catch below
			// runs. This happens before the layer check, so a missing block is recorded even when
			// its layer is excluded.
			BlockEntity blockReference = (BlockEntity)(blocks.get(referenceBlockName).clone());
			
			if(layer != null && !layersNotToImportVector.contains(layer)) {
				blockReference.setScaleVector(scaleX, scaleY, scaleZ);
				blockReference.setBasePoint(insertionPoint);
				
				// Degrees are converted to radians, e.g. 90 becomes about 1.5708.
				blockReference.setRotation((float)Math.toRadians(rotation));
				blockReference.setXDimension(scaleX);
				blockReference.setYDimension(scaleY);
				blockReference.setZDimension(scaleZ);
				
				blockReference.setLayerName(layer);
				// The reference's id is the name of the referenced block.
				blockReference.setId(referenceBlockName);
				
				insertCount++;
				
				if(blockEntity != null){
					blockEntity.addToTree(blockReference);
				} else{
					lwBlockEntity.addToTree(blockReference);
				}
			}
		}catch(NullPointerException nlpex){
			if(referenceBlockName != null){
				missingBlocks.put(referenceBlockName,blockEntity);
			}
		}
	}

	@Override
	public void addLine(Point3f startPoint, Point3f endPoint, String layer) {
		// Lines skip the exclusion-list check. A null layer still yields a line, just with no
		// layer name set, and every call increments lineCount.
		LineEntity line = new LineEntity("Line", Solution.typeObjectByName("LineType"));
		line.setStartPoint(startPoint);
		line.setEndPoint(endPoint);
		
		if(layer != null) {
			if(layer.equalsIgnoreCase("0")) {
				layer = "None";
			}
			line.setLayerName(layer);
		}
			
		if(blockEntity != null) {
			line.solve();
			blockEntity.addToTree((EntityObject)line.clone());
		}
		else{
			lwLineEntity.addToTree(line);
		}
		lineCount++;
	}

	@Override
	public void addBlock(Point3f ip, String name) {
	}

	@Override
	public void addCircle(Point3f center, float radius, String layer) {
		
		if(layer != null && !layersNotToImportVector.contains(layer)) {
			CircleEntity circle = new CircleEntity("Circle", Solution.typeObjectByName("CircleType"));
			circle.setRadius(radius);
			circle.setStartPoint(center);
			// The end point is placed at the center minus the radius on x and y with z 0, e.g.
			// center (10,5) and radius 2 give (8,3,0).
			circle.setEndPoint(center.x-radius, center.y-radius, 0);
			if(layer != null){
				if(layer.equalsIgnoreCase("0"))
					layer = "None";
				circle.setLayerName(layer);
			}
			if(blockEntity != null){
				circle.solve();
				blockEntity.addToTree((EntityObject)circle.clone());
			}else{
				lwCircleEntity.addToTree(circle);
			}
			
		}
	}
	
	@Override
	public void addText(Point3f location, String value, String layer, float rotation, float height) {
		// Text at height 0.1 or less, or with an empty value, is discarded; a null value throws
		// here.
		if( height > 0.100f && value.length() > 0){
			// With the doubling below, a height of 2.5 gives a font size of 5.0.
			TextEntity text = new TextEntity("Text", Solution.typeObjectByName("TextType"));
			
			// font size is twice the DXF text height
			text.setFont(text.getFont().deriveFont(height*2));
			
			text.setBasePoint(location);
			text.setText(value);
			// Degrees are converted to radians.
			text.setRotation((float)Math.toRadians(rotation));
	
			if(layer != null) {
				if(layer.equalsIgnoreCase("0")) {
					layer = "None";
				}
				text.setLayerName(layer);
			}
			
			// Inside a block, text is kept whatever its layer. At top level it is added directly
			// to the solution only when its layer is non-null and not excluded, yet textCount
			// grows either way.
			if(blockEntity != null){
				text.solve();
				blockEntity.addToTree((EntityObject)text.clone());
			}else{
				if(layer != null && !layersNotToImportVector.contains(layer)) {
					dxfSolution.addEntity(text, false);
				}
			}
			textCount++;
		}
	}
	
	@Override
	public void addLWPolyLine(int numVertices, int closed, float[] xVector, float[] yVector,String layer) {
		// The polyline is split into one line per consecutive vertex pair, plus a closing line
		// when closed is 1: 4 closed vertices give 4 lines, and 0 or 1 vertices give none.
		if(layer != null && !layersNotToImportVector.contains(layer)) {
			int		i = 1;
			Point3f point1 = new Point3f();
			Point3f point2 = new Point3f();
			
			for( ; i < numVertices; i++) {
				point1.set(xVector[i - 1], yVector[i-1], 0);
				point2.set(xVector[i]    , yVector[i], 0);
				
				LineEntity tempLine = new LineEntity("Line", Solution.typeObjectByName("LineType"));
				tempLine.setStartPoint(point1);
				tempLine.setEndPoint(point2);
				
				// This renames on the first pass, so later checks of the exclusion list test
				// "None" rather than "0".
				if(layer.equalsIgnoreCase("0")) {
					layer = "None";
				}
				tempLine.setLayerName(layer);
				
				if(blockEntity != null && layer != null && !layersNotToImportVector.contains(layer)) {
					tempLine.solve();
					blockEntity.addToTree((EntityObject)tempLine.clone());
				} else{
					// Top-level segments go to the polyline container.
					lwPLineEntity.addToTree(tempLine);
				}
			}
		
			// The closing segment runs from the first vertex to the last. At top level it is added
			// directly to the solution, not to the polyline container.
			if(closed == 1) {
				point1.set(xVector[0]                 , yVector[0]                  , 0);
				point2.set(xVector[numVertices - 1]   , yVector[numVertices - 1]    , 0);
				
				LineEntity tempLine = new LineEntity("Line", Solution.typeObjectByName("LineType"));
				tempLine.setStartPoint(point1);
				tempLine.setEndPoint(point2);
				if(layer.equalsIgnoreCase("0")) {
					layer = "None";
				}
				tempLine.setLayerName(layer);
				
				if(blockEntity != null && layer != null && !layersNotToImportVector.contains(layer)) {
					tempLine.solve();
					blockEntity.addToTree((EntityObject)tempLine.clone());
				} else if(layer != null && !layersNotToImportVector.contains(layer)){
					dxfSolution.addEntity(tempLine, false);
				}
			}
		}
	}
	
	/**
	 * Tags without a tag string are ignored.
	 */
	@Override
	public void addTag(Point3f tagIP, float rotationAngle,
			float textHeight, String textStyle, String value,
			boolean visible, String layer) {
	}
	
	@Override
	public void addTag(Point3f tagIP, float rotationAngle,
			float textHeight,String textStyle, String value,
			boolean visible, String tagstring, String layer) {
		
		// Every such tag is kept, whatever its layer or the current block.
		DXFAttribute attribute = new DXFAttribute(tagstring,layer,textStyle,textHeight,tagIP,rotationAngle,value,visible);
		
		attributes.add(attribute);
	}

	@Override
	public Ice2DNode get2DNode() {
		// This parser produces no 2D node.
		return null;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<DXFAttribute> getAttributes() {
		return attributes;
	}
}
