/*
 * Turns certificate bytes or text into X509Certificate objects and splits their subject or issuer
 * distinguished names into name/value items. parseCertificate picks a decoding path from the first
 * byte: base64 text, raw bytes given to the Bouncy Castle provider, or a PEM-style block whose
 * body is cut out and base64-decoded. getSubjectNames and getIssuerNames re-parse the certificate
 * through that provider, take its DN string and pass it to parseNames. parseNames walks the string
 * with parseNameValue one comma-separated pair at a time. The static block registers the provider
 * when the class loads so that the later "BC" lookups can find it.
 */
package com.hr.cert;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERString;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * The <code>CPM</code> class parses X.509 certificate.
 */
public class CPM {

    NameItem[] names = null;

    static {
        // Adds Bouncy Castle only when no provider named BC is registered yet, so a BC provider
        // added elsewhere is reused rather than added twice.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());

    }

    /**
 * This method parses bytes to X.509 certificate
 */

    public static X509Certificate parseCertificate(byte[] bin_cert) throws CPMException {

        X509Certificate cert = null;
        // The first byte chooses the format. A leading 77 (the same 'M' the last branch searches
        // for) means the whole array is decoded as base64 in one piece, so it must carry no header
        // or footer. A leading 48 sends the bytes to the BC factory unchanged, and anything else
        // is treated as PEM-style. An empty array fails on this read before any branch runs.
        if (bin_cert[0] == (byte) 77) {
            byte[] bincert = Base64.decode(bin_cert);
            if (bincert == null)
                throw new CPMException("base64decode error");
            try {
                // This branch and the PEM branch use the default X.509 factory, while the 48
                // branch names BC explicitly; any parse failure is rethrown as CPMException
                // without its cause.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bincert));
                return cert;
            } catch (Exception e) {
                throw new CPMException("parse cert error");
            }
        } else if (bin_cert[0] == (byte) 48) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
                cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bin_cert));
                return cert;
            } catch (Exception e) {
                throw new CPMException("parse cert error");
            }
        } else {
            // PEM-style data: take the base64 body from the first 'M' up to the next '-'
            int i;
            // The scan stops at the first 'M' anywhere in the data, so any header text before the
            // body must not contain that letter.
            for (i = 0; (i < bin_cert.length) && (bin_cert[i] != (byte) 77); i++)
                ;
            if (i >= bin_cert.length)
                throw new CPMException("invalide cert data ");

            int j;
            // The body ends at the first '-' after that 'M', normally the start of the footer;
            // data with no '-' after the body is rejected.
            for (j = i; (j < bin_cert.length) && (bin_cert[j] != (byte) 45); j++)
                ;

            if (j >= bin_cert.length)
                throw new CPMException("base64decode error");
            // Copies bin_cert[i..j-1], so the 'M' is kept as the first base64 character and the
            // '-' is left out.
            byte[] tmpbincert = new byte[j - i];
            for (int k = 0; k < (j - i); k++)
                tmpbincert[k] = bin_cert[i + k];
            byte[] bincert = Base64.decode(tmpbincert);
            if (bincert == null)
                throw new CPMException("base64decode error");
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bincert));
                return cert;
            } catch (Exception e) {
                throw new CPMException("parse cert error");
            }
        }
    }

