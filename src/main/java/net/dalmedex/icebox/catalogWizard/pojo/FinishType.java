package net.dalmedex.icebox.catalogWizard.pojo;

public class FinishType
{
}
