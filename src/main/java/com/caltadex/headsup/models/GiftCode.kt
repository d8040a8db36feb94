/*
 * Holds one gift code record; the defaults allow building it without arguments.
 */
package com.caltadex.headsup.models

data class GiftCode(
    var id: String = "",
    var code: String = "",
    var partnership: String = "",
    var quantity: Int = 0,
    var productId: String = ""
)
