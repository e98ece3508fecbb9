/*
 * Stand-in for com.batoulapps.adhan2.data.DateComponents (see ../Adhan2.kt): a calendar day.
 */
package com.batoulapps.adhan2.data

data class DateComponents(val year: Int, val month: Int, val day: Int)
