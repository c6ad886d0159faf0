package com.talbemex.DMSDemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talbemex.dms.DMSIAudioSource;

/**
 * Binding is asynchronous, so start() only binds; recording actually begins in onServiceConnected.
 */
public class DMSAudioSource extends DMSIAudioSource {
	
	/**
	 * The configuration built on connect allows only this one rate.
	 */
	private int mDesiredSampleRate = 16000; //default sample rate
	// Service client
    private DMSAudioService.AudioServiceClientBinder mAudioService;
    private static final String TAG = "DMSAudioSource"; // debug tag
    private boolean mErrorMicInit = false; // member to determine if there is an error upon init of the audio
    private boolean mBound = false; // true from a successful bindService until unbindService
	private DMSAudioServiceListener mDMSAudioServiceListener;   // audio service listener
	private DMSIAudioVisualizerListener mVisualizerListener; // audio visualizer listener for raw data visualizer
	

	/** Connection to the audio service; starts recording once the service is bound.
     */
	private ServiceConnection mAudioServiceConnection = new ServiceConnection() {
	    	
	        @Override
	        public void onServiceDisconnected(ComponentName className) {    	        	

	            Log.i(TAG, "Service is disconnected");
	            // Android calls this only when the service's process dies. Clearing the reference
	            // makes stop() skip release; the binding stays until stop() unbinds it.
	            mAudioService = null;
	        }

	        @Override
	        public void onServiceConnected(ComponentName className, IBinder service) {
	        	
	        	// set the audio service reference
	            mAudioService = (DMSAudioService.AudioServiceClientBinder) service;
	            // debug tag for service state
	            Log.i(TAG, "Service has been connected in state: " + mAudioService.getAudioState().name());

	            // get the appropriate state and start the service
	            switch(mAudioService.getAudioState())
	            {
		        // a new service starts out uninitialized
	            case UNINITIALIZED:
	            	// Initialize it!
	            	DMSAudioConfiguration config = new DMSAudioConfiguration(1,1);
	            	// The allowed rate set holds just the desired rate, and the same rate is set
	            	// as preferred.
	            	int[] sampleRateSet = {mDesiredSampleRate};
	            	config.setSampleRates(sampleRateSet);
	            	config.preferredSampleRate(mDesiredSampleRate);
	            	
	            	// The listener is created only after the configuration validates, because its
	            	// buffer sizes come from that configuration. On false nothing is set up.
	            	if (mAudioService.initialize(config)) {

	            		// initialize the listener
	            		mDMSAudioServiceListener = new DMSAudioServiceListener(config);
	            		// now set the dms visualizer on the listener
	            		mDMSAudioServiceListener.setDMSVisualizer(mVisualizerListener);
	            		
	            		// set the listener for the audio service
	            		mAudioService.addListener(mDMSAudioServiceListener);
	            		// since initialized run it!
	            		mAudioService.startRecording();
	            	}
	            break;
	            // A service that is already initialized or stopped keeps its existing listener and
	            // configuration; only recording is restarted.
	            case INITIALIZED:
	            	mAudioService.startRecording();
	            break;
	            case STOPPED:
	            	mAudioService.startRecording();
	            break;
	            	// Recording or transitional states are left alone.
	            	default:
	            		break;
	            }
	        }
	    };
	
	//starts the capture
	@Override
	public void start() {
		try {
        	//setup the service invoker
            Intent audioServiceIntent = new Intent(mAppContext, DMSAudioService.class);   
        	/* Bind to the audio service; onServiceConnected starts the recording. */
            mBound = mAppContext.bindService(audioServiceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Throwable t) {
        	// Only sets the flag; no rethrow and no retry.
        	mErrorMicInit = true;
        	Log.e(TAG, "Error opening audio capture", t);
        }
		
	}

	//stops the capture
	@Override
	public void stop() {
		// Step 1: unbind from our service.
        if (mAudioServiceConnection != null)
        {
            /* Make sure we have a service to unbind from (in case a stop was called erroneously) */
            if (mBound) {
                // unbindService throws IllegalArgumentException when not bound, hence the check on
                // mBound, which also covers a service that has not connected yet.
                mAppContext.unbindService(mAudioServiceConnection);
                mBound = false;
            }
        }
        if (mAudioService != null) {
            // Releasing ends the recording thread; a later start() will find UNINITIALIZED and
            // build a new configuration and listener.
            mAudioService.release();
            mAudioService = null;
        }
        Log.v(TAG, "stop--");
		
	}
	
	//Attach to TalbeMex service
	@Override
	public boolean attachToDMS() {		
		return super.attachToDMS();
	}

	//detach from TalbeMex Service
	@Override
	public void detachFromDMS() {		
		super.detachFromDMS();
	}

	// get the sample rate
	@Override
	public int getSampleRate() {		
		return super.getSampleRate();
	}

	// set the sample rate
	@Override
	public void setSampleRate(int sampleRate) {		
		super.setSampleRate(sampleRate);
	}

	// get number of channels
	@Override
	public int getNumChannels() {		
		return super.getNumChannels();
	}

	// set number of channels
	@Override
	public void setNumChannels(int numChannels) {	
		super.setNumChannels(numChannels);
	}

	// get bits per sample
	@Override
	public int getBitsPerSample() {		
		return super.getBitsPerSample();
	}

	// set the bits per sample
	@Override
	public void setBitsPerSample(int bitsPerSample) {	
		super.setBitsPerSample(bitsPerSample);
	}

	/**
	 * Audio visualizer listener reference for live visual data for the user.
	 */
	public void setDMSVisualizer(DMSIAudioVisualizerListener listener) {		
		// Must be set before the service connects, since the listener copies this reference only
		// when it is created in onServiceConnected.
		mVisualizerListener = listener;
	}
}
