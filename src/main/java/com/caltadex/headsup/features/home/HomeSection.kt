/*
 * Sealed root of every item type the home list displays.
 */
package com.caltadex.headsup.features.home

sealed class HomeSection
