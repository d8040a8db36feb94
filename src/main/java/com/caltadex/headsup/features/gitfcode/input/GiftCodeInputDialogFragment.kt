/*
 * Collects a gift code, passes it to a presenter to burn, and shows the presenter's outcome as a
 * loading state, an error message or a successful close. Lifecycle order matters here: onAttach
 * captures the host listener, onCreate builds the presenter, onCreateView inflates and wires the
 * views, onViewCreated binds the presenter to this view, and onDestroy unbinds it. The presenter
 * calls back into showLoading or hideLoading, one of the error methods, or handleGiftCodeBurned.
 * That last method forwards the product id to the host and dismisses the dialog.
 */
package com.caltadex.headsup.features.gitfcode.input

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.EncryptedSharedPrefs
import com.caltadex.headsup.data.repository.GiftCodeRepository
import com.caltadex.headsup.utils.billing.BillingManager

class GiftCodeInputDialogFragment: DialogFragment(), GiftCodeInputContract.View {

    /**
     * Set only when the hosting Context implements the interface; otherwise a successful burn just
     * dismisses the dialog with nobody notified.
     */
    private var listener: OnGiftCodeSuccessListener? = null
    private lateinit var presenter: GiftCodeInputContract.Presenter
    /**
     * View references are nullable and filled in onCreateView, so every use goes through safe
     * calls.
     */
    private var inputGiftCode: EditText? = null
    private var loader: Group? = null
    private var txtError: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window setup: no title, no dismissal by tapping outside, and a transparent window
        // background so only the inflated layout's own drawing is visible.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val view = inflater.inflate(R.layout.fragment_input_gift_code, null)
        txtError = view.findViewById(R.id.giftCodeError)
        inputGiftCode = view.findViewById(R.id.inputGiftCode)
        loader = view.findViewById(R.id.giftCodeLoadingGroup)

        inputGiftCode?.let {
            it.addTextChangedListener(object : TextWatcher {
                // Any edit clears a displayed error and restores the normal input background, so a
                // stale message never stays beside changed text.
                override fun afterTextChanged(s: Editable?) {
                    hideError()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit
            })
        }

        view.findViewById<ImageButton>(R.id.giftCodeCloseBtn).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.giftCodeValidateBtn).setOnClickListener {
            // The current text is passed as is, with no trimming; all validation and the choice of
            // outcome belong to the presenter.
            presenter.burnGiftCode(inputGiftCode?.text.toString())
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding waits until onCreate has built the presenter and the views exist, so presenter
        // callbacks can touch them.
        presenter.bind(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.GiftCodeDialog)
        // The presenter is built here rather than supplied from outside. It gets a new repository,
        // an EncryptedSharedPrefs tied to this fragment's Context, and the BillingManager from
        // getInstance.
        presenter = GiftCodeInputPresenter(
            repository = GiftCodeRepository(),
            billingManager = BillingManager.getInstance(),
            sharedPreferences = EncryptedSharedPrefs(requireContext())
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnGiftCodeSuccessListener) {
            listener = context
        }
    }

    override fun showInvalidError() {
        // Each error method sets its message first; showError then makes it visible and switches
        // the input to the error background.
        txtError?.text = getString(R.string.gift_code_invalid_error)
        showError()
    }

    override fun showAlreadyBurnedError() {
        txtError?.text = getString(R.string.gift_code_already_burned_error)
        showError()
    }

    override fun showGiftCodeNotFoundInApp() {
        txtError?.text = getString(R.string.gift_code_not_found_in_app_error)
        showError()
    }

    override fun handleGiftCodeBurned(productId: String) {
        // Notifies the host with the burned product id, then closes the dialog.
        listener?.onGiftCodeAdded(productId)
        dismiss()
    }

    private fun showError() {
        txtError?.visibility = View.VISIBLE
        inputGiftCode?.background = ContextCompat.getDrawable(requireActivity(), R.drawable.gift_code_input_error_background)
    }

    private fun hideError() {
        txtError?.visibility = View.GONE
        inputGiftCode?.background = ContextCompat.getDrawable(requireActivity(), R.drawable.gift_code_input_background)
    }

    override fun showLoading() {
        loader?.visibility = View.VISIBLE
        inputGiftCode?.let {
            it.clearFocus()
            // Clearing focus and setting TYPE_NULL stops the field from taking input while the
            // request runs; hideLoading restores plain text input.
            it.inputType = InputType.TYPE_NULL
        }
    }

    override fun hideLoading() {
        loader?.visibility = View.GONE
        inputGiftCode?.inputType = InputType.TYPE_CLASS_TEXT
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy releases the presenter's link to this view at the end
        // of the fragment's life.
        presenter.unbind()
        super.onDestroy()
    }

    interface OnGiftCodeSuccessListener {
        fun onGiftCodeAdded(productId: String)
    }
}
