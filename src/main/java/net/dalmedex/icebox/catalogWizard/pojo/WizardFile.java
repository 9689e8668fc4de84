package net.dalmedex.icebox.catalogWizard.pojo;

public class WizardFile extends java.io.File
{
}
