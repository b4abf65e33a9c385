/*
 * Sends a string with Hangul and punctuation through DES and back, and checks that the ciphertext
 * differs from the input and has a Base64-sized length.
 */
package net.bratalio.util.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DESTest {
	@Test
	public void encryptsToBase64AndDecryptsBack() {
		String plain = "서울 zoo, 2024-05-01";
		String encrypted = DES.encrypt(plain);
		assertNotEquals(plain, encrypted);
		// Padded Base64 output always has a length that is a multiple of 4.
		assertEquals(0, encrypted.length() % 4);
		assertEquals(plain, DES.decrypt(encrypted));
		// Failures hand back the input; empty and null give "".
		assertEquals("not-ciphertext", DES.decrypt("not-ciphertext"));
		assertEquals("", DES.encrypt(null));
	}
}
