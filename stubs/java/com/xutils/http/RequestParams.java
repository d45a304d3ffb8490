/*
 * Stand-in for xUtils' RequestParams: the query parameters of a request, kept as the callers give
 * them (they come URL-encoded already).
 */
package com.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String> query = new ArrayList<String>();

    public void addQueryStringParameter(String name, String value) {
        query.add(name + "=" + (value == null ? "" : value));
    }

    @Override
    public String toString() {
        return String.join("&", query);
    }
}
