package net.dalmedex.icebox.converter;

public class DWGShape
{
}
