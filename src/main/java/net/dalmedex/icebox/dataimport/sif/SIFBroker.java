package net.dalmedex.icebox.dataimport.sif;

public class SIFBroker implements CatalogBroker
{
}
