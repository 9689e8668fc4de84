package net.dalmedex.utils.export;

public interface I3dExporterHost
{
}
