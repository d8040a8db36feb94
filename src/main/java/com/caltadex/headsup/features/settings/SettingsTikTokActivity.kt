/*
 * Shows a settings screen whose title and description come from translated string resources
 * decorated with color and bold spans. onCreate inflates the layout, fills the two TextViews from
 * getSpanTitle and getSpanDescription, and makes the back image finish the activity. Both span
 * builders search the already-translated text for fixed fragments chosen by the current locale and
 * style only the fragments they find. Each fragment must therefore match the wording of its
 * translation exactly, or that part stays plain.
 */
package com.caltadex.headsup.features.settings

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.utils.LocaleHelper

class SettingsTikTokActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_tiktok)
        findViewById<TextView>(R.id.tiktokTitle).text = getSpanTitle()
        findViewById<TextView>(R.id.tiktokDescription).text = getSpanDescription()
        findViewById<ImageView>(R.id.settingsTikTokBack).setOnClickListener { finish() }
    }

    /**
     * Colors everything from the last occurrence of "500" to the end of the title. For example, a
     * 20-character title whose last "500" starts at index 14 gets the price color on 14 until 20.
     * With no "500" the title is returned unstyled.
     */
    private fun getSpanTitle(): SpannableString {
        val priceTag = getString(R.string.tiktok_title)
        val spanTitle = SpannableString(priceTag)
        spanTitle.lastIndexOf("500").takeIf { it >= 0 }?.let {
            spanTitle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.settingsTikTokPriceColor)),
                it, spanTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spanTitle
    }

    /**
     * Each lookup passes ignoreCase = false, so matching is case-sensitive. Each lookup also
     * searches only once from index 0, so only the first occurrence of a fragment is styled. A
     * fragment missing from the translation is skipped silently.
     */
    private fun getSpanDescription(): SpannableString {
        val description = getString(R.string.tiktok_description)
        val spanDescription = SpannableString(description)

        // The spelling differs per locale because the match is case- and space-sensitive; "Tiktok"
        // would not match "TikTok". This fragment is only bolded.
        val tiktokAccount = when (LocaleHelper.getCurrentLocale(this)) {
            "fr" -> "Tik Tok"
            "de" -> "TikTok"
            else -> "Tiktok"
        }

        spanDescription.indexOf(tiktokAccount, 0, false).takeIf { it >= 0 }?.let {
            spanDescription.setSpan(
                StyleSpan(Typeface.BOLD),
                it, it + tiktokAccount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Locales other than fr and it fall to the default tag, so an es or de translation must
        // contain that exact text.
        val tiktokHashTag = when (LocaleHelper.getCurrentLocale(this)) {
            "fr" -> "#olémains"
            "it" -> "#Maniinalto"
            else -> "#Bunnyhops"
        }

        // Two spans cover the same range, so the hashtag is both red and bold.
        spanDescription.indexOf(tiktokHashTag, 0, false).takeIf { it >= 0 }?.let {
            spanDescription.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.settingsTikTokRed)),
                it, it + tiktokHashTag.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanDescription.setSpan(
                StyleSpan(Typeface.BOLD),
                it, it + tiktokHashTag.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Each listed locale has its own handle, and every other locale uses the default one.
        val tiktokName = when (LocaleHelper.getCurrentLocale(this)) {
            "it" -> "@Maniinalto"
            "fr" -> "@olemainsapp"
            "es" -> "@Bunnyhops_game"
            "de" -> "@BunnyHops_game"
            else -> "@Bunnyhopsapp"
        }

        spanDescription.indexOf(tiktokName, 0, false).takeIf { it >= 0 }?.let {
            spanDescription.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.settingsTikTokRed)),
                it, it + tiktokName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanDescription.setSpan(
                StyleSpan(Typeface.BOLD),
                it, it + tiktokName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The view-count phrase gets bold only, with no color.
        val tiktokView = when (LocaleHelper.getCurrentLocale(this)) {
            "it" -> "500k visualizzazioni"
            "fr" -> "500k vues"
            "de" -> "500 Tausend Aufrufe"
            "es" -> "500k visitas"
            else -> "500k views"
        }

        spanDescription.indexOf(tiktokView, 0, false).takeIf { it >= 0 }?.let {
            spanDescription.setSpan(
                StyleSpan(Typeface.BOLD),
                it, it + tiktokView.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The four listed locales look for the euro form with no space, and all others look for
        // the dollar form with a space before the symbol. The text must contain that exact form to
        // be colored and bolded.
        val price = when (LocaleHelper.getCurrentLocale(this)) {
            "de", "es", "fr", "it" -> "500€"
            else -> "500 $"
        }

        spanDescription.indexOf(price, 0, false).takeIf { it >= 0 }?.let {
            spanDescription.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.settingsTikTokPriceColor)),
                it, it + price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanDescription.setSpan(
                StyleSpan(Typeface.BOLD),
                it, it + price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spanDescription
    }
}
