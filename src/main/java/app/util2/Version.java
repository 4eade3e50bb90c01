/*
 * A version number of three components, each limited to 0 to 255, packed into one int so that
 * ordering, equality and hashing all reduce to integer operations. DEFAULT_VERSION is 1.3.72.
 */
package app.util2;

import app.util.collection.Checks;

public final class Version implements Comparable<Object> {
    public final int major;
    public final int minor;
    public final int patch;
    // All three components packed into one int for comparison
    public final int packed;
    public static final Version DEFAULT_VERSION = new Version(1, 3, 72);
    public Version(int mj, int mn, int pt) {
        super();
        this.major = mj;
        this.minor = mn;
        this.patch = pt;
        // Any component outside 0 to 255 is rejected with an IllegalArgumentException. This keeps
        // each component within its own 8 bits of the packed value.
        boolean inRange = 0 <= mj && 255 >= mj && 0 <= mn && 255 >= mn && 0 <= pt && 255 >= pt;
        String message;
        if (!inRange) {
            message = ("Version components are out of range: " + mj + '.' + mn + '.' + pt);
            throw new IllegalArgumentException(message.toString());
        } else {
            // 1.3.72 packs to 65536 + 768 + 72 = 66376. Because each part fits in 8 bits, a later
            // component can never carry into an earlier one.
            this.packed = (mj << 16) + (mn << 8) + pt;
        }
    }

    @Override
    public int compareTo(Object other) {
        if (other == null) {
            Checks.checkNotNull("other");
            throw null;
        }
        Version otherVersion = (Version) other;
        // The subtraction cannot overflow, since each packed value is at most 16,777,215. A null
        // argument is rejected through Checks, and a non-Version argument fails the cast with a
        // ClassCastException.
        return this.packed - otherVersion.packed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Two versions are equal exactly when their packed values match, which is the same as
            // all three components matching.
            Version otherVersion = other instanceof Version ? (Version) other : null;
            return otherVersion != null ? this.packed == otherVersion.packed : false;
        }
    }

    @Override
    public int hashCode() {
        return this.packed;
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
