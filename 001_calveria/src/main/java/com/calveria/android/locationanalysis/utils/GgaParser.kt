package com.calveria.android.locationanalysis.utils

import android.location.Location
import java.util.Locale

internal class GgaParser(nmea: String) {

    private lateinit var latitude:   String
    private lateinit var longitude:  String
    private var latitudeSign = 1
    private var longitudeSign = 1
    private var numberOfSatellitesInUse = 0f
    private var altitude = 0.0

    /**
     * If the sentence has too few fields or a number fails to parse, parsing stops. Later fields
     * keep their defaults, and latitude or longitude may stay uninitialized; the location is then
     * null.
     */
    init {

        try {
            // The sentence is split on commas and trailing empty fields are dropped. GGA fields
            // are taken by position: 2 latitude, 3 N/S, 4 longitude, 5 E/W, 7 satellites in use,
            // 9 altitude.
            val ggaMessageArray = nmea.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            latitude     = ggaMessageArray[2]
            if (ggaMessageArray[3] == "S") latitudeSign = -1
            longitude    = ggaMessageArray[4]
            if (ggaMessageArray[5] == "W") longitudeSign = -1
            numberOfSatellitesInUse = ggaMessageArray[7].toFloat()
            altitude     = ggaMessageArray[9].toDouble()
        }catch (e:Exception){

        }

    }

    /**
     * Any failure, including an uninitialized or empty field, gives null. The field is ddmm.mmmm
     * (dddmm.mmmm for longitude); the result is degrees plus minutes divided by 60, negative for
     * S or W, rounded to two decimals.
     */
    private fun getLatitude(): Double? {
        return try {
            val latDegree = latitude.substring(0, 2)
            val latMinute = latitude.substring(2)

            val latitudeReturn = latitudeSign * (latDegree.toDouble() + latMinute.toDouble() / 60)
            java.lang.String.format(Locale.ENGLISH, "%.2f", latitudeReturn).toDouble()
        }catch (e:Exception){
            null
        }

    }

    private fun getLongitude(): Double? {

        return try {
            val longDegree = longitude.substring(0, 3)
            val longMinute = longitude.substring(3)

            val longitudeReturn = longitudeSign * (longDegree.toDouble() + longMinute.toDouble() / 60)
            java.lang.String.format(Locale.ENGLISH, "%.2f", longitudeReturn).toDouble()
        }catch (e:Exception){
            null
        }
    }

    val location : Location?
        get() {
            // accuracy is set from the satellites-in-use count, not a distance.
            val location = Location("nmea")
            location.accuracy  = numberOfSatellitesInUse
            location.altitude  = altitude
            location.latitude  = getLatitude() ?: return null
            location.longitude = getLongitude() ?: return null
            return location
        }

}
