/*
 * Signs data with an RSA private key loaded at runtime from a PKCS12 keystore, and checks
 * signatures against a public key built into the class, both with SHA-512 with RSA. The public key
 * is decoded once when the class loads. The private key exists only after loadPrivateKey succeeds,
 * and sign refuses to run before then. Both keys sit in static volatile fields, so a key loaded by
 * one thread is visible to others. main loads a key, signs a sample, prints the result and
 * verifies it.
 */
package gr.cyralix.ktel.common.io.rfid.encryption;

import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.X509EncodedKeySpec;

public class Encryption {

    static private final String algorithm = "RSA";
    static private final String keyStoreAlias = "card1";
    static private final String keyStoreType = "PKCS12";
    static private final String signAlgorithm = "SHA512WITHRSA";
    static volatile private PrivateKey privateKey = null;
    static volatile private PublicKey publicKey = null;

    static {
        try {
            // KtelJseUtil turns the embedded string into bytes, which are read as an X.509 encoded
            // public key.
            byte[] byteArray = KtelJseUtil.stringToByteArray("0%81%9F0%0D%06%09*%86H%86%F7%0D%01%01%01%05%00%03%81%8D%000%81%89%02%81%81%00%95E%29%FCp%2B%A3y%C7%81%82%83%C5U%25%9D%3C%04%A2%DC1%F40%E8%83%E1%C1%D28%DBN%2C%BD%83B%10%A3%E9Yj%F8%7C%C2%00k%0F%B9%16%CE%14%1D%3A%19c%3D%96%3D%3B%CAuD%FD%7B%CE%7E%BF%E2dL%F3J%15S%FEw%87%7E%14g%87%C5X%EF%5C%7DeE%B4%C1g%9D%A7%EE%A2%03%BA%F0%9FB%B3%D1%7C%0B%1B%DD%C2%3F%7Db%F0%AC%7B%3F%3F%0A%7B%94Y%DF%A8%84I%0D%DEc%EE%5B%0D%02%03%01%00%01");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(byteArray);
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            publicKey = keyFactory.generatePublic(publicKeySpec);
        } catch (Throwable e) {
            // Any failure leaves the key null and only logs, so the class still loads, and verify
            // then throws InvalidKeyException.
            publicKey = null;
            MyLogger.getDefaultLogger().error("Error loading encryption public key", e);
        }
    }

    @Deprecated
    public static void loadPrivateKey() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // This deprecated overload uses a fixed keystore path and password.
        String keyStoreFilename = "/home/developer/Projects/ktel/deployment/server/ktel.keystore";
        char[] password = ("KEYSTORE_PASSWORD").toCharArray();
        loadPrivateKey(keyStoreFilename, password);
    }

    public static void loadPrivateKey(String keyStoreFilename, char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
            UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        FileInputStream in = new FileInputStream(keyStoreFilename);
        try {
            // The one password both opens the store and recovers the entry below.
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        // KeyStore.getKey returns null when the alias is absent, which leaves privateKey null so
        // sign throws later.
        privateKey = (PrivateKey) keyStore.getKey(keyStoreAlias, password);
    }

    public static byte[] sign(byte[] data) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        if (privateKey == null)
            throw new InvalidKeyException("Private key is not loaded");
        // Each call gets its own Signature object, so concurrent callers share no signing state.
        Signature signature = Signature.getInstance(signAlgorithm);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    public static boolean verify(byte[] data, byte[] givenSignature) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        if (publicKey == null)
            throw new InvalidKeyException("Public key is not loaded");
        Signature sig = Signature.getInstance(signAlgorithm);
        sig.initVerify(publicKey);
        sig.update(data);
        // A signature that does not match returns false. A malformed signature can throw
        // SignatureException instead.
        return sig.verify(givenSignature);
    }


    public static void main(String[] args) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException,
            SignatureException {
        // The keystore's path and password may be given; the fixed ones are the default.
        if (args.length > 1) {
            // Both arguments are needed, and a single argument falls back to the default.
            loadPrivateKey(args[0], args[1].toCharArray());
        } else {
            loadPrivateKey();
        }

        // Nine bytes are set and the last two stay 0.
        byte[] data = new byte[11];
        data[0] = 1;
        data[1] = 2;
        data[2] = 3;
        data[3] = 4;
        data[4] = 5;
        data[5] = 6;
        data[6] = 7;
        data[7] = 1;
        data[8] = 99;

        byte[] signature = sign(data);
        System.out.println(signature.length);
        System.out.println(KtelJseUtil.byteArrayToHexString(signature));
        // Prints true only if the keystore's key pair matches the built-in public key.
        boolean result = verify(data, signature);
        System.out.println(result);
    }


}
