package com.valriza.watchdog.app;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.valriza.watchdog.util.ByteFormatter;

/**
 * Sends one page of phonebook search results, one record per entry, spaced 250 ms apart. The
 * cancel check runs before every record.
 */
class PhonebookResultThread extends Thread {

    final WatchdogService service;

    PhonebookResultThread(WatchdogService watchdogService) {
        service = watchdogService;
    }

    /**
     * A call status of 1, emergency mode or a set SdcpProtocol.ready cancels the send. A set ready
     * flag is cleared here, so it stops only one send.
     */
    private boolean checkCanceled() {
        boolean canceled = false;
        if (WatchdogService.mCallStatus == TelephonyManager.CALL_STATE_RINGING || WatchdogService.emergencyState || SdcpProtocol.ready) {
            Log.e("WatchdogService", "Phonebook Serch Data Send Canceled!!!!");
            if (SdcpProtocol.ready)
                SdcpProtocol.ready = false;
            canceled = true;
        }
        return canceled;
    }

    @Override
    public void run() {
        PhonebookResultMessage result = new PhonebookResultMessage((short) 12363);
        Log.e("Phone Book Search", "SDCP_CMD_PHONEBOOK_SEARCH_RES contactCount : " + service.mContactCount);
        try {
            for (int idxInPage = 0; idxInPage < service.mCurrentPageSize && !checkCanceled(); idxInPage++) {
                // More than 80 contacts forces pageCount 6. Otherwise the page count is cut to a
                // byte.
                if (service.mRealContactCount > 80)
                    result.pageCount = 6;
                else
                    result.pageCount = (byte) service.mPageCount;
                result.pageIndex = (byte) service.mCurrentPage;
                result.pageSize = (byte) service.mCurrentPageSize;
                // entryIndex is the position within the page. With pageIndex 2 and idxInPage 3, the
                // entry read is 2*16+3 = 35.
                result.entryIndex = (byte) idxInPage;
                // entries are addressed in pages of 16
                if (service.mSearchResult.getNumber((service.mCurrentPage * 16) + idxInPage) != null)
                    result.number = ByteFormatter.encodeLimited(service.mSearchResult.getNumber((service.mCurrentPage * 16) + idxInPage), 32);
                else
                    result.number = ByteFormatter.encodeLimited("0000", 32);
                // Lengths come from the arrays actually built, not from an assumed size.
                result.numberLength = (byte) result.number.length;
                if (service.mSearchResult.getName((service.mCurrentPage * 16) + idxInPage) != null)
                    result.name = ByteFormatter.encodeLimited(
                            service.mSearchResult.getName((service.mCurrentPage * 16) + idxInPage), 32);
                else
                    result.name = ByteFormatter.encodeLimited("No name", 32);
                result.nameLength = (byte) result.name.length;
                com.valriza.watchdog.util.Logger.debug("Phone Book Search", "idx : " + idxInPage);
                service.mPacketHandler.sendPacket(result);

                Thread.sleep(250);
            }
            Log.d("Phone Book Search", "Phonebook Result Send End");
        } catch (InterruptedException err) {
            err.printStackTrace();
        }
    }
}
