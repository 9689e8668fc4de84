/*
 * Insert of a block: it refers to a block table record by id, carries a 16-float transform and
 * collects attached attributes. Emitting resolves the block name through the drawing's object
 * table, scales only the translation of a fresh matrix and adds the reference. It then attaches
 * each attribute to the reference it just added. The order matters: addAttributesToCurrentBref
 * targets whatever reference the parser added last.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;
import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;

public class IceAcDbBlockReference extends IceAcDbEntity {

	private int blockTableRecordId;
	private String blockTableRecordName;
	/**
	 * Filled only through addAttribute; these objects, not attributeIds, are what the emit method
	 * sends to the parser.
	 */
	private List<IceAcDbAttribute> attributes = new ArrayList<IceAcDbAttribute>();
	private List<Integer> attributeIds = new ArrayList<Integer>();
	/**
	 * Handed straight to Matrix4f(float[]), which reads 16 values row by row, so the array must
	 * hold at least 16.
	 */
	private float[] matrixArray;

	public IceAcDbBlockReference() {
	}

	public IceAcDbBlockReference(int handle, int blockid, int layerid, int tableRecordId, float[] matrix) {
		super(handle, blockid, layerid);
		this.blockTableRecordId = tableRecordId;
		this.matrixArray = matrix;
	}

	public int getBlockTableRecordId() {
		return blockTableRecordId;
	}

	public String getBlockTableRecordName() {
		return blockTableRecordName;
	}

	public void setBlockTableRecordName(String name) {
		this.blockTableRecordName = name;
	}

	public void setBlockTableRecord(int blockTableRecord) {
		this.blockTableRecordId = blockTableRecord;
	}

	/**
	 * A new Matrix4f is built on each call, so changing the result leaves matrixArray unchanged.
	 */
	public Matrix4f getMatrix() {
		return new Matrix4f(matrixArray);
	}

	public void addAttributeId(int attrId) {
		attributeIds.add(attrId);
	}

	public List<Integer> getAttributeIds() {
		return attributeIds;
	}

	public void addAttribute(IceAcDbAttribute attr) {
		attributes.add(attr);
	}

	public List<IceAcDbAttribute> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString() + " Block name: " + this.blockTableRecordName + "\n");
		sb.append(this.getMatrix() + "\n");
		sb.append("Attributes:\n");
		for (IceAcDbAttribute att : this.attributes) {
			sb.append("     " + att + "\n");
		}
		sb.append("\n");
		return sb.toString();
	}

	@Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
		// The name comes from the drawing's object lookup by id, not from blockTableRecordName,
		// which this method never reads.
		String blockName = dwg.getAcdbObjects().get(this.getBlockTableRecordId()).getName();
		Matrix4f matrix = this.getMatrix();
		//Scale the translation of the matrix
		matrix.m03 *= unit.getFactor();
		matrix.m13 *= unit.getFactor();
		matrix.m23 *= unit.getFactor();
		p.addBlockReference(blockName, layerName, matrix);
		for(IceAcDbAttribute ad : this.attributes){
			p.addAttributesToCurrentBref(ad.getTag(), ad.getTextString());
		}
	}
}
