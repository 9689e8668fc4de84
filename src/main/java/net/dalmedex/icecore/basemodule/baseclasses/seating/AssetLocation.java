package net.dalmedex.icecore.basemodule.baseclasses.seating;

public class AssetLocation
{
}
