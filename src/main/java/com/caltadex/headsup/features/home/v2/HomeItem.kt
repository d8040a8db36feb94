/*
 * Sealed root of the row models that the home list renders.
 */
package com.caltadex.headsup.features.home.v2

sealed class HomeItem
