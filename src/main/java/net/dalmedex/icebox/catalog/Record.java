package net.dalmedex.icebox.catalog;

public class Record
{
}
