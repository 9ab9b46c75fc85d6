/*
 * Callback that receives a DownloadTask through onResult.
 */
package unnamed;

public interface ResultListener {
    
    public void onResult(DownloadTask data);

}
