/*
 * Builds a multipart/form-data body in memory. Each addFilePart call appends a boundary line, the
 * part headers, the file's bytes and a CRLF to one byte stream. build then appends the closing
 * delimiter and returns every byte written so far. Parts come out in the order they were added, so
 * build has to be the last call.
 */
package com.weldaza.fma.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;

/**
 * A multipart/form-data body, its parts delimited by the boundary.
 */
public class MultipartRequestBody {

    private static final String CRLF = "\r\n";

    public static class Builder {

        private final String boundary;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        /**
         * Adds the file's bytes as a part with the given name and the file's name.
         */
        public Builder addFilePart(String name, File file) throws IOException {
            // Part header block: the boundary line, then the disposition carrying the field name
            // and file name exactly as given, then the content type, then a blank line that ends
            // the headers.
            write("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: application/octet-stream" + CRLF + CRLF);
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            // This CRLF ends the part's content, so the next boundary line starts on a line of its
            // own.
            write(CRLF);
            return this;
        }

        public byte[] build() throws IOException {
            // The closing delimiter is the boundary followed by "--". Each call to build appends
            // it again.
            write("--" + boundary + "--" + CRLF);
            return body.toByteArray();
        }

        private void write(String text) throws IOException {
            body.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
