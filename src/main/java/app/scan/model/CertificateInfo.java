package app.scan.model;

import java.io.Serializable;

/**
 * Class to hold x.509 certificate information. The information should be sufficient for a server
 * to uniquely identify a certificate.
 */
public class CertificateInfo implements Serializable {

    /**
     * Issuer name of the certificate. This value is retrieved from {@link X509Certificate#getIssuerDN()}.
     */
    public String issuer;

    /**
     * Serial number of the certificate.
     */
    public String serialNumber;

    /**
     * First effective date in Unix time in seconds since 1970/1/1 00:00:00 GMT. This value
     * is retrieved from {@link X509Certificate#getNotBefore()}
     */
    public long notBefore;

    /**
     * Expiration date in Unix time. This value is retrieved from
     * {@link X509Certificate#getNotAfter()}
     */
    public long notAfter;


    @Override
    public String toString() {
        // Builds a JSON object by concatenating strings without escaping, so issuer and serial
        // must not contain quotes or backslashes if the result is to stay valid JSON. The dates
        // appear as bare numbers in seconds.
        return "{" +
                "\"pem_issuer\":\"" + issuer + "\"," +
                "\"pem_serial\":\"" + serialNumber + "\"," +
                "\"pem_start\":" + notBefore + "," +
                "\"pem_expire\":" + notAfter +
                "}";
    }
}
