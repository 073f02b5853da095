/*
 * Keeps one signing key pair in a provider-backed key store whose store type, alias, key algorithm
 * and signature algorithm are all read from JNIBridge. Every method fetches and loads the store
 * again with load(null), so nothing is cached between calls. getOrCreateKeyPair creates the pair
 * under the alias once, and loadPrivateKey and loadPublicKey return null until it has. signData
 * signs UTF-8 text with a key such as loadPrivateKey returns and hands back the signature as
 * Base64Codec text.
 */
package app.crypto2;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.mitavan.survey.security.JNIBridge;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * 用于访问和管理 KeyStore 中密钥对的工具类。
 * 它封装了从 KeyStore 加载密钥、生成密钥对以及使用私钥对数据进行签名的功能。
 * KeyStore 类型和密钥别名通过 JNIBridge 获取。
 */
public class KeyStoreSigner {

    /**
     * 从 KeyStore 加载私钥。
     *
     * @return 私钥对象，如果找不到密钥则返回 null。
     */
    public static PrivateKey loadPrivateKey() throws KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance(JNIBridge.invokeFun());
        keyStore.load(null);
        // getEntry returns null when the alias is absent; an entry of another kind, such as a
        // certificate-only entry, also ends in null.
        KeyStore.Entry entry = keyStore.getEntry(JNIBridge.invokeFun1(), null);
        if (entry != null && entry instanceof KeyStore.PrivateKeyEntry) {
            return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
        }
        return null;
    }

    /**
     * 从 KeyStore 加载公钥。
     *
     * @return 公钥对象，如果找不到密钥则返回 null。
     */
    public static PublicKey loadPublicKey() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance(JNIBridge.invokeFun());
        keyStore.load(null);
        // The public key comes from the certificate stored under the alias, so the private entry
        // need not be read.
        Certificate cert = keyStore.getCertificate(JNIBridge.invokeFun1());
        if (cert != null) {
            return cert.getPublicKey();
        }
        return null;
    }

    /**
     * 如果不存在，则生成密钥对以供使用。
     *
     * @param context 用于在旧版 API 上创建密钥的上下文。
     * @return 新生成的密钥对；如果密钥已存在则返回 null。
     */
    public static KeyPair getOrCreateKeyPair(Context context) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore keyStore = KeyStore.getInstance(JNIBridge.invokeFun());
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(JNIBridge.invokeFun1(), null);
        if (entry != null && entry instanceof KeyStore.PrivateKeyEntry) {
            // Returns null instead of the existing pair, so callers must fetch keys with the load
            // methods; null here does not mean failure.
            return null; // 如果密钥已经存在
        }
        
        // The generator comes from the same provider as the store type, so generateKeyPair saves
        // the new pair under the alias.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(JNIBridge.invokeFun3(), JNIBridge.invokeFun());
        AlgorithmParameterSpec spec;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the key allows all four purposes but only SHA-256 or SHA-512
            // digests and PKCS#1 signature padding, so the algorithm signData obtains must use one
            // of these or the key store refuses to sign.
            spec = new KeyGenParameterSpec.Builder(JNIBridge.invokeFun1(), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .build();
        } else {
            // On older APIs the pair gets a self-signed certificate valid from now for 30 years,
            // serial 1, a subject naming the app package, and a 2048-bit key.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30);
            spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(JNIBridge.invokeFun1())
                    .setSubject(new X500Principal(String.format("CN=%s, O=%s", "SecureLocalStorage", context.getPackageName())))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setKeySize(2048)
                    .setEndDate(end.getTime())
                    .build();
        }
        kpg.initialize(spec);
        return kpg.generateKeyPair();
    }

    /**
     * 使用指定的私钥对数据进行签名。
     *
     * @param data      要签名的数据。
     * @param privateKey 用于签名的私钥。
     * @return 数据的签名，以 Base64 编码。
     * @throws NoSuchAlgorithmException 如果请求了加密算法，但安全提供程序中不可用。
     * @throws InvalidKeyException     如果提供的私钥无效。
     * @throws SignatureException      如果签名过程中发生错误。
     */
    public static String signData(String data, PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature signature = Signature.getInstance(JNIBridge.invokeFun2());
        signature.initSign(privateKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        byte[] signBytes = signature.sign();
        // For a 2048-bit RSA key the 256-byte signature becomes 85 full groups plus one byte: 344
        // characters with five CRLF breaks inserted.
        return Base64Codec.encode(signBytes);
    }
}
