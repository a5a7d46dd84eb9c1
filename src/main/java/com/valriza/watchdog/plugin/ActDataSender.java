/*
 * Streams the manager's queued texts and images to the UI handler on a background thread, pausing
 * sendDelayMs after every message it posts. It posts a start message 1964, then one 1965 message
 * per pending text, then each image cut into PluginImgChunk pieces as 1966 messages, and finally
 * 1967 with the total item count. Before each text, each image and each chunk it calls
 * shouldCancel. On cancel it clears both queues and actDataSending without posting the end
 * message. actDataSending stays true for the whole run, and the manager drops touch events while
 * it is set.
 */
package com.valriza.watchdog.plugin;

import android.util.Log;

import com.valriza.watchdog.app.SdcpProtocol;
import com.valriza.watchdog.app.WatchdogService;

class ActDataSender extends Thread {
		final ServerHandler handler;
		
		ActDataSender(ServerHandler handler) {
			super();
			this.handler = handler;
		}
		
		/**
		 * True when a call is in progress (mCallStatus 1), the service is in emergency state, no
		 * plug-in app is active, or SdcpProtocol.ready became true again after run cleared it; in
		 * that last case it also resets ready so the next run starts clear.
		 */
		private boolean shouldCancel() {
			boolean ret = false;
			if (WatchdogService.mCallStatus == 1 || WatchdogService.emergencyState || !handler.manager.isActive() || SdcpProtocol.ready) {
				Log.e("PluginServerManager", "Plug-in Send Canceled!!!!");
				ret = true;
				if (SdcpProtocol.ready) {
					SdcpProtocol.ready = false;
				}
			}
			return ret;
		}
		/**
		 * Used only on the cancel paths: drops whatever is still queued so a later update starts
		 * empty, and clears actDataSending so touch events pass again.
		 */
		private void resetState() {
			Log.d("PluginServerManager", "IDLE or Emergency or Deactive !!!");
			handler.manager.actDataSending = false;
			handler.manager.pendingTexts.clear();
			handler.manager.pendingImages.clear();
		}
		public void run() {
			try {
				boolean cancel = false;
				// send data
				Log.d("PluginServerManager", "SERVER_CMD_ACT_UPDATE Text:"
						+ handler.manager.pendingTexts.size() + " Image:" + handler.manager.pendingImages.size());
				
				handler.manager.actDataSending = true;
				// Clearing ready here means shouldCancel only trips on a ready signal raised
				// during this run.
				SdcpProtocol.ready = false;
				Thread.sleep(handler.manager.sendDelayMs);			
				
				handler.manager.UIhandler.obtainMessage(1964, 0, 0, 0).sendToTarget();
				Thread.sleep(handler.manager.sendDelayMs);
				
				// text
				for (int i = 0; i < handler.manager.pendingTexts.size(); ++i) {					
					cancel = shouldCancel();
					if (cancel) break;					
					
					Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_TEXT_SEND ");
					
					handler.manager.UIhandler.obtainMessage(1965, 0, 0, handler.manager.pendingTexts.get(i)).sendToTarget();
					Thread.sleep(handler.manager.sendDelayMs);
				}

				// A cancel inside the text loop skips all images and the end message.
				if (cancel) { resetState(); return; }
				
				// image
				for (int i = 0; i < handler.manager.pendingImages.size(); ++i) {
					
					cancel = shouldCancel();
					if (cancel) break;
					
					PluginActImg data = (PluginActImg) handler.manager.pendingImages.get(i);
					
					// Chunk size must not exceed PluginImgChunk.data, which holds 96 bytes.
					int len = 96;
					int width = data.width;
					int height = data.height;
					
					Log.d("PluginServerManager", "x:" + data.x + " y:" + data.y + " w:" + width + " h:" + height);		
					
					byte imgData[] = data.imgData;
					int available = (imgData == null) ? 0 : imgData.length;
					// dataSize is clamped to 0..imgData.length so arraycopy never reads past the
					// array; a null imgData gives zero chunks and nothing is sent for that image.
					int spilteSize = data.dataSize;
					if (spilteSize < 0) {
						spilteSize = 0;
					} else if (spilteSize > available) {
						spilteSize = available;
					}

					// split the image data into chunks of at most 96 bytes
					int chunkCount = spilteSize / len + ((spilteSize % len) > 0 ? 1 : 0);

					// Example: dataSize 250 gives 250/96 = 2 plus 1 for the remainder 58, so 3
					// chunks of 96, 96 and 58 bytes.
					for (int k = 0; k < chunkCount; ++k) {						
						
						cancel = shouldCancel();
						if (cancel) break;						
						
						PluginImgChunk chunk = new PluginImgChunk();
						// Every header field is cast to byte, so values above 127 wrap negative,
						// e.g. 200 becomes -56.
						chunk.index = (byte) k;
						chunk.total = (byte) chunkCount;
						
						chunk.x = (byte) data.x;
						chunk.y = (byte) data.y;
						
						chunk.width = (byte) width;
						chunk.height = (byte) height;
						
						// Only the last chunk can be shorter: 250 - 2*96 = 58 in the example
						// above.
						if (k == chunkCount - 1)
							chunk.length = (byte) (spilteSize - k * len);
						else
							chunk.length = (byte) len;
						
						System.arraycopy(imgData, k * len, chunk.data, 0, chunk.length);
						Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_IMG_SEND " + i + " send (" + k + " / " + chunkCount + ") len " + chunk.length);
						
						handler.manager.UIhandler.obtainMessage(1966, 0, 0, chunk).sendToTarget();
						Thread.sleep(handler.manager.sendDelayMs);
					}	
					// The inner break leaves only the chunk loop, so this second check is needed
					// to stop the image loop too.
					if (cancel) break;
					
					
				}
				
				
				if (cancel) { resetState(); return; }
				
				// Counts queued items, not chunks, and must be read before the lists are cleared.
				int size = handler.manager.pendingTexts.size() + handler.manager.pendingImages.size();
				
				handler.manager.pendingTexts.clear();
				handler.manager.pendingImages.clear();

				// arg1 is 1 here, whereas ServerHandler's command 25 posts the same 1967 with arg1
				// 0.
				handler.manager.UIhandler.obtainMessage(1967, 1, size).sendToTarget();
				Thread.sleep(handler.manager.sendDelayMs);	
				
				// Cleared only after the final delay, so touch events stay blocked until the end
				// message has been spaced out.
				handler.manager.actDataSending = false;
				
				Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_DATA_END");
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
