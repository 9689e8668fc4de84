/*
 * Extends the block reference with an optional 3D rotation vector that is sent only once after
 * each change. setBlockRotation3D records a new, different vector and raises a pending flag.
 * addToData always writes that flag, then writes the vector as three doubles and clears the flag.
 * A second addToData without a new rotation therefore sends the flag as false and no vector.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadBlockRef3DNode extends IceCadBlockRefNode
{

	public final static String TYPE = "BLK_REF_3D";
	private static final String ROTATION_3D = "ROT_3D";
	private static final String IS_ROTATION_3D = "IS_ROT_3D";
	private Vector3f blockRotation3D;
	/**
	 * Pending-send flag: true from a changing setBlockRotation3D call until the next addToData
	 * that writes the vector.
	 */
	private boolean isRotation3D;
	
	public IceCadBlockRef3DNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord blockreferenceRecord, IceCadBlock block,
			Point3f position, float rotation, float xScale, float yScale, float zScale) 
	{
		this(nodeContainer, blockreferenceRecord, block,
				position, rotation, xScale, yScale, zScale,false,null,null);
	}
	
	public IceCadBlockRef3DNode(IceCadNodeContainer nodeContainer, IceCadBlock block,
			Point3f position, float rotation, float xScale, float yScale, float zScale) 
	{
		this(nodeContainer, null, block,
				position, rotation, xScale, yScale, zScale,false,null,null);
	}
	
	public IceCadBlockRef3DNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord blockreferenceRecord, IceCadBlock block,
			Point3f position, float rotation, float xScale, float yScale, float zScale, boolean xClip, Point2f clipLowerLeft, Point2f clipUpperRight) 
	{
		super(nodeContainer, blockreferenceRecord, block, position, rotation, xScale, yScale, zScale, xClip, clipLowerLeft, clipUpperRight);		
		blockRotation3D = null;
		isRotation3D = false;
	}

	
	@Override
	protected void addToData( MessageData data )
	{
	    super.addToData(data);
	    
	    data.putBoolean(IS_ROTATION_3D, isRotation3D);
	    
	    if (isRotation3D && blockRotation3D != null)
	    {
	    	double [] rotationData = {blockRotation3D.x,blockRotation3D.y,blockRotation3D.z};
	    	data.putDoubleArray( ROTATION_3D, rotationData);
	    	isRotation3D = false;
	    }
	}
	
	public Vector3f getBlockRotation3D()
	{
		return blockRotation3D;
	}
	
	@Override
	public void setBlockRotation3D(Vector3f blockRotation3D)
	{
		// A null argument is ignored, and an equal vector (Vector3f.equals compares components)
		// leaves the flag unset, so setting the same rotation again causes no resend.
		if (blockRotation3D != null && !blockRotation3D.equals(this.blockRotation3D))
		{
			isRotation3D = true; // for updates only			
			this.blockRotation3D = blockRotation3D;
		}
	}
	
	@Override
	public String getType() 
	{
		return TYPE;
	}
}
