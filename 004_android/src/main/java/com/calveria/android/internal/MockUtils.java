/*
 * Generates fake response JSON shaped like a device-intelligence result. Three IDs stay fixed for
 * each instance, while the timestamp and every score and flag are drawn again on each
 * getMockObject call.
 */
package com.calveria.android.internal;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class MockUtils extends BaseMockUtils {

    private String sessionId;
    private String shieldId;
    private String clusterId;

    public MockUtils() {
        // A UUID with its hyphens removed, leaving 32 hexadecimal characters.
        sessionId = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
        shieldId = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
        clusterId = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
    }

    @Override
    public JSONObject getMockObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("version", "1.1.0");
            // Unix time in whole seconds, stored as a string rather than a number.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("session_id", sessionId);
            jsonObject.put("platform", "Android");

            JSONObject deviceIntelligence = new JSONObject();
            deviceIntelligence.put("shield_id", shieldId);
            deviceIntelligence.put("cluster_id", clusterId);
            // Uniform from 0 to 249 inclusive.
            deviceIntelligence.put("device_score", new Random().nextInt(250));
            // Each flag comes from its own Random, so the flags are independent on every call.
            deviceIntelligence.put("running_clone_apps", new Random().nextBoolean());
            deviceIntelligence.put("running_gps_spoofers", new Random().nextBoolean());
            deviceIntelligence.put("running_vpn_spoofers", new Random().nextBoolean());
            deviceIntelligence.put("is_jailbroken", new Random().nextBoolean());
            deviceIntelligence.put("is_emulated", new Random().nextBoolean());
            deviceIntelligence.put("app_tampering", new Random().nextBoolean());
            jsonObject.put("device_intelligence", deviceIntelligence);

        } catch (Exception ignored) {
        }

        // If a put fails, the partly filled object is returned rather than null.
        return jsonObject;
    }
}
