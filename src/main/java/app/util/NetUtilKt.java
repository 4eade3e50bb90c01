/*
 * Static helpers grouped in one class: Kotlin-style collection and array utilities, Okio stream
 * adapters, IPv6 parsing and host canonicalization, hashing of stored credentials, chunked logcat
 * output and small numeric and string helpers. Most methods check arguments with
 * Intrinsics.checkParameterIsNotNull, which throws on a null argument, so the `throw null` after
 * it is never reached. Methods that call APIs declaring checked exceptions catch any Throwable and
 * pass it to sneakyThrow, which rethrows it unchanged without declaring it. toCanonicalHost relies
 * on parseIpv6, toList ends in normalizeList, and joinToString writes each element through
 * appendElement.
 */
package app.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.storage.AppPreferences;

import kotlin.ExceptionsKt;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.IDN;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class NetUtilKt {
    /**
     * Returns a one-entry map from pair.getFirst() to pair.getSecond() that cannot be modified. A
     * null pair never returns normally.
     */
    public static final <K, V> Map<K, V> pairToMap(kotlin.Pair<? extends K, ? extends V> pair) {
        if (pair == null) {
            Intrinsics.checkParameterIsNotNull(pair, "pair");
            throw null;
        }
        Map map = Collections.singletonMap(pair.getFirst(), pair.getSecond());
        Intrinsics.checkExpressionValueIsNotNull(map, "java.util.Collections.si\u2026(pair.first, pair.second)");
        return map;
    }

    /**
     * An empty list becomes the shared CollectionsKt.emptyList() list, and a one-element list
     * becomes an unmodifiable singleton. Larger lists come back as the same instance, not a copy.
     */
    public static final <T> List<T> normalizeList(List<? extends T> list) {
        int size = list.size();
        return (List<T>) (size != 0 ? size != 1 ? list : listOfSingle(list.get(0)) : CollectionsKt.emptyList());
    }

    /**
     * Copies every element into an ArrayList, then passes it through normalizeList. An empty or
     * one-element result is therefore unmodifiable, while a larger one is the mutable ArrayList
     * itself.
     */
    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        ArrayList<T> destination = new ArrayList();
        Iterator<? extends T> iterator = sequence.iterator();
        while (iterator.hasNext()) {
            destination.add(iterator.next());
        }
        return normalizeList(destination);
    }

    public static final <T> List<T> asMutableList(T[] array) {
        return ArraysKt.toMutableList(array);
    }

    /**
     * Returns true if at least one add changed the receiver. A Collection argument goes straight
     * to addAll; any other Iterable is added one element at a time.
     */
    public static final <T> boolean addAllIterable(Collection<? super T> receiver, Iterable<? extends T> elements) {
        if (receiver == null) {
            Intrinsics.checkParameterIsNotNull(receiver, "$this$addAll");
            throw null;
        }
        if (elements == null) {
            Intrinsics.checkParameterIsNotNull(elements, "elements");
            throw null;
        }
        if (elements instanceof Collection) {
            return receiver.addAll((Collection) elements);
        }
        boolean result = false;
        Iterator<? extends T> iterator = elements.iterator();
        while (iterator.hasNext()) {
            if (receiver.add(iterator.next())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The array is wrapped by arrayToList without copying before addAll.
     */
    public static final <T> boolean addAllArray(Collection<? super T> receiver, T[] elements) {
        if (receiver == null) {
            Intrinsics.checkParameterIsNotNull(receiver, "$this$addAll");
            throw null;
        }
        if (elements != null) {
            return receiver.addAll(arrayToList(elements));
        }
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        throw null;
    }

    /**
     * Only a is null-checked; out-of-range offsets surface as ArrayIndexOutOfBoundsException from
     * the indexing. A byteCount of 0 returns true without reading either array.
     */
    public static final boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        if (a == null) {
            Intrinsics.checkParameterIsNotNull(a, "a");
            throw null;
        }
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static final void copyInto(byte[] src, int srcOffset, byte[] dest, int destOffset, int byteCount) {
        if (src == null) {
            Intrinsics.checkParameterIsNotNull(src, "src");
            throw null;
        }
        if (dest == null) {
            Intrinsics.checkParameterIsNotNull(dest, "dest");
            throw null;
        }
        // System.arraycopy copies correctly even when src and dest are the same array with
        // overlapping ranges.
        System.arraycopy(src, srcOffset, dest, destOffset, byteCount);
    }

    // Always fills with null; bits 2 and 4 of the mask select the default range bounds.
    public static void fillArray$default(Object[] objArr, Object obj, int fromIndex, int toIndex, int mask) {
        if ((mask & 2) != 0) {
            fromIndex = 0;
        }
        if ((mask & 4) != 0) {
            toIndex = objArr.length;
        }
        if (objArr != null) {
            Arrays.fill(objArr, fromIndex, toIndex, (Object) null);
        } else {
            Intrinsics.checkParameterIsNotNull(objArr, "$this$fill");
            throw null;
        }
    }

    /**
     * The list is a fixed-size view backed by the array, so writes through either one show in the
     * other.
     */
    public static final <T> List<T> arrayToList(T[] array) {
        if (array != null) {
            List<T> listAsList = Arrays.asList(array);
            Intrinsics.checkExpressionValueIsNotNull(listAsList, "ArraysUtilJVM.asList(this)");
            return listAsList;
        }
        Intrinsics.checkParameterIsNotNull(array, "$this$asList");
        throw null;
    }

    /**
     * Character.isWhitespace rejects no-break spaces such as U+00A0, which Character.isSpaceChar
     * accepts; combining the two treats both kinds as whitespace.
     */
    public static final boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static final BufferedSink toBufferedSink(Sink sink) {
        if (sink != null) {
            return Okio.buffer(sink);
        }
        Intrinsics.checkParameterIsNotNull(sink, "$receiver");
        throw null;
    }

    public static final BufferedSource toBufferedSource(Source source) {
        return Okio.buffer(source);
    }

    /**
     * Okio.sink(Socket) can throw a checked IOException; the catch rethrows it through sneakyThrow
     * without wrapping it.
     */
    public static final Sink socketSink(Socket socket) {
        try {
            if (socket == null) {
                Intrinsics.checkParameterIsNotNull(socket, "$receiver");
                throw null;
            }
            return Okio.sink(socket);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final Source inputStreamSource(InputStream stream) {
        if (stream == null) {
            Intrinsics.checkParameterIsNotNull(stream, "$receiver");
            throw null;
        }
        return Okio.source(stream);
    }

    public static final Source socketSource(Socket socket) {
        try {
            if (socket == null) {
                Intrinsics.checkParameterIsNotNull(socket, "$receiver");
                throw null;
            }
            return Okio.source(socket);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * With no primary exception, a failure from close propagates to the caller. With one, the
     * close failure goes to ExceptionsKt.addSuppressed along with the primary and is not
     * rethrown. A null receiver does nothing.
     */
    public static final void closeWithSuppression(Closeable receiver, Throwable interruptedException) {
        try {
            if (receiver != null) {
                if (interruptedException == null) {
                    receiver.close();
                    return;
                }
                try {
                    receiver.close();
                } catch (Throwable closeFinallyException) {
                    ExceptionsKt.addSuppressed(interruptedException, closeFinallyException);
                }
            }
        } catch (Throwable thrown) {
            // Reached when close fails with no primary exception; its IOException escapes
            // undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A non-Collection Iterable is not traversed; its size is reported as defaultValue.
     */
    public static final <T> int sizeOrDefault(Iterable<? extends T> iterable, int defaultValue) {
        if (iterable == null) {
            Intrinsics.checkParameterIsNotNull(iterable, "$this$collectionSizeOrDefault");
            throw null;
        }
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        return defaultValue;
    }

    // Parses the IPv6 literal in input[pos, limit); returns null if it is not valid.
    public static final InetAddress parseIpv6(String input, int pos, int limit) {
        // b is the next byte to write in address, compress is the byte index just after "::" (-1
        // until one is seen), and groupOffset is where the current group starts. Example "1::2":
        // group 1 fills bytes 0-1 and b becomes 2; "::" raises b to 4 and sets compress to 4;
        // group 2 fills bytes 4-5, so b ends at 6. The tail step then moves bytes 4-5 to 14-15 and
        // zeroes bytes 4-13.
        try {
            byte[] address = new byte[16];
            int b = 0;
            int compress = -1;
            int groupOffset = -1;
            while (pos < limit) {
                // Already 8 groups, so any further text makes the address too long.
                if (b == 16) {
                    return null;
                }
                int afterColons = pos + 2;
                // A second "::" is rejected. b += 2 reserves one zero group, so "::" always stands
                // for at least one group.
                if (afterColons <= limit && StringsKt.startsWith(input, "::", pos, false)) {
                    if (compress != -1) {
                        return null;
                    }
                    b += 2;
                    compress = b;
                    // Input ending in "::", such as "::" alone, stops here; the zero-fill below
                    // handles the rest.
                    if (afterColons == limit) {
                        break;
                    }
                    groupOffset = afterColons;
                } else {
                    if (b != 0) {
                        // After the first group, each group must be preceded by ':'. A '.' instead
                        // means the group just read was the first octet of an IPv4 tail.
                        if (!StringsKt.startsWith(input, ":", pos, false)) {
                            if (StringsKt.startsWith(input, ".", pos, false)) {
                                // Trailing dotted IPv4 address that replaces the last two groups.
                                int addressOffset = b - 2;
                                // groupOffset still points at the start of the last hex group, so
                                // the IPv4 parse re-reads that group as decimal and overwrites its
                                // two bytes along with the next two.
                                int ipv4Index = addressOffset;
                                boolean ipv4Valid = false;
                                while (true) {
                                    if (groupOffset >= limit) {
                                        ipv4Valid = ipv4Index == addressOffset + 4;
                                        break;
                                    }
                                    if (ipv4Index == 16) {
                                        break;
                                    }
                                    if (ipv4Index != addressOffset) {
                                        if (input.charAt(groupOffset) != '.') {
                                            break;
                                        }
                                        groupOffset++;
                                    }
                                    int octetEnd = groupOffset;
                                    int octet = 0;
                                    boolean octetValid = true;
                                    while (octetEnd < limit) {
                                        char c = input.charAt(octetEnd);
                                        if (c < '0' || c > '9') {
                                            break;
                                        }
                                        // No leading zeros.
                                        if (octet == 0 && groupOffset != octetEnd) {
                                            octetValid = false;
                                            break;
                                        }
                                        octet = octet * 10 + c - 48;
                                        // Stops as soon as the running value passes 255; for
                                        // "256", 25 is accepted and then 256 is rejected.
                                        if (octet > 255) {
                                            octetValid = false;
                                            break;
                                        }
                                        octetEnd++;
                                    }
                                    // An empty octet, as in "1..2", fails here.
                                    if (!octetValid || octetEnd - groupOffset == 0) {
                                        break;
                                    }
                                    address[ipv4Index++] = (byte) octet;
                                    groupOffset = octetEnd;
                                }
                                if (!ipv4Valid) {
                                    return null;
                                }
                                b += 2;
                                break;
                            }
                            return null;
                        }
                        pos++;
                    }
                    groupOffset = pos;
                }
                pos = groupOffset;
                int value = 0;
                for (; pos < limit; pos++) {
                    // decodeHexDigit returns -1 for a non-hex character, which ends the group.
                    int hexDigit = Util.decodeHexDigit(input.charAt(pos));
                    if (hexDigit == -1) {
                        break;
                    }
                    value = (value << 4) + hexDigit;
                }
                int groupLength = pos - groupOffset;
                // A group must have between one and four hex digits; "12345" is rejected.
                if (groupLength == 0 || groupLength > 4) {
                    return null;
                }
                address[b++] = (byte) (value >>> 8 & 0xff);
                address[b++] = (byte) (value & 0xff);
            }
            if (b != 16) {
                // Fewer than 8 groups are allowed only when "::" supplied the missing ones.
                if (compress == -1) {
                    return null;
                }
                // Move the groups after "::" to the end and zero-fill the gap.
                int tailLength = b - compress;
                System.arraycopy(address, compress, address, 16 - tailLength, tailLength);
                Arrays.fill(address, compress, 16 - b + compress, (byte) 0);
            }
            // getByAddress returns an Inet4Address for an IPv4-mapped 16-byte address, which
            // toCanonicalHost handles as a 4-byte result.
            return InetAddress.getByAddress(address);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the canonical host, or null if it cannot be one. Text containing ':' is treated as
     * IPv6, with or without surrounding brackets, and printed in compressed lowercase hex.
     * Anything else is converted with IDN to ASCII, lowercased, and rejected if it is empty or
     * contains control, non-ASCII or delimiter characters.
     */
    public static final String toCanonicalHost(String host) {
        String strToAscii;
        if (StringsKt.contains(host, ":", false)) {
            InetAddress inetAddress = (!StringsKt.startsWith(host, "[", false) || !StringsKt.endsWith(host, "]", false)) ? parseIpv6(host, 0, host.length()) : parseIpv6(host, 1, host.length() - 1);
            if (inetAddress == null) {
                return null;
            }
            byte[] address = inetAddress.getAddress();
            if (address.length == 16) {
                Intrinsics.checkExpressionValueIsNotNull(address, "address");
                // The longest run of at least two zero groups is written as "::".
                int longestRunOffset = -1;
                int longestRunLength = 0;
                int i = 0;
                while (i < address.length) {
                    int currentRunOffset = i;
                    // Pairs of zero bytes make up one 16-bit group; i stays even, so i + 1 never
                    // passes index 15.
                    while (i < 16 && address[i] == 0 && address[i + 1] == 0) {
                        i += 2;
                    }
                    int currentRunLength = i - currentRunOffset;
                    // Ties keep the first run, and a run of length 2 (a single zero group) is
                    // never compressed. For groups 2001:db8:0:0:0:0:0:1 the run starts at byte 4
                    // with length 10.
                    if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                        longestRunOffset = currentRunOffset;
                        longestRunLength = currentRunLength;
                    }
                    // Skips the nonzero group that ended the run.
                    i += 2;
                }
                Buffer buffer = new Buffer();
                int pos = 0;
                while (pos < address.length) {
                    if (pos == longestRunOffset) {
                        buffer.writeByte(58);
                        // Only one colon is written here because the next group adds its own
                        // leading colon. With the example above the output is "2001:db8::1".
                        pos += longestRunLength;
                        // A zero run at the end needs a second colon, so all zeros become "::" and
                        // 1:0:0:0:0:0:0:0 becomes "1::".
                        if (pos == 16) {
                            buffer.writeByte(58);
                        }
                    } else {
                        if (pos > 0) {
                            buffer.writeByte(58);
                        }
                        // writeHexadecimalUnsignedLong prints lowercase hex without leading zeros,
                        // so 0x0db8 becomes "db8".
                        buffer.writeHexadecimalUnsignedLong((address[pos] & 255) << 8 | 0xff & address[pos + 1]);
                        pos += 2;
                    }
                }
                strToAscii = buffer.readUtf8();
            } else {
                if (address.length != 4) {
                    throw new AssertionError("Invalid IPv6 address: '" + host + "'");
                }
                strToAscii = inetAddress.getHostAddress();
            }
            return strToAscii;
        }
        try {
            // IDN.toASCII throws IllegalArgumentException for labels it cannot convert, and the
            // catch below turns that into null.
            strToAscii = IDN.toASCII(host);
            Intrinsics.checkExpressionValueIsNotNull(strToAscii, "IDN.toASCII(host)");
            Locale locale = Locale.US;
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
            String lowerCase = strToAscii.toLowerCase(locale);
            Intrinsics.checkExpressionValueIsNotNull(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
            if (lowerCase.length() == 0) {
                return null;
            }
            int length = lowerCase.length();
            for (int i = 0; i < length; i++) {
                char c = lowerCase.charAt(i);
                // Rejects control characters, DEL and non-ASCII, plus space and any of # % / : ? @
                // [ \ ].
                if (c <= 31 || c >= 127 || StringsKt.indexOf(" #%/:?@[\\]", c, 0, false) != -1) {
                    return null;
                }
            }
            return lowerCase;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the value read by AppPreferences.getPassword as first and a hash as second. When
     * AppSettingsHolder.INSTANCE is enabled and that value is non-empty, second is hashPassword of
     * it; when it is empty, second is the "hashed_password" preference, which may be null. When
     * not enabled, second stays "".
     */
    public static androidx.core.util.Pair<String, String> loadHashedCredentials(Context context) {
        String userId = "";
        String passwordHash = "";
        if (AppSettingsHolder.INSTANCE.isEnabled()) {
            userId = AppPreferences.getPassword(context);
            if (TextUtils.isEmpty(userId)) {
                passwordHash = PreferenceManager.getDefaultSharedPreferences(context).getString("hashed_password", null);
            } else {
                passwordHash = hashPassword(userId);
            }
        } else {
            userId = AppPreferences.getPassword(context);
        }
        return new androidx.core.util.Pair<>(userId, passwordHash);
    }

    /**
     * Salts the password with a fixed prefix, hashes it, and renders every digest byte as two
     * lowercase hex digits. If MessageDigest cannot supply the named algorithm, the result is "".
     */
    public static final String hashPassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            StringBuilder stringBuffer = new StringBuilder();
            digest.reset();
            String key = "YOUR_PASSWORD_SALT";
            // getBytes() uses the platform default charset, so the same text can produce different
            // bytes and a different hash under a different default.
            digest.update((key + password).getBytes());
            byte[] byteData = digest.digest();
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(byteData[i] & 255);
                // toHexString drops leading zeros, so a byte of 0x0a yields "a" and gets padded to
                // "0a".
                if (hex.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(hex);
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException ex) {
            return "";
        }
    }

    /**
     * Maps a primitive class to its wrapper, for example int to Integer; a non-primitive class is
     * returned as is. The cast assumes the KClass implementation is class-based.
     */
    public static final <T> Class<T> javaObjectType(KClass<T> receiver) {
        if (receiver == null) {
            Intrinsics.checkParameterIsNotNull(receiver, "$this$javaObjectType");
            throw null;
        }
        Class jClass = ((ClassBasedDeclarationContainer) receiver).getJClass();
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        switch (jClass.getName()) {
            case "double":
                jClass = Double.class;
                break;
            case "int":
                jClass = Integer.class;
                break;
            case "byte":
                jClass = Byte.class;
                break;
            case "char":
                jClass = Character.class;
                break;
            case "long":
                jClass = Long.class;
                break;
            case "void":
                jClass = Void.class;
                break;
            case "boolean":
                jClass = Boolean.class;
                break;
            case "float":
                jClass = Float.class;
                break;
            case "short":
                jClass = Short.class;
                break;
            default:
                break;
        }
        return jClass;
    }

    /**
     * Capacity for a hash map meant to hold size entries without resizing at the 0.75 load factor.
     * For example, 12 gives 12 / 0.75 + 1 = 17, and 2 gives 3. Sizes of 2^30 and up get
     * Integer.MAX_VALUE, and a negative size is returned unchanged.
     */
    public static final int capacityFor(int size) {
        if (size >= 0) {
            return size < 3 ? size + 1 : size < 1073741824 ? (int) ((size / 0.75f) + 1.0f) : Integer.MAX_VALUE;
        }
        return size;
    }

    public static final int floorMod(int value, int other) {
        int m = value % other;
        // The XOR is negative when m and other have opposite signs; only then is other added. For
        // example, -7 mod 3 gives m = -1, so the result is 2.
        return (m != 0 && (m ^ other) < 0) ? m + other : m;
    }

    // Describes a stack frame further up the current thread's stack as "SimpleClassName#method:line".
    public static String shortStacktrace() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf(".") + 1) + "#" + element.getMethodName() + ":"
                + element.getLineNumber();
    }

    /**
     * Returns the only char, and throws for an empty array or one with more than one element.
     */
    public static final char single(char[] cArr) {
        int length = cArr.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length == 1) {
            return cArr[0];
        }
        throw new IllegalArgumentException("Array has more than one element.");
    }

    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /**
     * Returns the failure result object that ResultKt.createFailure builds around exception.
     */
    public static final Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /**
     * Level 5 is logged at priority 5 (Log.WARN); every other level is logged at 3 (Log.DEBUG). A
     * throwable's stack trace is appended after a newline.
     */
    public static final void logWithLevel(int level, String line, Throwable st) {
        int priority = 5;
        if (level != 5) {
            priority = 3;
        }
        if (st != null) {
            String stackTrace = Log.getStackTraceString(st);
            line = new StringBuilder().append(line).append("\n").append(stackTrace).toString();
        }
        int start = 0;
        int limit = line.length();
        // Each newline-separated line is logged separately, and a line longer than 4000 characters
        // is split. A 9000-character line with no newline goes out as 4000, 4000 and 1000
        // characters.
        while (start < limit) {
            int newline = StringsKt.indexOf(line, '\n', start, false);
            if (newline == -1) {
                newline = limit;
            }
            // Log in chunks of at most 4000 characters.
            do {
                int end = Math.min(newline, start + 4000);
                String str = line.substring(start, end);
                Intrinsics.checkExpressionValueIsNotNull(str, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                String logLine = str;
                Log.println(priority, "OkHttp", logLine);
                start = end;
            } while (start < newline);
            // Skips the '\n' that ended this line.
            start++;
        }
    }

    public static final boolean charsEqualIgnoreCase(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Comparing lowercase forms as well catches characters whose uppercase forms differ but
        // whose lowercase forms match.
        if (Character.toUpperCase(a) == Character.toUpperCase(b)) {
            return true;
        }
        return Character.toLowerCase(a) == Character.toLowerCase(b);
    }

    /**
     * True only for an error that has a cause and whose message contains "getsockname failed".
     */
    public static final boolean isGetsocknameFailure(AssertionError error) {
        String message;
        if (error.getCause() == null || (message = error.getMessage()) == null) {
            return false;
        }
        return StringsKt.contains(message, "getsockname failed", false);
    }

    /**
     * Gives the simple class name plus the message if there is one, for example "IOException
     * timeout". A null throwable gives "".
     */
    public static String describeThrowable(Throwable e) {
        return e == null ? "" : new StringBuilder().append(e.getClass().getSimpleName())
                .append(e.getMessage() != null ? " " + e.getMessage() : "").toString();
    }

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative if either is negative. Testing size - offset <
        // byteCount avoids the overflow that offset + byteCount could cause.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static final <T> void appendElement(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        CharSequence strD;
        if (transform != null) {
            strD = (CharSequence) transform.invoke(element);
        } else if (element != null ? element instanceof CharSequence : true) {
            strD = (CharSequence) element;
        } else if (element instanceof Character) {
            // A Character is appended as a single char, not through String.valueOf.
            appendable.append(((Character) element).charValue());
            return;
        } else {
            strD = String.valueOf(element);
        }
        appendable.append(strD);
    }

    public static final <T> List<T> listOf(T... elements) {
        // An empty array gives the shared empty list; otherwise the list is backed by the varargs
        // array.
        return (List<T>) (elements.length > 0 ? arrayToList(elements) : CollectionsKt.emptyList());
    }

    public static final <T> List<T> listOfSingle(T element) {
        List<T> listSingletonList = Collections.singletonList(element);
        Intrinsics.checkExpressionValueIsNotNull(listSingletonList, "java.util.Collections.singletonList(element)");
        return listSingletonList;
    }

    /**
     * The mapping is lazy: transform runs only as the returned sequence is iterated.
     */
    public static final <T, R> Sequence<R> mapIterable(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(sequence, transform);
    }

    // Only the default prefix, postfix and truncation marker are supported (selected by mask bits 2, 4 and 16);
    // the passed prefix, postfix, truncated and transform values are ignored.
    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask) {
        try {
            // mask bit 1 replaces the separator with ", ". Bit 8 sets limit to -1, which means no
            // limit.
            if ((mask & 1) != 0) {
                separator = ", ";
            }
            CharSequence separator2 = separator;
            CharSequence prefix2 = null;
            if ((mask & 2) != 0) {
                prefix2 = "";
            }
            CharSequence postfix2 = null;
            if ((mask & 4) != 0) {
                postfix2 = "";
            }
            if ((mask & 8) != 0) {
                limit = -1;
            }
            int limit2 = limit;
            CharSequence truncated2 = null;
            if ((mask & 16) != 0) {
                truncated2 = "...";
            }
            if (sequence == null) {
                Intrinsics.checkParameterIsNotNull(sequence, "$this$joinToString");
                throw null;
            }
            if (separator2 == null) {
                Intrinsics.checkParameterIsNotNull(separator2, "separator");
                throw null;
            }
            // Unless mask bits 2, 4 and 16 are all set, one of these checks throws.
            if (prefix2 == null) {
                Intrinsics.checkParameterIsNotNull(prefix2, "prefix");
                throw null;
            }
            if (postfix2 == null) {
                Intrinsics.checkParameterIsNotNull(postfix2, "postfix");
                throw null;
            }
            if (truncated2 == null) {
                Intrinsics.checkParameterIsNotNull(truncated2, "truncated");
                throw null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(prefix2);
            int count = 0;
            Iterator iterator = sequence.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                count++;
                if (count > 1) {
                    sb.append(separator2);
                }
                // With limit 2 and elements a, b, c, the third pass appends a separator and then
                // stops, and the truncation marker follows, giving "a, b, ...".
                if (limit2 < 0 || count <= limit2) {
                    appendElement(sb, element, null);
                } else {
                    break;
                }
            }
            if (limit2 >= 0 && count > limit2) {
                sb.append(truncated2);
            }
            sb.append(postfix2);
            String string = sb.toString();
            Intrinsics.checkExpressionValueIsNotNull(string, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
            return string;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
