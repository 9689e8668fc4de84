package net.dalmedex.tools.newimport.icedwgwrappers.tables;

public class IceAcDbLayerTable
{
}
