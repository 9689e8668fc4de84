package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;

/**
 * An Ice2DGVTNode that uses the Plan transform
 *
 */
public class Ice2DGVTPlanNode extends Ice2DGVTNode {
	/**
	 * @param name the name of the node
	 * @param entity the entity corresponding to this node
	 * @param worldSpaceMatrix the world space matrix of the node
	 * @param gvtObject the gvtObject corresponding to this node
	 */
	public Ice2DGVTPlanNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix, IceGVTObject gvtObject) {
		super(name, entity, worldSpaceMatrix, gvtObject );
	}

	/**
	 * Overridden to get the Plan transform component
	 * @return the entitiy SVGTransformMatrix, i.e. the Plan transform of the entity
	 */
	protected Matrix4f getEntitySVGTransformMatrix() {
		return entity.getEntitySVGPlanTransformMatrix();
	}
}
