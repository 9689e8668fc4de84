package net.dalmedex.icecore.inventory;

public interface ICEcycleSizeable
{
}
