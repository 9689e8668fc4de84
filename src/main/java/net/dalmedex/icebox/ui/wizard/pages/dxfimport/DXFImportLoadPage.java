package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

public class DXFImportLoadPage
{
}
