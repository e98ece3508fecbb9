/*
 * Lists the four states a prayer can be marked with.
 */
package org.elsalix.prayer

enum class Mark { ON_TIME, CONGREGATION, LATE, MISSED }
