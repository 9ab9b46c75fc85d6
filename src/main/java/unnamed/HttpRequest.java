/*
 * Plain mutable description of an HTTP request; defaults are GET, empty url and content type, and
 * timeout -1.
 */
package unnamed;

public class HttpRequest
{
  public String url = "";
  
  public String contentType = "";
  
  public String method = "GET";
  
  public HttpHeader[] params = null;
  
  public HttpHeader[] headers = null;
  
  public ErrorListener session = null;
  
  public int timeout = -1;
  
  public byte[] body = null;
}
