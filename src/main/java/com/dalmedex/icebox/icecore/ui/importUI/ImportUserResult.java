/*
 * Mutable pair tying an import item to the operation chosen for it; both can be replaced after
 * construction, and neither is checked for null.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

public class ImportUserResult
{
	private ImportOperation operationToDo;
	
	private ImportObject importObject;
	
	public ImportUserResult(ImportObject importObject, ImportOperation operationToDo)
	{
		this.importObject = importObject;
		this.operationToDo = operationToDo;
	}
	
	public ImportOperation getOperationToDo()
	{
		return operationToDo;
	}
	
	public void setOperationToDo(ImportOperation operationToDo)
	{
		this.operationToDo = operationToDo;
	}
	
	public ImportObject getImportObject()
	{
		return importObject;
	}
	
	public void setImportObject(ImportObject importObject)
	{
		this.importObject = importObject;
	}
}
