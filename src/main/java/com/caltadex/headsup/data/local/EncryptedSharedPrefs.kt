/*
 * Stores a gift-code flag for each SKU in an encrypted preferences file and lists the SKUs whose
 * flag is true.
 */
package com.caltadex.headsup.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class EncryptedSharedPrefs(context: Context) {

    companion object {
        private const val KEY_GIFT_CODE_PREFIX = "gift_code_"
    }

    private val sharedPreferences: SharedPreferences = run {
        // The master key lives in the Android Keystore and is created on first use. Key names are
        // encrypted deterministically with AES256_SIV, so the same name always maps to the same
        // stored entry, while values use AES256_GCM.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            "olemains_encrypted",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // ------------------------------------------------------------------------
    // GIFT CODE
    // ------------------------------------------------------------------------

    fun saveGiftCodeEnabled(sku: String, enabled: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_GIFT_CODE_PREFIX + sku, enabled).apply()
    }

    /**
     * Scans every decrypted entry, keeps prefixed keys that hold Boolean true, and strips the
     * prefix: gift_code_deckA=true and gift_code_deckB=false yield [deckA].
     */
    fun getGiftCodeDecksEnabled(): List<String>
            = sharedPreferences.all.filter { it.key.startsWith(KEY_GIFT_CODE_PREFIX) }
                                    .filterValues { it == true }
                                    .keys.map { it.substring(KEY_GIFT_CODE_PREFIX.length) }
}
