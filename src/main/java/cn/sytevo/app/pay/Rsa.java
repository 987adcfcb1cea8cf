/*
 * Signs a string with SHA1WithRSA, using a private key given as Base64-encoded PKCS#8 text, and
 * returns the signature as single-line Base64.
 */
package cn.sytevo.app.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名
 */
public class Rsa {

	/**
	 * 用 privateKey（PKCS8 私钥的 Base64 文本）对 content 做 SHA1WithRSA 签名，返回 Base64；
	 * 私钥无法读取或签名失败时返回 ""
	 */
	public static String sign(String content, String privateKey) {
		// Any failure is caught and turns into "", so callers cannot tell a failure apart from a
		// signature except by checking for empty text. Failures include bad Base64, a key that is
		// not PKCS#8 RSA, and an unsupported algorithm.
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line, so it can be URL-encoded and
			// embedded inside a quoted field.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
