package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes one image from a chunked byte stream: header, one frame, an optional alpha chunk, then a
 * trailer. All ints are big-endian.
 */
public class ImageStreamDecoder {

	// maximum chunk size in bytes
	private final int maxChunkSize = 5242880;
	
	// chunk signatures & sizes
	private final int signature1 = 0x58494d47;// XIMG
	private final int signature2 = 0x44415441;// DATA
	private final int signature3 = 0x54524e53;// TRNS
	private final int signature4 = 0x454f4620;// EOF
	private final int headerSize1 = 28;
	private final int headerSize2 = 36;
	private final int headerSize3 = 36;
	private final int chunkHeaderSize = 12;
	
	// maximum width & height of an image
	private final int maxWidth = 5000;
	private final int maxHeight = 5000;
	
	private byte[] oneByte = new byte[1];
	public int width;
	public int height;
	private byte fourBytes[] = new byte[4];

	/**
	 * decode frame disposal method
	 */
	public int disposalMethod = 0;
	
	/**
	 * flag that indicate if the image contains transparency
	 */
	public boolean hasTransparency = false;
	
	/**
	 * current frame pixels
	 */
	public int[][] pixels = new int[1][];

	private DataInputStream input = null;

	/**
	 * set an stream before decode
	 */
	public ImageStreamDecoder(byte[] data) {
	
		// stream the bytes out
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		input = new DataInputStream(bis);

	}

	/**
	 * read file header
	 */
	private boolean readHeader() {
		// Header: signature, size 24, reserved 0, width and height each 0 to 5000, four one-byte
		// fields of which the third flags alpha, reserved 0.
		boolean ok = false;
		try {
			// type, chunk size & reserved
			if (signature1 == readInt() && 24 == readInt() && readInt() == 0) {
	
				// width & height
				width = readInt();
				height = readInt();
				if (width >= 0 && width <= maxWidth && height >= 0 && height <= maxHeight) {
			
					// channels
					readByte();
					readByte();
					hasTransparency = (readByte() != 0);
	
					// quality
					readByte();
			
					// reserved
					ok = (readInt() == 0);
				}
			}
		} catch (Exception e) {
			ok = false;
		}
	
		return ok;
	}

	private boolean readFrame() {
		boolean ok = false;
		try {
			// type
			if (signature2 == readInt()) {
	
				// chunk size
				int chunkSize = readInt();
				if (chunkSize > 0) {

					// frame delay & offset, reserved
					if (readInt() >= 0 && readInt() >= 0 && readInt() >= 0) {
	
						// frame width & height
						int vw = readInt();
						int vh = readInt();
						if (vw == width && vh == height) {
			
							// disposal method
							readByte();
	
							// quality
							readByte();
			
							disposalMethod = readByte();
							if (disposalMethod < 0 || disposalMethod > 4) {
								return false;
							}

							// level
							readByte();
	
							// jpeg stream size
							int sz = chunkSize - headerSize2 + 4;
							if (sz > maxChunkSize) {
								return false;
							}
	
							// stream the jpeg data out
							byte[] data = new byte[sz];
							input.readFully(data);

							// decode the jpeg frame
							Bitmap bmp = null;
							boolean badStream = false;
							try {
								// If the platform decoder throws, ViewHost is tried, but only for
								// disposal method 0, and its result must match the frame size.
								bmp = BitmapFactory.decodeByteArray(data, 0, sz, AppConfig.decodeOptions);
							}
							catch (Exception e) {
								if (disposalMethod != 0) {
									return false;
								}
								badStream = true;
								ViewHost host = new ViewHost(new ByteArrayInputStream(data));
								pixels[0] = null;
								if (!host.load(pixels, 0, 0, 0, 0, 0, 0) || pixels[0] == null || host.getWidth() != vw || host.getHeight() != vh) {
									pixels[0] = null;
									return false;
								}
							}							
							if (false == badStream) {
								if (null == bmp) {
									pixels[0] = null;
									return false;
								}
								// extract pixels
								pixels[0] = new int[vw * vh];
								bmp.getPixels(pixels[0], 0, vw, 0, 0, vw, vh);
							}

							// reserved
							ok = (readInt() == 0);
						}
					}
				}
			}
		} catch (Exception e) {
			ok = false;
		}
	
		return ok;
	}

