/*
 * Pairs a file name with a stream of its content; both fields are final, and nothing here reads or
 * closes the stream, so whoever consumes it must.
 */
package com.cyvaro;

import java.io.InputStream;

/**
 * A file to upload: its name and its content.
 */
public class Attachment {
    private final String fileName;
    private final InputStream inputStream;

    public Attachment(String fileName, InputStream inputStream) {
        this.fileName = fileName;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
