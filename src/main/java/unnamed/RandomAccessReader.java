/*
 * Reads byte ranges from a file opened read-only. open records the file's length, readRange seeks
 * and copies the bytes into memory in 512-byte steps, and close2 releases the file. open must
 * succeed before readRange is called.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessReader {
	private RandomAccessFile file;
	private long length = -1;
	 
	
	public long getLength()
	{
		return length;
	}
	
	/**
	 * The mode argument is not used. Returns false when the path is missing or cannot be opened;
	 * length stays -1 unless the path names a regular file.
	 */
	public boolean open(String filepath, int mode)
	{
		boolean exists;
		try {
			File f2 = new File(filepath);
			file = new RandomAccessFile(f2,"r");
			exists = f2.exists();
			if (exists && ! f2.isDirectory()) {
				length = f2.length();
			}
		} catch (IOException e) {
			if (file != null)
			{
				try {
					file.close();
				} catch (IOException e1) {

				}
				file = null;
			}
			exists = false;
		}
		return exists;
	}
	
	
	public byte[] readRange(long startCP, long numBytes) {

		
		// Returns null when open set no length (for example on a directory), when the start is
		// negative, or when the count is below 1. Any read error later also returns null.
		if (this.length < 0 || startCP < 0 || numBytes < 1)
		{
			return null;
		}
		int bufferSize = 512;
		if (numBytes > this.length)
		{
			// numBytes is capped to the file length
			numBytes = this.length;
		}

		byte[] output = null;
		ByteArrayOutputStream memBuffer = new ByteArrayOutputStream();
		InputStream inputStream = null;
		try
		{
			file.seek(startCP);
			int leftOff=0;
			//get data
			byte[] bb = new byte[bufferSize];
			boolean more = true;
			// readNow is the running total to reach after each pass, capped at numBytes, and each
			// pass reads the gap since leftOff. For 1200 bytes the passes read 512, then 512 (to
			// 1024), then 176 (to 1200), and the loop stops when the total equals numBytes.
			for(int l=1; more; l += 1) {
				int readNow;
				if (l * bufferSize >= numBytes)
				{
					readNow = (int)(numBytes);
				} else {
					readNow = l * bufferSize;
				}
				more = readNow != numBytes;
				memBuffer.write(bb, 0, file.read(bb, 0, readNow - leftOff));
				leftOff = readNow;
			}
			output =  memBuffer.toByteArray();


			return output;
		}catch(Exception e){
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			
			if(memBuffer != null){
				try {
					memBuffer.close();
				} catch (Exception e) {
					
				}
			}
		}

		return null;
	}
	
	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public void close2()
	{
		if (file != null)
		{
			try {
				file.close();
			} catch (IOException e) {
	
			}
			file = null;
			
		}
	}

}
