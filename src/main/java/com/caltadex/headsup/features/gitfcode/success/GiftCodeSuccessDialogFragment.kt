/*
 * Shows a borderless dialog after a gift code succeeds, naming the product it unlocked. onCreate
 * builds the presenter, onViewCreated binds this fragment to it and asks for the name of the
 * product id passed in through newInstance, and the presenter answers through
 * showGiftCodeProductName. onDestroy unbinds the presenter. Either button closes the dialog.
 */
package com.caltadex.headsup.features.gitfcode.success

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.caltadex.headsup.R
import com.caltadex.headsup.data.repository.DeckResourcesRepository

class GiftCodeSuccessDialogFragment : DialogFragment(), GiftCodeSuccessContract.View {

    private lateinit var presenter: GiftCodeSuccessContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window background lets the layout draw its own shape. Touches outside
        // the dialog do not dismiss it, so only the two buttons close it.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_success_gift_code, null).apply {
            findViewById<ImageButton>(R.id.giftCodeSuccessCloseBtn).setOnClickListener {
                dismiss()
            }
            findViewById<Button>(R.id.giftCodeSuccessBtn).setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments?.get yields null when the key is absent, and casting null to String throws, so
        // the fragment must be created through newInstance.
        val productId = arguments?.get(KEY_GIFT_CODE_PRODUCT_ID) as String
        // Binding must come before the fetch, because the presenter calls the view back within
        // fetchGiftCodeProductName and drops the call while no view is bound.
        presenter.bind(this)
        presenter.fetchGiftCodeProductName(productId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.GiftCodeDialog)
        // The presenter is created here because onViewCreated runs after onCreate and uses the
        // lateinit field.
        presenter = GiftCodeSuccessPresenter(DeckResourcesRepository(requireContext()))
    }

    override fun showGiftCodeProductName(name: String) {
        val description = getString(R.string.gift_code_validated_description, name)
        val coloredDescription = SpannableString(description)
        // The span runs from the first quote to one past the last quote, so both quotes are
        // coloured. For example, in He said "Animals" now the first quote is at index 8 and the
        // last at 16, giving the span 8 to 17. The string resource must contain a quote.
        val color = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.giftCodeSuccessItemName))
        // Colour the quoted product name
        coloredDescription.setSpan(
            color,
            description.indexOf("\"", 0),
            description.lastIndexOf("\"") + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // If the fragment has no view at that moment, the text is not set.
        view?.findViewById<TextView>(R.id.giftCodeSuccessDescription)?.text = coloredDescription
    }

    override fun onDestroy() {
        // Clearing the presenter's view reference stops any further callbacks into this fragment.
        presenter.unbind()
        super.onDestroy()
    }

    companion object {

        const val KEY_GIFT_CODE_PRODUCT_ID = "gift_code_product_id"

        /**
         * Stores the product id under KEY_GIFT_CODE_PRODUCT_ID, which onViewCreated reads back.
         */
        fun newInstance(productId: String): GiftCodeSuccessDialogFragment {
            val fragment = GiftCodeSuccessDialogFragment()
            val bundle = Bundle()
            bundle.putString(KEY_GIFT_CODE_PRODUCT_ID, productId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
