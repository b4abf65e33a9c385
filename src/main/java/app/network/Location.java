package app.network;

/**
 * A value a SessionInfo holds; SessionInfo's callers give it no members.
 */
public final class Location {
}
