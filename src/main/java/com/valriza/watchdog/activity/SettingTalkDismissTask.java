package com.valriza.watchdog.activity;

import java.util.TimerTask;

/**
 * Timer task that closes SettingTalk's setupDialog when it fires, but only if the dialog is still
 * showing.
 */
class SettingTalkDismissTask extends TimerTask{
        final SettingTalk talk;

        SettingTalkDismissTask(SettingTalk talk){
            this.talk = talk;
        }

        @Override
        public void run() {
            if(talk.setupDialog.isShowing()){
                talk.setupDialog.dismiss();
            }
        }
    }
