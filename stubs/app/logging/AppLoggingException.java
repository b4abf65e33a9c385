/*
 * Stand-in for the outside web-logging library's error type: thrown when a page hit can't be logged.
 */
package app.logging;

public class AppLoggingException extends Exception {
	public AppLoggingException(String message) {
		super(message);
	}
}
