/*
 * Signs a short byte string with Sm2Signature and verifies the result using Bouncy Castle's
 * SM2Signer on the sm2p256v1 curve. The public key is derived from the same private key, so the
 * check needs no stored public key.
 */
package app.crypto;

import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** The photo check code: an SM2 signature that the matching public key verifies. */
public class Sm2SignatureTest {

    @Test
    public void theSignatureVerifiesWithTheKeysPublicPoint() throws Exception {
        byte[] privateKey = Hex.decode("394F380959E96C0C2D86A7078FA8D6316655D7D4CD3EA1BD5526BDF14B9C8446");
        byte[] data = "6AB4E5D4".getBytes(StandardCharsets.UTF_8);
        // The signature is carried as a hex string, just as it leaves the signer.
        String hex = Sm2Signature.sign(privateKey, data).toHexString();

        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        SM2Signer verifier = new SM2Signer();
        // The public point is the curve's generator multiplied by the private scalar.
        // BigInteger(1, …) reads the key bytes as unsigned, so a high first bit cannot turn the
        // scalar negative.
        verifier.init(false, new ECPublicKeyParameters(curve.getG().multiply(new BigInteger(1, privateKey)), domain));
        verifier.update(data, 0, data.length);
        // The hex is decoded back into the signature bytes before the verifier checks them against
        // the same data.
        assertTrue(verifier.verifySignature(Hex.decode(hex)));
    }
}
