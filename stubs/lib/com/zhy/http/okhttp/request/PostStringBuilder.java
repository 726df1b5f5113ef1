// Stand-in for the okhttputils library (not served by any registry): only the members this app calls, handing on to okhttp3.
package com.zhy.http.okhttp.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST whose body is the given string, sent as the given media type (plain UTF-8 text when none
 * is set).
 */
public class PostStringBuilder {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");

    private String url;
    private String content;
    private MediaType mediaType;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * A missing or malformed url is not thrown here: the call then reports it through onError.
     */
    public RequestCall build() {
        try {
            RequestBody body = RequestBody.create(mediaType != null ? mediaType : TEXT_PLAIN,
                    content != null ? content : "");
            Request request = new Request.Builder().url(url).post(body).build();
            return new RequestCall(request, null);
        } catch (RuntimeException e) {
            return new RequestCall(null, e);
        }
    }
}
