package net.dalmedex.icecore.basemodule.triggersystem;

public class TriggerResult
{
}
