/*
 * Common start and stop contract shared by both location sources.
 */
package com.calveria.android.locationanalysis.helpers

interface LocationRequestHelper {
    fun setCallBack(callBack: LocationRequestHelperCallback?)
    fun startLocationRequest()
    fun stopLocationRequest()
}
