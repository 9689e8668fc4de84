/*
 * Adapts block references selected in a CAD document, reached through a COM bridge, into BlockRef
 * objects. The constructor caches the document's block definitions by name. getSelectedBlockRefs
 * wraps each selected reference in the inner CADBlockRef. That class reads name, attributes and
 * transform parts from the COM object, and resolves children and vertices through the cached
 * definition map. COM errors are mostly logged and answered with defaults or null instead of being
 * thrown.
 */
package net.lanmerex.icelib.dataimport;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jcw.AutoCAD.AcadAttributeReference;
import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadBlockReference;
import jcw.AutoCAD.AcadEntity;
import jcw.AutoCAD.IAcadBlockReference;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.CADUtilities;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

public class CADInstaBlocker extends InstaBlocker {

	private static Logger logger = Logger.getLogger(CADInstaBlocker.class);
	
	/**
	 * getChildBlockRefs treats entities whose getEntityType equals this value as nested block
	 * references.
	 */
	private static final int BLOCK_REF_TYPE = 7;
	private ICadIceDocumentListener docListener;
	private Map<String, AcadBlock> blocksInDoc; //map of all of the blocks in the document.
	
	
	public CADInstaBlocker(ICadIceDocumentListener docListener) {
		this.docListener = docListener;
		// Block definitions are fetched once here and cached by name. A COM failure is only
		// logged, and construction still completes.
		try {
			this.blocksInDoc = CADUtilities.getBlocksInDoc(docListener);
		} catch (ComJniException e) {
			logger.error("Unable to get the blocks listed in the AutoCAD document.", e);
		}
	}
	
	@Override
	public Collection<BlockRef> getSelectedBlockRefs(){
		Collection<BlockRef> selectedBlockRefs = new ArrayList<BlockRef>();
		for (IAcadBlockReference acadBlockRef : this.docListener.getDocController().getSelectedBlocks()) {
			selectedBlockRefs.add(new CADBlockRef(acadBlockRef));
		}
		return selectedBlockRefs;
	}
	
	/**
	 * Wraps one COM block reference. Attribute references are captured once, at construction,
	 * while name, insertion point, rotation and scale are read from the COM object on each call.
	 */
	class CADBlockRef implements BlockRef{

		private IAcadBlockReference blockRef;
		private HashMap<String,AcadAttributeReference> blockAtts;
		
		CADBlockRef(IAcadBlockReference blockRef){
			this.blockRef = blockRef;
			this.blockAtts= CADUtilities.getAttributesFromBlockReference(blockRef);
		}
		
		@Override
		public boolean attributeCodeExists(String attributeCode) {
			return blockAtts.containsKey(attributeCode);
		}

		@Override
		public void delete() {
			try {
				blockRef.delete();
				blockRef.release();
			} catch (ComJniException e) {
				// An "Object was erased" failure means the entity is already gone, so it is not
				// logged. Any other failure is logged as a warning and never thrown.
				if(!e.getMessage().contains("Object was erased")){
					logger.warn("Error occured while removing link to block reference [" + blockRef + "]", e);
				}
			}
		}

		@Override
		public String getAttributeValue(String attributeCode) {
			AcadAttributeReference ref =  blockAtts.get(attributeCode);
			if(ref != null ){
				try {
					return ref.getTextString();
				} catch (ComJniException e) {
					logger.error("Error occured while converting AcadAttribute to string",e);
				}
			}
			// Null is returned both for an unknown code and for a text read that failed.
			return null;
		}

		private Point3f getBasePt(){
			Point3f pt = new Point3f();
			try {
				pt = ConversionUtilities.getIcePoint(blockRef.getInsertionPoint());
			} catch (ComJniException e) {
				logger.warn("Unable to convert cad insert point to ice point. Just going to leave it at (0,0,0)");
			}
			return pt;
		}
		
		@Override
		public String getBlockName() {
			try {
				return blockRef.getName();
			} catch (ComJniException e) {
				logger.warn("Unable to get the block name from the block reference");
			}
			return null;
		}

		@Override
		public Collection<BlockRef> getChildBlockRefs() {
			Collection<BlockRef> children =  new ArrayList<BlockRef>();
			// Children come from the block definition found by this reference's name, not from the
			// reference itself, so references sharing a definition get equivalent children.
			AcadBlock block = blocksInDoc.get(getBlockName());
			try{
				int count = block.getCount();
				for(int i = 0; i < count; i++ ){
					AcadEntity entity = block.item(new Variant(i));
					int entityType = entity.getEntityType();
					if(entityType == BLOCK_REF_TYPE){
						AcadBlockReference brAcadRef = AcadBlockReference.getAcadBlockReferenceFromComPtr(entity.getPtr());
						children.add(new CADBlockRef(brAcadRef));
					}
				}	
			} catch (ComJniException e){
				// After a COM failure, the children gathered before the failing item are still
				// returned.
				logger.warn("Error Occured while trying to get nested block references.");
			}
			
			return children;
		}

		private float getRotation(){
			float rotation = 0f;
			try {
				rotation = (float) blockRef.getRotation();
			} catch (ComJniException e) {
				logger.warn("Unable to get the rotation on the block reference. Assinging 0 value");
			}
			return rotation;
		}
		
		private Vector3f getScale(){
			// Each axis starts at 1 and is read in the order z, y, x. If the y read fails, z keeps
			// the value it read while y and x stay 1.
			Vector3f scale = new Vector3f(1,1,1);
			try {
				scale.z = (float) blockRef.getZScaleFactor();
				scale.y = (float)blockRef.getYScaleFactor();
				scale.x = (float)blockRef.getXScaleFactor();
			} catch (ComJniException e) {
				logger.warn("Unable to get the scale factor from the block reference.");
			}
			return scale;
		}
		
		@Override
		public Collection<Point3f> getVertices() {
			try {
				return CADUtilities.getBlockVertices(blocksInDoc, getBlockName(), docListener);
			} catch (ComJniException e) {
				logger.error("Error occured while getting block vertices.",e);
			}
			return null;
		}

		@Override
		public Matrix4f getBlockTransform() {
			// Rebuilt on every call from the insertion point, rotation and scale, which fall back
			// to the origin, 0 and 1 when a read fails.
			return MathUtilities.calcaulteLocalMatrix(new Vector3f(getBasePt()), getRotation(), getScale(), 1);
		}
	}
}
