/*
 * Formats a Float as currency text for the given code, or returns plain toString when the code is
 * null.
 */
package com.caltadex.headsup.utils

import java.text.NumberFormat
import java.util.Currency

fun Float.formatPrice(currencyCode: String?): String = currencyCode?.let { code ->
    NumberFormat
        .getCurrencyInstance()
        .apply {
            maximumFractionDigits = 2
            // Currency.getInstance throws on an unrecognised code instead of falling back to
            // toString.
            currency = Currency.getInstance(code)
        }
        .format(toDouble())
} ?: toString()
