package net.dalmedex.icebox.catalogWizard.pojo;

public class ValuePair
{
}
