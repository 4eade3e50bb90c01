/*
 * Immutable, serializable wrapper that holds a Throwable as a failure value. Two instances are
 * equal when their exceptions match by Checks.equal, and toString prints Failure(exception).
 */
package app.util2;

import app.util.collection.Checks;

import java.io.Serializable;

import text.LogFormat;

public final class Result2 implements Serializable {
    public final Throwable exception;

    public boolean equals(Object other) {
        return other instanceof Result2 && Checks.equal(this.exception, ((Result2) other).exception);
    }

    public int hashCode() {
        return this.exception.hashCode();
    }

    public String toString() {
        return LogFormat.newBuilder("Failure(").append(this.exception).append(')').toString();
    }

    public Result2(Throwable exception) {
        this.exception = exception;
    }
}
