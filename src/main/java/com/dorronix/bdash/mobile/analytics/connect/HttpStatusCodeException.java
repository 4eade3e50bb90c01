/*
 * Checked exception that carries an HTTP status code in a public field.
 */
package com.dorronix.bdash.mobile.analytics.connect;

public class HttpStatusCodeException extends Exception {

    public int statusCode;

    public HttpStatusCodeException(int code) {
        statusCode = code;
    }
}
