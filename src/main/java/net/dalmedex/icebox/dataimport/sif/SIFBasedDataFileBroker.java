package net.dalmedex.icebox.dataimport.sif;

public abstract class SIFBasedDataFileBroker
{
}
