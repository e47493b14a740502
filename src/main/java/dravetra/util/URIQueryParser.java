/*
 * Splits a query string on & into an insertion-ordered map of URL-decoded keys and values.
 */
package dravetra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class URIQueryParser {
	
	public static Map<String, String> parse(final String query, final String enc) throws NullPointerException, UnsupportedEncodingException {
		
		if (query == null) throw new NullPointerException("query");
		
		Map<String, String> m = new LinkedHashMap<String, String>();
		
		for (String kv : query.split("&")) {
			int idx = kv.indexOf("=");
			// A pair without '=' past index 0 is kept whole, undecoded, as the key; an empty value
			// gives null: "a=1&b=&c" yields a=1, b=null, c=null.
			m.put(idx > 0 ? URLDecoder.decode(kv.substring(0, idx), enc) : kv, idx > 0 && kv.length() > idx + 1 ? URLDecoder.decode(kv.substring(idx + 1), enc) : null);
		}
		
		return m;
	}
	
	public static Map<String, String> parse(final String query) throws NullPointerException, UnsupportedEncodingException {
		return parse(query, "UTF-8");
	}
	
}
