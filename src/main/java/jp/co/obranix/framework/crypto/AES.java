package jp.co.obranix.framework.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES in CBC mode with PKCS#5 padding. The key is the given bytes cut or zero-padded to the key size.
// encrypt() makes a fresh random IV and puts it in front of the cipher text, so the receiver can decrypt
// one message on its own: IV (16 bytes) | cipher text
public final class AES {
	public enum KeyBitSize {
		KEY_256_BIT(256);

		final int bits;

		KeyBitSize(int bits) {
			this.bits = bits;
		}
	}

	private static final int IvSize = 16;

	private final SecretKeySpec key_;

	public AES(byte[] key, KeyBitSize size) {
		key_ = new SecretKeySpec(Arrays.copyOf(key, size.bits / 8), "AES");
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IvSize];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key_, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(data);
		byte[] out = new byte[IvSize + enc.length];
		System.arraycopy(iv, 0, out, 0, IvSize);
		System.arraycopy(enc, 0, out, IvSize, enc.length);
		return out;
	}
}
