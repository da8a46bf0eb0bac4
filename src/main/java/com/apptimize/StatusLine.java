/*
 * Parses a status line into a numeric code and a reason phrase, and formats the pair back into
 * text. parse chooses where the three-digit code begins from which of two prefixes the line starts
 * with. It then checks the length and the separating spaces, throwing a ProtocolException with a
 * message from the static table on any mismatch.
 */
package com.apptimize;

import java.io.IOException;
import java.net.ProtocolException;

public final class StatusLine {
    public final int statusCode;
    public final String reasonPhrase;
    private static final String[] messages;

    static {
        messages = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Returns null for a null line. With the first prefix, index 8 must be a space and the code
     * starts at 9; with the second prefix, the code starts at 4. For example, with a start of 9, a
     * 15-character line whose characters 9 to 11 are 200, followed by a space and OK, yields code
     * 200 and reason OK.
     */
    public static StatusLine parse(String statusLine) throws IOException {
        int codeStart;
        String message;
        int statusCode;
        if (statusLine == null) {
            return null;
        }
        if (statusLine.startsWith(messages[1])) {
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException(messages[4] + statusLine);
            }
            codeStart = 9;
        } else if (statusLine.startsWith(messages[5])) {
            codeStart = 4;
        } else {
            throw new ProtocolException(messages[6] + statusLine);
        }
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException(messages[3] + statusLine);
        }
        try {
            statusCode = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            // A line that ends right after the code gets an empty reason, not null.
            message = "";
        } catch (NumberFormatException e) {
            throw new ProtocolException(messages[2] + statusLine);
        }
        if (statusLine.length() > codeStart + 3) {
            // Any character after the code other than a space is rejected, so a line that runs
            // past the code without a separator fails.
            if (statusLine.charAt(codeStart + 3) != ' ') {
                throw new ProtocolException(messages[0] + statusLine);
            }
            message = statusLine.substring(codeStart + 4);
        }
        return new StatusLine(statusCode, message);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(this.statusCode);
        // A null reason prints the code alone, while a parsed empty reason still appends the
        // space.
        if (this.reasonPhrase != null) {
            result.append(' ').append(this.reasonPhrase);
        }
        return result.toString();
    }
}
