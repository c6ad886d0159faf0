package com.talbemex.DMSDemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talbemex.dms.DMSManager;

/**
 * Gathers the chunks from the recording thread and, once a whole transfer length has built up,
 * hands it to the handler's thread as one message.
 */
public class DMSAudioServiceListener implements DMSAudioServiceListenerBase {

	private static final String TAG = "DMSAudioServiceListener";
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this listener, so
	 * handleMessage runs there.
	 */
	private ListenHandler mListenActivityHandler = new ListenHandler(); // reference to listen handler defined
	private DMSAudioConfiguration mConfig;  //reference to audio configuration
	private int mBufSize; // size of the internal buffer
	private int mBufOffset; //stores current position in the buffer
	private int mBufXferLength; //stores amout to transfer between buffers
	private byte[] mInternalBuffer; //internal buffer
	private byte[] mXferBuffer; //transfer buffer
	private DMSIAudioVisualizerListener mAudioVisualizer; // take note of the visualizer listener
	DMSManager dmsMgr = null; // reference to DMS Manager
	
	
	/** class constructor. should be passed the configuration
	 * 
	 * @param config
	 */
	public DMSAudioServiceListener(DMSAudioConfiguration config) {
		mConfig = config;
		
		// initialize the transfer and internal buffers
		mBufXferLength = (int) (config.mSampleRate * mConfig.getPeriodicNotificationSecs() * 2); 
		// mBufXferLength is one notification period at 2 bytes per sample, e.g. 16000 Hz and 0.1 s
		// give 3200 bytes.
		mXferBuffer = new byte[mBufXferLength];
		// Leftover bytes plus the next chunk must fit here; a chunk longer than mBufSize -
		// mBufOffset makes arraycopy throw.
		mBufSize = mBufXferLength * 2; // internal buffer holds twice the transfer length
		mInternalBuffer = new byte[mBufSize];
		mBufOffset = 0; // reset buffer offset
		dmsMgr = DMSManager.getInstance(); // start dms manager instance
		
		

	}
	/** set dms visualizer
	 *  keep a reference to the visualizer listener
	 * @param listener
	 */
	public void setDMSVisualizer(DMSIAudioVisualizerListener listener){
		mAudioVisualizer = listener;
	}
	
	@Override
	public void onUpdateBuffer(byte[] buffer, int offset, int length) {
		
		// internal buffer is double the size of the xfer buffer
		// copy the data from the service buffer into the internal buffer
		
	
		
		System.arraycopy(buffer, offset, mInternalBuffer, mBufOffset, length);
		mBufOffset = mBufOffset + length;
		
		// check if the buffer is the size of the transfer buffer or greater
		// pass along only when the condition is met
		
		if ( mBufOffset >= mBufXferLength){
			// Example with 3200: offset 2800 plus an 800-byte chunk gives 3600, so 3200 bytes are
			// sent and 400 are kept.
			System.arraycopy(mInternalBuffer, 0, mXferBuffer, 0, mBufXferLength);
			
				// if buffer is greater now move the rest of the data to beginning of buffer
			  if (mBufOffset > mBufXferLength) {
					// Source and target overlap here; System.arraycopy copies as if through a
					// temporary array, so the leftover bytes stay intact.
					System.arraycopy(mInternalBuffer, mBufXferLength, mInternalBuffer, 0,
							mBufOffset - mBufXferLength);
				}
			//keep only the leftover bytes counted now that we are sending this data off to the handler
			mBufOffset -= mBufXferLength;
			
			//pass bytes up to the handler for processing
			  Message message = mListenActivityHandler.obtainMessage(ListenHandler.RECEIVE_BUFFERS);
			      Bundle bundle = new Bundle();
			      
			      // Every message carries its own copy, since the next full transfer refills
			      // mXferBuffer before this one may have been handled.
			      bundle.putByteArray("audio",mXferBuffer.clone());
			      message.setData(bundle);      
			      mListenActivityHandler.sendMessage(message);
			      
		}
		} 

	    public void setActivityHandler(ListenHandler handler) {
	    	mListenActivityHandler = handler;
	    }
	    public void removeActivityHandler(ListenHandler handler) {
	    	mListenActivityHandler = null;
	    }
	    
	    //Handler for receiving and servicing messages
	    private final class ListenHandler extends Handler {
	    	public static final int RECEIVE_BUFFERS=3;
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	           
	            // Messages with any other code are ignored.
	            if (msg.what == RECEIVE_BUFFERS){  
	            	Bundle b = msg.getData();
	            	byte[] audio = b.getByteArray("audio");
	            	 
	            	// Pass buffers to manager for processing
	            	dmsMgr.incomingAudioBufferBytes(audio, audio.length);
	            	mAudioVisualizer.onAudioData(audio);
	            }

		
	        }
	    }
}
