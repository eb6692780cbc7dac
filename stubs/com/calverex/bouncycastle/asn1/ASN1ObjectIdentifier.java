package com.calverex.bouncycastle.asn1;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for the device SDK maker's repackaged BouncyCastle (com.calverex.bouncycastle, not
 * served): its ASN1ObjectIdentifier over the served org.bouncycastle one, which checks the
 * identifier; intern gives one instance per identifier.
 */
public class ASN1ObjectIdentifier extends org.bouncycastle.asn1.ASN1ObjectIdentifier {
    private static final ConcurrentMap<String, ASN1ObjectIdentifier> POOL = new ConcurrentHashMap<>();

    public ASN1ObjectIdentifier(String identifier) {
        super(identifier);
    }

    @Override
    public ASN1ObjectIdentifier intern() {
        ASN1ObjectIdentifier known = POOL.putIfAbsent(getId(), this);
        return known != null ? known : this;
    }
}
