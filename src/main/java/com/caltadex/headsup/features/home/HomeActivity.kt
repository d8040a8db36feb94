/*
 * Runs the home screen: a RecyclerView whose HomeAdapter shows the section list that HomePresenter
 * computes and sends back through showSections. Taps on decks and on the limited free deck go to
 * the presenter, which answers by calling showDeckRules, showCustomDeckLaunch or
 * startLimitedFreeDeck. Subscription and create-your-deck taps open their screens directly.
 * onCreate must build the views before the presenter, because the presenter's start pushes
 * sections into the adapter at once. Each onResume asks the presenter to refresh, in case
 * purchases or progress changed on another screen.
 */
package com.caltadex.headsup.features.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.NavigationUtils
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.data.repository.FreeDeckRepository
import com.caltadex.headsup.features.custom_deck.launch.CustomDeckLaunchActivity
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.home.adapters.HomeAdapter
import com.caltadex.headsup.features.rules.RuleActivity
import com.caltadex.headsup.features.rules.RuleCreateDeckActivity
import com.caltadex.headsup.features.settings.SettingsActivity
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.billing.BillingManager

class HomeActivity : BaseActivity(), HomeContract.View {

    private lateinit var presenter: HomeContract.Presenter

    private lateinit var adapter: HomeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Order matters: initPresenter ends with start, which calls showSections and touches the
        // lateinit adapter, so swapping these two calls would throw an uninitialized-property
        // exception.
        initViews()
        initPresenter()
    }

    override fun onResume() {
        super.onResume()

        // This also runs right after onCreate. The presenter only rebuilds when subscription
        // state, purchase count or deck progress differ from its last snapshot.
        presenter.refresh()
    }

    private fun initViews() {
        val activity = this

        val recyclerView = findViewById<RecyclerView>(R.id.homeRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The callbacks read presenter only when they are called, so the lateinit is accessed on a
        // tap, after initPresenter has run.
        adapter = HomeAdapter(object : HomeAdapter.OnHomeItemClicked {
            override fun onDeckClicked(id: Int) {
                presenter.deckClicked(id)
            }

            override fun onSubscriptionClicked() {
                showSubscriptionScreen()
            }

            override fun onCreateYourDeckClicked() {
                showCreateYourDeckRuleScreen()
            }

            override fun onLimitedFreeDeckClicked() {
                presenter.limitedFreeDeckClicked()
            }
        })
        recyclerView.adapter = adapter

        val pref = findViewById<ImageView>(R.id.settingsButton)
        pref.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    SettingsActivity::class.java
                )
            )
        }


        val back = findViewById<ImageView>(R.id.backButton)
        // With the "it" locale the back button is removed from the layout; in every other locale
        // it closes this activity.
        if(LocaleHelper.getCurrentLocale(this) != "it"){
            back.setOnClickListener { finish() }
        }
        else{
            back.visibility = View.GONE
        }
    }

    private fun initPresenter() {
        presenter = HomePresenter(
            BillingManager.getInstance(),
            getSharedPreferences("MyPreferences", MODE_PRIVATE),
            CustomDeckRepository(),
            FreeDeckRepository(LocaleHelper.getCurrentLocale(this)),
            Gson(),
            applicationContext.resources
        )

        // bind must come before start, because the presenter reaches the view through a nullable
        // reference and would silently drop the first sections otherwise.
        presenter.bind(this)

        presenter.start()
    }

    override fun showSections(sections: List<HomeSection>) {
        adapter.updateSections(sections)
    }

    override fun showDeckRules(id: Int) {
        val intent = Intent(this, RuleActivity::class.java)
        // Standard decks pass their id under "deck_id", unlike showCustomDeckLaunch, which uses
        // "customDeckId".
        intent.putExtra("deck_id", id)
        startActivity(intent)
    }

    override fun showCustomDeckLaunch(id: Int) {
        val intent = Intent(this, CustomDeckLaunchActivity::class.java)
        intent.putExtra(CustomDeckLaunchActivity.EXTRA_DECK_ID, id)
        startActivity(intent)
    }

    override fun startLimitedFreeDeck(deck: Deck) {
        val intent = Intent(this, GameActivity::class.java)
        intent.putExtra("playingDeck", deck.playingDeck())
        startActivity(intent)
    }

    override fun showPurchasesRestorationError() {
        Toast.makeText(this, R.string.settings_restore_purchases_error, Toast.LENGTH_SHORT).show()
    }

    private fun showSubscriptionScreen() {
        NavigationUtils.showSubscriptionFull(this)
    }

    private fun showCreateYourDeckRuleScreen() {
        val intent = Intent(this, RuleCreateDeckActivity::class.java)
        startActivity(intent)
    }

}
