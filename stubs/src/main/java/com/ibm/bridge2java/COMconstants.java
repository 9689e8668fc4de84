// Stand-in for the bridge2java COM bridge (com.ibm.bridge2java): the COM automation constants its callers use.
package com.ibm.bridge2java;

public interface COMconstants
{
	short TYPE_FUNCTION = 1;
	short TYPE_GETTER = 2;
	short TYPE_SETTER = 4;
	short DISPATCH_METHOD = TYPE_FUNCTION;
	short DISPATCH_PROPERTYGET = TYPE_GETTER;
	short DISPATCH_PROPERTYPUT = TYPE_SETTER;
	short DISP_METHOD = TYPE_FUNCTION;
	short DISP_PROPERTYGET = TYPE_GETTER;
	short DISP_PROPERTYPUT = TYPE_SETTER;
	short C_METHOD = TYPE_FUNCTION;
	short C_PROPERTYGET = TYPE_GETTER;
	short C_PROPERTYPUT = TYPE_SETTER;
	short METHOD_METHOD = TYPE_FUNCTION;
	short METHOD_PROPERTYGET = TYPE_GETTER;
	short METHOD_PROPERTYPUT = TYPE_SETTER;

	int VT_EMPTY = 0;
	int VT_I4 = 3;
	int VT_R8 = 5;
	int VT_BSTR = 8;
	int VT_DISPATCH = 9;
	int VT_ERROR = 10;
	int VT_BOOL = 11;
	int VT_VARIANT = 12;
	int VT_INT = 22;
	int VT_UINT = 23;
	int VT_BYREF = 0x4000;

	int C_VT_I4 = VT_I4;
	int C_VT_R8 = VT_R8;
	int C_VT_BSTR = VT_BSTR;
	int C_VT_DISPATCH = VT_DISPATCH;
	int C_VT_BOOL = VT_BOOL;
	int C_VT_VARIANT = VT_VARIANT;
	int C_VT_BYREF = VT_BYREF;
}
