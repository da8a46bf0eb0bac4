/*
 * Wraps an X509 certificate. toString gives the subject's distinguished name, for example
 * "CN=Name,O=Org".
 */
package com.apptimize;

import java.security.cert.X509Certificate;

/**
 * Holds a signing certificate of the app for a report, which names it by its subject.
 */
class CertificateHolder {
    final X509Certificate certificate;

    CertificateHolder(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
