package app.encoding;

/**
 * Supplies the per-request nonce and timestamp strings for OAuth signing.
 */
public interface OAuthParamGenerator {
	
	/**
	 * Generates a nonce
	 * 
	 * @return a nonce
	 */
	public String getNonce();

	/**
	 * Generates a timestamp
	 * 
	 * @return the timestamp
	 */
	public String getTimestamp();
	
}
