/*
 * Immutable, serializable holder of three values, compared field by field with Checks.equal, with
 * a combined hash and a "(first, second, third)" text form.
 */
package app.util2;

import app.util.collection.Checks;

import java.io.Serializable;

/**
 * Represents a triad of values
 * @property first First of the three values
 * @property second Second of the three values
 * @property third Third of the three values
 */
public final class Triple<A, B, C> implements Serializable {

    public final A first;
    public final B second;
    public final C third;

    /**
     * The raw Triple type is used, so only the three fields are compared and the type arguments
     * are not.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Triple) {
                Triple triple = (Triple) other;
                if (Checks.equal(this.first, triple.first)
                        && Checks.equal(this.second, triple.second)
                        && Checks.equal(this.third, triple.third)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The hash is (h1*31 + h2)*31 + h3, with null fields counting as 0. For example, hashes 1, 2
     * and 3 give (31+2)*31+3 = 1026.
     */
    public int hashCode() {
        Object first = this.first;
        int firstHash = (first != null ? first.hashCode() : 0) * 31;
        Object second = this.second;
        int combined = 31 * (firstHash + (second != null ? second.hashCode() : 0));
        Object third = this.third;
        return combined + (third != null ? third.hashCode() : 0);
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ", " + this.third + ")";
    }

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
