package net.dalmedex.icecore.basemodule.finalclasses;

public final class GeneralSnapSet extends net.lanmerex.icelib.main.TypeableEntity
{
}
