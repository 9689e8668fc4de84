/*
 * Records geometry as compact DXF objects instead of solution entities. Each primitive gets an
 * integer layer id from a map that numbers layers in first-seen order. Primitives parsed outside a
 * block go to a flat list; those inside the current block, which addBlock sets and
 * resetCurrDXFBlock clears, go into that block. Block references are grouped by referenced name,
 * except that a reference inside a block to some other block is stored as that block's child.
 * Callers read the results through the three getters after parsing.
 */
package net.lanmerex.icelib.main.DXFUtilities.optimized;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFArc;
import net.lanmerex.icelib.main.DXFUtilities.DXFBlock;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFCircle;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.DXFLWPolyLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.icelib.main.DXFUtilities.DXFText;
import net.lanmerex.icelib.main.DXFUtilities.ParseDXF;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class LightweightDXFParser extends ParseDXF {
	
	private ArrayList<DXFObject>         objects;
	/**
	 * Maps a layer name to its id, and layerCount holds the next id to hand out.
	 */
	private HashMap<String, Integer>     layerMap;
	/**
	 * Maps a block name to the references placed at top level or pointing at the block being
	 * defined.
	 */
	private HashMap<String, ArrayList<DXFBref>> brefs;
	/**
	 * Hides the inherited blocks field; every method in this class uses this map.
	 */
	private HashMap<String,DXFBlock>     blocks;
	private int                          layerCount;
	private DXFBlock                     currDXFBlock;

	public LightweightDXFParser(DXFFile dxfFile, Solution dxfSolution, CommandModule cm) throws IOException, FileNotFoundException {
		super(dxfFile, dxfSolution, cm);
		
		objects    = new ArrayList<DXFObject>();		
		layerMap   = new HashMap<String, Integer>();
		brefs      = new HashMap<String, ArrayList<DXFBref>>();
		blocks     = new HashMap<String, DXFBlock>();
		layerCount = 0;
	}
	
	/**
	 * Ids follow first appearance: layers "A", "B", "A" give 0, 1, 0. HashMap accepts a null key,
	 * so a null layer gets its own id.
	 */
	private int getLayerId(String layer) {
		int id = 0;
		Integer val = layerMap.get(layer);
		
		if(val == null) {
			id = layerCount;
			layerCount++;
			layerMap.put(layer, id);
		}
		else {
			id = val;
		}
		
		return id;
	}
	
	@Override
	public void addArc(Point3f center, float radius, float startAngle, float endAngle, String layer) {
		
		DXFArc arc = new DXFArc(center, radius, startAngle, endAngle);
		arc.setLayerId(getLayerId(layer));
		
		if(currDXFBlock == null) {
			objects.add(arc);
		}
		else {
			currDXFBlock.addArc(arc);
		}
		
	}
	
	@Override
	protected void resetCurrDXFBlock(){
		super.resetCurrDXFBlock();
		// Clearing the current block sends later primitives to the top-level list.
		currDXFBlock = null;
	}

	@Override
	public void addBlockReference(Point3f insertionPoint, float rotation, float scaleX, float scaleY, float scaleZ, String referenceBlockName, String layer, float extrusionDirectionX, float extrusionDirectionY, float extrusionDirectionZ) {
		
		DXFBref bref = null;
		
		// Rotation is stored as given, with no conversion to radians.
		bref = new DXFBref(insertionPoint,rotation,new Vector3f(scaleX,scaleY,scaleZ),referenceBlockName,new Vector3f(extrusionDirectionX,extrusionDirectionY,extrusionDirectionZ));
		
		bref.setLayerId(getLayerId(layer));
		
		// A reference to the block currently being defined goes into the top-level map. References
		// to any other block inside a definition stay with the block as children.
		if(currDXFBlock != null) {
			if(referenceBlockName.equalsIgnoreCase(currDXFBlock.getBlockName())) {
				addBref(referenceBlockName, bref);
			}
			else {
				currDXFBlock.addChildBref(referenceBlockName, bref);
			}
		}
		else {
			addBref(referenceBlockName, bref);
		}
		
		
	}

	@Override
	public void addLine(Point3f startPoint, Point3f endPoint, String layer) {

		DXFLine line = new DXFLine(startPoint,endPoint);
			
		line.setLayerId(getLayerId(layer));
		
		if(currDXFBlock == null) {
			objects.add(line);
		}
		else {
			currDXFBlock.addLine(line);
		}
		
		// Lines are the only kind this class counts.
		lineCount++;
	}

	@Override
	public void addBlock(Point3f ip, String name) {
		// The new block becomes current, and its insertion point is copied. A repeated name
		// replaces the earlier map entry.
		currDXFBlock = new DXFBlock(name);
		currDXFBlock.setIP(new Point3f(ip));
		blocks.put(name,currDXFBlock);
	}

	@Override
	public void addCircle(Point3f center, float radius, String layer) {
		
		DXFCircle circle = new DXFCircle(center,radius);
		circle.setLayerId(getLayerId(layer));
		
		if(currDXFBlock == null) {
			objects.add(circle);
		}
		else {
			currDXFBlock.addCircle(circle);
		}
	}
	
	@Override
	public void addTag(Point3f tagIP,
			float rotationAngle,
			float textHeight,
			String textStyle,
			String value,
			boolean visible,
			String tagName){
	}

	@Override
	public void addTag(Point3f tagIP,
			float rotationAngle,
			float textHeight,
			String textStyle,
			String value,
			boolean visible,
			String tagName,
			String tagValue){
		
		DXFText text = new DXFText(textStyle,tagIP,rotationAngle,textHeight);
		text.setLayerId(getLayerId(value));
		
		// Invisible tags are discarded; visible ones follow the same block-or-top-level routing as
		// text.
		if(visible){
			if(currDXFBlock == null) {
				objects.add(text);
			}
			else {
				currDXFBlock.addText(text);
			}
		}
	}

	@Override
	public void addText(Point3f location, String value, String layer, float rotation, float height) {

		DXFText text = new DXFText(value,location,rotation, height);
		text.setLayerId(getLayerId(layer));
		
		if(currDXFBlock == null) {
			objects.add(text);
		}
		else {
			currDXFBlock.addText(text);
		}
	}

	@Override
	public void addLWPolyLine(int numVertices, int closed, float[] x, float[] y, String layer) {
		
		// One extra vertex is reserved when closed. For 3 closed vertices, numElems is 4 and elems
		// has 8 floats: the loop fills indices 0 to 5, and the last pair repeats the first vertex.
		// An open polyline copies all vertices.
		int numElems = numVertices + (closed == 1 ? 1 : 0);
		float[] elems = new float[numElems * 2];

		for(int i = 0, index = 0; i < numElems - (closed == 1 ? 1 : 0); i++) {
			elems[index++] = x[i];
			elems[index++] = y[i];
		}
		
		// close the polyline by repeating the first vertex
		if(closed == 1) {
			elems[elems.length - 2] = elems[0];
			elems[elems.length - 1] = elems[1];
		}
		
		DXFLWPolyLine lwPLine = new DXFLWPolyLine(elems);
		lwPLine.setLayerId(getLayerId(layer));
		
		if(currDXFBlock == null) {
			objects.add(lwPLine);
		}
		else {
			currDXFBlock.addLWPLine(lwPLine);
		}
		
	}
	
	@Override
	public Ice2DNode get2DNode() {
		return null;
	}
	
	public ArrayList<DXFObject> getDXFObjects() {
		return objects;
	}
	
	public HashMap<String, ArrayList<DXFBref>> getBRefs() {
		return brefs;
	}
	
	public HashMap<String, DXFBlock> getBlocks() {
		return blocks;
	}
	
	/**
	 * The list for a block name is created on its first reference.
	 */
	private void addBref(String blockName, DXFBref bref) {
		ArrayList<DXFBref> list = brefs.get(blockName);
		
		if(list == null) {
			list = new ArrayList<DXFBref>();
			brefs.put(blockName, list);
		}
		
		list.add(bref);
	}
}
