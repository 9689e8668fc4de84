/*
 * Works out the world-space directions along which an entity may be dragged, then sends them with
 * the entity's id to every avenue the avenue manager lists. Slots 0, 1 and 2 stand for X, Y and Z,
 * and a null slot means that axis is not draggable. An entity with no drag direction aspect
 * therefore sends three nulls.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.icecore.aspects.IceDragDirectionAspect;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;

public class UpdateDraggableTask implements SceneGraphTransmitter.UpdateTask
{

	private EntityObject entity;
	private long id;
	
	public UpdateDraggableTask(EntityObject entity, long id)
	{
		this.id = id;
		this.entity = entity;
	}

	@Override
	public void execute()
	{
		Vector3f[] dragVectors = new Vector3f[3];
		
		getDraggingVectors(entity, dragVectors);
		
		for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
		{
			avenue.initializeEntityDragState(id, dragVectors);
		}
	}
	
	public static void getDraggingVectors(EntityObject ent, Vector3f[] dragVectors)
	{
		// Check if we have a Drag Direction aspect
		IceDragDirectionAspect dragAspect = ent.findAspect(IceDragDirectionAspect.class);
		
		// If we found one, get its information.
		if(dragAspect != null)
		{
			if(dragAspect.isDraggableX())
			{
				dragVectors[0] = new Vector3f(1.0f, 0.0f, 0.0f);
			}
			
			if(dragAspect.isDraggableY())
			{
				dragVectors[1] = new Vector3f(0.0f, 1.0f, 0.0f);
			}
			
			if (dragAspect.isDraggableZ())
			{
				dragVectors[2] = new Vector3f(0.0f, 0.0f, 1.0f);
			}
		}
		
		// Lastly, apply our transform to our draggability vectors.
		for(int i = 0; i < 3; i++)
		{
			if(dragVectors[i] != null)
			{
				// Matrix4f.transform on a Vector3f applies rotation and scale but not translation;
				// for example, X (1,0,0) under a 90-degree turn about Z becomes (0,1,0).
				ent.getEntWorldSpaceMatrix().transform(dragVectors[i]);
			}
		}
	}
}
