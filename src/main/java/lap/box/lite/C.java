package lap.box.lite;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of level files, box.data and box2.data: the text's UTF-8 bytes XORed with the
 * key's bytes in turn, then Base64 on one line, so a file is a single line that readLine reads
 * whole. decrypt with the same key gives the text back.
 */
public class C {

	public static String encrypt(String key, String text) {
		return Base64.encodeToString(xor(key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) {
		return new String(xor(key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static byte[] xor(String key, byte[] data) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
