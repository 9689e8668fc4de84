package net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels;

public class Catalog
{
}
