/*
 * Finds the display name for a gift code's product id and passes it to the bound dialog view. The
 * view is held only between bind and unbind.
 */
package com.caltadex.headsup.features.gitfcode.success

import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.DeckBundle
import com.caltadex.headsup.data.repository.DeckResourcesRepository

class GiftCodeSuccessPresenter(
    private val repository: DeckResourcesRepository
) : GiftCodeSuccessContract.Presenter {

    private var view: GiftCodeSuccessContract.View? = null

    override fun bind(view: GiftCodeSuccessContract.View) {
        this.view = view
    }

    override fun unbind() {
        view = null
    }

    /**
     * Bundles are searched before decks, so if a bundle and a deck share an id, the bundle's name
     * is shown. The first match reports its name and returns at once. If nothing matches, the view
     * is never called.
     */
    override fun fetchGiftCodeProductName(sku: String) {
        val bundles = repository.getBundles()
        bundles.forEach {
            if (it.productId == sku) {
                view?.showGiftCodeProductName(it.name)
                return
            }
        }
        val decks = repository.getDecks()
        decks.forEach {
            if (it.productId == sku) {
                view?.showGiftCodeProductName(it.name)
                return
            }
        }
    }


}
