package com.calveria.android.locationanalysis.utils

import android.location.Location
import java.util.Locale

internal class GgaParser(nmea: String) {

    private lateinit var latitude:   String
    private lateinit var longitude:  String
    private var numberOfSatellitesInUse = 0f
    private var altitude = 0.0

    /**
     * If the sentence has too few fields or a number fails to parse, parsing stops. Later fields
     * keep their defaults, and latitude or longitude may stay uninitialized.
     */
    init {

        try {
            // The sentence is split on commas and trailing empty fields are dropped. GGA fields
            // are taken by position: 2 latitude, 4 longitude, 7 satellites in use, 9 altitude.
            val ggaMessageArray = nmea.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            latitude     = ggaMessageArray[2]
            longitude    = ggaMessageArray[4]
            numberOfSatellitesInUse = ggaMessageArray[7].toFloat()
            altitude     = ggaMessageArray[9].toDouble()
        }catch (e:Exception){

        }

    }

    /**
     * Any failure, including an uninitialized field, gives 0.0. The result is degrees plus minutes
     * divided by 60, rounded to two decimals.
     */
    private fun getLatitude(): Double {
        return try {
            val latDob = latitude.toDouble()
            val latStringNmea = latDob.toString()
            val latDegree = latStringNmea.substring(0, 2)
            val latMinute = latStringNmea.substring(2,latStringNmea.length-2)

            val latitudeReturn = latDegree.toDouble() + latMinute.toDouble() / 60
            java.lang.String.format(Locale.ENGLISH, "%.2f", latitudeReturn).toDouble()
        }catch (e:Exception){
            0.0
        }

    }

    private fun getLongitude(): Double {

        return try {
            val longDob = longitude.toDouble()
            val longStringNmea = longDob.toString()
            val longDegree = longStringNmea.substring(0, 2)
            val longMinute = longStringNmea.substring(2,longStringNmea.length-2)

            val longitudeReturn = longDegree.toDouble() + longMinute.toDouble() / 60
            java.lang.String.format(Locale.ENGLISH, "%.2f", longitudeReturn).toDouble()
        }catch (e:Exception){
            0.0
        }
    }

    val location : Location
        get() {
            // accuracy is set from the satellites-in-use count, not a distance.
            val location = Location("nmea")
            location.accuracy  = numberOfSatellitesInUse
            location.altitude  = altitude
            location.latitude  = getLatitude()
            location.longitude = getLongitude()
            return location
        }

}
