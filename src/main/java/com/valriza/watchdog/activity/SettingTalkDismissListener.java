package com.valriza.watchdog.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses its dialog; the stored SettingTalk reference is not
 * used in onClick.
 */
class   SettingTalkDismissListener implements  DialogInterface.OnClickListener{
        final SettingTalk talk;

        SettingTalkDismissListener(SettingTalk talk){
            this.talk = talk;
        }

        @Override
        public void onClick(DialogInterface dialog, int which){
            dialog.dismiss();
        }
    }
