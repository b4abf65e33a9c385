/*
 * Abstract base requiring each subclass to supply a name string.
 */
package app.model;

public abstract class NamedItem {
    public abstract String getName();
}
