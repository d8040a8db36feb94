// Stand-in for the phone's "AndroidKeyStore" JCA provider, which a JVM lacks: a KeyStore of that
// type keeping secret keys in memory for the life of the process, and an AES KeyGenerator that
// takes android.security.keystore.KeyGenParameterSpec, so androidx.security.crypto (MasterKeys,
// EncryptedSharedPreferences, through Tink) works; written for this project. The keys are plain
// AES SecretKeySpecs, used with the JVM's own "AES/GCM/NoPadding" Cipher. Installed by the host
// side (start class, tests) before the app starts, never by the app's code.
package androidkeystore;

import java.security.Provider;
import java.security.Security;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "In-memory stand-in for the Android Keystore");
        put("KeyStore." + NAME, AndroidKeyStoreSpi.class.getName());
        put("KeyGenerator.AES", AndroidKeyStoreAesKeyGenerator.class.getName());
    }

    /**
     * Adds the provider once, after the JVM's own ones, so that only requests naming
     * "AndroidKeyStore" reach it.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }
}
