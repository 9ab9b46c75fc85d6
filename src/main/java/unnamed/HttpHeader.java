/*
 * Thin subclass that only forwards the name and value to BasicHeader's constructor.
 */
package unnamed;

import org.apache.http.message.BasicHeader;

/**
 * One request header or form parameter: a name and a value.
 */
public class HttpHeader extends BasicHeader
{
	public HttpHeader(String name, String value)
	{
		super(name, value);
	}
}
