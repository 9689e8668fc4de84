package net.dalmedex.icecore.editabletags;

public class TagValidationResult
{
}
