/*
 * Home list row carrying a HomeCategory, titled by its own label.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.HomeCategory

class HomeSectionCategory(val homeCategory: HomeCategory) : HomeSection()
