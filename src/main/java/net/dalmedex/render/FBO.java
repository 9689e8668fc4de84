package net.dalmedex.render;

public class FBO
{
}
