/*
 * Chooses and holds one Base64 encoder for the process. getInstance builds it lazily under the
 * class lock, preferring commons-codec when its Base64 class loads and otherwise falling back to
 * DatatypeConverter. getEngineName reports which encoder was picked.
 */
package app.encoding;

public abstract class Base64Encoder {

	private static Base64Encoder instance;
	
	public abstract String encode(byte[] bytes);
	public abstract String getName();
	
	private static Base64Encoder createDefault() {
		if(CommonsCodecEncoder.isAvailable()) {
			return new CommonsCodecEncoder();
		} else {
			return new DatatypeConverterEncoder(); 
		}
	}
	
	/**
	 * Singleton Access
	 * 
	 * @return CommonsCodecEncoder if commons-codec is available, otherwise DatatypeConverterEncoder
	 */
	public static synchronized Base64Encoder getInstance() {
		if(instance==null) {
			instance = createDefault();		
		}
		return instance;  
	}
	
	public static String getEngineName() {
		Base64Encoder encoder = getInstance();
		return encoder.getName();
	}
	
}
