/*
 * Encodes each write as UTF-8 bytes and passes them straight to the wrapped stream; flush and
 * close go to that stream too.
 */
package flipboard.io;

import flipboard.util.Format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Writes UTF-8 straight through to its stream, with no buffer of its own to flush. */
public class UTF8StreamWriter extends Writer {
    private final OutputStream out;

    public UTF8StreamWriter(OutputStream out) {
        this.out = out;
    }

    /** Writes the format filled in with its arguments. */
    public void write(String format, Object... args) throws IOException {
        // Format.format builds the text, and Writer.write(String) then sends it through the
        // char-array write below.
        write(Format.format(format, args));
    }

    @Override
    public void write(char[] chars, int offset, int length) throws IOException {
        // For example, "é" goes out as the two bytes C3 A9, and a plain ASCII character as one
        // byte.
        out.write(new String(chars, offset, length).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
