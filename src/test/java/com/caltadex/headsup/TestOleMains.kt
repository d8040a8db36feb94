package com.caltadex.headsup

import androidkeystore.AndroidKeyStoreProvider

/** The host's part before the app starts: the phone's AndroidKeyStore, which the JVM lacks. */
class TestOleMains : OleMains() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        super.onCreate()
    }
}
