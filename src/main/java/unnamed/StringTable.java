/*
 * Holds an indexed list of localized entries parsed from a properties-like stream, each entry
 * being inline text or the raw bytes of a referenced resource. load reads the stream byte by byte
 * into lines, checks that each key is the next expected index, and stores values in that order;
 * getString turns byte entries into text on lookup. load names the table after its locale
 * argument, which toString prints. The private constructor exists only so readResource can reach
 * getClass.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class StringTable {

    private static StringTable INSTANCE = null;
    private Object values[];
    private String bundleName;

    private StringTable() {
    }

    public StringTable(String name, Object entries[]) {
        bundleName = name;
        values = entries;
    }

    public String getString(int index) {
        // Out-of-range indices return null. Entries loaded from an '@' value hold a byte[], which
        // is returned as text.
        Object value = index >= 0 && index < values.length ? values[index] : null;
        // A byte[] entry is decoded with the platform default encoding, giving a new String on
        // every call.
        return value instanceof byte[] ? new String((byte[]) value) : (String) value;
    }

    /**
     * Reads lines of the form "index=value" with indices counting up from 0.
     * A value starting with '@' names a resource whose bytes are stored instead;
     * "\@" escapes a literal leading '@'.
     */
    public static StringTable load(String locale, InputStream in, String prefix) throws IOException {
        Vector entries = new Vector();
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            int index = 0;

            int ch = 0;
            // The loop handles the line once more after read returns -1, so a last line without a
            // line break is still stored.
            while (ch != -1) {
                // LF (10), CR (13) or the end of the stream ends a line.
                ch = in.read();
                // With CRLF endings the CR and LF each end a line; the empty line between them has
                // no '=' and is skipped.
                if (ch != -1 && ch != 10 && ch != 13) {
                    buffer.write(ch);
                } else {
                    String line = buffer.toString();
                    // 61 is '='; a line without one, such as a blank line, is ignored and does not
                    // advance the index.
                    int separator = line.indexOf(61);
                    if (separator != -1) {
                        // The key is compared as written, without trimming: after "0=Play" and
                        // "1=Quit", a line "3=Help" throws "Index not sequential: 3".
                        if (!line.substring(0, separator).equals(String.valueOf(index))) {
                            throw new IOException(new StringBuffer().append("Index not sequential: ").append(line.substring(0, separator)).toString());
                        }

                        line = line.substring(separator + 1).trim();
                        if (line.startsWith("@")) {
                            // A relative name is appended to the prefix with no separator, so with
                            // prefix "UIResources" the value "@help.txt" reads
                            // "UIResourceshelp.txt".
                            entries.addElement(readResource(line.substring(1), prefix));
                        } else {
                            if (line.startsWith("\\@")) {
                                // Only the backslash is dropped, so "\@home" is stored as "@home".
                                line = line.substring(1);
                            }

                            entries.addElement(line);
                        }

                        ++index;
                    }

                    buffer.reset();
                }
            }
        } finally {
            if (buffer != null) {
                buffer.close();
            }
            if (in != null) {
                in.close();
            }
        }

        // Position in the array equals the key, which is what getString relies on.
        Object[] result = new Object[entries.size()];
        entries.copyInto(result);
        return new StringTable(locale, result);
    }

    private static byte[] readResource(String name, String prefix) throws IOException {
        InputStream in = null;
        // A name starting with "/" is an absolute resource path and the prefix is not used.
        if (name.startsWith("/")) {
            in = new StringTable().getClass().getResourceAsStream(name);
        } else {
            in = new StringTable().getClass().getResourceAsStream(new StringBuffer().append(prefix).append(name).toString());
        }

        if (in == null) {
            throw new IOException(new StringBuffer().append("Resource can't be open: ").append(name).toString());
        }

        byte[] chunk = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int count = 0;
        try {
            // Copies in 1024-byte chunks until read returns -1; the stream is closed even if
            // reading fails.
            while ((count = in.read(chunk)) >= 0) {
                out.write(chunk, 0, count);
            }
        } finally {
            in.close();
        }

        return out.toByteArray();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append("Contents of resource bundle: ").append(bundleName).append("\n").toString());

        // byte[] entries are printed through Object.toString, not as text.
        for (int i = 0; i != values.length; ++i) {
            buffer.append(i);
            buffer.append('=');
            buffer.append(values[i]);
            buffer.append('\n');
        }

        return buffer.toString();
    }
}
