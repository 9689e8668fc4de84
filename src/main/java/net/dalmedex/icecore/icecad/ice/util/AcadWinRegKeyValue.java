package net.dalmedex.icecore.icecad.ice.util;

/**
 * The values written under an AutoCAD application key (...\Applications\ICEcad) so that AutoCAD
 * demand-loads ICEcad. Each constant is written as a value named after it, holding its data: a
 * String is written as a string value, an Integer as a DWORD.
 */
public enum AcadWinRegKeyValue {

	/** Text AutoCAD shows for the application. */
	DESCRIPTION("ICEcad"),
	/** When AutoCAD loads the application: 2 loads it when AutoCAD starts. */
	LOADCTRLS(Integer.valueOf(2)),
	/** Path of the assembly AutoCAD loads; set before the values are written. */
	LOADER(""),
	/** 1 marks the application as a managed (.NET) assembly. */
	MANAGED(Integer.valueOf(1));

	private Object data;

	AcadWinRegKeyValue(Object data) {
		this.data = data;
	}

	/**
	 * @return the value's data, a String or an Integer
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param data a String or an Integer
	 */
	public void setData(Object data) {
		this.data = data;
	}
}
