/*
 * Builds a buffered DataOutputStream over the given stream and writes values in the fixed order
 * the reader expects; nothing reaches the underlying stream until the buffer fills or finish
 * flushes it.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes the layout that {@link BinaryReader} reads: a string is its UTF-8 length as a 4-byte int
 * and then its bytes, a long is 8 bytes, big-endian.
 */
public final class StreamWriter {
  static final Charset UTF_8 = Charset.forName("UTF-8");

  private final DataOutputStream out;

  private StreamWriter(DataOutputStream out) {
    this.out = out;
  }

  public static StreamWriter create(OutputStream os, int bufferSize) {
    return new StreamWriter(new DataOutputStream(new BufferedOutputStream(os, bufferSize)));
  }

  public void writeString(String value) throws IOException {
    // The prefix counts UTF-8 bytes, not chars, so "é" is written with length 2.
    byte[] bytes = value.getBytes(UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public void writeLong(long value) throws IOException {
    out.writeLong(value);
  }

  public void finish() throws IOException {
    // Only flushes, so the underlying stream stays open.
    out.flush();
  }
}
