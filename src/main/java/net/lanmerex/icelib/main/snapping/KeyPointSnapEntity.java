package net.lanmerex.icelib.main.snapping;

/**
 * A snapping entity that stands for a key point of an entity (such as an end or the middle of a
 * line).
 */
public class KeyPointSnapEntity extends SnappingEntity {
}
