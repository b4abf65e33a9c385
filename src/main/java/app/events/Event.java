/*
 * Immutable holder that carries one payload of type T from publisher to handlers.
 */
package app.events;

/**
 * A published event, handed to the handlers subscribed to its payload's type.
 */
public final class Event<T> {
	private final T payload;

	public Event(T payload) {
		this.payload = payload;
	}

	public T getPayload() {
		return payload;
	}
}
