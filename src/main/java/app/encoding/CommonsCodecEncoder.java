/*
 * Base64 encoder backed by commons-codec, whose encoded bytes are turned into a string as UTF-8.
 */
package app.encoding;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.scribe.exceptions.OAuthSignatureException;

public class CommonsCodecEncoder extends Base64Encoder {

	@Override
	public String encode(byte[] bytes) {
		try {
			return new String(Base64.encodeBase64(bytes),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrapping into
			// OAuthSignatureException is not expected to run.
			throw new OAuthSignatureException("Can't perform base64 encoding", e);
		}
	}

	@Override
	public String getName() {
		return "CommonsCodec";
	}
	
	public static boolean isAvailable() {
		try {
			// Probing by name turns a missing library into false instead of a class-loading error.
			Class.forName("org.apache.commons.codec.binary.Base64");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

}
