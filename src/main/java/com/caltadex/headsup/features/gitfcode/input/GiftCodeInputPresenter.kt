/*
 * Redeems an entered gift code by looking it up in the repository, unlocking its product through
 * the billing manager, marking the code used, saving the unlock in encrypted preferences and
 * reporting the result to the bound view. Redemptions run as coroutines on the main dispatcher
 * under one shared job. Callbacks reach a view only between bind and unbind.
 */
package com.caltadex.headsup.features.gitfcode.input

import com.caltadex.headsup.data.local.EncryptedSharedPrefs
import com.caltadex.headsup.data.repository.GiftCodeRepository
import com.caltadex.headsup.utils.billing.BillingManager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GiftCodeInputPresenter(
    private val repository: GiftCodeRepository,
    private val billingManager: BillingManager,
    private val sharedPreferences: EncryptedSharedPrefs
) : GiftCodeInputContract.Presenter, CoroutineScope {

    private var view: GiftCodeInputContract.View? = null
    /**
     * The getter rebuilds the context on each access, so every launch runs under the current job,
     * and cancelling that job in unbind stops any pending redemption.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job
    private var job: Job = Job()

    override fun bind(view: GiftCodeInputContract.View) {
        this.view = view
    }

    override fun unbind() {
        job.cancel()
        this.view = null
    }

    override fun burnGiftCode(code: String) {
        // An empty code is rejected before loading is shown or any lookup happens.
        if (code.isEmpty()) {
            view?.showInvalidError()
            return
        }
        view?.showLoading()
        launch {
            val fetchedCode = repository.fetchGiftCode(code)
            when {
                fetchedCode == null -> showInvalid()
                // A quantity of zero means no uses remain, so nothing is unlocked.
                fetchedCode.quantity == 0 -> {
                    view?.showAlreadyBurnedError()
                    view?.hideLoading()
                }
                else -> try {
                    // The code is burned and saved only if unlocking returns true. A false result
                    // leaves the code unused and reports it as not found in the app.
                    if (billingManager.enableDeckOrBundle(fetchedCode.productId)) {
                        repository.burnGiftCode(fetchedCode.id)
                        sharedPreferences.saveGiftCodeEnabled(fetchedCode.productId, true)
                        view?.handleGiftCodeBurned(fetchedCode.productId)
                    } else {
                        view?.showGiftCodeNotFoundInApp()
                    }
                    view?.hideLoading()
                } catch (e: Exception) {
                    // Roll back the unlocked content if burning the code failed
                    billingManager.disableDeckOrBundle(fetchedCode.productId)
                    showInvalid()
                }
            }
        }
    }

    private fun showInvalid() {
        view?.showInvalidError()
        view?.hideLoading()
    }
}
