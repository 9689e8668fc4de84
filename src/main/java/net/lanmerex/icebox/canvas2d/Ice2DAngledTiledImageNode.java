package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * Tiled image node that uses the given Shape as the painting shape
 * for the parent Ice2DTiledImageNode.
 */
public class Ice2DAngledTiledImageNode extends Ice2DTiledImageNode
{
    protected Shape shape;
    

    /**
     * Defaults to no image rotation, scale 1 and no tint.
     */
    public Ice2DAngledTiledImageNode(String id, TransformableEntity entity, Matrix4f depthMatrix, BufferedImage image,
            Shape shape, float scaleXFactor, float scaleYFactor)
    {
    	this(id,entity,depthMatrix,image,shape,scaleXFactor,scaleYFactor,0,1,null);
    }
    /**
     * The Shape is used as the painting shape for the parent Ice2DTiledImageNode.
     * @param tintColor null allowed
     */
    public Ice2DAngledTiledImageNode(String id, TransformableEntity entity, Matrix4f depthMatrix, BufferedImage image,
            Shape shape, float scaleXFactor, float scaleYFactor,float imageRot, float scale, Color tintColor)
    {
        super(id,entity,depthMatrix,image,scaleXFactor,scaleYFactor,imageRot,scale, tintColor);
        
        this.shape = shape;
        
    }

    @Override
    protected Shape getPaintingShape()
    {
        return shape;
    }
}
