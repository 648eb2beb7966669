/*
 * Carries only a response's body text. HttpClient.get puts "" here when its request fails.
 */
package com.brilavan.core.common.net;

public class HttpResponse {

    public final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
