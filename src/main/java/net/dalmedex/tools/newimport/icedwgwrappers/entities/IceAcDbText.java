package net.dalmedex.tools.newimport.icedwgwrappers.entities;

public class IceAcDbText
{
}
