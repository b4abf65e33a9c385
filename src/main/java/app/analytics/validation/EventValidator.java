/*
 * Each check is a static, stateless method, and trimParams is the only one that changes its input:
 * it rewrites long string values in the bundle in place. User property names and event or
 * parameter names share isName and differ only in their length cap.
 */
package app.analytics.validation;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The checks an event or user property passes before the connector logs it: a known SDK origin, and names and
 * values within the Analytics limits (names of letters, digits and '_' starting with a letter, no reserved prefix;
 * event and parameter names up to 40 characters, user property names up to 24; up to 25 parameters; string values
 * up to 100 characters).
 */
public final class EventValidator {
	private static final Set<String> ORIGINS = new HashSet<>(Arrays.asList("fcm", "fiam", "fdl", "frc", "fp", "clx", "crash"));
	private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
	private static final int MAX_NAME = 40;
	private static final int MAX_PROPERTY_NAME = 24;
	private static final int MAX_PARAMS = 25;
	private static final int MAX_VALUE = 100;

	public static boolean isValidOrigin(String origin) {
		return origin != null && ORIGINS.contains(origin);
	}

	/** A user property name. */
	public static boolean isValidName(String origin, String name) {
		// The origin is not consulted. "score_1" passes, "1score" fails on its first character,
		// and "ga_level" fails on its prefix.
		return isName(name, MAX_PROPERTY_NAME);
	}

	/** The event name and each parameter name. */
	public static boolean isValidParams(String name, Bundle params) {
		if (!isName(name, MAX_NAME)) {
			return false;
		}
		for (String key : params.keySet()) {
			if (!isName(key, MAX_NAME)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isWithinLimits(String origin, String name, Bundle params) {
		// Counts every entry whatever its type, so 25 parameters pass and 26 fail.
		return params.size() <= MAX_PARAMS;
	}

	/** Cuts string values to their longest allowed length. */
	public static void trimParams(String origin, String name, Bundle params) {
		// Iterates over a copy of the key set, so writing values back into the bundle leaves the
		// loop's keys unchanged.
		for (String key : new ArrayList<>(params.keySet())) {
			Object value = params.get(key);
			if (value instanceof String && ((String) value).length() > MAX_VALUE) {
				params.putString(key, ((String) value).substring(0, MAX_VALUE));
			}
		}
	}

	private static boolean isName(String name, int maxLength) {
		// Character.isLetter and isLetterOrDigit follow Unicode, so non-ASCII letters and digits
		// are accepted too. The prefix test is case-sensitive, so "Firebase_x" passes it.
		if (name == null || name.isEmpty() || name.length() > maxLength || !Character.isLetter(name.charAt(0))) {
			return false;
		}
		for (String prefix : RESERVED_PREFIXES) {
			if (name.startsWith(prefix)) {
				return false;
			}
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}
}
