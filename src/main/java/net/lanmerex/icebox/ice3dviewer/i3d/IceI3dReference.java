/*
 * Places an existing IceI3dShape again under its own Matrix4f instead of holding geometry of its
 * own. setReference accepts only IceI3dShape sources. calcSceneExtents needs both the shape and
 * the transform set before it runs. moveModel shifts the translation on the group's TransformGroup
 * and copies the result back into the matrix.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.i3d.model.I3dExportable;
import net.dalmedex.i3d.model.I3dExportableReference;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Node;

public class IceI3dReference extends IceI3dExportable implements I3dExportableReference
{
    IceI3dShape original;
    /**
     * Stays null until setTransform or setTransformArray is called.
     */
    Matrix4f transform;
    
    public Object getReference()
    {
        return original;
    }

    public void setReference(I3dExportable source)
    {
        // Sources that are not IceI3dShape are ignored, and any earlier reference is kept.
        if(source instanceof IceI3dShape)
        {
            original = (IceI3dShape)source;
        }
    }
    
    public float[] getTransformArray()
    {                        
        return null;
    }
    
    public Matrix4f getTransform()
    {
        return transform;
    }
    
    public void setTransform(Matrix4f transform)
    {
        this.transform=transform;
    }
    
    public void setTransformArray(float[] transform)
    {
        // Matrix4f(float[]) reads 16 values in row-major order.
        setTransform(new Matrix4f(transform));
    }
    
    @Override
    public void calcSceneExtents(IceI3dFactory factory)
    {
        // The coordinates are flat x,y,z triples. Each vertex is transformed into the reusable
        // point and passed to both addMin and addMax, so the factory's bounds cover the placed
        // copy.
        float[] t=original.getShape3D().getGeometry().getCoordinatesData().getData();

        Point3f p = new Point3f();
        for(int j=0;j<t.length;j=j+3)
        {
            p.x=t[j];
            p.y=t[j+1];
            p.z=t[j+2];
            this.transform.transform(p);
            factory.addMin(p);
            factory.addMax(p);
        }
                 
    }
	
    @Override
        public void moveModel(Point3f move)
    {
        // The group's first child must be a TransformGroup; otherwise only the superclass move
        // runs.
        Node trans = groupNode.getChild(0);
        if (trans != null && trans instanceof TransformGroup)
        {
            Transform3D t1 = MathLibraryConversions.toJavaTransform3D(((TransformGroup)trans).getTransform());
            Vector3f v1 = new Vector3f();
            t1.get(v1);
            v1.add(move);
            t1.setTranslation(v1);
            // Writes the moved transform back into the field, so the field must be non-null.
            t1.get(transform);
            ((TransformGroup)trans).setTransform(t1);                
        }
        super.moveModel(move);
    }
}
