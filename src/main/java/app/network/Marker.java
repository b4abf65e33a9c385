/*
 * Final class with a private constructor, so nothing outside can create one.
 */
package app.network;

/**
 * Type of the unused last argument of NetworkConnectionInfo's three-argument constructor; never instantiated.
 */
final class Marker {
    private Marker() {
    }
}
