/*
 * Single callback a subscriber supplies to receive each published event.
 */
package app.events;

public interface EventHandler<T> {
	void handle(Event<T> event);
}
