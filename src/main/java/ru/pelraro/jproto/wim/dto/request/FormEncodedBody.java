/*
 * An OkHttp request body that writes a prebuilt string unchanged as UTF-8 and labels it
 * form-urlencoded. The caller must encode the key-value pairs beforehand.
 */
package ru.pelraro.jproto.wim.dto.request;

import okio.BufferedSink;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FormEncodedBody extends RequestBody {

    private final String body;

    public FormEncodedBody(String body) {
        this.body = body;
    }

    @Override
    public final MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    @Override
    public final void writeTo(BufferedSink sink) throws java.io.IOException {
        sink.writeUtf8(body);
    }
}
