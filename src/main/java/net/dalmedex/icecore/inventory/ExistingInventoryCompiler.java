package net.dalmedex.icecore.inventory;

public class ExistingInventoryCompiler
{
}
