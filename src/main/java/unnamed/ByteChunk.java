/*
 * Holds its own copy of the first length bytes of a buffer plus start and end markers, which are
 * -1 until setData runs; owner is fixed at construction.
 */
package unnamed;

public class ByteChunk
{
  public byte[] data;
  public int length;
  public int start;
  public int end;
  
  public ByteChunk(PageLoader3 loader)
  {
    this.owner = loader;
    this.data = null;
    this.length = 0;
    this.start = -1;
    this.end = -1;
  }
  
  public void setData(byte[] data, int length, int start, int end) {
    this.data = null;
    this.data = new byte[length];
    System.arraycopy(data, 0, this.data, 0, length);
    this.length = length;
    this.start = start;
    this.end = end;
  }
  
  final PageLoader3 owner;
}
