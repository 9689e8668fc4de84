/*
 * Warning-icon node that gives its superclass a triangular outline and a PNG stamp image. Both are
 * static and shared by every instance; the outline is built once when the class loads, and the
 * stamp is loaded on the first getAlertStamp call.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class Ice2DPartsIconNode extends Ice2DGVTWarningNode
{
	private static Logger logger = Logger.getLogger(Ice2DGVTWarningNode.class);

	private static IceGVTStamp stamp;
	
	// Triangular outline of the icon
	private static Shape iconShape = new GeneralPath();
	static
	{
		((GeneralPath) iconShape).moveTo(3.3f, -.7f);
		((GeneralPath) iconShape).lineTo(7.15f, 5.9f);
		((GeneralPath) iconShape).lineTo(-.5f, 5.9f);
		((GeneralPath) iconShape).closePath();
	}
	
	public Ice2DPartsIconNode(String id, TransformableEntity entity, Matrix4f matrix, Matrix4f iconMatrix, IceGVTObject gvtObj)
	{
		super(id,entity,matrix,iconMatrix,gvtObj);
	}
	
	@Override
	protected IceGVTStamp getAlertStamp()
	{
		// Loaded only once, so every later call returns the same cached stamp.
		if (stamp == null)
		{
			stamp = IceGVTStamp.createStamp(Path.ICE_2D_ICONS+"Parts.png");
		}
		return stamp;
	}
	
	@Override
	protected Shape getAlertShape()
	{
		return iconShape;
	}

}
