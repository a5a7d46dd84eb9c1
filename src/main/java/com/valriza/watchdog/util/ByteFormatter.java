/*
 * Encodes strings to bytes as KSC5601 when encoding is 0 and as UTF-8 otherwise, and cuts byte
 * arrays to a limit without splitting a multi-byte character. The static encoding field drives
 * both steps, so encode and truncate must see the same value for the cut to land on a character
 * boundary.
 */
package com.valriza.watchdog.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ByteFormatter {
    private static String language;
    public static int encoding = -1; // KSC5601 : 0, otherwise UTF-8

    public static byte[] encodeLimited(String src, int limitBytes) {
        return truncate(encode(src), limitBytes);
    }

    public static byte[] encode(String source) {
        byte[] result = null;
        String encoding = "UTF-8";

        if (ByteFormatter.encoding == 0) {
            encoding = "KSC5601";
        }

        if (encoding != null) {
            try {
                result = source.getBytes(encoding);
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static byte[] truncate(byte[] bytes, int limit) {
        byte[] limited = null;

        // A null from a failed encode comes back as null. An array already within the limit is
        // returned as it is, with no copy made.
        if (bytes == null) {
            limited = null;

        } else if (bytes.length > limit) {
            int pos = 0;
            int skip = 0;
            int seqEnd = 0;

            switch(encoding) {
                case 0: // old Korean
                    while (pos <= limit) {
                        // A byte below 0x80 is taken as one character; any other byte is taken as
                        // the first of a two-byte pair.
                        skip = ( (bytes[pos] & 0xFF) < 0x80 ) ? 1 : 2;
                        seqEnd = pos + skip;
                        pos += skip;
                    }
                    break;

                default: // UTF-8
                    while (pos <= limit) {
                        skip = 1; // US-ASCII
                        int code = bytes[pos] & 0xFF;

                        if (code >= 0xF0) {
                            skip = 4; // 4-byte lead byte
                        } else if (code >= 0xE0) {
                            skip = 3; // 3-byte lead byte
                        } else if (code >= 0xC0) {
                            skip = 2; // 2-byte lead byte
                        }
                        seqEnd = pos + skip;
                        pos += skip;
                    }
                    break;
            }

            // The loop ends on the step that carried pos past limit, so taking that step back
            // leaves the start of the last character, which is at or below limit. For example,
            // with limit 5 and 3-byte characters, pos goes 0, 3, 6 and the cut keeps 3 bytes.
            pos = seqEnd - skip;

            Log.d("Util_Lang", "Cut Len " + pos);
            limited = new byte[pos];

            System.arraycopy(bytes, 0, limited, 0, pos);
        } else {
            limited = bytes;
        }
        return limited;
    }

    /**
     * Returns true when the stored language changes, including on the first call; passing the same
     * value again returns false.
     */
    public static boolean setLanguage(String toBeSet) {
        boolean changed = true;
        if (language != null && language.equals(toBeSet)) {
            changed = false;
        } else {
            Log.d("Util_Lang", "setLanguage " + toBeSet);
            language = toBeSet;
        }
        return changed;
    }
}
