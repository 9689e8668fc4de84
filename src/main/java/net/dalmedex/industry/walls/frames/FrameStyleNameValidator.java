package net.dalmedex.industry.walls.frames;

public class FrameStyleNameValidator
{
}
