/*
 * Feeds the home list with mixed rows: a free-deck row, category rows, and a create-your-deck row
 * in an empty and a non-empty form. updateItems swaps in the whole list, getItemViewType maps each
 * item's class to a view-type code, onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder casts the holder back by the same item class. Each holder gets a small listener
 * object that forwards its own callback to the one OnHomeItemClickedFR given here, so every tap
 * reaches a single place.
 */
package com.caltadex.headsup.features.home.v2.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.features.home.adapters.HomeCustomDecksAdapter
import com.caltadex.headsup.features.home.v2.HomeItem
import com.caltadex.headsup.features.home.v2.HomeItemCategory
import com.caltadex.headsup.features.home.v2.HomeItemCreateYourDeck
import com.caltadex.headsup.features.home.v2.HomeItemCreateYourDeckEmpty
import com.caltadex.headsup.features.home.v2.HomeItemFree
import com.caltadex.headsup.features.home.v2.viewholders.HomeNewCategoryViewHolder
import com.caltadex.headsup.features.home.v2.viewholders.HomeNewCreateYourDeckEmptyViewHolder
import com.caltadex.headsup.features.home.v2.viewholders.HomeNewCreateYourDeckNotEmptyViewHolder
import com.caltadex.headsup.features.home.v2.viewholders.HomeNewFreeViewHolder

class HomeNewAdapter(private val listener: OnHomeItemClickedFR) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType and onCreateViewHolder must agree on these codes; any other value makes
     * onCreateViewHolder throw.
     */
    companion object {
        const val VIEW_TYPE_FREE = 0
        const val VIEW_TYPE_CATEGORY = 1
        const val VIEW_TYPE_CREATE_YOUR_DECK_EMPTY = 2
        const val VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY = 3
    }

    /**
     * Null until the first updateItems call; getItemCount reports 0 then, so no position is bound
     * or typed and the !! uses below are not reached.
     */
    private var items: List<HomeItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FREE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fr_free, parent, false)
                // Adapts the holder's click interface to OnHomeItemClickedFR; the qualified
                // this@HomeNewAdapter points at the adapter's listener rather than the local val
                // of the same name.
                val listener = object : HomeNewFreeViewHolder.HomeFreeViewHolderFRClickListener {
                    override fun onFreeDeckClicked(deck: Deck) {
                        this@HomeNewAdapter.listener.onFreeDeckClicked(deck)
                    }
                }
                HomeNewFreeViewHolder(view, listener)
            }
            VIEW_TYPE_CATEGORY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fr_category, parent, false)
                val listener = object : HomeNewCategoryAdapter.OnCategoryDeckClickedListener {
                    override fun onCategoryDeckClicked(id: Int) {
                        this@HomeNewAdapter.listener.onDeckClicked(id)
                    }
                }
                HomeNewCategoryViewHolder(view, listener)
            }
            VIEW_TYPE_CREATE_YOUR_DECK_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fr_create_your_deck_empty, parent, false)
                val listener = object : HomeNewCreateYourDeckEmptyViewHolder.OnHomeCreateYourDeckEmptyClickListener {
                    override fun onHomeCreateYourDeckEmptyClicked() {
                        this@HomeNewAdapter.listener.onCreateYourDeckClicked()
                    }
                }
                HomeNewCreateYourDeckEmptyViewHolder(view, listener)
            }
            VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fr_category, parent, false)
                // The non-empty form forwards two events: a deck tap becomes onDeckClicked, the
                // same callback category taps use, and the create tile becomes
                // onCreateYourDeckClicked, as in the empty form.
                val listener = object : HomeCustomDecksAdapter.OnCustomDeckClickedListener {
                    override fun onCustomDeckClicked(id: Int) {
                        this@HomeNewAdapter.listener.onDeckClicked(id)
                    }

                    override fun onCreateDeckClicked() {
                        this@HomeNewAdapter.listener.onCreateYourDeckClicked()
                    }
                }
                HomeNewCreateYourDeckNotEmptyViewHolder(view, listener)
            }
            else -> throw IllegalArgumentException("Unknown type in HomeAdapter")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class is taken on trust from the item's class; the cast holds only while
        // getItemViewType maps each item class to the code whose holder onCreateViewHolder builds.
        when (val item = items!![position]) {
            is HomeItemCategory -> (holder as HomeNewCategoryViewHolder).bind(item)
            is HomeItemFree -> (holder as HomeNewFreeViewHolder).bind(item)
            is HomeItemCreateYourDeck -> (holder as HomeNewCreateYourDeckNotEmptyViewHolder).bind(item)
            is HomeItemCreateYourDeckEmpty -> (holder as HomeNewCreateYourDeckEmptyViewHolder).bind(item)
        }
    }

    /**
     * Used as an expression with no else, this when compiles only while it covers every HomeItem
     * subtype; the when in onBindViewHolder is a statement and would not flag a new one.
     */
    override fun getItemViewType(position: Int) = when (items!![position]) {
        is HomeItemCategory -> VIEW_TYPE_CATEGORY
        is HomeItemFree -> VIEW_TYPE_FREE
        is HomeItemCreateYourDeckEmpty -> VIEW_TYPE_CREATE_YOUR_DECK_EMPTY
        is HomeItemCreateYourDeck -> VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * notifyDataSetChanged rebinds every row at once rather than animating item by item.
     */
    fun updateItems(items: List<HomeItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The one outlet for taps on the home list; the free row passes the whole Deck while other
     * rows pass only its id.
     */
    interface OnHomeItemClickedFR {
        fun onFreeDeckClicked(deck: Deck)
        fun onDeckClicked(id: Int)
        fun onCreateYourDeckClicked()
    }
}
