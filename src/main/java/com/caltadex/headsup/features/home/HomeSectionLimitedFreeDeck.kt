/*
 * Stateless singleton row; its click goes to onLimitedFreeDeckClicked.
 */
package com.caltadex.headsup.features.home

object HomeSectionLimitedFreeDeck : HomeSection()
