package org.elsalix.prayer

/** One country, with its method and its cities. */
data class Country(
    val id: String,
    val name: String,
    val method: String,
    val cities: List<City>,
)
