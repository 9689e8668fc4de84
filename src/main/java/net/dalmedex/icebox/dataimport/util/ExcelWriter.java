package net.dalmedex.icebox.dataimport.util;

public class ExcelWriter
{
}
