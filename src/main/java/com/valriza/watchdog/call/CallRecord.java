package com.valriza.watchdog.call;

import com.valriza.watchdog.util.DateFormatter;

/**
 * One call as the watch sees it: the number, whether it is still an unanswered incoming call
 * (enabled; cleared once the call goes off-hook) and the time it began as yyMMddHHmmss.
 */
public class CallRecord {
    public String number;
    public boolean enabled;
    public String time;

    public CallRecord(String number) {
        this.number = number;
        this.enabled = true;
        this.time = "";
    }

    /** Starts a new ringing call: no number yet, unanswered, stamped now. */
    public void reset() {
        number = "";
        enabled = true;
        time = DateFormatter.currentTimestamp();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** The call was answered or is outgoing. */
    public void disable() {
        enabled = false;
    }
}
