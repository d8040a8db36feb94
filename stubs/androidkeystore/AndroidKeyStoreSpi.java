// Stand-in for the phone's Android Keystore (KeyStore type "AndroidKeyStore"), which a JVM lacks:
// secret-key entries in a static in-memory map; certificates and saving to a stream are not
// supported; written for this project.
package androidkeystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public final class AndroidKeyStoreSpi extends KeyStoreSpi {

    /** alias -> key, shared by every KeyStore instance and the key generator; guarded by itself. */
    static final Map<String, SecretKey> KEYS = new LinkedHashMap<>();

    static void put(String alias, SecretKey key) {
        synchronized (KEYS) {
            // Keys live only in this process's memory, whereas the real Android Keystore keeps
            // them across app restarts.
            KEYS.put(alias, key);
        }
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        if (stream != null) {
            throw new IOException("AndroidKeyStore stand-in loads from no stream");
        }
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException {
        if (param != null) {
            throw new IllegalArgumentException("AndroidKeyStore stand-in takes no LoadStoreParameter");
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        synchronized (KEYS) {
            return KEYS.containsKey(alias);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        synchronized (KEYS) {
            return KEYS.get(alias);
        }
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        SecretKey key;
        synchronized (KEYS) {
            key = KEYS.get(alias);
        }
        return key == null ? null : new KeyStore.SecretKeyEntry(key);
    }

    @Override
    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
            throws KeyStoreException {
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            // The real Android Keystore also takes private-key entries; here only secret keys are
            // accepted.
            throw new KeyStoreException("AndroidKeyStore stand-in keeps only secret keys");
        }
        put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        if (!(key instanceof SecretKey)) {
            throw new KeyStoreException("AndroidKeyStore stand-in keeps only secret keys");
        }
        put(alias, (SecretKey) key);
    }

    @Override
    public void engineDeleteEntry(String alias) {
        synchronized (KEYS) {
            KEYS.remove(alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        synchronized (KEYS) {
            return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
        }
    }

    @Override
    public int engineSize() {
        synchronized (KEYS) {
            return KEYS.size();
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return engineContainsAlias(alias);
    }

    // ---- no certificates are kept ----

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    // ---- unsupported ----

    @Override
    public Date engineGetCreationDate(String alias) {
        // The real Android Keystore returns each entry's creation date; this one throws.
        throw new UnsupportedOperationException("AndroidKeyStore stand-in keeps no creation dates");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("AndroidKeyStore stand-in does not take encoded keys");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // The real Android Keystore stores trusted-certificate entries; here they are refused.
        throw new KeyStoreException("AndroidKeyStore stand-in keeps no certificates");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new UnsupportedOperationException("AndroidKeyStore stand-in cannot be stored");
    }
}
