/*
 * Static helpers, reached from Java as Commons.method() through @JvmStatic, that format the
 * current time, compare it with a fixed cutoff, map the device's locale country to a currency code
 * and map a subscription type to a price string. No state is shared: each date method builds its
 * own SimpleDateFormat with the same pattern, so getCurrentDate and isInAllowancePeriod agree on
 * format.
 */
package com.ixviro.utils

import android.content.Context
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

class Commons {

    companion object {
        @JvmStatic
        fun getCurrentDate(): String {
            // Day.month.year with 24-hour time, e.g. "05.03.2024 14:07:09", in the default locale.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            return sdf.format(Date())
        }

        @JvmStatic
        fun isInAllowancePeriod(date: String): Boolean? {
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            // Round-tripping the current time through the pattern drops milliseconds before
            // comparing.
            val dateCurrent = sdf.parse(getCurrentDate())
            val dateAfterString = "31.03.2024 23:59:59"
            val dateAfter = sdf.parse(dateAfterString)

            // True only when the current second is strictly before the cutoff, so exactly
            // 31.03.2024 23:59:59 gives false; the safe call keeps the result nullable.
            val isInRange = dateCurrent?.before(dateAfter)
            return isInRange
        }

        @JvmStatic
        fun getDateAfter(): String {
            // Same pattern as getCurrentDate, so callers can parse it with that format.
            return  "31.03.2025 23:59:59"
        }

        @JvmStatic
        fun getCurrencyAccordingToCountry(context: Context): String {
            var currency = ""
            //get country short code from context
            var countryShortCode = ""
            // API 24 added the locale list; index 0 is the primary locale, while older versions
            // read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                countryShortCode =
                    context.resources.configuration.locales.get(0).country

            } else {
                countryShortCode =
                    context.resources.configuration.locale.country

            }

            // Only the listed codes set EUR; any other country, e.g. "US" or an empty code,
            // returns "".
            when(countryShortCode)
            {
                //euro countries and territories
                "IT" -> {
                    currency = "EUR"
                }
                "DE" ->{
                    currency = "EUR"
                }
                "FR" ->{
                    currency = "EUR"
                }
                "YT" ->{
                    currency = "EUR"
                }
                "IE" ->{
                    currency = "EUR"
                }
                "AT" ->{
                    currency = "EUR"
                }
                "GR" ->{
                    currency = "EUR"
                }
                "ES" ->{
                    currency = "EUR"
                }
                "MT" ->{
                    currency = "EUR"
                }
                "FI" ->{
                    currency = "EUR"
                }
                "RE" ->{
                    currency = "EUR"
                }
                "SK" ->{
                    currency = "EUR"
                }
                "SI" ->{
                    currency = "EUR"
                }
                "EE" ->{
                    currency = "EUR"
                }
                "CY" ->{
                    currency = "EUR"
                }
                "NL" ->{
                    currency = "EUR"
                }
                "LU" ->{
                    currency = "EUR"
                }
                "MC" ->{
                    currency = "EUR"
                }
                "AD" ->{
                    currency = "EUR"
                }
                "SM" ->{
                    currency = "EUR"
                }

            }


            return currency
        }


        @JvmStatic
        fun getCurrentPlan(subscriptionType :String):String{
           // Matching is exact and case-sensitive, so "monthly" yields "0"; prices use a comma
           // decimal separator as text.
           return if (subscriptionType == "MONTHLY") "8,99"
            else if (subscriptionType == "YEARLY") "69,99"
            else "0"
        }
    }
}
