/*
 * Uploads one or more local files to a server's upload CGI in fixed-size chunks, then hands the
 * upload keys the server returns back to the page. The constructor turns the key-to-path table
 * into a list and opens the first file. run starts uploadChunk, which has prepareChunk build a
 * multipart body, sendChunk post it, and parseHeader read the name=value lines of the reply.
 * onChunkDone then sends the next chunk, moves to the next file through loadNextFile, or, after
 * the last file, submits the page's form with the keys. Each next step runs inside the previous
 * call, on the thread that called run.
 */
package unnamed;

import com.alnora.gobrowser.webpage.PagePane;
import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UploadTask implements Transferable, Runnable {
    private final String statusCode = "s";
    /**
     * Prefix of the param field on every chunk after the first, sent as u|key|fin.
     */
    private final String uloCode = "u";
    private final String ulhCode = "q";
    /**
     * Prefix of the param field on the first chunk, sent as c|name|size|chunkSize.
     */
    private final String ulcCode = "c";
    /**
     * The key that arrives in a key= reply line. Later chunks send it back, and it is stored per
     * file once that file is complete.
     */
    private String uploadKey;
    /**
     * The constructor replaces this with 200 KiB behind a proxy or 300 KiB otherwise. A
     * SecurityException behind a proxy lowers it to 100 KiB.
     */
    private long chunkSize = 266240L;
    private boolean started;
    private UploadCallback listener;
    /**
     * Bytes placed before the chunk data: a boundary line and the file part's headers.
     * prepareChunk rebuilds them for every chunk.
     */
    private byte[] header;
    /**
     * Bytes placed after the chunk data: the param form part and the closing boundary.
     */
    private byte[] tailer;
    private String serverHost;
    private String uploadUrl;
    private String fileName;
    private String rawName;
    private String mimeType;
    /**
     * Set to 1 when the first chunk is sent; onChunkDone acts only in state 1.
     */
    private byte state = -1;
    /**
     * Mode 0 posts the form with ufn and ufk fields once all files are done. Mode 1 splices each
     * upload key into the listener's params and loads them.
     */
    private byte mode = -1;
    private long fileSize = -1;
    private int chunkCount = 0;
    /**
     * The next chunk to send. After each reply it takes the server's csi= value, so the server
     * drives progress.
     */
    private int chunkIndex = 0;
    /**
     * Set by a status line containing 200, and cleared by onChunkDone before it goes on.
     */
    private boolean statusOk = false;
    private PageController2 host = null;
    /**
     * Failed attempts for the current chunk. It resets on a 200 status and when a new file starts.
     */
    private int retryCount = 0;
    private boolean allowRetry = true;
    private RandomAccessReader reader;
    /**
     * Set by cancel from another thread. It is checked between steps, so the upload stops after
     * the request already in flight.
     */
    private boolean cancelled;

    /**
     * Each entry is a {path, key} pair, in the order the source Hashtable enumerated its keys.
     */
    private Vector fileList;
    private int fileIndex = 0;
    /**
     * Maps each form key to the upload key the server gave for that file.
     */
    private Hashtable uploadedKeys;
    private String fileKey;
    private String filePath;

    /**
     * Copies files (form key to path) into fileList and empties the caller's table. It then opens
     * the first file, sizes the chunks, and resets the page's load state to 1 with zero progress.
     */
    public UploadTask(PageController2 control, Hashtable files, byte mode, String host) {
        this.host = control;

        this.fileList = new Vector();
        Enumeration keys = files.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            fileList.addElement(new String[]{(String) files.get(key), key});
        }
        files.clear();

        String[] fileInfo = new String[2];
        if (fileList != null && fileList.size() > 0) {
            fileIndex = 0;
            fileInfo = (String[]) fileList.firstElement();
        }

        this.filePath = fileInfo[0];
        this.fileKey = fileInfo[1];
        this.mode = mode;
        this.serverHost = host;

        // The chunk size is fixed here for the whole upload unless a SecurityException lowers it
        // later.
        if (HttpFetcher.hasProxy()) {
            this.chunkSize = 200 * 1024;
        }
        else  {
            this.chunkSize = 300 * 1024;
        }

        this.uploadUrl = "http://" + host + "/cgi-bin/upload.cgi";
        // The name is everything after the last '/'; for example, /dir/b.jpg gives b.jpg. rawName
        // keeps that name before URL encoding.
        this.fileName = fileInfo[0].substring(fileInfo[0].lastIndexOf('/') + 1);
        this.rawName = this.fileName;

        // The extension is the text after the last '.'. A name with no dot passes the whole name,
        // which becomes *.* unless it equals one of the listed extensions.
        String ext = this.fileName.substring(this.fileName.lastIndexOf('.') + 1);
        this.mimeType = this.mimeTypeFor(ext);

        // The encoded name is what prepareChunk writes, both in the part's filename and in the
        // first chunk's param field.
        this.fileName = URLEncoder.encode(this.fileName);
        this.reader = new RandomAccessReader();
        reader.open(fileInfo[0], -1);
        this.fileSize = reader.getLength();
        this.chunkIndex = 0;
        // This is a ceiling division: behind a proxy, a 500000-byte file gives (500000 + 204799) /
        // 204800 = 3 chunks.
        this.chunkCount = (int) ((this.fileSize + this.chunkSize - 1) / this.chunkSize);
        this.cancelled = false;
        this.retryCount = 0;
        this.uploadedKeys = new Hashtable();
        control.getBrowserState().setState(1);
        control.getBrowserState().loadProgress = 0.0F;
        PagePane.instance.resetProgress();
    }

    /**
     * Extensions must match exactly in lower case, so JPG maps to *.*.
     */
    private String mimeTypeFor(String ext) {
        String type;
        if (ext.equals("txt")) type = "text/plain";
        else if (ext.equals("jpg") || ext.equals("jpeg")) type = "image/jpeg";
        else if (ext.equals("gif")) type = "image/gif";
        else if (ext.equals("png")) type = "image/png";
        else if (ext.equals("3gp")) type = "video/3gpp";
        else if (ext.equals("mp3")) type = "audio/x-mpeg";
        else if (ext.equals("mp4")) type = "video/mp4";
        else type = "*.*";
        return type;
    }

    /**
     * Repeats the constructor's per-file setup for fileList[fileIndex]. It closes the previous
     * reader first and leaves chunkSize, cancelled and uploadedKeys as they are.
     */
    private void loadNextFile() {
        String[] fileInfo = (String[]) fileList.elementAt(fileIndex);

        this.filePath = fileInfo[0];
        this.fileKey = fileInfo[1];
        this.fileName = fileInfo[0].substring(fileInfo[0].lastIndexOf('/') + 1);
        this.rawName = this.fileName;

        String ext = this.fileName.substring(this.fileName.lastIndexOf('.') + 1);
        this.mimeType = this.mimeTypeFor(ext);

        this.fileName = URLEncoder.encode(this.fileName);
        this.reader.close2();
        this.reader = null;
        this.reader = new RandomAccessReader();
        reader.open(fileInfo[0], -1);
        this.fileSize = reader.getLength();
        this.chunkIndex = 0;
        // Ceiling division, as for the first file: 716800 bytes in 307200-byte chunks give 3.
        this.chunkCount = (int) ((this.fileSize + this.chunkSize - 1) / this.chunkSize);
        this.retryCount = 0;
    }

    /**
     * Sends one chunk as a single POST, or only the form parts when bytes is 0 or less. It then
     * reads the reply lines until a status line arrives. onChunkDone is called either way, and it
     * does nothing once the task is cancelled.
     */
    public void sendChunk(long position, long bytes) throws Exception {
        HttpFetcher connection;
        InputStream input = null;
        StringBuffer buffer;
        byte[] block;
        connection = new HttpFetcher();
        connection.setResponseListener(this);

        if (bytes > 0) {
            // Reading a chunk to upload
            byte[] content = reader.readRange(position, bytes);

            // The body is header, data and tailer in that order. For example, a final chunk of
            // 90400 bytes is framed by the two form parts.
            block = new byte[header.length + content.length + tailer.length];
            System.arraycopy(header, 0, block, 0, header.length);
            System.arraycopy(content, 0, block, header.length, content.length);
            System.arraycopy(tailer, 0, block, header.length + content.length, tailer.length);
        } else {
            // No file data left: only the form parts are sent
            block = new byte[header.length + tailer.length];
            System.arraycopy(header, 0, block, 0, header.length);
            System.arraycopy(tailer, 0, block, header.length, tailer.length);
        }

        HttpHeader[] headers = new HttpHeader[]{
            new HttpHeader("Content-type", "application/octet-stream")
        };

        // A null stream from a request that was not cancelled is turned into an exception, which
        // uploadChunk counts as a failed attempt.
        input = connection.fetch(this.uploadUrl, "POST", headers, null, block, null, null);

        if (!cancelled) {
            if (input == null) {
                throw new Exception("null InputStream");
            }

            buffer = new StringBuffer();
            // The whole reply is read first, each byte appended as one char.
            do {
                int i = input.read();

                if (i == -1) break;

                buffer.append((char) i);
            } while (true);

            input.close();

            // Lines are taken one CRLF at a time and blank lines are dropped. The loop stops at
            // the first line parseHeader marks as final, which is the status= line, or when no
            // CRLF is left, so a last line without a CRLF is never parsed.
            boolean fin = false;
            do {
                if (cancelled) break;

                String str = buffer.toString();
                int index = str.indexOf("\r\n");

                if (index == -1) break;

                String temp = str.substring(0, index).trim();

                if (temp.equals(null)) break;

                if (temp.equals("")) {
                    buffer.delete(0, index + 2);
                    continue;
                }

                fin = this.parseHeader(temp);
                buffer.delete(0, index + 2);
            } while (!fin);

            // onChunkDone throws when no 200 status arrived, and that exception travels back to
            // uploadChunk's retry.
            this.onChunkDone();
        } else {
            this.onChunkDone();
        }
    }

    /**
     * Supplies the form URL, params and flags used once every file is uploaded. With no listener,
     * the final post or load is skipped.
     */
    public void setListener(UploadCallback host) {
        this.listener = host;
    }

    /**
     * Returns false for an empty file, one over 2465792 bytes, or a chunk that failed three
     * times; each of these ends the page's load with an error message.
     */
    public boolean uploadChunk() {
        try {
            if (this.fileSize < 1) {
                return failed();
            }
            if (this.fileSize > (2465792 * 1)) {
                return failed();
            }
            // State 1 is what lets onChunkDone continue. It is set on the first chunk of the first
            // file and stays set for the later files.
            if (chunkIndex == 0) {
                this.state = 1;
            }
            Thread.sleep(100);
            this.prepareChunk();
        } catch (Exception e) {
            if (e instanceof SecurityException) {
                this.allowRetry = false;
                // If need, reduce block size
                if (HttpFetcher.hasProxy()) {
                    this.chunkSize = 100 * 1024;
                }
            }

            // Any exception counts as one failure, including a missing 200 status or a null
            // stream. While there are fewer than three failures and the task isn't cancelled, the
            // call waits one second and retries itself, so the third failure ends the upload
            // through failed. An interrupted wait, or a failure after cancel, falls through to
            // return true.
            retryCount++;

            if (retryCount < 3 && !this.cancelled) {
                try {
                    Thread.sleep(1000);
                    return uploadChunk();
                } catch (InterruptedException ex) {

                }
            } else if (!this.cancelled) {
                return failed();
            }
        }
        return true;
    }

    /**
     * Reports the failure to the page with the upload_failed text and load result 3, and returns
     * false for uploadChunk to pass on.
     */
    private boolean failed() {
        this.host.getBrowserState().handleLoadResult(GoApplication.instance.getString(R.string.upload_failed), 3);
        return false;
    }


    /**
     * Handles one reply line of the form name=value. csi sets the next chunk index, and key stores
     * the upload key. status ends sendChunk's line loop and sets statusOk when the value contains
     * 200. Lines without '=' and any other names return false, so reading continues. For example,
     * csi=2 makes chunkIndex 2.
     */
    protected boolean parseHeader(String headerStr) {
        String line = null;
        String name = null;
        String value = null;
        int pos;
        int startPos;
        // Lines from sendChunk are already cut at a CRLF, so none is found here and the whole
        // string is used.
        pos = headerStr.indexOf("\r\n");
        if (pos != -1) {
            startPos = 0;
            line = headerStr.substring(startPos, pos);
            line.trim();
        } else {
            line = headerStr;
        }

        pos = line.indexOf('=');
        if (pos < 0) {
            return false;
        }
        name = line.substring(0, pos);
        value = line.substring(pos + 1);

        if (name.equals("csi")) {
            this.chunkIndex = Integer.parseInt(value);
        } else if (name.equals("key")) {
            this.uploadKey = value;
        } else if (name.equals("status")) {
            // Any value that contains 200 counts as success and also clears the earlier failures
            // of this chunk.
            if (value.indexOf("200") > -1) {
                statusOk = true;
                if (this.retryCount > 0) {
                    this.retryCount = 0;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Works out the byte range for chunkIndex, builds the form parts around it, then sends it.
     * With 204800-byte chunks and a 500000-byte file, chunk 2 starts at 409600 and is 90400 bytes
     * long. Being chunkCount - 1, it carries fin 1.
     */
    protected boolean prepareChunk() throws Exception {
        long position = this.chunkIndex * this.chunkSize;
        long length = (this.fileSize - position) >= this.chunkSize ? this.chunkSize : (this.fileSize - position);

        int fin = 0;
        if (this.chunkIndex == this.chunkCount - 1) {
            fin = 1;
        }
        // Building part header
        StringBuffer partHeader = new StringBuffer();
        partHeader.append("\r\n");
        partHeader.append("--");
        partHeader.append("------");
        partHeader.append("acmeupload");
        partHeader.append("\r\n");
        partHeader.append("Content-Disposition: form-data; name=\"");
        partHeader.append("file\"; filename=\"");
        // Each part's filename carries the chunk index; for example, b.jpg gives b.jpg.0, b.jpg.1
        // and so on.
        partHeader.append(this.fileName + "." + this.chunkIndex + "\"");
        partHeader.append("\r\n");
        partHeader.append("Content-Type: " + this.mimeType + "\r\n");
        partHeader.append("\r\n");

        this.header = partHeader.toString().getBytes();

        // Building part data
        StringBuffer partData = new StringBuffer();
        partData.append("\r\n");
        partData.append("--");
        partData.append("------");
        partData.append("acmeupload");
        partData.append("\r\n");
        partData.append("Content-Disposition: form-data; name=\"");
        partData.append("param\"");
        partData.append("\r\n");
        partData.append("\r\n");

        // Later chunks can only send the upload key because the reply to chunk 0 supplied it.
        if (this.chunkIndex == 0) {
            partData.append(this.ulcCode);
            partData.append("|");
            partData.append(fileName);
            partData.append("|");
            partData.append(fileSize);
            partData.append("|");
            partData.append(chunkSize);
        } else {
            partData.append(this.uloCode);
            partData.append("|");
            partData.append(this.uploadKey);
            partData.append("|");
            partData.append(fin);
        }
        partData.append("\r\n");
        partData.append("--");
        partData.append("------");
        partData.append("acmeupload");
        partData.append("--");
        partData.append("\r\n");

        this.tailer = partData.toString().getBytes();

        sendChunk(position, length);
        return true;
    }

    /**
     * Runs after each reply and picks the next step from the server's csi value. Below chunkCount
     * it sends that chunk, and equal to chunkCount it treats the file as complete. A complete file
     * stores its key. If more files remain the next one starts; otherwise the page's state is set
     * to 3 and the results are submitted according to mode.
     */
    public void onChunkDone() throws Exception {
        switch (state) {
            case 1:
                if (!cancelled) {
                    if (statusOk) {
                        statusOk = false;
                        if (this.chunkIndex <= this.chunkCount - 1) {
                            if (!cancelled) {
                                uploadChunk();
                            }
                        } else {
                            if (this.chunkIndex == this.chunkCount) {
                                // the current file is completely sent
                                this.uploadedKeys.put(this.fileKey, this.uploadKey);
                                // fileIndex at the last list position means every file has been
                                // sent.
                                if (this.fileIndex >= this.fileList.size() - 1) {
                                    this.host.getBrowserState().setState(3);
                                    if (this.mode == 0) {
                                        if (this.listener != null) {
                                            // Both strings come from a single enumeration, so the
                                            // n-th name matches the n-th key; for example,
                                            // ufn=photo|doc|&ufk=K1|K2|.
                                            StringBuffer files = new StringBuffer();
                                            StringBuffer keys = new StringBuffer();
                                            Enumeration en = this.uploadedKeys.keys();
                                            while (en.hasMoreElements()) {
                                                String key = (String) en.nextElement();
                                                files.append(key);
                                                files.append("|");
                                                keys.append((String) this.uploadedKeys.get(key));
                                                keys.append("|");
                                            }
                                            StringBuffer post = new StringBuffer().append(this.listener.getParams()).append("&ufn=").append(files.toString());
                                            post.append("&ufk=").append(keys.toString());
                                            this.host.getBrowserState().setState(3);
                                            this.host.postForm(this.listener.getUrl(), this.listener.getReferer(), this.listener.getMethod(), post.toString(), this.listener.getLoadType(), this.listener.isKeepEntry(), this.listener.isDirect(), this.listener.isReloadable(), true);
                                        }
                                    } else if (this.mode == 1) {
                                        if (this.listener != null) {
                                            String temp = this.listener.getParams();
                                            String str1, str2, str3;
                                            Enumeration en = this.uploadedKeys.keys();
                                            while (en.hasMoreElements()) {
                                                String key = (String) en.nextElement();
                                                // The splice point is just past the key and one more
                                                // character. For example, params a=1&photo=&b=2 with
                                                // key photo and upload key K become a=1&photo=K&b=2.
                                                int keyEndPos = temp.indexOf(key) + key.length() + 1;
                                                str1 = temp.substring(0, keyEndPos);
                                                str2 = temp.substring(temp.indexOf(key) + key.length() + 1);
                                                str3 = (String) this.uploadedKeys.get(key);
                                                temp = str1 + str3 + str2;
                                            }
                                            this.host.loadFetch(this.listener.getUrl(), this.listener.getReferer(), this.listener.getMethod(), temp, this.listener.isKeepEntry(), this.listener.isAddEntry(), true);
                                        }
                                    }
                                } else { // upload next file
                                    // The next file reuses this call chain; its chunks begin again
                                    // at index 0 with a fresh retry count.
                                    fileIndex++;
                                    loadNextFile();
                                    if (!cancelled) {
                                        uploadChunk();
                                    }
                                }
                            }
                        }
                    } else {

                        statusOk = false;

                        // With no 200 status, this exception goes back through sendChunk and
                        // prepareChunk to uploadChunk, which counts it as a failed attempt.
                        throw new Exception("upload exception");
                    }
                }
                break;
            default:
        }
    }

    /**
     * Meant to be called from another thread while run is active.
     */
    public void cancel() {
        this.cancelled = true; //It make running thread to stop at the end of sendChunk
        this.reader.close2(); //It make unfinished work throw exception and then stop it.
    }

    /**
     * Entry point for a worker thread. It clears cancelled, runs the whole chunk chain, and closes
     * the reader once uploadChunk returns, whether the upload succeeded, failed or was cancelled.
     */
    public void run() {
        this.cancelled = false;
        this.uploadChunk();
        this.reader.close2();
    }

}
