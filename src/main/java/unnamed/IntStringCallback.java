/*
 * Callback that receives one result as an int together with a string key.
 */
package unnamed;

public interface IntStringCallback
{
    void onResult(int number, String key);
}
