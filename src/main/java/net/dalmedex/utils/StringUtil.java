package net.dalmedex.utils;

public final class StringUtil
{
}
