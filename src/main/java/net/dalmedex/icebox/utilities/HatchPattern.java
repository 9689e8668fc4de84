package net.dalmedex.icebox.utilities;

public class HatchPattern
{
}
