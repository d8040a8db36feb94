package com.caltadex.headsup

import androidkeystore.AndroidKeyStoreProvider
import com.caltadex.headsup.utils.billing.BillingManager
import com.facebook.FacebookSdk
import com.karumi.dexter.Dexter

/**
 * The host's part before the app starts, as on a phone: its AndroidKeyStore (which the JVM lacks)
 * and the Facebook SDK's start-up provider (which Robolectric does not run). Each test is a new
 * process on a phone, so the billing singleton of an earlier test's Application and Dexter's
 * unfinished permission request are dropped.
 */
class TestOleMains : OleMains() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        BillingManager::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        FacebookSdk.sdkInitialize(this)
        super.onCreate()
    }
}
