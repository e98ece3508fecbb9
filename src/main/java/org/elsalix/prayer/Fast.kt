/*
 * Lists the five kinds of fast a day log can record.
 */
package org.elsalix.prayer

enum class Fast { RAMADAN, MON_THU, WHITE_DAYS, VOLUNTARY, MAKEUP }
