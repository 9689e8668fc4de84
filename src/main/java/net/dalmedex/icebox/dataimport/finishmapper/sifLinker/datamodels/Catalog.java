package net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels;

/**
 * A catalog as the SIF linker models it.
 */
public class Catalog
{
}
