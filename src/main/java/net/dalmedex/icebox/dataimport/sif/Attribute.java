package net.dalmedex.icebox.dataimport.sif;

public class Attribute implements Comparable<Attribute>
{
}
