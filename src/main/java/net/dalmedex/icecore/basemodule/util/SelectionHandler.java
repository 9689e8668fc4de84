package net.dalmedex.icecore.basemodule.util;

public class SelectionHandler
{
}
