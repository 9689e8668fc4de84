package net.dalmedex.icebox.palette.createstamp;

public class IteStampContainer
{
}
