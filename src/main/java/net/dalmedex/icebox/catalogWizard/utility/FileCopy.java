package net.dalmedex.icebox.catalogWizard.utility;

public final class FileCopy
{
}
