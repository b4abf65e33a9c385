package app.events;

import java.util.concurrent.Executor;

/**
 * Registers handlers for events of one payload type; each handler runs on the executor given with it.
 */
public interface Subscriber {
	<T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