	/**
	 * read alpha channel
	 */
	private boolean readTransparency() {
		boolean ok = false;
		try {
			// type
			if (signature3 == readInt()) {
	
				// chunk size
				int chunkSize = readInt();
				if (chunkSize > 0) {

					// frame delay & offset, reserved
					if (readInt() >= 0 && readInt() >= 0 && readInt() >= 0) {
	
						// frame width & height
						int vw = readInt();
						int vh = readInt();
						if (vw == width && vh == height) {
			
							// unused
							readByte();
							readByte();
							readByte();
							readByte();
	
							// jpeg stream size
							int sz= chunkSize - headerSize3 + 4;
							if (sz > maxChunkSize) {
								return false;
							}
	
							// stream the jpeg data out
							byte[] bits = new byte[sz];
							input.readFully(bits);

							// decode the jpeg frame
							final int[][] alpha = new int[1][];
							boolean badStream = false;
							Bitmap bmp = null;
							try {
								// Only IllegalArgumentException falls back here; any other throw
								// rejects the chunk.
								bmp = BitmapFactory.decodeByteArray(bits, 0, sz);
							} catch (IllegalArgumentException e) {
								if (disposalMethod != 0) {
									return false;
								}
								badStream = true;
								ViewHost host = new ViewHost(new ByteArrayInputStream(bits));
								alpha[0] = null;
								if (!host.load(alpha, 0, 0, 0, 0, 0, 0) || null == alpha[0] ||
										host.getWidth() != vw || host.getHeight() != vh) {
									alpha[0] = null;
									return false;
								}
							}
							if (false == badStream) {
								if (null == bmp) {
									alpha[0] = null;
									return false;
								}
								// extract alpha
								alpha[0] = new int[vw * vh];
								bmp.getPixels(alpha[0], 0, vw, 0, 0, vw, vh);
							}
							// Relies on pixels[0] from readFrame, which has the same width and
							// height. Alpha comes from the red byte: alpha pixel 0xFF804020 turns
							// 0x11223344 into 0x80223344.
							for (int i = 0; i < vw * vh; i++) {
								pixels[0][i] &= 0x00ffffff; // clear alpha
								pixels[0][i] |= (alpha[0][i] & 0x00ff0000) << 8; // set alpha
							}
							alpha[0] = null;
	
							// reserved
							ok = (readInt() == 0);
						}
					}
				}
			}
		} catch (Exception ex) {
			ok = false;
		}
	
		return ok;
	}

	private boolean readTrailer() {
		boolean ok = false;
		try {
			// type, chunk size & reserved
			ok = (signature4 == readInt() && 8 == readInt()) ? (readInt() == 0) : false;
		} catch (Exception ex) {
			ok = false;
		}
	
		return ok;
	}

	/**
	 * read int32 value
	 */
	private int readInt() throws IOException {
		input.readFully(fourBytes);
		int buf[] = new int[4];
		// Bytes are made unsigned: -1 becomes 255. Example: 00 00 01 02 reads as 258.
		buf[0] = (fourBytes[0] >= 0) ? fourBytes[0] : (256 + fourBytes[0]);
		buf[1] = (fourBytes[1] >= 0) ? fourBytes[1] : (256 + fourBytes[1]);
		buf[2] = (fourBytes[2] >= 0) ? fourBytes[2] : (256 + fourBytes[2]);
		buf[3] = (fourBytes[3] >= 0) ? fourBytes[3] : (256 + fourBytes[3]);

		return (buf[0] << 24) | (buf[1] << 16) | (buf[2] << 8) | buf[3];
	}

	/**
	 * read byte value
	 */
	private byte readByte() throws IOException {
		input.readFully(oneByte);
		return oneByte[0];
	}

	/**
	 * decode the whole image stream
	 */
	public boolean decode() {
		boolean ok = true;
	
		do {
			// input is null only after release(), so decode then fails.
			if (input == null) {
				ok = false;
				break;
			}
	
			// read header
			ok = readHeader();
			if (ok == false)
				break;
	
			// read frame
			ok = readFrame();
			if (ok == false)
				break;
	
			// read transparency
			if (true == hasTransparency) {
				ok = readTransparency();
				if (ok == false)
					break;
			}
	
			// read trailer
			ok = readTrailer();
			if (ok == false)
				break;

			// set transparency flag on
			if (disposalMethod == 0x01) {
				hasTransparency = true;
			}
		} while (false);
	
		return ok;
	}
		
	public void release() {
		// After release the decoder cannot decode again; System.gc() is only a hint.
		pixels = null;
		oneByte = null;
		fourBytes = null;
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			input = null;
		}
		System.gc();
	}
}
