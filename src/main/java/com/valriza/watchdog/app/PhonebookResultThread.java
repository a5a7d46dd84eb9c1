package com.valriza.watchdog.app;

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
        if (WatchdogService.mCallStatus == 1 || WatchdogService.emergencyState || SdcpProtocol.ready) {
            Log.e("WatchdogService", "Phonebook Serch Data Send Canceled!!!!");
            if (SdcpProtocol.ready)
                SdcpProtocol.ready = false;
            canceled = true;
        }
        return canceled;
    }

    @Override
    public void run() {
        SessionRecord sessionRecord = new SessionRecord((short) 12363);
        Log.e("Phone Book Search", "SDCP_CMD_PHONEBOOK_SEARCH_RES contactCount : " + service.mContactCount);
        try {
            for (int idxInPage = 0; idxInPage < service.mCurrentPageSize && !checkCanceled(); idxInPage++) {
                // More than 80 contacts forces version 6. Otherwise the page count is cut to a
                // byte.
                if (service.mRealContactCount > 80)
                    sessionRecord.version = 6;
                else
                    sessionRecord.version = (byte) service.mPageCount;
                sessionRecord.mode = (byte) service.mCurrentPage;
                sessionRecord.index = (byte) service.mCurrentPageSize;
                // state is the position within the page. With pageIndex 2 and idxInPage 3, the
                // entry read is 2*16+3 = 35.
                sessionRecord.state = (byte) idxInPage;
                // entries are addressed in pages of 16
                if (service.mSearchResult.getNumber((service.mCurrentPage * 16) + idxInPage) != null)
                    sessionRecord.key = ByteFormatter.encodeLimited(service.mSearchResult.getNumber((service.mCurrentPage * 16) + idxInPage), 32);
                else
                    sessionRecord.key = ByteFormatter.encodeLimited("0000", 32);
                // Lengths come from the arrays actually built, not from an assumed size.
                sessionRecord.keyLength = (byte) sessionRecord.key.length;
                if (service.mSearchResult.getName((service.mCurrentPage * 16) + idxInPage) != null)
                    sessionRecord.tag4 = ByteFormatter.encodeLimited(
                            service.mSearchResult.getName((service.mCurrentPage * 16) + idxInPage), 32);
                else
                    sessionRecord.tag4 = ByteFormatter.encodeLimited("No name", 32);
                sessionRecord.tagLength = (byte) sessionRecord.tag4.length;
                com.valriza.watchdog.util.Logger.debug("Phone Book Search", "idx : " + idxInPage);
                service.mPacketHandler.sendPacket(sessionRecord);

                Thread.sleep(250);
            }
            Log.d("Phone Book Search", "Phonebook Result Send End");
        } catch (InterruptedException err) {
            err.printStackTrace();
        }
    }
}
