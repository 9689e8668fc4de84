package net.dalmedex.icebox.ui.catalogChooser;

public enum Result
{
	;
}
