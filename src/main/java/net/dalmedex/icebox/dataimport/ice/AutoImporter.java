package net.dalmedex.icebox.dataimport.ice;

public class AutoImporter
{
}
