package com.valriza.watchdog.smsmms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.valriza.watchdog.util.DateFormatter;

import java.nio.charset.Charset;

/**
 * Receives the WAP push that announces an MMS and posts it to the handler like a new SMS: 1300
 * with arg1 16 and {sender, subject or "MMS", yyMMddHHmmss}. The sender and subject are read from
 * the m-notification.ind PDU in the "data" extra (a missing sender is sent as "").
 */
public class ReceiverMMS extends BroadcastReceiver {

    private Handler handler;

    public ReceiverMMS(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] pdu = intent.getByteArrayExtra("data");
        String[] header = (pdu == null) ? new String[2] : readNotification(pdu);
        Log.d("ReceiverMMS", intent.getAction() + " from:" + header[0]);

        String[] mmsData = new String[] { header[0], header[1] == null ? "MMS" : header[1],
                DateFormatter.currentTimestamp() };
        handler.obtainMessage(1300, 16, -1, mmsData).sendToTarget();
    }

    /**
     * Returns {From, Subject} of an m-notification.ind PDU, null where a header is missing. Each
     * header is a field byte with the top bit set and a value that is a single byte of 0x80 or
     * more, a block led by its length (0..30, or 31 and a uintvar), or a text ending in NUL. From
     * holds the address-present token 0x80 and the address; Subject is a text, or a block of a
     * charset and a text. Texts are read as UTF-8, and "/TYPE=PLMN" is cut off the address.
     */
    static String[] readNotification(byte[] pdu) {
        String[] result = new String[2];
        int pos = 0;
        try {
            while (pos < pdu.length) {
                int field = pdu[pos++] & 0xFF;
                int first = pdu[pos] & 0xFF;
                int start;
                int end;
                if (first >= 0x80) {
                    start = pos;
                    end = pos + 1;
                } else if (first < 31) {
                    start = pos + 1;
                    end = start + first;
                } else if (first == 31) {
                    int length = 0;
                    int b;
                    pos++;
                    do {
                        b = pdu[pos++] & 0xFF;
                        length = (length << 7) | (b & 0x7F);
                    } while ((b & 0x80) != 0);
                    start = pos;
                    end = start + length;
                } else {
                    start = pos;
                    end = pos;
                    while (pdu[end] != 0) {
                        end++;
                    }
                    end++;
                }

                if (field == 0x89 && start < end && (pdu[start] & 0xFF) == 0x80) {
                    String from = readText(pdu, start + 1, end);
                    int type = from.indexOf("/TYPE=");
                    result[0] = (type < 0) ? from : from.substring(0, type);
                } else if (field == 0x96) {
                    if (first <= 31) {
                        // skip the charset: one byte of 0x80 or more, or a length and its bytes
                        int charset = pdu[start] & 0xFF;
                        start += (charset >= 0x80) ? 1 : 1 + charset;
                    }
                    result[1] = readText(pdu, start, end);
                }
                pos = end;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("ReceiverMMS", "Broken MMS notification, kept what was read");
        }
        return result;
    }

    private static String readText(byte[] pdu, int start, int end) {
        // A text whose first character is 0x80 or more is led by the quote byte 0x7F.
        if (start < end && pdu[start] == 0x7F) {
            start++;
        }
        int stop = start;
        while (stop < end && stop < pdu.length && pdu[stop] != 0) {
            stop++;
        }
        return new String(pdu, start, stop - start, Charset.forName("UTF-8"));
    }
}
