package net.dalmedex.icebrowser;

public class BrowserThread implements Runnable
{
}
