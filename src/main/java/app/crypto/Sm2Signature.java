/*
 * Signs a byte array once through a static factory and keeps the resulting signature bytes, which
 * are read back only as a hex string.
 */
package app.crypto;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * An SM2 signature (curve sm2p256v1, default user id, DER-encoded r and s) of data under a raw
 * private key, as the photo check code uses it.
 */
public class Sm2Signature {

    private final byte[] signature;

    private Sm2Signature(byte[] signature) {
        this.signature = signature;
    }

    public static Sm2Signature sign(byte[] privateKey, byte[] data) throws CryptoException {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        // The signum 1 reads the key bytes as an unsigned big-endian number, so a first byte of
        // 0x80 or above still gives a positive scalar.
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privateKey), domain);
        SM2Signer signer = new SM2Signer();
        // true selects signing; the fresh SecureRandom gives a new nonce on each call, so signing
        // the same data twice yields different signature bytes.
        signer.init(true, new ParametersWithRandom(key, new SecureRandom()));
        signer.update(data, 0, data.length);
        return new Sm2Signature(signer.generateSignature());
    }

    public String toHexString() {
        return Hex.toHexString(signature);
    }
}
