/*
 * Fallback Base64 encoder that delegates to javax.xml.bind's DatatypeConverter.
 */
package app.encoding;

import javax.xml.bind.DatatypeConverter;

public class DatatypeConverterEncoder extends Base64Encoder {

	@Override
	public String encode(byte[] bytes) {
		return DatatypeConverter.printBase64Binary(bytes);
	} 

	@Override  
	public String getName() {
		return "DatatypeConverter";
	}

}
