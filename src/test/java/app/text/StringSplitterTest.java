/*
 * Checks that split matches the separator as literal text and keeps empty pieces, except an empty
 * trailing one.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringSplitterTest {
	@Test
	public void splitsOnLiteralTextAndDropsOnlyTheTrailingPiece() {
		assertArrayEquals(new String[] {"a.b"}, StringSplitter.split("a.b", "|"));
		assertArrayEquals(new String[] {"a", "", "b"}, StringSplitter.split("a||b", "|"));
		// Here ".*" matches only itself, and the empty piece after the last separator is dropped.
		assertArrayEquals(new String[] {"a", "b"}, StringSplitter.split("a.*b.*", ".*"));
		assertArrayEquals(new String[] {"", "a"}, StringSplitter.split(",a", ","));
	}
}
