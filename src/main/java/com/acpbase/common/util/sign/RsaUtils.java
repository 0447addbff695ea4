package com.acpbase.common.util.sign;

/**
 * RSA 公钥. FindLoginUI reads the key but sends the password as it is; this program does no
 * encryption, and the text below is a placeholder, not a real key.
 */
public class RsaUtils {

	/** 占位公钥 (placeholder text, not a key) */
	public static String RsaYingQiuPublicKey = "PLACEHOLDER-PUBLIC-KEY";
}
