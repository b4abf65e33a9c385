/*
 * An abstract holder that subclasses fill with a code that may be null, a typed payload and a
 * Priority.
 */
package app.beacon.event;

/**
 * An event to send: an optional code, its payload and the priority it is sent with.
 */
public abstract class Event<T> {
  public abstract Integer getCode();

  public abstract T getPayload();

  public abstract Priority getPriority();
}
