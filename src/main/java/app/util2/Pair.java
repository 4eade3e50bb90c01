/*
 * Immutable, serializable holder of two values, compared with Checks.equal, with a matching hash
 * and a "(first, second)" text form.
 */
package app.util2;

import app.util.collection.Checks;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {

    public final A first;
    public final B second;

    /**
     * The same instance is equal at once. Otherwise the other object must be a Pair whose two
     * fields each match by Checks.equal; type arguments are not checked.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Pair<?, ?>) {
                Pair<?, ?> otherPair = (Pair<?, ?>) other;
                if (Checks.equal(this.first, otherPair.first) && Checks.equal(this.second, otherPair.second)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null fields hash as 0, and the first hash is weighted by 31. For example, hashes 1 and 2
     * give 1*31+2 = 33.
     */
    public int hashCode() {
        Object first = this.first;
        int firstCode = first != null ? first.hashCode() : 0;
        Object second = this.second;
        return firstCode * 31 + (second != null ? second.hashCode() : 0);
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
