package app.encoding;

/**
 * Signs a base string with the key secret and token; getSignatureMethod names the scheme used.
 */
public interface SignatureSigner {
	
	/**
	 * Produce the signature using the Signature Method selected
	 */
	public String sign(String baseString, String keySecret, String token);

	/**
	 * Provide the name of the Signature Method
	 * 
	 * @return the signature method name
	 */
	public String getSignatureMethod();
	
}
