package net.dalmedex.catalogs.cableSystem.utils;

import java.util.ArrayList;

import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Node is a node that still holds a parent and all of it children. This node is mostly designed as convinience
 * to store and navigate Entities.
 *
 */
public class Node<N>
{
    /**
     * getChildren returns the live list, so changes made through it alter this node. addChild
     * accepts duplicates and nulls.
     */
    private N parent;
    private ArrayList<N> children = new ArrayList<N>();
    private TypeableEntity entity;

    public Node(TypeableEntity entity)
    {
        this.entity = entity;
    }

    public N getParent()
    {
        return parent;
    }

    public ArrayList<N> getChildren()
    {
        return children;
    }

    public void addChild(N child)
    {
        children.add(child);
    }

    public TypeableEntity getEntity()
    {
        return entity;
    }

}