/**
* This method parses certificate to X.509 certificate
*/
    public static X509Certificate parseCertificate(String str_cert) throws CPMException {
        // Converts with the platform default charset, then follows the same first-byte dispatch as
        // the byte overload.
        return parseCertificate(str_cert.getBytes());
    }

    /**
     * Drops each backslash and keeps the character after it as it is, even another backslash; k
     * marks that the previous character was a backslash just consumed. For example a\,b becomes
     * a,b, a\\b becomes a\b, and a lone trailing backslash disappears.
     */
    private static String removeEscapes(String str) {
        int strlen = 0;
        char[] chars = str.toCharArray();
        char[] tmpchars = new char[str.length()];
        strlen = chars.length;
        int j = 0;
        int k = 0;
        for (int i = 0; i < strlen; i++) {
            if (k == 0) {
                if (chars[i] == '\\') {
                    k = 1;
                    continue;
                }
            } else
                k = 0;

            tmpchars[j++] = chars[i];
        }
        return String.copyValueOf(tmpchars, 0, j);
    }

    private static String[] parseQuotedNameValue(String strbuf, int fromindex, int[] toindex) {
        if (fromindex > strbuf.length())
            return null;
        String name = null;
        int pos = 0;
        pos = strbuf.indexOf('=', fromindex);
        String[] tmpbuf = new String[2];
        tmpbuf[0] = String.copyValueOf(strbuf.toCharArray(), fromindex, pos - fromindex).trim();

        while (strbuf.charAt(pos + 1) == ' ')
            pos++;
        if (strbuf.charAt(pos + 1) == '"') {
            int pos1 = strbuf.indexOf('"', pos + 2);
            if (pos1 <= 0 && strbuf.charAt(pos + 1) != ',')
                return null;
            tmpbuf[1] = String.copyValueOf(strbuf.toCharArray(), pos + 2, pos1 - pos - 2).trim();
            toindex[0] = pos1 + 2;
            return tmpbuf;
        } else {
            int pos1 = pos;
            do {
                pos1 = strbuf.indexOf(',', pos1 + 1);
            } while ((pos1 > 0) && (strbuf.charAt(pos1 - 1) == '\\') && pos1 > 0);

            String tmpValue = null;
            if (pos1 <= 0)
                pos1 = strbuf.length();
            tmpValue = String.copyValueOf(strbuf.toCharArray(), pos + 1, pos1 - pos - 1);
            tmpbuf[1] = removeEscapes(tmpValue.trim());

            toindex[0] = pos1 + 1;
            return tmpbuf;
        }

    }

    /**
     * Reads one name=value pair starting at fromindex. It sets toindex[0] to the index just past
     * the closing comma. It returns null once fromindex is past the end of the string or no '='
     * remains.
     */
    private static String[] parseNameValue(String strbuf, int fromindex, int[] toindex) {
        if (fromindex > strbuf.length())
            return null;
        String name = null;
        int pos = 0;
        pos = strbuf.indexOf('=', fromindex);
        if (pos < 0)
            return null;
        String[] tmpbuf = new String[2];
        tmpbuf[0] = String.copyValueOf(strbuf.toCharArray(), fromindex, pos - fromindex).trim();

        while (strbuf.charAt(pos + 1) == ' ')
            pos++;
        {
            int pos1 = pos;
            // Skips any comma preceded by a backslash so escaped commas stay inside the value;
            // with no later comma the value runs to the end of the string.
            do {
                pos1 = strbuf.indexOf(',', pos1 + 1);
            } while ((pos1 > 0) && (strbuf.charAt(pos1 - 1) == '\\') && pos1 > 0);
            String tmpValue = null;
            if (pos1 <= 0)
                pos1 = strbuf.length();
            // For "CN=a\,b, O=x" (length 12): '=' is at 2, the comma at 5 is escaped, so the value
            // ends at the comma at 7 and is "a\,b", cleaned to "a,b", with toindex 8. The next
            // call finds " O" at 8, trims it to "O", takes "x" to the end and sets toindex 13.
            tmpValue = String.copyValueOf(strbuf.toCharArray(), pos + 1, pos1 - pos - 1);
            tmpbuf[1] = removeEscapes(tmpValue.trim());
            // Pointing one past the comma, or one past the end, makes fromindex exceed the length
            // after the last pair, so the next call returns null and parseNames stops.
            toindex[0] = pos1 + 1;
            return tmpbuf;
        }

    }

    public static String getSubjectDn(X509Certificate cert) {
        if (cert == null)
            return null;
        X509Certificate x509cert;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
            // Re-encodes the certificate and parses it with the BC factory, so the DN text comes
            // from that provider whatever produced cert; any failure yields null, which parseNames
            // passes on as null.
            x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            return (x509cert.getSubjectDN().toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIssuerDn(X509Certificate cert) {
        if (cert == null)
            return null;
        X509Certificate x509cert;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
            // Same BC re-parse as getSubjectDn, returning the issuer DN or null on any failure.
            x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            return (x509cert.getIssuerDN().toString());
        } catch (Exception e) {
            return null;
        }

    }

    public static Names parseNames(String dn) {
        if (dn == null)
            return null;
        // Reads at most 50 pairs even if the DN holds more, then copies them into an array sized
        // to the count actually read. A null DN, such as one from a failed getSubjectDn, gives
        // null rather than empty Names.
        NameItem[] item = new NameItem[50];
        NameItem[] retitem = (NameItem[]) null;
        String[] strtmp = new String[2];
        int pos = 0;
        int[] topos = new int[1];
        int i = 0;
        for (i = 0; i < 50; i++) {
            strtmp = parseNameValue(dn, pos, topos);
            pos = topos[0];
            if (strtmp == null)
                break;
            item[i] = new NameItem(strtmp[0], strtmp[1]);
        }
        retitem = new NameItem[i];
        for (int j = 0; j < i; j++)
            retitem[j] = new NameItem(item[j].getName(), item[j].getValue());
        return new Names(retitem);
    }

    public static Names getSubjectNames(X509Certificate cert) {
        return parseNames(getSubjectDn(cert));

    }

    public static Names getIssuerNames(X509Certificate cert) {
        return parseNames(getIssuerDn(cert));
    }

    static String GetMulString(DERString derstr) {
        return null;
    }

    static Names getX509Name(X509Certificate cert, int index) {
        return null;
    }

    public static Names getSubjectNamesN(X509Certificate cert) {
        return null;
    }

    public static Names getIssuerNamesN(X509Certificate cert) {
        return parseNames(getIssuerDn(cert));
    }
}
