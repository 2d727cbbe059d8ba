/*
 * Collects an NMEA position sentence from the GPS provider off the caller's thread and signals
 * completion through a callback. startNmeaMsgReceiverListener runs fetchNmeaMessage on its own
 * executor, which registers listeners from a second executor and blocks on a latch for up to two
 * seconds. The result lives in the shared static nmeaMesage, since onResult passes no value.
 */
package com.calveria.android;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calveria.android.callbacks.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NmeaMessageCollector {

	private static OnNmeaMessageListener nmeaListener;
	/**
	 * Ends each fetch as "", "gpsProviderNotAvailable", or one or more appended GPGGA/GPGLL
	 * sentences.
	 */
	public static String nmeaMesage;

	private static String fetchNmeaMessage(LocationManager locationManager) {
		nmeaMesage = "";
		// With GPS disabled, nothing is registered and the marker string is returned at once.
		if (locationManager != null && !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			nmeaMesage = "gpsProviderNotAvailable";
			return "gpsProviderNotAvailable";
		}
		CountDownLatch latch = new CountDownLatch(1);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// OnNmeaMessageListener needs API 24; on older devices the empty string is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocationListener locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}

				@Override
				public void onProviderEnabled(String provider) {}

				@Override
				public void onProviderDisabled(String provider) {}
			};

			executor.execute( () -> {
				try {

					// Collects the first GPGGA or GPGLL sentence and releases the waiting caller
					nmeaListener = new OnNmeaMessageListener() {
						@Override
						public void onNmeaMessage(String message, long timestamp) {
							if (message.contains("GPGGA") || message.contains("GPGLL")) {
								nmeaMesage = nmeaMesage + message;
								latch.countDown();
								executor.shutdown();
							}
						}
					};

					// Keeps the GPS provider active so that NMEA sentences are delivered
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());

					// Sentences are delivered on the main looper, so the thread awaiting the latch
					// must not be the main thread.
					Handler mHandler = new Handler(Looper.getMainLooper());
					locationManager.addNmeaListener(nmeaListener, mHandler);
				}
				catch (Exception e) {}
			});
			try {
				// On timeout the method simply continues; nmeaMesage stays "" if no matching
				// sentence arrived.
				latch.await(2000L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
			}
			executor.shutdown();
			// Unregisters both listeners so GPS updates stop once the fetch is over.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				locationManager.removeNmeaListener(nmeaListener);
			}
		}
		return nmeaMesage;
	}

		public static void startNmeaMsgReceiverListener(ResultCallback rCallback, LocationManager locationManager) {
			ExecutorService executor = Executors.newSingleThreadExecutor();

			executor.execute(()-> {
				nmeaMesage = fetchNmeaMessage(locationManager);
				rCallback.onResult();
			});
			// Shutdown lets the queued task run and does not wait for it.
			executor.shutdown();
		}
}
