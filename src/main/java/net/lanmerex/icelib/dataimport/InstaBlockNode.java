/*
 * Represents one block reference in a tree of block references, holding part data, child nodes and
 * world-space position, rotation and scale. calculateWorldSpaceValues must run down from the root
 * before the world-space getters or getPositionSignature are used, since those fields start out
 * null. After setModel3DCompare and setEntity, applyTranslationAdjustments takes translations from
 * the compare object's cache or computes them by comparing geometry. It applies the first
 * translation to the entity itself and each further one to a new clone added to the entity's
 * solution tree.
 */
package net.lanmerex.icelib.dataimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaUtilities;
import net.dalmedex.icecore.basemodule.util.Model3DCompare;

public class InstaBlockNode {

    private List<InstaBlockNode> children;
    private String partNumber;
    private String blockName;
    private String catalog;
    private String manufacturer;
    private boolean instablocked;
    private BlockRef blockRef;
    private float positionSignatureFactor = 1;
    
    // Used for 3d geometry comparison
    private Model3DCompare compare;
    private TransformableEntity entity;
    private boolean shouldIterateChildBlocks = true;
    private boolean applyTranslationAdjustments;

    // Values in world space
    private Vector3f basePointWorldSpace;
	private Vector3f rotationWorldSpace;
	private Vector3f scaleWorldSpace;

    public InstaBlockNode() {
        children = new LinkedList<InstaBlockNode>();
        this.instablocked = false;
    }

    public InstaBlockNode(BlockRef blockRef) {
        this.blockRef = blockRef;
        children = new LinkedList<InstaBlockNode>();
        this.instablocked = false;
    }

    /**
     * Rebuilds the child subtree recursively with new nodes but shares the same BlockRef. Only the
     * four part fields are copied; the instablocked flag, world-space values, compare object,
     * entity and other settings start from their defaults.
     */
    public InstaBlockNode(InstaBlockNode node) {
        this(node.blockRef);
        this.setPartNumber(node.getPartNumber());
        this.setBlockName(node.getBlockName());
        this.setCatalog(node.getCatalog());
        this.setManufacturer(node.getManufacturer());

        for (InstaBlockNode n : node.getChildren()) {
            this.addChild(new InstaBlockNode(n));
        }
    }
    
    /**
     * Returns a fresh Point3f copy, unlike the rotation and scale getters, which hand out the
     * stored vectors; it throws before calculateWorldSpaceValues has run, because the field is
     * still null.
     */
    public final Point3f getBasePointWorldSpace() {
		return new Point3f(this.basePointWorldSpace);
	}

	public final Vector3f getRotationWorldSpace() {
		return this.rotationWorldSpace;
	}

	public final Vector3f getScaleWorldSpace() {
		return this.scaleWorldSpace;
	}

    public boolean addChild(InstaBlockNode child) {
        return children.add(child);
    }

    public List<InstaBlockNode> getChildren() {
        return children;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("InstaBlockNode [").append(this.hashCode()).append("]\n");
        b.append("Part Number: ").append(this.partNumber).append("\n");
        b.append("Catalog: ").append(this.catalog).append("\n");
        b.append("Manufacturer: ").append(this.manufacturer).append("\n");
        b.append("Block Name: ").append(this.blockName).append("\n");
        b.append("Block Transform: ").append("\n").append(this.blockRef
                .getBlockTransform()).append("\n");
        b.append("Child Count: ").append(this.children.size());
        return b.toString();
    }

    public boolean isInstablocked() {
        return instablocked;
    }

