/*
 * Drives the home screen's vertical list, where each HomeSection in the list becomes one row whose
 * view type, layout and view holder are picked from the section's class. updateSections stores the
 * list and redraws, after which RecyclerView calls getItemCount, getItemViewType,
 * onCreateViewHolder once per needed holder and onBindViewHolder per position. Every click inside
 * a row passes through a small per-holder listener object to the single OnHomeItemClicked given to
 * the constructor. The getItemViewType mapping and the onCreateViewHolder branches must stay in
 * step, since binding casts the holder by section class.
 */
package com.caltadex.headsup.features.home.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.HomeCategory
import com.caltadex.headsup.features.home.HomeSection
import com.caltadex.headsup.features.home.HomeSectionAllRow
import com.caltadex.headsup.features.home.HomeSectionAllTitle
import com.caltadex.headsup.features.home.HomeSectionCategory
import com.caltadex.headsup.features.home.HomeSectionCreateYourDeckEmpty
import com.caltadex.headsup.features.home.HomeSectionCreateYourDeckNotEmpty
import com.caltadex.headsup.features.home.HomeSectionFeatured
import com.caltadex.headsup.features.home.HomeSectionFree
import com.caltadex.headsup.features.home.HomeSectionLimitedFreeDeck
import com.caltadex.headsup.features.home.HomeSectionMostPlayed
import com.caltadex.headsup.features.home.HomeSectionPurchased
import com.caltadex.headsup.features.home.viewholders.HomeAllRowViewHolder
import com.caltadex.headsup.features.home.viewholders.HomeAllTitleViewHolder
import com.caltadex.headsup.features.home.viewholders.HomeCategoryViewHolder
import com.caltadex.headsup.features.home.viewholders.HomeCreateYourDeckEmptyViewHolder
import com.caltadex.headsup.features.home.viewholders.HomeCreateYourDeckNotEmptyViewHolder
import com.caltadex.headsup.features.home.viewholders.HomeFeaturedViewHolder
import com.caltadex.headsup.features.home.viewholders.HomeLimitedFreeDeckViewHolder

