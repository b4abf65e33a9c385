/*
 * Encrypts and decrypts strings with DES or triple DES in ECB mode with PKCS5 padding, carrying
 * the ciphertext as Base64 text. The string returned by key() decides both the algorithm and the
 * key material: 24 characters selects DESede, and any other length selects plain DES. encrypt,
 * decrypt and getKey each make that choice again and rebuild the key on every call.
 */
package net.bratalio.util.des;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 使用DES加密與解密; 金鑰長度為24時採用DESede
 */
public class DES {

	public DES() {
		super();
	}
    
	/**
	 * 對字串加密; 失敗時傳回原字串
	 * 
	 * @param encryptString
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(String encryptString) {
		
		if (encryptString == null || encryptString.length()==0)
			return "";

		try {
			// The transformation must agree with the key type from getKey, which tests the same
			// key length.
			Cipher cipher = Cipher.getInstance(key().length() == 24 ? "DESede/ECB/PKCS5Padding":"DES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			//the encrypted string
			byte[] stringBytes = cipher.doFinal(encryptString.getBytes("UTF8"));

			//turn into Base64 format
			byte[] encodedBytes = Base64.encodeBase64(stringBytes);

			// Uses the platform default charset, which leaves the ASCII-only Base64 output intact
			// when the default is ASCII-compatible.
			return new String(encodedBytes);
			
		} catch (Exception e) {
			return encryptString;
		}
	}
    
    /**
     * 對字串解密; 失敗時傳回原字串
     * 
     * @param decryptString
     */
	public static String decrypt(String decryptString) {
		
		if (decryptString == null || decryptString.length()==0)
			return "";
		
		try {
			Cipher cipher = Cipher.getInstance( key().length() == 24 ? "DESede/ECB/PKCS5Padding":"DES/ECB/PKCS5Padding");
			
			//initialize with the key
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			//解碼 Base64 String
			byte[] decodeBytes = Base64.decodeBase64(decryptString.getBytes());
			//解密
			byte[] decryptBytes = cipher.doFinal(decodeBytes);
			
			return new String(decryptBytes, "UTF8");
			
		} catch (Exception e) {
			return decryptString;
		}
	}
	
	public static Key getKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		if ( key().length() == 24 ) return getDESedeKey(key());
		return getDESKey(key()); // DES
	}
	
    /**
     * 產生一個 DES Key
     * 
     * @param rawKeyData
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
	public static Key getDESKey(String rawKeyData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {

		// DESKeySpec uses the first 8 bytes of the key string's default-charset encoding and
		// throws InvalidKeyException if there are fewer.
		DESKeySpec keySpec = new DESKeySpec(rawKeyData.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		return keyFactory.generateSecret(keySpec);
	}
    
    /**
     * 產生一個 DESede(TripleDES) Key
     * 
     * @param rawKeyData
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
	public static Key getDESedeKey(String rawKeyData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {

		// DESedeKeySpec needs at least 24 bytes and uses the first 24, so the 24-character key
		// from key() is enough whenever each character encodes to at least one byte.
		DESedeKeySpec keySpec = new DESedeKeySpec(rawKeyData.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

		return keyFactory.generateSecret(keySpec);
	}
	
	
	public static String key() {

		return "YOUR_DES_KEY";
	}
}
