package com.calveria.android.core;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Report whose ids are fixed per instance while the intelligence values change on each toJson
 * call.
 */
public class DeviceReport extends BaseReport {

	/**
	 * Dashes are stripped, so each id is 32 hex characters.
	 */
	private String sessionId = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
	private String shieldId = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
	private String udid = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");

	// The device intelligence values are filled with random data
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("version", "1.1.0");
			// Seconds since epoch as a string, e.g. 1700000000123 ms becomes "1700000000".
			json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			json.put("session_id", sessionId);
			json.put("platform", "Android");

			JSONObject di = new JSONObject();
			di.put("shield_id", shieldId);
			// Score is drawn from 0 to 119 inclusive.
			di.put("device_score", new Random().nextInt(120));

			di.put("running_clone_apps", new Random().nextBoolean());
			di.put("running_gps_spoofers", new Random().nextBoolean());
			di.put("running_vpn_spoofers", new Random().nextBoolean());
			di.put("has_clone_apps", new Random().nextBoolean());
			di.put("has_gps_spoofers", new Random().nextBoolean());
			di.put("has_vpn_spoofers", new Random().nextBoolean());

			di.put("is_jailbroken", new Random().nextBoolean());
			di.put("is_emulated", new Random().nextBoolean());
			di.put("app_tampering", new Random().nextBoolean());
			di.put("has_spoofing_tools", new Random().nextBoolean());
			di.put("suspicious_factory_reset", new Random().nextBoolean());
			json.put("device_intelligence", di);

		} catch (Exception ignored) {
		}

		return json;
	}
}