    /**
     * Searches the whole subtree depth-first and stops at the first instablocked descendant; this
     * node's own flag is not considered.
     */
    public boolean childrenInstablocked() {
        boolean result = false;
        for (InstaBlockNode n : children) {
            if (n.isInstablocked() || n.childrenInstablocked()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setInstablocked(boolean instablocked) {
        this.instablocked = instablocked;
    }

    /**
     * Only deletes the underlying block reference; the instablocked flag is left to
     * setInstablocked.
     */
    public void instablocked() throws InstaBlockException {
        blockRef.delete();
    }

    public void setModel3DCompare(Model3DCompare compareObject) {
    	this.compare = compareObject;
    }

    public void setEntity(TransformableEntity entity) {
    	this.entity = entity;
    }

    /**
     * Returns true if any translation, on a clone or on the entity, changed something, and does
     * nothing when compare or entity is unset. Clones are handled before the original entity, and
     * the solution is fetched once, on the first clone.
     */
    public boolean applyTranslationAdjustments(
    		StringBuffer bldr, InstaUtilities.InstaCounters instacounters) {
        boolean numAdjustments = false;

        if (compare != null && entity != null) {
        	ArrayList<Pair<Float, Point3f>> translations = getTranslations();
        	Solution s = null;
        	
        	// the first translation is applied to the entity itself, the others to clones
        	for (int i = 1; i < translations.size(); i++) {
        		// create a clone
        		TransformableEntity clone = (TransformableEntity) entity.clone();

        		if (s == null) {
        			s = entity.getSolution();
        		}
        		
        		// add the clone to the solution tree
        		s.addToTree(clone);
        		
        		// transform copy
        		if (applyTranslation(translations.get(i),
        				clone, bldr, instacounters)) {
        			    numAdjustments = true;
        		}
        	}
            if (applyTranslation(translations.get(0), 
            		entity, bldr, instacounters)) {
				numAdjustments = true;
			}
        } 
        
        return numAdjustments;
    }

    /**
     * 1. Load geom for IB part
     * 2. Load geom for orig part
     * 3. Compare
     * 4. Translate
     * 
     * @return list of rotation and position pairs to apply
     */
    private ArrayList<Pair<Float, Point3f>> getTranslations() {
    	// check if we have the translations cached
    	if (compare.getCache() != null) {
    		// we have translations ready
    		return compare.getCache();
    	}

		// create a new Collection of ibVerts
		Collection<Point3f> ibVerts =
			Utility3D.getVerticesFromModel(entity);
		   
		// translate between instablocked part and a new part copy
		Model3DCompare compareNew = new Model3DCompare(ibVerts);

		// The NT attribute is parsed as an integer giving the number of splits to try; a
		// non-numeric value throws NumberFormatException.
		if (entity.containsAttributeKey("NT")) {
			int ntcount = Integer.parseInt(entity
					.getAttributeValueAsString("NT"));

			if (ntcount > 1) {

				int sizeHr = compare.compareSizes(compareNew, false);
				int sizeVr = compare.compareSizes(compareNew, true);

				// A split happens only when both size comparisons reach ntcount. The direction
				// flag is false when the vertical result is at least the horizontal one. For
				// example, ntcount 3, sizeHr 4 and sizeVr 5 split with false into 3 parts, and
				// each part caches one translation.
				if ((sizeHr >= ntcount) && (sizeVr >= ntcount)) {
					Model3DCompare[] splits = compare.split(compareNew, ntcount, 
							(sizeVr >= sizeHr ? false : true));
					for (int i = 0; i < ntcount; i++) {
						compare.addToCache(splits[i].getTranslation(compareNew));
					}
					return compare.getCache();

				}
			}
		}

		// Fallback path: a single translation for the whole model is cached, so
		// applyTranslationAdjustments makes no clones.
		compare.addToCache(compare.getTranslation(compareNew));
		return compare.getCache();
	}

    /**
     * Sets the base point from the pair's second element, then rotates by the first element's
     * angle about that new base point; a null element is skipped. If both are null, a warning
     * naming this node is appended to bldr and counted.
     */
    private boolean applyTranslation(Pair<Float, Point3f> myTranslation,
			TransformableEntity clone, StringBuffer bldr,
			InstaUtilities.InstaCounters instacounters) {
		boolean numAdjustments = false;
        // 1. Adjust position by changing basePoint.
        if (myTranslation.second != null) {
        	clone.setBasePointLocal(myTranslation.second);
        	numAdjustments = true;
        } 
        // 2. Adjust rotation
		if (myTranslation.first != null) {
			// transform entity
			clone.changeRotation(myTranslation.first.floatValue(), clone.getBasePoint3f());
			numAdjustments = true;
		}
		if (numAdjustments) {
			clone.setModified(true);
		} else {
			bldr.append(
					"Offset correction could not be applied." +
							" Probably missing 3D asset for node: "
							+ this + "\n");
			instacounters.increaseWarningCount();
		}
		return numAdjustments;
	}

    public void setShouldIterateChildBlocks(boolean iterateChildren) {
        this.shouldIterateChildBlocks = iterateChildren;
    }

    public boolean shouldIterateChildBlocks() {
        return shouldIterateChildBlocks;
    }

	public void setApplyTranslationAdjustments(boolean resolve) {
		this.applyTranslationAdjustments = resolve;
	}

	public boolean isApplyTranslationAdjustments() {
		return applyTranslationAdjustments;
	}

	public void setPositionSignatureFactor(float factor) {
		this.positionSignatureFactor  = factor;
	}

	/**
	 * Scales the world-space base point by positionSignatureFactor, which defaults to 1; for
	 * example, (2, 4, 0) with factor 0.5 gives (1, 2, 0).
	 */
	public Point3f getPositionSignature() {
		Point3f basePoint = getBasePointWorldSpace();
		return new Point3f(basePoint.x * positionSignatureFactor,
							 basePoint.y * positionSignatureFactor,
							 basePoint.z * positionSignatureFactor);
		
	}

	/**
	 * Computes the parent matrix times this node's block transform on a copy, leaving the input
	 * unchanged. It extracts translation, rotation and scale, keeping negative scale, and passes
	 * the composed matrix to each child so the child receives its full chain.
	 */
	public void calculateWorldSpaceValues(Matrix4f matrix) {
		// Add the parent matrix to the node to get its world space transform
		Matrix4f worldTransform = new Matrix4f(matrix);
		worldTransform.mul(this.blockRef.getBlockTransform());
		
		// Get the position, rotation and scale values from the world transform matrix
		this.basePointWorldSpace = new Vector3f();
		this.rotationWorldSpace = new Vector3f();
		this.scaleWorldSpace = new Vector3f();
		MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(worldTransform, basePointWorldSpace, rotationWorldSpace, scaleWorldSpace);

		// Propagate world space calculations down the hierarchy
		for (InstaBlockNode child: this.children) {
			child.calculateWorldSpaceValues(worldTransform);
		}
	}
}
