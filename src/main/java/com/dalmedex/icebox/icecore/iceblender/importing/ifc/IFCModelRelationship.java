package com.dalmedex.icebox.icecore.iceblender.importing.ifc;

/**
 * A model to hold information about the connection between an i3dx file shape
 * index and an object within the IFC file. In particular the object has a name.
 */
public class IFCModelRelationship {
	
	/**
	 * Values are stored as given with no checks, so a negative index or a null name is kept
	 * unchanged.
	 */
	private int i3dxShapeIndex;
	private String ifcObjectName;
	
	/**
	 * Links one shape index in the i3dx file to one IFC object name.
	 */
	public IFCModelRelationship( int i3dxShapeIndex, String ifcObjectName )
	{
		this.i3dxShapeIndex = i3dxShapeIndex;
		this.ifcObjectName = ifcObjectName;
	}

	
	
	/** Gets the index into the i3dx file to the shape (i.e., the i3dx file
	 * holds an array of shape definitions).
	 * @return
	 */
	public int getI3dxShapeIndex()
	{
		return this.i3dxShapeIndex;
	}
	/** Sets the index keying to the definition of the shape in the i3dx file.
	 * @param i3dxShapeIndex
	 */
	public void setI3dxShapeIndex( int i3dxShapeIndex )
	{
		this.i3dxShapeIndex = i3dxShapeIndex;
	}
	
	/** Gets the name of the object in the IFC file.
	 * 
	 * @return
	 */
	public String getIfcObjectName()
	{
		return this.ifcObjectName;
	}
	/**Sets the name of the object in the IFC file.
	 * @param ifcObjectName
	 */
	public void setIfcObjectName( String ifcObjectName )
	{
		this.ifcObjectName = ifcObjectName;
	}
	
}
