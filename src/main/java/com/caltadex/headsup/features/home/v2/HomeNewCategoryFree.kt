/*
 * Pairs a free deck's product id with its image.
 */
package com.caltadex.headsup.features.home.v2

data class HomeNewCategoryFree(val deck: String,
                               val image: String)
