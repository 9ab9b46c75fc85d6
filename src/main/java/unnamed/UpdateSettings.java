/*
 * Holds client settings in static fields shared by all callers, and stores a fixed subset of them
 * in a file named "up" in UserInfo.pageDir. save writes an int and then eight UTF strings, and
 * load reads them back in the same order, so the two methods must change together. Failures are
 * printed and swallowed.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateSettings {
	public static boolean loading = false;
	/**
	 * Only timeoutMillis gets 50000 here; retryCount starts at the default 0.
	 */
	public static int retryCount, timeoutMillis = 50000;
	public static int profileId = -1;
	public static String deviceId = "", screenWidth = "172", screenHeight = "854", clientType = "1", 
			hardwareId = "0000000", softwareId = "0000000", languageCode = "1", regionCode = "1", userAgent;
	private boolean closed = false;

	public static void save() {
		File file;
		FileOutputStream fos = null;
		DataOutputStream dos = null;

		try {
			file = new File(UserInfo.pageDir, "up");
			// If opening the stream below then fails, the old file is already gone.
			if(file.exists()) {
				file.delete();
			}
			
			fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);
			dos.writeInt(profileId);
			// writeUTF puts a two-byte length before each string, so a value over 65535 encoded
			// bytes throws and leaves the file cut short.
			dos.writeUTF(deviceId);
			dos.writeUTF(screenWidth);
			dos.writeUTF(screenHeight);
			dos.writeUTF(clientType);
			dos.writeUTF(hardwareId);
			dos.writeUTF(softwareId);
			dos.writeUTF(languageCode);
			dos.writeUTF(regionCode);
			
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(dos != null) {
					dos.close();
				}
				if(fos != null) {
					fos.close();
				}
			} 
			catch (IOException ie) {
				// ignore
			}
		}
	}
	
	public static void load(Context context) {
		File file;
		InputStream fis = null;
		DataInputStream dis = null;
		
		try {
			file = new File(UserInfo.pageDir, "up");
			fis = new FileInputStream(file);

			dis = new DataInputStream(fis);

			// A short or missing file throws here or partway through, so fields read before the
			// failure keep their new values and the rest keep their old ones.
			profileId = dis.readInt();
			deviceId = dis.readUTF();
			screenWidth = dis.readUTF();
			screenHeight = dis.readUTF();
			clientType = dis.readUTF();
			hardwareId = dis.readUTF();
			softwareId = dis.readUTF();
			languageCode = dis.readUTF();
			regionCode = dis.readUTF();
			
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(dis != null) {
					dis.close();
				}
				if(fis != null) {
					fis.close();
				}
			} 
			catch (IOException ie) {
				// ignore
			}

			// This runs in finally, so the device ID falls back to the telephony service even when
			// the file is missing or unreadable. A device without telephony has none: "" then.
			if(UpdateSettings.deviceId.equals("")) {
				String id = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				deviceId = id == null ? "" : id;
			}
		}
	}
	
	/**
	 * Reads one byte per read() call until -1; an empty stream gives a zero-length array, and
	 * closing responseStream is left to the caller.
	 */
	public static byte[] readStreamBytes(InputStream responseStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = responseStream.read(); i != -1; i = responseStream.read()) {
			baos.write(i);
		}
		byte[] response = baos.toByteArray();
		baos.close();
		return response;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
}
