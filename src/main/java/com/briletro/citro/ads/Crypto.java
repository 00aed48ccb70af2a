package com.briletro.citro.ads;

import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;

/** 
 * Encrypt and decrypt tool using RSA
 */
public class Crypto {
	private static Crypto sInstance;	

	private Key publicKey = null;
	private Key privateKey = null;

	/**
	 * Every call generates a new 1024-bit RSA pair and overwrites the keys on the shared instance.
	 * Callers that need a stable pair must read the keys right after calling.
	 */
	public static Crypto getInstance() {
		if (sInstance == null) {
			sInstance = new Crypto();
		}

		try {

			KeyPairGenerator keyPairGenerator = KeyPairGenerator
					.getInstance("RSA");
			keyPairGenerator.initialize(1024);
			KeyPair kp = keyPairGenerator.genKeyPair();

			sInstance.privateKey = kp.getPrivate();
			sInstance.publicKey = kp.getPublic();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sInstance;
	}

	/**
	 * Returns the shared instance without generating keys. The keys stay null if getInstance() has
	 * never run.
	 */
	public static Crypto ensureInstance() {
		if (sInstance == null) {
			sInstance = new Crypto();
		}

		return sInstance;
	}

	/**
	 * Input is Base64 blocks joined by "|citro|", the format encrypt() produces. Each block is
	 * decrypted on its own and the plaintexts are concatenated. On the first failing block it
	 * stops and returns only what was decrypted before it.
	 */
	public String decrypt(String encrypted, Key key) {
		// The pipes are escaped because split() takes a regex, where | means alternation.
		String[] arrEncrypted = encrypted.split("\\|citro\\|");
		String plainText = "";
		byte[] decrypted;

		for (int i = 0; i < arrEncrypted.length; i++) {
			String block = arrEncrypted[i];
			byte[] blockBytes = Base64.decode(block.getBytes(),
					Base64.NO_WRAP);

			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, key);
				decrypted = cipher.doFinal(blockBytes);

				if (decrypted == null) {
					Log.d("AsymmetricAlgorithmRSA", "[DECODED]: failed ");
					break;
				} else {
					// Bytes become text with the platform default charset.
					plainText += new String(decrypted);
				}
			} catch (Exception ex) {
				Log.e("AsymmetricAlgorithmRSA",
						"RSA decryption error " + ex.getMessage());
				break;
			}
		}

		return plainText;
	}

	/**
	 * Readies encrypted text for the "json" form field: its UTF-8 bytes in Base64 (NO_WRAP).
	 */
	public String encode(String encrypted) {
		return Base64.encodeToString(encrypted.getBytes(java.nio.charset.Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	public Key getPrivateKey() {
		return this.privateKey;
	}

	public Key getPublicKey() {
		return this.publicKey;
	}

	/**
	 * Turns "a=1&b" into {"{"a":"1","b":""}"}. A key with no '=' gets an empty value, and values
	 * are not escaped.
	 */
	public String toJson(String str) {
		String[] arrStr = str.split("&");
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append('"');
		json.append('{');
		for (String pair : arrStr) {

			StringBuilder pairJson = new StringBuilder();

			// Length 3 is the opening {"{ so a comma goes before every pair except the first.
			if (json.length() > 3) {
				json.append(",");
			}

			for (String item : pair.split("=")) {
				if (pairJson.length() > 0) {
					pairJson.append(":");
				}
				pairJson.append('"');
				pairJson.append(item);
				pairJson.append('"');

				if (pair.split("=").length == 1) {
					pairJson.append(':');
					pairJson.append('"');
					pairJson.append('"');
				}
			}
			json.append(pairJson.toString());
		}
		json.append('}');
		json.append('"');
		json.append('}');

		return json.toString();
	}

	/**
	 * Splits the text into 80-char chunks and RSA-encrypts each one separately. The Base64
	 * results are joined with "|citro|". If any step throws, it returns whatever was built so far,
	 * possibly "".
	 */
	public String encrypt(String str) {
		// A char takes at most 3 bytes in UTF-8, so 80 chars fit the 245 bytes that one block of the
		// 2048-bit key holds.
		int limitlength = 80;
		
		ArrayList<String> chunks = new ArrayList<String>();
		
		// 200 chars gives ceil(2.5) = 3 chunks of 80, 80 and 40. Empty input gives 0 chunks and
		// returns "".
		int total = (int) Math.ceil(str.length() / (double)limitlength);
		String remaining = str;
		
		for (int i = 0; i < total; i++) {
			// The last chunk takes the remainder, which is 1 to 80 chars.
			if (i == (total - 1)) {
				chunks.add(remaining);
			} else {
				chunks.add(remaining.substring(0, limitlength));
				remaining = remaining.substring(limitlength);
			}
		}

		StringBuilder result = new StringBuilder();
		
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			byte[] publicKeyBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlNeDPzlak/vgMZgTocrrUNxPoAsKcjmXVIWYZazBwlHZqcf2v8fDIwpUvxSMeWefG5FhYDGJnr/TYFzT42MxmFyUS59jeDrs0f9LFjGV3EIUeMjr4c9dBZTmyCDvY0Isssl0FSO/MOFloutatxva0sSVqlOPTgMysS8WSFmF4eCy6Alu+cG+n+/8iv66vY02fYdizlrGPmf1JKQSmINcSYbM/+ygU6WJraNxjp72fe54sD04NNU2caXFVfeNoOUzFMmopFLKVtBgaG82KOzrF3Q8jzB6uDQgNycHSywN2jr6Y1RdQizIkOpS8riWbOAYsEXEM6e7lPwLsOp7oOL4TQIDAQAB", Base64.DEFAULT);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			// This assigns the instance field, so getPublicKey() returns this embedded key
			// afterwards until getInstance() runs again.
			publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

			String enc = "";
			for (String chunk : chunks) {
				// After the first block the builder is non-empty, so each later block is preceded
				// by the separator.
				if (result.length() > 1) {
					result.append("|citro|");
				}
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				// Chunks are counted in chars, but the cipher sees getBytes(): up to 240 bytes.
				enc = Base64.encodeToString(cipher.doFinal(chunk.getBytes()),
						Base64.NO_WRAP);
				result.append(enc);
			}

		} catch (Exception ex) {
			Log.e("AsymmetricAlgorithmRSA", "RSA encryption error");
		}

		return result.toString();
	}
}
