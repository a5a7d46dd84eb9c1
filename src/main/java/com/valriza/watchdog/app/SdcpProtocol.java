/*
 * Implements a framed, acknowledged link over a byte stream: parse cuts incoming bytes into
 * frames, receiveFrame checks them and keeps those addressed here in a ten-slot receive ring, and
 * sendPacket turns messages into frames that go into a ten-slot transmit ring or, for acks,
 * straight to handler. handleMessage runs a small state machine on message 2, which is posted to
 * relay whenever a ring gains work. A receive pass checks sequence ids, answers with ack and nack
 * frames and hands payloads to dispatchPacket, while a transmit pass sends unsent frames and
 * re-arms itself after 2000 ms. Incoming ack frames free transmit slots through cleanTxQueue or
 * rewind the ring for a resend. The rings, their indices and the per-peer sequence counters are
 * static, so all instances share them and constructing one resets both rings.
 */
package com.valriza.watchdog.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SdcpProtocol {

    private final boolean debug = false;
    /**
     * This node's address: it is written into the low nibble of byte 7 of every outgoing frame,
     * and incoming frames are kept only when the high nibble of that byte equals it.
     */
    private int localAddress = 2;
    // Protocol states
    private final int stateWait = 0x0;
    private final int stateRx = 0x1;
    private final int stateTx = 0x2;
    private final int stateError = 0x3;
    private int state;
    /**
     * Holds the last accepted and the last rejected id, each with its frame tag, gathered during
     * one ackRxRange pass and sent by flushPendingSeq.
     */
    PendingAcks pendingAcks;
    /**
     * Target of every message 2 this class posts, the message on which handleMessage acts.
     */
    private SdcpMessageRelay relay = null;
    // Bytes of an incomplete frame, kept between parse calls
    private ReceiveBuffer rxStream = null;
    /**
     * Receives each outgoing frame as message 0xb, with the frame size in arg1 and the byte array
     * as obj.
     */
    Handler handler;
    /**
     * Receives each decoded message, with its tag as the message code.
     */
    Handler uiHandler;

    /**
     * Set to true once an ack with flag 15 arrives; nothing in this class clears it.
     */
    public static boolean ready = false;

    /**
     * While false, sendPacket returns at once, so neither data frames nor ack frames are built.
     */
    private static boolean txEnabled = false;

    /**
     * Per-peer sequence counters: this one serves peer address 0 and rxSeqState serves peer 1.
     * limit is the last id put on a frame sent to the peer, and count is the last id accepted from
     * it.
     */
    static Counters txSeqState = new Counters();
    static Counters rxSeqState = new Counters();
    /**
     * Ten-slot transmit ring in which a slot with complete true is free. txHead is the oldest
     * unacknowledged slot, txTail the next slot to fill and txLastSeq the last slot already handed
     * to sendFrame, so 9 after a reset makes the next pass start at slot 0.
     */
    static ReceiveBuffer[] txQueue = new ReceiveBuffer[10];
    static byte txHead = 0;
    static byte txLastSeq = 9;
    static byte txTail = 0;
    static byte txCursor = 0;
    static byte txFlag = 0;
    /**
     * txHead as seen by the previous transmit pass; a pass that finds it unchanged counts as a
     * retry in txRetryCount.
     */
    static byte txLastHead = 0;
    static byte txRetryCount = 0;

    /**
     * Ten-slot receive ring with the same free-slot rule; rxLastSeq is the slot just before the
     * first one the next receive pass handles.
     */
    static ReceiveBuffer[] rxQueue = new ReceiveBuffer[10];
    static byte rxHead = 0;
    static byte rxLastSeq = 9;
    static byte rxTail = 0;

    // Counters for special cases
    static int txTimeoutCount = 0;
    static int rxNackCount = 0;
    static int txDropCount = 0;

    /**
     * resetTxQueue and resetRxQueue create any missing slot objects, so they must run before any
     * frame is queued or received.
     */
    public SdcpProtocol(Handler handler, Handler uiHandler)
    {
        state = stateWait;
        pendingAcks = new PendingAcks(this);
        relay = null;
        this.handler = handler;
        this.uiHandler = uiHandler;
        relay = new SdcpMessageRelay(this);
        resetTxQueue();
        resetRxQueue();
    }

    /**
     * Runs one step of the state machine per message 2. Each branch that leaves work behind posts
     * message 2 again, so steps chain until both rings are idle, and a transmit pass waits 2000 ms
     * before the next step.
     */
    void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 2:
                // Clearing other queued message 2 entries, including the delayed one left by a
                // transmit pass, keeps a single chain of steps; a newly queued frame therefore
                // cuts that 2000 ms wait short.
                relay.removeMessages(2);
                switch (state)
                {
                    case stateWait:
                        byte rxCount = getRxQueueCount();
                        byte txCount = getTxQueueCount();

                        // Priority order: more than four unhandled receive entries, then more than
                        // four unsent transmit entries, then any receive entry, then any transmit
                        // entry. Example: with 5 received and 6 unsent entries the receive pass
                        // runs first.
                        if (rxCount > 4) {
                            state = stateRx;
                            relay.obtainMessage(2).sendToTarget();
                        } else if (txCount > 4) {
                            state = stateTx;
                            relay.obtainMessage(2).sendToTarget();
                        } else if (!isRxQueueEmpty()) {
                            state = stateRx;
                            relay.obtainMessage(2).sendToTarget();
                        } else if (!isTxQueueEmpty()) {
                            // txRetryCount counts transmit passes in which txHead did not move; at
                            // 5 the whole transmit ring is dropped instead of resent, and
                            // txTimeoutCount records it.
                            if (txRetryCount >= 5)
                            {
                                Log.e("Sdcp", "[sdcp_s_wait] Error / TX retry timeout, Remove all\r\n");
                                txRetryCount = 0;
                                resetTxQueue();
                                state = stateWait;
                                relay.obtainMessage(2).sendToTarget();
                                txTimeoutCount += 1;
                            } else {
                                state = stateTx;
                                relay.obtainMessage(2).sendToTarget();
                            }
                        }
                        break;
                    case stateRx:
                        if (!isRxQueueEmpty()) {
                            // Sequence checking and acking must run before delivery. Entries
                            // dropped there read as null in deliverRxRange, which then only frees them.
                            byte originator = (byte)((rxLastSeq + 1) % 10);
                            byte rxTail = SdcpProtocol.rxTail;
                            // The pass covers slots rxLastSeq + 1 up to but not including rxTail.
                            // Example: rxLastSeq 4 and rxTail 7 cover slots 5 and 6; on a full
                            // ring the ends meet and all ten slots are covered.
                            ackRxRange(originator, rxTail);
                            deliverRxRange(originator, rxTail);
                            // deliverRxRange has freed every slot of the pass, so head and tail
                            // meet, and rxLastSeq set to the slot before the tail makes
                            // getRxQueueCount 0.
                            SdcpProtocol.rxHead = rxTail;
                            SdcpProtocol.rxLastSeq = (byte)(((rxTail + 10) - 1) % 10);
                            state = stateWait;
                            relay.obtainMessage(2).sendToTarget();
                        } else {
                            state = stateWait;
                        }
                        break;
                    case stateTx:
                        if (!isTxQueueEmpty()) {
                            // An unchanged head means no ack has freed the oldest entry since the
                            // previous pass.
                            if (SdcpProtocol.txLastHead == SdcpProtocol.txHead) {
                                SdcpProtocol.txRetryCount = (byte)(SdcpProtocol.txRetryCount + 1);
                                // With nothing new to send, the pass is a retry: it resends from the head.
                                if (getTxQueueCount() == 0) {
                                    // Example: txHead 3 gives txLastSeq 2, so the pass restarts at
                                    // slot 3.
                                    SdcpProtocol.txLastSeq = (byte)(((SdcpProtocol.txHead + 10) - 1) % 10);
                                }
                            } else {
                                // The head moved, so acks are arriving: the new head is remembered
                                // and the retry count restarts.
                                SdcpProtocol.txLastHead = SdcpProtocol.txHead;
                                SdcpProtocol.txRetryCount = 0;
                            }
                            byte originator = (byte)((SdcpProtocol.txLastSeq + 1) % 10);
                            byte txTail = SdcpProtocol.txTail;
                            // Sends slots txLastSeq + 1 up to txTail, then marks them all as sent;
                            // they stay queued until an ack frees them.
                            processRange(originator, txTail);
                            SdcpProtocol.txLastSeq = (byte)(((txTail + 10) - 1) % 10);
                            state = stateWait;
                            // The delay gives the peer 2000 ms to answer before the next step,
                            // which may resend.
                            Message msg = relay.obtainMessage(2);
                            relay.sendMessageDelayed(msg, 2000L);
                        } else {
                            state = stateWait;
                        }
                        break;
                    case stateError:
                        // Every queued and received frame is dropped, then the machine restarts
                        // from waiting.
                        Log.e("Sdcp", "[sdcp_s_error]\r\n");
                        resetRxQueue();
                        resetTxQueue();
                        state = stateWait;
                        relay.obtainMessage(2).sendToTarget();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends each occupied transmit slot from srcSeq up to but not including destSeq, wrapping at
     * 10, through sendFrame. A slot addressed to localAddress is freed instead of sent, and an
     * entry with tag 1 frees the slot at txHead. Returns false on an empty ring, and otherwise
     * true when any entry with a tag other than 1 was met.
     */
    boolean processRange(byte srcSeq, byte destSeq)
    {
        if (isTxQueueEmpty())
        {
            return false;
        }

        boolean isBroken = false;
        // Ends also meet on a full ring, whose tail slot is in use: the walk then takes one lap.
        boolean lap = !txQueue[destSeq].complete;
        do {
            if (srcSeq == destSeq && !lap)
                break;
            lap = false;

            // Free slots inside the range read as null and are skipped, as happens after
            // cleanTxQueue frees entries for one peer only.
            ReceiveBuffer data = getTxEntry(srcSeq);

            if (data != null) {
                short tag = getFrameTag(data.buffer);
                short seq = getFrameSeqNo(data.buffer);
                byte dest= getFrameDest(data.buffer);
                if (dest== localAddress) {
                    Log.e("Sdcp","Dest Error\r\n");
                    clearTxEntry(srcSeq);
                } else {
                    sendFrame(data.buffer, (short)data.offset, dest);
                }
                if (tag == 1) {
                    removeTxHead();
                } else {
                    isBroken = true;
                }
            }
            srcSeq++;
            if (srcSeq >= 10) {
                srcSeq = 0;
            }
        } while (true);

        return isBroken;
    }

    /**
     * Checks the sequence id of every received entry from srcSeq up to destSeq against the id
     * expected from its sender, and passes ack frames to handleAck at once. Only the last accepted
     * id and the last rejected one are kept, and flushPendingSeq sends them after the walk.
     * Rejected entries are freed so that deliverRxRange skips them. Returns the slot where the
     * walk stopped.
     */
    byte ackRxRange(byte srcSeq, byte destSeq)
    {
        short expectId = 0;
        clearPendingAcks();

        int cursor = srcSeq;
        // Called on a non-empty ring, so equal ends mean a full one: the walk then takes one lap.
        boolean lap = true;
        while (cursor != destSeq || lap)
        {
            lap = false;
            ReceiveBuffer buf = getRxEntry((byte)cursor);
            if (buf != null)
            {
                // The payload view is the frame without its 8-byte header and 2 trailer bytes, in
                // an array 10 bytes longer than needed whose tail stays zero.
                byte[] sdcpFrame = new byte[buf.offset];
                short actualId = getFrameSeqNo(buf.buffer);
                copyPayload(buf.buffer, (short)buf.offset, sdcpFrame);
                int sdcpLength = (short)buf.offset - 10;
                System.arraycopy(buf.buffer, 8, sdcpFrame, 0, sdcpLength);
                short sdcpTag = getFrameTag(buf.buffer);
                // dest holds the sender, the low nibble of byte 7, which selects the per-peer
                // counters.
                byte dest = getFrameSource(buf.buffer);
                byte dest2 = getFrameDest(buf.buffer);

                // Ack frames are not checked against the sequence counters.
                if (sdcpTag == 1) {
                    handleAck(dest, sdcpFrame);
                } else {
                    // Example: a count of 4 for this sender gives expectId 5.
                    expectId = nextSeq(dest);
                    // Ids up to 9 below expectId, counted modulo 256, are already processed. Example:
                    // expectId 3 gives ids 250..255, 0, 1 and 2 as duplicates.
                    short behind = (short)((expectId - actualId) & 0xff);
                    // Accepting an in-order frame moves the sender's count to its id, so the next
                    // frame from it must carry the following id.
                    if (expectId == actualId) {
                        storeSeqRange(expectId, sdcpTag, true);
                        setSeqState(dest, actualId);
                    } else if (behind >= 10) {
                        Log.e("Sdcp", "ERROR / Invalid seq id " + "ExpectId " + expectId);
                        storeSeqRange(expectId, sdcpTag, false);
                        Boolean cont = true;
                        // Drops entries from cursor until the index, taken modulo 10, reaches
                        // destSeq after the first step.
                        for(int b = cursor; cont;)
                        {
                            if(b % 10 == destSeq && b != cursor) {
                                cont = false;
                                break;
                            }
                            else {
                                dropRxEntry((byte)b++);
                            }
                        }
                        // Leaves the while loop, so the later entries are not checked and cursor
                        // stays on this slot.
                        break;
                    } else {
                        Log.e("Sdcp", "ERROR / already processed\r\n");
                        storeSeqRange(expectId, sdcpTag, false);
                        // A duplicate frees only its own slot, and the walk goes on.
                        dropRxEntry((byte)cursor);
                    }
                }
            }
            cursor = (byte) (cursor + 1);
            if(cursor >= 10) {
                cursor = 0;
            }
        }

        flushPendingSeq();
        return (byte) cursor;
    }

    /**
     * Frees every receive slot from srcSeq up to destSeq in ring order through removeRxHead,
     * passing to dispatchPacket the payload of each entry addressed to localAddress whose tag is
     * not 1. removeRxHead frees rxHead rather than srcSeq, so srcSeq must equal rxHead;
     * handleMessage starts at rxLastSeq + 1, which equals rxHead after a reset and after each
     * pass.
     */
    void deliverRxRange(byte srcSeq, byte destSeq)
    {
        // Called on a non-empty ring, so equal ends mean a full one: the walk then takes one lap.
        boolean lap = true;
        do {
            if (srcSeq == destSeq && !lap)
                break;
            lap = false;

            ReceiveBuffer data = getRxEntry(srcSeq);

            if (data != null) {
                byte[] sdcpFrame = new byte[data.offset];
                short actualId = getFrameSeqNo(data.buffer);
                copyPayload(data.buffer, (short)data.offset, sdcpFrame);
                int sdcpLength = (short)data.offset - 10;
                System.arraycopy(data.buffer, 8, sdcpFrame, 0, sdcpLength);
                short sdcpTag = getFrameTag(data.buffer);

                // type is the destination nibble; frames with tag 1 were already handled by
                // ackRxRange.
                byte type = getFrameDest(data.buffer);

                if((type == localAddress) && (sdcpTag != 1)) {
                    dispatchPacket(sdcpFrame);
                }

                removeRxHead(false);
            } else {
                removeRxHead(false);
            }
            srcSeq++;
            if (srcSeq >= 10) {
                srcSeq = 0;
            }
        } while (true);
    }

    /**
     * Empties the transmit ring: every slot becomes free with no buffer, and txLastSeq 9 makes the
     * next pass start at slot 0. Missing slot objects are created here, which fills the static
     * array on first use.
     */
    void resetTxQueue()
    {
        txTail = 0;
        txHead = 0;
        txLastSeq = 9;
        for (int cursor = 0; cursor < 10; cursor++)
        {
            if (txQueue[cursor] == null) {
                txQueue[cursor] = new ReceiveBuffer(this);
            }
            if (txQueue[cursor].buffer != null) {
                txQueue[cursor].buffer = null;
            }
            txQueue[cursor].buffer = null;
            txQueue[cursor].complete = true;
            txQueue[cursor].offset = 0;
        }
    }

    /**
     * Stores the buffer object itself in the tail slot, replacing the slot's previous object, and
     * marks it in use. A full ring, whose tail slot is still in use, moves the machine to
     * stateError; while in stateError new entries are ignored.
     */
    void putTxEntry(ReceiveBuffer rxBuf, boolean flag)
    {
        if(state != stateError) {
            if (txQueue[txTail].complete == true) {
                txQueue[txTail] = rxBuf;
                txQueue[txTail].complete = false;
                // Only a waiting machine needs a wake-up; the other states post message 2
                // themselves.
                if(state == stateWait) {
                    relay.obtainMessage(2).sendToTarget();
                }
                txTail++;
                if (txTail == 10) {
                    txTail = 0;
                }
            } else {
                Log.e("Sdcp", "ERROR / TX Queue Full " + "put index " + "get " + txHead + " put " + txTail);
                state = stateError;
                relay.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Returns null for a free slot; index is taken modulo 10, so renumberTxQueue may pass a cursor
     * past 9.
     */
    ReceiveBuffer getTxEntry(byte index)
    {
        byte cursor = (byte)(index % 10);
        if(txQueue[cursor].complete) {
            return null;
        } else {
            return txQueue[cursor];
        }
    }

    /**
     * Frees the head slot and advances txHead by one with wrap, whichever slot was just handled.
     */
    void removeTxHead()
    {
        txQueue[txHead].buffer = null;
        txQueue[txHead].complete = true;
        txQueue[txHead].offset = 0;
        txHead++;
        if(txHead == 10) {
            txHead = 0;
        }
    }

    /**
     * Handles a positive ack from peer destType for id srcSeq: the first walk goes from txHead to
     * txTail and frees every frame to that peer whose id is at or before srcSeq, stopping after
     * the frame carrying srcSeq itself. Frames to other peers stay. The second walk moves txHead
     * over freed slots, stopping at the first slot in use or at txTail.
     */
    void cleanTxQueue(byte destType, short srcSeq)
    {
        short actualId = 0;
        byte cursor = 0;
        byte destSeq = txHead;
        byte destSeqBoundary = txTail;

        // Ids are compared as unsigned bytes, 0 to 255.
        srcSeq = (short)(srcSeq & 0xff);

        // Ends also meet on a full ring, so each walk takes its first step before the test.
        boolean lap = true;
        for (cursor = destSeq; cursor != destSeqBoundary || lap; lap = false)
        {
            if (txQueue[cursor].complete)
            {
                cursor++;
                if(cursor >= 10) {
                    cursor = 0;
                }
                continue;
            }

            actualId = (short)(getFrameSeqNo(txQueue[cursor].buffer)& 0xff);

            if (destType == getFrameDest(txQueue[cursor].buffer)) {
                // A frame counts as acknowledged when its id is at or below srcSeq, or more than
                // 246 above it, which is a wrap past 255. Examples: ack 5 frees id 3; ack 2 frees
                // id 250, as 248 is above 246; ack 5 keeps id 7.
                byte diff = (byte)(srcSeq >= actualId ? 1 : (actualId - srcSeq) > 246 ? 1 : 0);

                if (diff != 0) {
                    txDropCount++;
                    clearTxEntry(cursor);

                    if (srcSeq == actualId) {
                        break;
                    }
                }
            } else {
                Log.d("Sdcp", "SDCP_Tx_Queue_Clean_SeqId / [" + cursor + "] " + "Diff DestDev");
            }

            cursor++;

            if(cursor >= 10) {
                cursor = 0;
            }
        }

        lap = true;
        // Example: head 2 with slots 2 and 3 freed and slot 4 in use sets txHead to 4. If every
        // slot was freed, the walk stops at txTail and the ring reads as empty.
        for (cursor = txHead; (cursor != destSeqBoundary || lap) && txQueue[cursor].complete; lap = false) {
            cursor++;
            if(cursor == 10) {
                cursor = 0;
            }
        }

        txHead = cursor;
    }

    /**
     * Frees one slot without moving txHead.
     */
    void clearTxEntry(byte u8cursor)
    {
        txQueue[u8cursor].buffer = null;
        txQueue[u8cursor].complete = true;
        txQueue[u8cursor].offset = 0;
    }

    /**
     * Counts slots queued but not yet sent, from txLastSeq + 1 up to txTail, modulo 10. Example:
     * txTail 2 and txLastSeq 6 give 2 - 7 = -5, plus 10, so 5. A full ring with nothing sent also
     * gives 0, so emptiness is judged by isTxQueueEmpty.
     */
    byte getTxQueueCount()
    {
        byte tmpTailSeq = txTail;
        byte tmpLastSeq = (byte)(txLastSeq+1);
        int n = tmpTailSeq-tmpLastSeq;

        return (byte)(n < 0 ? n + 10 : n);
    }

    /**
     * Equal head and tail means empty, unless the tail slot is in use: the ring is then full.
     */
    boolean isTxQueueEmpty()
    {
        return (txTail == txHead) && txQueue[txTail].complete;
    }

    /**
     * Returns the first slot, scanning 0 to 9 rather than from txHead, whose in-use frame carries
     * id srcSeqId, or 10 when none does. Both sides are signed bytes, so ids above 127 compare
     * alike, and the frame's destination is not checked.
     */
    byte findSeqIndex(byte srcSeqId) {
        byte destSeqId = 10;
        byte cursor = 0;
        do {

            if (!txQueue[cursor].complete) {
                if (srcSeqId == getFrameSeqNo(txQueue[cursor].buffer)) {
                    destSeqId = cursor;
                    break;
                }

            }

            cursor++;
        } while (cursor < 10);

        return destSeqId;
    }

    /**
     * Gives the queued frames addressed to peer destType consecutive ids from srcSeq, in ring
     * order from txHead, leaving frames to other peers unchanged, then stores the last id used as
     * that peer's limit. Example: a nack expecting 7 with two frames queued for the peer numbers
     * them 7 and 8 and sets limit 8, so sendPacket's next frame gets 9.
     */
    void renumberTxQueue(byte destType, short srcSeq)
    {
        short seqId = 0;
        byte txHeadCursor = txHead;
        byte txTailCursor = txTail;
        byte txCursor = txHeadCursor;

        // Ends also meet on a full ring, so the walk takes its first step before the test.
        for (boolean lap = true; txCursor % 10 != txTailCursor || lap; txCursor++, lap = false)
        {
            ReceiveBuffer tmp = getTxEntry(txCursor);

            if (tmp != null)
            {
                short tag = getFrameTag(tmp.buffer);
                getFrameSeqNo(tmp.buffer);

                if (destType == getFrameDest(tmp.buffer)) {
                    seqId = (short)(srcSeq + 1);
                    // The checksum covers bytes from 8 on, so rewriting byte 6 leaves the frame
                    // valid.
                    setFrameSeq(tmp.buffer, srcSeq);
                } else {
                    seqId = srcSeq;
                }
            } else {
                seqId = srcSeq;
            }

            srcSeq = seqId;
        }

        storeLastSeq(destType, srcSeq);
    }

    /**
     * Peer 0 uses txSeqState and peer 1 uses rxSeqState; other types change nothing.
     */
    void storeLastSeq(byte type, short srcSeq)
    {
        // Stores the last id used. Example: 10 gives (10 + 255) % 256 = 9, and 256 gives 255.
        srcSeq = (short)(((srcSeq + 256) - 1) % 256);
        switch (type)
        {
            case 0:
                txSeqState.limit = srcSeq;
                break;
            case 1:
                rxSeqState.limit = srcSeq;
                break;
            default:
                break;
        }
    }

    /**
     * Hands a frame to handler only when the buffer is non-null, the size is non-zero and the
     * destination is peer 0 or 1; anything else is dropped without a log line.
     */
    void sendFrame(byte[] buffer, short size, int dest)
    {
        if (buffer != null) {
            if (size != 0) {
                switch (dest) {
                    case 0:
                    case 1:
                        if (handler != null) {
                            handler.obtainMessage(0xb, size, -1, buffer).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Keeps a frame only if checkFrame returns 0 and its destination nibble equals localAddress,
     * then copies it into the receive ring.
     */
    void receiveFrame(byte[] data, short size)
    {
        if(checkFrame(data, size) != 0) {
            return;
        }

        byte destType = getFrameDest(data);

        if(localAddress != destType) {
            return;
        }

        enqueueFrame(data, size);
    }

    /**
     * Cuts the received byte stream into frames. Bytes before the "EdAM" marker are dropped, each
     * complete frame (payload length at bytes 4-5, plus 10) goes to receiveFrame, and an
     * incomplete rest is kept for the next call.
     */
    void parse(byte[] data, short length)
    {
        if (data == null || length <= 0) {
            return;
        }

        // rxStream carries the unconsumed rest across calls; each call joins it with the new bytes
        // into one array.
        if (rxStream == null) {
            rxStream = new ReceiveBuffer(this);
            rxStream.buffer = new byte[0];
            rxStream.offset = 0;
        }

        byte[] stream = new byte[rxStream.offset + length];
        System.arraycopy(rxStream.buffer, 0, stream, 0, rxStream.offset);
        System.arraycopy(data, 0, stream, rxStream.offset, length);

        int start = 0;
        while (true) {
            // The marker scan stops with fewer than 4 bytes left, and those bytes are kept, since
            // they may start a marker split across calls. Example: 20 bytes without a marker leave
            // start at 17 and keep 3 bytes.
            while ((start + 4 <= stream.length) && !((stream[start] == 69) && (stream[start + 1] == 100)
                    && (stream[start + 2] == 65) && (stream[start + 3] == 77))) {
                start++;
            }
            // 6 bytes are needed to read the marker and the length.
            if (stream.length - start < 6) {
                break;
            }
            // Example: length bytes 0x0c 0x00 give 12 + 10 = 22 bytes: 8 header bytes, 12 payload
            // bytes, the checksum and the 0x2f trailer.
            int frameLength = ((stream[start + 4] & 0xff) | ((stream[start + 5] & 0xff) << 8)) + 10;
            if (stream.length - start < frameLength) {
                break;
            }
            byte[] frame = new byte[frameLength];
            System.arraycopy(stream, start, frame, 0, frameLength);
            // A frame that fails checkFrame is still consumed; the scan resumes right after its
            // declared length.
            receiveFrame(frame, (short) frameLength);
            start += frameLength;
        }

        rxStream.offset = stream.length - start;
        rxStream.buffer = new byte[rxStream.offset];
        System.arraycopy(stream, start, rxStream.buffer, 0, rxStream.offset);
    }

    /**
     * Same reset as resetTxQueue, for the receive ring.
     */
    void resetRxQueue()
    {
        rxHead = 0;
        rxLastSeq = 9;
        rxTail = 0;

        for (byte cursor = 0; cursor < 10; cursor++)
        {
            if (rxQueue[cursor] == null) {
                rxQueue[cursor] = new ReceiveBuffer(this);
            }
            if (rxQueue[cursor].buffer != null) {
                rxQueue[cursor].buffer = null;
            }
            rxQueue[cursor].buffer = null;
            rxQueue[cursor].complete = true;
            rxQueue[cursor].offset = 0;
        }
    }

    /**
     * Copies the frame into a new array in the tail slot. A full ring moves the machine to
     * stateError, and in that state incoming frames are ignored until the error step has emptied
     * the rings.
     */
    void enqueueFrame(byte[] data, short size)
    {
        if(state != stateError) {
            byte frame[] = new byte[size];
            System.arraycopy(data, 0, frame, 0, size);

            if (rxQueue[rxTail].complete == true) {
                if(state == stateWait) {
                    relay.obtainMessage(2).sendToTarget();
                }
                rxQueue[rxTail].buffer = frame;
                rxQueue[rxTail].offset = size;
                rxQueue[rxTail].complete = false;
                rxTail++;
                if (rxTail == 10) {
                    rxTail = 0;
                }
            } else {
                state = stateError;
                relay.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Returns null, with a log line, for a slot freed by dropRxEntry or never filled. Unlike
     * getTxEntry the index is not reduced modulo 10, so it must be 0 to 9.
     */
    ReceiveBuffer getRxEntry(byte index)
    {
        if(rxQueue[index].complete) {
            Log.e("Sdcp", "SDCP_Rx_Queue_Get_Ex /  is null ");
            return null;
        } else {
            return rxQueue[index];
        }
    }

    /**
     * Frees the slot at rxHead and advances rxHead with wrap; the buffer reference is cleared
     * whatever flag is.
     */
    void removeRxHead(boolean flag)
    {
        if(!flag) {
            rxQueue[rxHead].buffer = null;
        }

        rxQueue[rxHead].complete = true;
        rxQueue[rxHead].offset = 0;
        rxQueue[rxHead].buffer = null;
        rxHead++;
        if(rxHead == 10) {
            rxHead = 0;
        }
    }

    /**
     * Frees the slot at seq modulo 10, so ackRxRange may pass indices past 9.
     */
    void dropRxEntry(byte seq)
    {
        byte n = (byte)(seq % 10);

        if(rxQueue[n].buffer != null) {
            rxQueue[n].buffer = null;
        }

        rxQueue[n].complete = true;
        rxQueue[n].offset = 0;
        rxQueue[n].buffer = null;
        // rxHead stays: deliverRxRange advances it over every entry of the pass, dropped ones included.
    }

    /**
     * Counts entries from rxLastSeq + 1 up to rxTail modulo 10, which after a receive pass equals
     * the entries received since. Example: rxLastSeq 7 and rxTail 2 give 2 - 8 + 10 = 4. A full
     * ring gives 0, so isRxQueueEmpty decides emptiness.
     */
    byte getRxQueueCount()
    {
        byte tmpTailSeq = rxTail;
        byte tmpLastSeq = (byte)(rxLastSeq + 1);
        int n = tmpTailSeq-tmpLastSeq;

        return (byte)(n < 0 ? n + 10 : n);
    }

    boolean isRxQueueEmpty()
    {
        // Equal ends with the tail slot in use mean a full ring.
        return (rxTail == rxHead) && rxQueue[rxTail].complete;
    }

    /**
     * Reads an ack payload: bytes 0-1 hold a tag and bytes 2-3 a length that must lie between 4
     * and the bytes left after those four; then come the acked frame's tag, the id in mode and the
     * status in flag. Flag 0 frees acknowledged frames, flag 1 rewinds the transmit ring for a
     * resend, flag 15 frees frames and sets ready, and other flags are ignored. dest is the sender
     * of the ack.
     */
    void handleAck(byte dest, byte[] buffer)
    {
        ShortTwoByteMessage ack = new ShortTwoByteMessage((short) 1);
        if (buffer == null || buffer.length < 4) {
            return;
        }
        short size = (short)(buffer[3] << 8 | buffer[2]);
        if (size < 4 || size > buffer.length - 4) {
            Log.e("Sdcp", "ERROR / Invalid ack length " + size);
            return;
        }
        byte[] payload = new byte[size];
        System.arraycopy(buffer, 4, payload, 0, size);
        ack.sequence = (short) (payload[0] | payload[1] << 8);
        ack.mode = payload[2];
        ack.flag = payload[3];

        switch (ack.flag) {
            case 0:
                // A positive ack shows the peer is answering, so the retry count restarts before
                // acknowledged frames to that peer are freed.
                txRetryCount = 0;
                cleanTxQueue(dest, ack.mode);
                return;
            case 1:
                Log.e("Sdcp", "SDCP_CMD_ACK_STATUS_ERR, Exp SeqId:" + (ack.mode & 0xff));
                byte index_seq = findSeqIndex(ack.mode);

                // No queued frame carries the expected id: the frames to this peer are renumbered
                // from it, and txLastSeq set to the slot before txHead makes the next pass resend
                // the whole ring.
                if (index_seq == 10) {
                    rxNackCount++;
                    renumberTxQueue(dest, (short) (ack.mode & 0xff));
                    txLastSeq = (byte)(((txHead + 10) - 1) % 10);
                    relay.obtainMessage(2).sendToTarget();
                } else {
                    rxNackCount++;

                    // A queued frame carries the expected id, so the next pass resends from its
                    // slot to txTail. Example: a match at slot 4 gives txLastSeq 3.
                    txLastSeq = (byte)(((index_seq + 10) - 1) % 10);
                    Log.e("Sdcp", "Error / Resend Start " + index_seq);

                    relay.obtainMessage(2).sendToTarget();
                }
                return;
            case 15:
                cleanTxQueue(dest, ack.mode);
                ready = true;
                return;
        }

    }

    void clearPendingAcks()
    {
        pendingAcks.reset();
    }

    /**
     * Records one outcome for ackRxRange; a later call of the same kind overwrites the earlier
     * one, so only the last of each kind is kept. Any call marks the pending set active.
     */
    void storeSeqRange(short id, short tag, boolean accepted)
    {
        pendingAcks.active = true;

        if(accepted) {
            pendingAcks.ackTag = tag;
            pendingAcks.ackId = (byte) id;
        } else {
            pendingAcks.nackTag = tag;
            pendingAcks.nackId = (byte) id;
        }
    }

    /**
     * Sends the stored ack with flag 0 and the stored nack with flag 1 whenever any outcome was
     * recorded; sendAckFrame skips a stored tag of 0 or 1.
     */
    void flushPendingSeq()
    {
        if(!pendingAcks.active) {
            return;
        }

        sendAckFrame(pendingAcks.ackTag, pendingAcks.ackId, (byte)0);
        sendAckFrame(pendingAcks.nackTag, pendingAcks.nackId, (byte)1);
    }

    /**
     * Returns the id after the last one accepted from peer 0 or 1, wrapping 255 to 0; other peers
     * read as count 0 and get 1. The value stays a signed byte, matching getFrameSeqNo, so ids
     * above 127 compare as negatives on both sides.
     */
    short nextSeq(byte dest)
    {
        byte seq = 0;

        switch(dest) {
            case 0:
                seq = (byte)txSeqState.count;
                break;
            case 1:
                seq = (byte)rxSeqState.count;
                break;
            default:
                break;
        }

        return (byte)(seq == (byte)255 ? 0 : seq+1);
    }

    /**
     * Stores seq as the last id accepted from peer 0 or 1.
     */
    void setSeqState(byte dest, short seq)
    {
        switch(dest) {
            case 0:
                txSeqState.count = seq;
                break;
            case 1:
                rxSeqState.count = seq;
                break;
            default:
                break;
        }
    }

    /**
     * Zeroes both peers' counters, so the next frame sent to either carries id 1 and the next id
     * expected from either is 1.
     */
    void resetSeqState()
    {
        txSeqState.count = txSeqState.limit = 0;
        rxSeqState.count = rxSeqState.limit = 0;
    }

    /**
     * Encodes msg into a frame: marker, 16-bit payload length low byte first, sequence id, address
     * byte, payload, checksum and the 0x2f trailer. Ack messages, tag 1, carry id 0 and go to
     * handler at once; any other message takes the next id for its peer and is queued for the
     * transmit pass.
     */
    void sendPacket(BaseMessage msg)
    {
        if(!txEnabled) {
            return;
        }

        ReceiveBuffer rxBuf = new ReceiveBuffer(this);
        rxBuf.buffer = null;
        rxBuf.offset = 0;
        rxBuf.complete = false;

        byte[] payload = msg.encode();
        msg.encodedLength = (short)payload.length;
        short temp = 0;

        byte[] sdcpFrame;

        final byte EDAM[] = { 0x45, 0x64, 0x41, 0x4D };

        if(msg.tag == 1) {
            temp = ((ShortTwoByteMessage)msg).sequence;
        } else {
            temp = msg.tag;
        }

        byte dest;

        // The destination comes from the tag's range, or for an ack from its sequence field, which
        // holds the acked frame's tag, so an ack goes where frames with that tag go. 8193 to 12286
        // selects peer 1, 12289 to 16382 selects peer 0, and any other value gives 3, for which no
        // frame is built. Example: tag 0x3001, 12289, goes to peer 0.
        if ((temp > 4096) && (temp < 8191))
        {
            dest = 3;
        }
        else
        {
            if ((temp > 8192) && (temp < 12287))
            {
                dest = 1;
            }
            else
            {
                if ((temp > 12288) && (temp < 16383))
                {
                    dest = 0;
                }
                else
                {
                    dest = 3;
                }
            }
        }

        if (dest != 3)
        {
            // offset, later passed on as the frame size, is encodedLength + 14, while the frame
            // itself ends at encodedLength + 10.
            rxBuf.offset = 12 + msg.encodedLength + 2;

            sdcpFrame = new byte[rxBuf.offset];

            short totalBytes = 0;
            sdcpFrame[totalBytes++] = EDAM[0];
            sdcpFrame[totalBytes++] = EDAM[1];
            sdcpFrame[totalBytes++] = EDAM[2];
            sdcpFrame[totalBytes++] = EDAM[3];

            sdcpFrame[totalBytes++] = lowByte(msg.encodedLength);
            sdcpFrame[totalBytes++] = highByte(msg.encodedLength);
            temp = 0;

            if (msg.tag == 1)
            {
                temp = 0;
            }
            else
            {
                switch (dest)
                {
                    case 0:
                        temp = txSeqState.limit;
                        break;
                    case 1:
                        temp = rxSeqState.limit;
                        break;
                    default:
                        temp = 0;
                        break;
                }

                // Example: limit 9 gives id 10 and limit 255 wraps to 0. The id is written back at
                // once, so each queued frame to a peer takes the next id.
                if (temp == 255)
                {
                    temp = 0;
                }
                else
                {
                    temp = (short)(temp+1);
                }

                switch (dest)
                {
                    case 0:
                        txSeqState.limit = temp;
                        break;
                    case 1:
                        rxSeqState.limit = temp;
                        break;
                    default:
                        break;
                }
            }

            sdcpFrame[totalBytes++] = (byte)(temp & 0xff);

            // The high nibble is the destination and the low nibble is the sender, as read by
            // getFrameDest and getFrameSource.
            sdcpFrame[totalBytes++] = (byte)((dest << 4) | localAddress);

            System.arraycopy(payload, 0, sdcpFrame, totalBytes, payload.length);
            totalBytes += payload.length;
            // Sums encodedLength + 4 bytes from offset 8. The checksum and trailer slots and the spare
            // tail bytes are still zero at this point, so the sum equals the payload sum that
            // checkFrame verifies.
            byte checksum = computeChecksum(sdcpFrame, msg.encodedLength+4);

            sdcpFrame[totalBytes++] = checksum;
            sdcpFrame[totalBytes++] = (byte)0x2f;
            rxBuf.buffer = sdcpFrame;
            if (msg.tag == 1)
            {
                sendFrame(rxBuf.buffer, (short)rxBuf.offset, dest);
            }
            else
            {
                putTxEntry(rxBuf, false);
            }
        }
    }

    // High byte of a 16-bit value
    private byte highByte(short cmd)
    {
        return (byte)(cmd >> 8);
    }

    // Low byte of a 16-bit value
    private byte lowByte(short cmd)
    {
        return (byte)(cmd & 0xff);
    }

    /**
     * Sends one ack frame whose sequence field holds the acknowledged frame's tag, passed in as
     * dest, with the id in mode and the status in flag, 0 for ack and 1 for nack; a dest of 0 or 1
     * sends nothing.
     */
    private void sendAckFrame(short dest, short seq, byte arg)
    {
        if((dest == 0) || (dest == 1)) {
            return;
        }

        ShortTwoByteMessage message = new ShortTwoByteMessage((short)1);
        message.sequence = dest;
        message.mode = (byte)seq;
        message.flag = arg;
        sendPacket(message);
    }

    /**
     * Only the low byte of newSeqNo is stored.
     */
    void setFrameSeq(byte[] data, short newSeqNo)
    {
        data[6] = (byte)newSeqNo;
    }

    /**
     * Byte 6 comes back sign-extended, so ids 128 to 255 read as negative; callers mask with 0xff
     * where they need 0 to 255.
     */
    short getFrameSeqNo(byte[] data)
    {
        return data[6];
    }

    /**
     * The tag is the first two payload bytes, bytes 8 and 9, with byte 9 as the high byte.
     */
    short getFrameTag(byte[] data)
    {
        return (short)(data[9] << 8 | data[8]);
    }

    // Lower nibble of the address byte
    byte getFrameSource(byte[] data)
    {
        return (byte)(data[7] & 0xf);
    }

    // Upper nibble of the address byte
    byte getFrameDest(byte[] data)
    {
        return (byte)((data[7] >> 4) & 0xf);
    }

    /**
     * Returns 0 for a valid frame, 1 when data is null, shorter than 10 bytes or shorter than
     * length, and 4 when the declared payload does not fit in length. Otherwise each later check
     * overwrites an earlier status, so the result is the last failure among 2 for a wrong marker,
     * 3 for a tag outside 1-2, 4097-8190, 8193-12286 and 12289-16382, 5 for a trailer byte other
     * than 0x2f and 6 for a checksum mismatch.
     */
    int checkFrame(byte[] data, int length)
    {
        int status = 0;

        if ((data == null) || (length < (4 + 4 + 2)) || (length > data.length))
        {
            return 1;
        }

        if(((data[0] != 69) || (data[1] != 100)) || ((data[2] != 65) || (data[3] != 77))) {
            status = 2;
        }

        short tag = getFrameTag(data);
        if (!((tag > 0) && (tag < 3)) && !((tag > 4096) && (tag < 8191)) && !((tag > 8192) && (tag < 12287)) && !((tag > 12288) && (tag < 16383)))
        {
            status = 3;
        }
        else
        {
            // dataLength is the index of the checksum byte, the payload length plus the 8-byte
            // header. Example: a 6-byte payload puts the checksum at 14 and 0x2f at 15, so length
            // must be at least 16.
            int dataLength = ((data[4] & 0xff) | ((data[5] & 0xff) << 8)) + 8;

            if(dataLength + 2 > length) {
                return 4;
            }

            if(data[dataLength + 1] != (byte)0x2f)
            {
                status = 5;
            }

            byte checksum =  computeChecksum(data, (dataLength - 8));

            if(checksum != data[dataLength]) {
                status = 6;
            }
        }

        return status;
    }

    /**
     * Posts the decoded message to uiHandler with its tag as the message code.
     */
    private void notifyListener(BaseMessage msg)
    {
        if (uiHandler != null)
            uiHandler.obtainMessage(msg.tag, -1, -1, msg).sendToTarget();
    }

    /**
     * dataOffset is the full frame length, so the copy drops the 8-byte header and the checksum
     * and trailer bytes, and buffer needs at least dataOffset - 10 bytes.
     */
    void copyPayload(byte[] fullData, short dataOffset, byte[] buffer)
    {
        int length = dataOffset-10;
        System.arraycopy(fullData, 8, buffer, 0, length);
    }

    // Sums the bytes following the 8-byte header
    byte computeChecksum(byte[] data, int length)
    {
        int index = 0;
        byte checksum = 0;

        // Each step adds data[index + 7] for index 1 to length, that is bytes 8 to length + 7,
        // keeping only the low 8 bits. Example: bytes 0x80 and 0x90 sum to 0x110, giving 0x10.
        // Running past the array is caught, and the sum so far is returned.
        try
        {
            while (true)
            {

                if ((length <= 0))
                {
                    break;
                }
                index++;
                checksum = (byte)(checksum + data[index+8-1]);
                length--;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return checksum;
    }

    /**
     * Picks the message class for the payload's leading tag, decodes the payload into it and posts
     * it to uiHandler; several tags share a class, and the tag is passed to its constructor. A
     * payload with an unlisted tag is dropped.
     */
    void dispatchPacket(byte[] data)
    {
        BaseMessage message = null;
        short tag = ByteUtil.makeShort(data[0], data[1]);
        short dataLength = ByteUtil.makeShort(data[2], data[3]);

        switch (tag)
        {
            case 0x2001:
                message = new ModeByteMessage(tag);
                break;
            case 0x2002:
                message = new ShortByteMessage(tag);
                break;
            case 0x2003:
                message = new ValueMessage(tag);
                break;
            case 0x2004:
                message = new ValueMessage(tag);
                break;
            case 0x2005:
                message = new ToggleByteMessage(tag);
                break;
            case 0x3001:
                message = new CodeMessage(tag);
                break;
            case 0x3002:
                message = new ValueMessage(tag);
                break;
            case 0x3003:
                message = new ValueMessage(tag);
                break;
            case 0x3004:
                message = new ValueMessage(tag);
                break;
            case 0x3005:
                message = new ValueMessage(tag);
                break;
            case 0x3006:
                message = new ValueMessage(tag);
                break;
            case 0x3007:
                message = new ValueMessage(tag);
                break;
            case 0x3008:
                message = new TimeInfoMessage(tag);
                break;
            case 0x3009:
                message = new SmsHeaderMessage(tag);
                break;
            case 0x300a:
                message = new TextChunkMessage(tag);
                break;
            case 0x300b:
                message = new Block32Message(tag);
                break;
            case 0x300c:
                message = new SnsHeaderMessage(tag);
                break;
            case 0x300d:
                message = new MailHeaderMessage(tag);
                break;
            case 0x300e:
                message = new TripleBufferStatusMessage(tag);
                break;
            case 0x300f:
                message = new DualBufferMessage(tag);
                break;
            case 0x3010:
                message = new FlagByteMessage(tag);
                break;
            case 0x3011:
                message = new TripleBufferMessage(tag);
                break;
            case 0x3012:
                message = new PluginMenuInfoMessage(tag);
                break;
            case 0x3013:
                message = new LengthByteMessage(tag);
                break;
            case 0x3014:
                message = new PhonebookSearchMessage(tag);
                break;
            case 0x3015:
                message = new ResultByteMessage(tag);
                break;
            case 0x3016:
                message = new ExtendedDataMessage(tag);
                break;
            case 0x3017:
                message = new ByteShortMessage(tag);
                break;
            case 0x3018:
                message = new StatusByteMessage(tag);
                break;
            case 0x3019:
                message = new ValueMessage(tag);
                break;
            case 0x301a:
                message = new ValueMessage(tag);
                break;
            case 0x301b:
                message = new ValueMessage(tag);
                break;
            case 0x301c:
                message = new ValueMessage(tag);
                break;
            case 0x301d:
                message = new ToggleByteMessage(tag);
                break;
            case 0x301e:
                message = new DualBufferMessage(tag);
                break;
            case 0x301f:
                message = new PairMessage(tag);
                break;
            case 0x3020:
                message = new PairMessage(tag);
                break;
            case 0x3021:
                message = new CodeMessage(tag);
                break;
            case 0x3022:
                message = new ErrorMessage(tag);
                break;
            case 0x3023:
                message = new BlockTrailerMessage(tag);
                break;
            case 0x3024:
                message = new ModeMessage(tag);
                break;
            case 0x3025:
                message = new Block48Message(tag);
                break;
            case 0x3026:
                message = new ParamPairMessage(tag);
                break;
            case 0x3027:
                message = new TripleMessage(tag);
                break;
            case 0x3028:
                message = new PairMessage(tag);
                break;
            case 0x3029:
                message = new LengthMessage(tag);
                break;
            case 0x302a:
                message = new ReasonMessage(tag);
                break;
            case 0x302b:
                message = new PairMessage(tag);
                break;
            case 0x302c:
                message = new PairMessage(tag);
                break;
            case 0x302d:
                message = new SmsSendRequestMessage(tag);
                break;
            case 0x302e:
                message = new ValueMessage(tag);
                break;
            case 0x302f:
                message = new IndexByteMessage(tag);
                break;
            case 0x3030:
                message = new DualBufferMessage(tag);
                break;
            case 0x3033:
                message = new IncomingCallResponseMessage(tag);
                break;
            case 0x3034:
                message = new CounterMessage(tag);
                break;
            case 0x3035:
                message = new ParamPairMessage(tag);
                break;
            case 0x3036:
                message = new Block32Message(tag);
                break;
            case 0x3037:
                message = new Block32Message(tag);
                break;
            case 0x3039:
                message = new ControlByteMessage(tag);
                break;
            case 0x303a:
                message = new DialRequestMessage(tag);
                break;
            case 0x303b:
                message = new SelectByteMessage(tag);
                break;
            case 0x303c:
                message = new ModeByteMessage(tag);
                break;
            case 0x303d:
                message = new PluginTextMessage(tag);
                break;
            case 0x303e:
                message = new ValueMessage(tag);
                break;
            case 0x303f:
                message = new ValueMessage(tag);
                break;
            case 0x3040:
                message = new PairMessage(tag);
                break;
            case 0x3041:
                message = new PluginMenuInfoMessage(tag);
                break;
            case 0x3042:
                message = new PluginMenuInfoMessage(tag);
                break;
            case 0x3043:
                message = new PairMessage(tag);
                break;
            case 0x3044:
                message = new FlagByteMessage(tag);
                break;
            case 0x3045:
                message = new ValueMessage(tag);
                break;
            case 0x3046:
                message = new PairMessage(tag);
                break;
            case 0x3047:
                message = new PluginActImageMessage(tag);
                break;
            case 0x3048:
                message = new PluginActTextMessage(tag);
                break;
            case 0x3049:
                message = new TripleMessage(tag);
                break;
            case 0x304a:
                message = new PhonebookSearchMessage(tag);
                break;
            case 0x304b:
                message = new PhonebookResultMessage(tag);
                break;
            case 0x304c:
                message = new ValueMessage(tag);
                break;
            case 0x304d:
                message = new StatusByteMessage(tag);
                break;
            case 0x304e:
                message = new ResultByteMessage(tag);
                break;
            case 0x304f:
                message = new ErrorMessage(tag);
                break;
            case 0x3050:
                message = new GolfDataMessage(tag);
                break;
            case 0x3051:
                message = new AckMessage(tag);
                break;
            case 0x3052:
                message = new CounterMessage(tag);
                break;
            case 0x3053:
                message = new ValueMessage(tag);
                break;
            case 0x3054:
                message = new IndexByteMessage(tag);
                break;
            case 0x3055:
                message = new CountByteMessage(tag);
                break;
            case 0x3056:
                message = new FlagMessage(tag);
                break;
            case 0x3057:
                message = new StateMessage(tag);
                break;
            // Unlisted tags, such as 0x3031, 0x3032 and 0x3038, produce no message.
            default:
                message = null;
                break;
        }

        if (message != null)
        {
            // decode takes the payload's length: the 4 tag and length bytes, then the data.
            message.decode(data, (short)(dataLength + 4));
            notifyListener(message);
        }
    }

    /**
     * Static, so it gates sendPacket for every instance.
     */
    public static void setTxEnabled(boolean enabled)
    {
        txEnabled = enabled;
    }

}
