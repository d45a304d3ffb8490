/* Stand-in for xUtils' HttpException: a failed connection or a non-2xx answer. */
package com.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String msg) {
        super(msg);
    }
}
