/*
 * Home screen acting as the View of a presenter contract. It builds one RecyclerView whose adapter
 * renders lists of HomeItem, and it forwards deck taps, subscribe taps and each resume to the
 * presenter. In return it carries out the presenter's requests: launching the rule, game or
 * custom-deck screens, toggling the subscribe banner and showing a purchase error toast. Setup
 * runs views first, then the presenter's bind and start, and refresh runs on every resume.
 */
package com.caltadex.headsup.features.home.v2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.NavigationUtils
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.features.custom_deck.launch.CustomDeckLaunchActivity
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.home.v2.adapters.HomeNewAdapter
import com.caltadex.headsup.features.rules.RuleActivity
import com.caltadex.headsup.features.rules.RuleCreateDeckActivity
import com.caltadex.headsup.utils.ViewUtils
import com.caltadex.headsup.utils.billing.BillingManager

class HomeNewActivity : BaseActivity(), HomeNewContract.View {

    private lateinit var presenter: HomeNewContract.Presenter

    private lateinit var adapter: HomeNewAdapter

    private var homeSubscribeView: Group? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_fr)
        // initViews runs before initPresenter so that the adapter and the subscribe group exist
        // before the presenter is bound and started and can call the View methods.
        initViews()
        initPresenter()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, after onCreate has created the presenter,
        // so the list is reloaded each time.
        presenter.refresh()
    }

    private fun initViews() {
        val recyclerView: RecyclerView = findViewById(R.id.homeRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = HomeNewAdapter(object : HomeNewAdapter.OnHomeItemClickedFR {

            override fun onDeckClicked(id: Int) {
                // Deck taps are routed to the presenter; create-deck and free-deck taps are
                // handled directly by this activity.
                presenter.deckClicked(id)
            }

            override fun onCreateYourDeckClicked() {
                showCreateYourDeckRuleScreen()
            }

            override fun onFreeDeckClicked(deck: Deck) {
                startFreeDeck(deck)
            }
        })

        recyclerView.adapter = adapter

        val settings: ImageView = findViewById(R.id.homeSettings)
        settings.setOnClickListener { NavigationUtils.showSettings(this) }

        val back: ImageView = findViewById(R.id.homeBack)
        back.setOnClickListener { finish() }

        // homeSubscribeView is a ConstraintLayout Group, so setting its visibility applies to all
        // the views it references.
        homeSubscribeView = findViewById(R.id.homeSubscribeGroup)
        val homeSubscribeBackground: View = findViewById(R.id.homeSubscribeBackground)
        homeSubscribeBackground.setOnClickListener { presenter.subscribe(this) }
    }

    private fun initPresenter() {
        presenter = HomeNewPresenter(
            BillingManager.getInstance(),
            CustomDeckRepository(),
            Gson(),
            applicationContext.resources
        )
        presenter.bind(this)
        presenter.start()
    }

    private fun showCreateYourDeckRuleScreen() {
        val intent = Intent(this, RuleCreateDeckActivity::class.java)
        startActivity(intent)
    }

    private fun startFreeDeck(deck: Deck) {
        val intent = Intent(this, GameActivity::class.java)
        // Free decks open GameActivity directly instead of going through the presenter.
        intent.putExtra("playingDeck", deck.playingDeck())
        startActivity(intent)
    }

    override fun showItems(items: List<HomeItem>) {
        adapter.updateItems(items)
    }

    override fun showDeckRules(id: Int) {
        val intent = Intent(this, RuleActivity::class.java).apply {
            putExtra("deck_id", id)
        }
        startActivity(intent)
    }

    override fun showCustomDeckLaunch(id: Int) {
        val intent = Intent(this, CustomDeckLaunchActivity::class.java)
        intent.putExtra(CustomDeckLaunchActivity.EXTRA_DECK_ID, id)
        startActivity(intent)
    }

    override fun showSubscriptionView(visible: Boolean, animate: Boolean) {
        // visible picks VISIBLE or GONE, so a hidden banner takes no layout space. The shake runs
        // only when animate is set and the group was found.
        homeSubscribeView?.visibility = if (visible) View.VISIBLE else View.GONE
        if (animate) {
            homeSubscribeView?.let { ViewUtils.shakeGroup(it, this) }
        }
    }

    override fun showSubscriptionError() {
        // Posting to the main looper lets this be called from any thread, while the toast itself
        // is shown on the main thread.
        Handler(Looper.getMainLooper()).post { Toast.makeText(this, R.string.purchase_error_message, Toast.LENGTH_SHORT).show() }
    }
}
