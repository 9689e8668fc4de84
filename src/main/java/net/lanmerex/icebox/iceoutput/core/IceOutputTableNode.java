/*
 * Wraps a table so it can join output. Painting is handed to the table when it reports itself
 * visible. DXF export writes the table outline as polylines, followed by the table's own output
 * nodes.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import javax.media.j3d.Transform3D;

import net.lanmerex.icebox.canvas2d.Ice2DTable;
import net.lanmerex.icelib.main.TransformableEntity;

public class IceOutputTableNode extends IceOutputNode 
{
	private TransformableEntity ent;
	private Ice2DTable node;
	
	public IceOutputTableNode(TransformableEntity ent, Ice2DTable node)
	{
		super(ent);
		this.ent = ent;
		this.node = node;
	}

	@Override
	public void paint( Graphics2D g2d, Transform3D view3D, boolean isPrint, float[] viewport) 
	{
		if (node.isVisible())
		{
			node.paintForOutput(g2d, view3D, isPrint, viewport);
		}
	}
	
	@Override
	public void writeDXFEntity(BufferedWriter writer) throws IOException 
	{
		if (node != null)
		{
			// A temporary shape node built from the table path with the entity's transforms
			// carries the outline; it is recomputed on each export.
			IceOutputShapeNode shapeNode = new IceOutputShapeNode(ent, node.getTablePath(false));
			shapeNode.writeDXFEntity(writer);
			
			List<IceOutputNode> nodes = node.getOutputNodes();
			if (nodes != null && nodes.size() > 0)
			{			
				for (IceOutputNode outNode : nodes)
					outNode.writeDXFEntity(writer);
			}
		}
		
		super.writeDXFEntity( writer );
	}
}
