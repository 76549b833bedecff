/*
 * Stand-in for this app's fork of the android-async-http client: a multipart/form-data body of
 * text fields (UTF-8) and files. Its boundary on the wire is "----WebKitFormBoundary" followed by
 * getBoundary(), as the content type the caller builds says.
 */
package com.loopj.android.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class SimpleMultipartEntity implements HttpEntity {

    private static final char[] BOUNDARY_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mBoundary;
    private final List<Object[]> mParts = new ArrayList<>();

    /** The handler is the one the request goes with; this body reports nothing to it. */
    public SimpleMultipartEntity(AsyncHttpResponseHandler handler) {
        SecureRandom random = new SecureRandom();
        // Here the random part of the boundary is 16 characters. The public loopj
        // SimpleMultipartEntity draws a 30-character boundary and puts no WebKit prefix in front
        // of it.
        char[] chars = new char[16];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        mBoundary = new String(chars);
    }

    public String getBoundary() {
        return mBoundary;
    }

    public void addPart(String key, String value) {
        mParts.add(new Object[]{key, value});
    }

    public void addPart(String key, File file, String type) {
        mParts.add(new Object[]{key, file, type});
    }

    private byte[] toBytes() throws IOException {
        String dashes = "--" + "----WebKitFormBoundary" + mBoundary;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] part : mParts) {
            StringBuilder head = new StringBuilder(dashes).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
            if (part[1] instanceof File) {
                File file = (File) part[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(part[2]).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(part[1]);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write((dashes + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        try {
            return toBytes().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary" + mBoundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() throws IOException {
        // This stub builds the whole body in memory and returns it. In the public loopj
        // SimpleMultipartEntity, getContent throws UnsupportedOperationException, and the body can
        // only be written through writeTo.
        return new ByteArrayInputStream(toBytes());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(toBytes());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    @Deprecated
    public void consumeContent() {
    }
}
