package net.dalmedex.icebox.catalogWizard.wrapper.structures;

public class SIFData
{
}
