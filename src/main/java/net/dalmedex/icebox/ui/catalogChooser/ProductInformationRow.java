package net.dalmedex.icebox.ui.catalogChooser;

public class ProductInformationRow
{
}
