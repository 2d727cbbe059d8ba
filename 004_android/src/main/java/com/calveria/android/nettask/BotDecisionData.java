/*
 * Pairs a BotDecision with an expiry time, given in epoch seconds, and reports whether that time
 * has passed.
 */
package com.calveria.android.nettask;

import com.calveria.android.internal.BotDecision;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

public class BotDecisionData {

    BotDecisionData(BotDecision botDecision, long expiry){
        this.botDecision = botDecision;
        this.expiry = expiry;
    }

    private BotDecision botDecision;
    private long expiry;

    public BotDecision getBotDecision(){
        return botDecision;
    }
    public boolean hasExpired(){
        // The expiry is in seconds, e.g. 1000 becomes 1000000 ms; the result is true only strictly
        // after that instant.
        Timestamp expiryTimeStamp = new Timestamp(TimeUnit.SECONDS.toMillis(expiry));
        Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
        return currentTimeStamp.after(expiryTimeStamp);
    }

}
