/*
 * Stateless singleton row whose only click starts deck creation.
 */
package com.caltadex.headsup.features.home

object HomeSectionCreateYourDeckEmpty : HomeSection()
