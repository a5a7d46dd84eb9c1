/*
 * Timer task that calls dismissDialog on the owning SettingEmergencyDial when the timer fires,
 * running on the java.util.Timer's own thread.
 */
package com.valriza.watchdog.activity;

import java.util.TimerTask;

class SettingEmergencyDialTimerTask extends TimerTask{
        final SettingEmergencyDial dial;

        SettingEmergencyDialTimerTask(SettingEmergencyDial dial){
            this.dial = dial;
        }

        @Override
        public void run(){
            dial.dismissDialog();
        }
    }
