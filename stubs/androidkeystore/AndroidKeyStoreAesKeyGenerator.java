// Stand-in for the phone's Android Keystore AES key generator (KeyGenerator "AES" of provider
// "AndroidKeyStore"), which a JVM lacks: it takes a KeyGenParameterSpec, makes a plain AES
// SecretKeySpec of the spec's size and keeps it under the spec's alias in AndroidKeyStoreSpi;
// written for this project.
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreAesKeyGenerator extends KeyGeneratorSpi {

    private String alias;
    private int keySizeBits;
    private SecureRandom random;

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                    "AndroidKeyStore AES key generation needs a KeyGenParameterSpec");
        }
        KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
        int size = spec.getKeySize() < 0 ? 128 : spec.getKeySize();
        if (size != 128 && size != 192 && size != 256) {
            throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + size);
        }
        this.alias = spec.getKeystoreAlias();
        this.keySizeBits = size;
        this.random = random != null ? random : new SecureRandom();
    }

    @Override
    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException(
                "AndroidKeyStore AES key generation needs a KeyGenParameterSpec");
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException(
                "AndroidKeyStore AES key generation needs a KeyGenParameterSpec");
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (alias == null) {
            throw new IllegalStateException("Not initialized with a KeyGenParameterSpec");
        }
        byte[] bytes = new byte[keySizeBits / 8];
        random.nextBytes(bytes);
        // A real Android Keystore AES key keeps its material inside the keystore and returns null
        // from getEncoded. This SecretKeySpec holds its bytes in memory and returns them, and the
        // spec's purposes, modes and padding are ignored.
        SecretKey key = new SecretKeySpec(bytes, "AES");
        AndroidKeyStoreSpi.put(alias, key);
        return key;
    }
}
