/*
 * Wraps a stream in a DataInputStream and reads length-prefixed UTF-8 strings and 8-byte longs in
 * the order they were written.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads what {@link StreamWriter} wrote. Reading past the end throws an EOFException. */
public final class BinaryReader {
  private final DataInputStream in;

  public BinaryReader(InputStream in) {
    this.in = new DataInputStream(in);
  }

  public String readString() throws IOException {
    // A negative length prefix throws NegativeArraySizeException here.
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    return new String(bytes, StreamWriter.UTF_8);
  }

  public long readLong() throws IOException {
    return in.readLong();
  }
}
