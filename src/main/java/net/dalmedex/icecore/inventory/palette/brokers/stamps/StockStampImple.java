package net.dalmedex.icecore.inventory.palette.brokers.stamps;

public class StockStampImple
{
}
