package net.lanmerex.icelib.main;

public class DrawingNumberEntity extends TypeableEntity
{
	/**
	 * Creates a new instance of DrawingNumberEntity
	 * @param id
	 * @param type
	 * @param option
	 */
	public DrawingNumberEntity(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	public DrawingNumberEntity buildClone(DrawingNumberEntity newDoorSetEntity)
	{
		super.buildClone(newDoorSetEntity);
		return newDoorSetEntity;
	}

	@Override
	public Object clone() {
		return buildClone(new DrawingNumberEntity(this.getId(), currentType,
				currentOption));
	}

	@Override
	public void solve() {
		// solve must be at the end of the method, as solve of the child should be done last in a recursive way
		
		// calculateDrawing when modified
		if(isModified()){
			// The drawing is computed before super.solve, so children solve with this entity's
			// updated attributes.
			calculateDrawing() ;
		}
		
		super.solve();

	}
	
	/**
	 * Calculates the drawing number by doing what is done in solve without doing all the other steps that aren't necessary
	 */
	public void calculateDrawing()
	{
		/* Find the top level DrawingNumberCalculatable that is not itself a DrawingNumberEntity.
		 * Caution! it is NOT necessarily the parent of this entity
		 */ 
		DrawingNumberCalculatable topLogicalLine;
		DrawingNumberEntity parallelDNE = this;
		do 
		{
			// Climbs past nested DrawingNumberEntity ancestors to the first calculatable that is
			// not one. The result is null if there is none.
			topLogicalLine = parallelDNE.getParent(DrawingNumberCalculatable.class);
			
			
			if (topLogicalLine instanceof DrawingNumberEntity)
			{
				parallelDNE = (DrawingNumberEntity)topLogicalLine;
			}
		}
		while (topLogicalLine instanceof DrawingNumberEntity);

		
		// Now call setDrawingNumberAttributes with this entity.
		if (topLogicalLine != null)
		{
			topLogicalLine.setDrawingNumberAttributes(this);
		}
		// These run even when no calculatable ancestor was found.
		this.modifyCurrentOption();
		this.validateChildTypes();
		
	}
	
	@Override
	public void getDrawingNumber(DrawingNumber drawingNumber)
	{
		// This is based on the assumption that at most 1 child can have a drawing number on it's subtree
		String s = "";
		
		// A DrawingNumberEntity child, when found, supplies the number instead. Only an entity
		// without one adds its own option description.
		DrawingNumberEntity child = this.getChild(DrawingNumberEntity.class, true);
		
		if (child != null)
		{
			child.getDrawingNumber(drawingNumber);
		}
		else
		{
			drawingNumber.addDrawing(this.getCurrentOption().getDescription());
		}
	}
}
