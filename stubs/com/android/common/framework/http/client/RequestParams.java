/*
 * Stand-in for the maker's com.android.common http library, which is not served:
 * the parameters of a request; a file or stream makes a POST multipart.
 */
package com.android.common.framework.http.client;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private final Map<String, Object> files = new LinkedHashMap<String, Object>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            strings.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file != null && !file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        if (key != null && file != null) {
            files.put(key, file);
        }
    }

    public void put(String key, InputStream stream) {
        if (key != null && stream != null) {
            files.put(key, stream);
        }
    }

    /** "a=1&b=2", URL-encoded in UTF-8. */
    String toQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : strings.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    RequestBody toBody() throws IOException {
        if (files.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : strings.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return strings.isEmpty() ? RequestBody.create(null, new byte[0]) : form.build();
        }
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> e : strings.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Object> e : files.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(OCTET, file));
            } else {
                multipart.addFormDataPart(e.getKey(), e.getKey(), RequestBody.create(OCTET, readAll((InputStream) e.getValue())));
            }
        }
        return multipart.build();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
