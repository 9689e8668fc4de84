package net.dalmedex.installer.common;

public class Version implements Comparable<Version>
{
}
