/*
 * Stores per-SKU on/off flags in an encrypted preferences file and lists the SKUs whose flag is
 * on. Each flag's key is the prefix plus the SKU, so reading strips the prefix back off.
 */
package com.caltadex.headsup.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class EncryptedSharedPrefs(context: Context) {

  companion object {
    private const val KEY_GIFT_CODE_PREFIX = "gift_code_"
  }

  private val sharedPreferences: SharedPreferences

  init {
    // Gets the same Keystore master key on later runs, so values written earlier can still be
    // decrypted.
    val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    sharedPreferences = EncryptedSharedPreferences.create(
      "olemains_encrypted",
      masterKeyAlias,
      context,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
  }

  fun saveGiftCodeEnabled(sku: String, enabled: Boolean) {
    sharedPreferences.edit().putBoolean("$KEY_GIFT_CODE_PREFIX$sku", enabled).apply()
  }

  /**
   * Only entries stored as true count, so false flags and other value types are left out; for
   * example, "gift_code_abc" set to true yields "abc".
   */
  fun getGiftCodeDecksEnabled(): List<String> {
    return sharedPreferences.all
      .filterKeys { it.startsWith(KEY_GIFT_CODE_PREFIX) }
      .filterValues { it == true }
      .keys
      .map { it.substring(KEY_GIFT_CODE_PREFIX.length) }
      .toList()
  }

}
