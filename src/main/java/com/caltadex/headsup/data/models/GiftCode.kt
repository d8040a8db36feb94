/*
 * A mutable record whose fields all default to empty strings or zero.
 */
package com.caltadex.headsup.data.models

data class GiftCode(
    var id: String = "",
    var code: String = "",
    var partnership: String = "",
    var quantity: Int = 0,
    var productId: String = ""
)