class HomeAdapter(private val listener: OnHomeItemClicked) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; each must
     * be distinct, and four of them share the category layout.
     */
    companion object {
        const val VIEW_TYPE_FEATURED = 0
        const val VIEW_TYPE_FREE = 1
        const val VIEW_TYPE_PURCHASED = 2
        const val VIEW_TYPE_CATEGORY = 3
        const val VIEW_TYPE_ALL_TITLE = 4
        const val VIEW_TYPE_ALL_ROW = 5
        const val VIEW_TYPE_CREATE_YOUR_DECK_EMPTY = 6
        const val VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY = 7
        const val VIEW_TYPE_LIMITED_FREE = 8
        const val VIEW_TYPE_MOST_PLAYED = 9
    }

    /**
     * Null until updateSections is first called; getItemCount reports 0 meanwhile, so the !! reads
     * in onBindViewHolder and getItemViewType are not reached before data arrives.
     */
    private var sections: List<HomeSection>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each branch inflates its layout without attaching it to parent, since RecyclerView
        // attaches it itself, and wraps the holder's clicks in a local listener. An id outside the
        // constants throws IllegalArgumentException.
        when (viewType) {
            VIEW_TYPE_FEATURED -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_featured,
                    parent,
                    false
                )
                // Takes the whole device display width from the system resources rather than the
                // width of parent. Example: 1080 px wide at density 3 gives 1080 × 0.602 / 0.857 ≈
                // 758, plus 40 × 3 = 120, so the row is 878 px tall.
                val width = Resources.getSystem().displayMetrics.widthPixels
                val layoutParams = view.layoutParams
                // Height scales with the screen width, plus 40dp of extra space
                layoutParams.height = (width * 0.602 / 0.857).toInt() +
                    (40 * Resources.getSystem().displayMetrics.density).toInt()
                view.layoutParams = layoutParams
                val listener = object : HomeFeaturedViewHolder.OnHomeFeaturedClickListener {
                    override fun onHomeFeaturedSubscriptionClicked() {
                        this@HomeAdapter.listener.onSubscriptionClicked()
                    }

                    override fun onHomeFeaturedDeckClicked(id: Int) {
                        this@HomeAdapter.listener.onDeckClicked(id)
                    }

                    override fun onHomeFeaturedCreateDeckClicked() {
                        this@HomeAdapter.listener.onCreateYourDeckClicked()
                    }
                }
                return HomeFeaturedViewHolder(view, listener)
            }

            // Four section kinds share one layout and HomeCategoryViewHolder; they differ only in
            // the title onBindViewHolder builds, and every deck tap forwards its id to
            // onDeckClicked.
            VIEW_TYPE_FREE, VIEW_TYPE_PURCHASED, VIEW_TYPE_CATEGORY, VIEW_TYPE_MOST_PLAYED -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_category,
                    parent,
                    false
                )
                val listener = object : HomeCategoryAdapter.OnCategoryDeckClickedListener {
                    override fun onCategoryDeckClicked(id: Int) {
                        this@HomeAdapter.listener.onDeckClicked(id)
                    }
                }
                return HomeCategoryViewHolder(view, listener)
            }

            // The title row has no listener and nothing to bind; onBindViewHolder leaves it to its
            // else branch.
            VIEW_TYPE_ALL_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_all_title,
                    parent,
                    false
                )
                return HomeAllTitleViewHolder(view)
            }

            // Taps in this row forward the deck id to onDeckClicked.
            VIEW_TYPE_ALL_ROW -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_all_row,
                    parent,
                    false
                )
                val listener = object : HomeAllRowViewHolder.OnHomeAllRowClickListener {
                    override fun onHomeAllRowClicked(id: Int) {
                        this@HomeAdapter.listener.onDeckClicked(id)
                    }
                }
                return HomeAllRowViewHolder(view, listener)
            }

            VIEW_TYPE_CREATE_YOUR_DECK_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_create_your_deck_empty,
                    parent,
                    false
                )
                val listener = object : HomeCreateYourDeckEmptyViewHolder.OnHomeCreateYourDeckEmptyClickListener {
                    override fun onHomeCreateYourDeckEmptyClicked() {
                        this@HomeAdapter.listener.onCreateYourDeckClicked()
                    }
                }
                return HomeCreateYourDeckEmptyViewHolder(view, listener)
            }

            // Reuses the category layout with its own holder, whose listener sends deck taps to
            // onDeckClicked and the create item's tap to onCreateYourDeckClicked.
            VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_category,
                    parent,
                    false
                )
                val listener = object : HomeCustomDecksAdapter.OnCustomDeckClickedListener {
                    override fun onCustomDeckClicked(id: Int) {
                        this@HomeAdapter.listener.onDeckClicked(id)
                    }

                    override fun onCreateDeckClicked() {
                        this@HomeAdapter.listener.onCreateYourDeckClicked()
                    }
                }
                return HomeCreateYourDeckNotEmptyViewHolder(view, listener)
            }

            VIEW_TYPE_LIMITED_FREE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_limited_free_deck,
                    parent,
                    false
                )
                val listener = object : HomeLimitedFreeDeckViewHolder.OnHomeLimitedFreeDeckClickListener {
                    override fun onHomeLimitedFreeDeckClicked() {
                        this@HomeAdapter.listener.onLimitedFreeDeckClicked()
                    }
                }
                return HomeLimitedFreeDeckViewHolder(view, listener)
            }

            else -> throw IllegalArgumentException("Unknown type in HomeAdapter")
        }
    }

    /**
     * Looks the section up again by position and casts holder to the class onCreateViewHolder made
     * for its view type; if getItemViewType and this when disagree, the cast throws
     * ClassCastException. Free, Purchased and MostPlayed rows get their title from a string
     * resource, while a HomeSectionCategory is rebuilt from its own label and decks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val section = sections!![position]) {
            is HomeSectionFeatured -> {
                (holder as HomeFeaturedViewHolder).bind(section.deck1, section.deck2)
            }
            is HomeSectionFree -> {
                (holder as HomeCategoryViewHolder).bind(HomeCategory(holder.view.context.getString(R.string.home_page_free), section.decks))
            }
            is HomeSectionPurchased -> {
                (holder as HomeCategoryViewHolder).bind(HomeCategory(holder.view.context.getString(R.string.home_page_purchased), section.decks))
            }
            is HomeSectionCategory -> {
                (holder as HomeCategoryViewHolder).bind(HomeCategory(section.homeCategory.label, section.homeCategory.decks))
            }
            is HomeSectionMostPlayed -> {
                (holder as HomeCategoryViewHolder).bind(HomeCategory(holder.view.context.getString(R.string.home_page_most_played),
                    section.decks))
            }
            is HomeSectionAllRow -> {
                (holder as HomeAllRowViewHolder).bind(section.decks)
            }
            is HomeSectionCreateYourDeckEmpty -> {
                (holder as HomeCreateYourDeckEmptyViewHolder).bind()
            }
            is HomeSectionLimitedFreeDeck -> {
                (holder as HomeLimitedFreeDeckViewHolder).bind()
            }
            is HomeSectionCreateYourDeckNotEmpty -> {
                (holder as HomeCreateYourDeckNotEmptyViewHolder).bind(section.decks, section.showCreateDeckItem)
            }
            else -> {}
        }
    }

    /**
     * The when is used as a value and has no else branch, so the compiler demands a branch for
     * every HomeSection subclass; a new section type does not compile until it gets a view type
     * here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (sections!![position]) {
            is HomeSectionFeatured -> VIEW_TYPE_FEATURED
            is HomeSectionFree -> VIEW_TYPE_FREE
            is HomeSectionPurchased -> VIEW_TYPE_PURCHASED
            is HomeSectionCategory -> VIEW_TYPE_CATEGORY
            is HomeSectionAllTitle -> VIEW_TYPE_ALL_TITLE
            is HomeSectionAllRow -> VIEW_TYPE_ALL_ROW
            is HomeSectionCreateYourDeckEmpty -> VIEW_TYPE_CREATE_YOUR_DECK_EMPTY
            is HomeSectionCreateYourDeckNotEmpty -> VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY
            is HomeSectionLimitedFreeDeck -> VIEW_TYPE_LIMITED_FREE
            is HomeSectionMostPlayed -> VIEW_TYPE_MOST_PLAYED
        }
    }

    override fun getItemCount(): Int = sections?.size ?: 0

    /**
     * Keeps a reference to the given list rather than a copy; notifyDataSetChanged then makes
     * RecyclerView re-read the count, view types and bindings of every row, and an empty list
     * shows nothing.
     */
    fun updateSections(sections: List<HomeSection>) {
        this.sections = sections
        notifyDataSetChanged()
    }

    /**
     * Single outward sink for all row clicks: deck taps from featured, category, all-row and
     * custom-deck rows share onDeckClicked, keyed by deck id.
     */
    interface OnHomeItemClicked {
        fun onDeckClicked(id: Int)
        fun onCreateYourDeckClicked()
        fun onSubscriptionClicked()
        fun onLimitedFreeDeckClicked()
    }
}
