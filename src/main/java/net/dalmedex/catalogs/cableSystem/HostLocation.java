package net.dalmedex.catalogs.cableSystem;

/**
 * A place on a host (such as a wall set) where a wall fixture, wall box or cutout can be put.
 * Hosts list the places they offer, and a fixture remembers the one it was placed from. Nothing
 * in ICE itself reads a place's details; the hosts that offer places come with the catalogs.
 */
public class HostLocation
{
}
