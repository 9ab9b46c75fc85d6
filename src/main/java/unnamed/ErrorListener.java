/*
 * One-method callback interface; of its three int arguments only the first varies.
 */
package unnamed;

/**
 * Told by HttpFetcher why a request failed: 1 no network, 3 bad request parameters, 4 I/O error
 * after the retries, 5 any other error. The two other arguments are always -1.
 */
public interface ErrorListener
{
	void onError(int code, int arg1, int arg2);
}
