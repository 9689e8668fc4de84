package net.dalmedex.catalogs.cableSystem;

public class HostLocation
{
}
