package net.dalmedex.icebox.dataimport.sif;

public class PartType
{
}
