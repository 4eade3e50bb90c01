/*
 * Lazily yields X509 certificates. It passes b and c through a.b when that is non-null and
 * otherwise uses b, then casts each entry.
 */
package l

import java.security.cert.Certificate
import java.security.cert.X509Certificate

class h_2(
    val a: g_2,
    val b: List<Certificate>,
    val c: String
) : () -> List<X509Certificate> {
    override operator fun invoke(): List<X509Certificate> {
        val cleaner = a.b

        val validPeerCertificates = cleaner?.a(b, c) ?: b

        return validPeerCertificates.map { it as X509Certificate }
    }
}
