/* Stand-in for xUtils' HttpRequest: the methods a request is sent with. */
package com.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
