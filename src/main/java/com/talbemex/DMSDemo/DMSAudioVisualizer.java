/*
 * Static helpers draw audio onto a Canvas: a bitmap that pulses with the peak of an FFT band, a
 * circle traced from FFT values, and two waveforms read as 16-bit samples from a ByteBuffer. The
 * scratch fields are shared by all calls. Each method sets the ones it uses before drawing, so no
 * state carries from one call to the next.
 */
package com.talbemex.DMSDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.FloatMath;

import java.nio.ByteBuffer;

public class DMSAudioVisualizer {
	
	private static Matrix mCircleMatrix = new Matrix();
	private static int mnvMaxDeviation = 8;
	private static float mfvDegPerValue;
	private static float mfSlope = 0.00003051851f;
	private static float lastY = 0;
	private static int length = 0;
    private static float lastX = 0;
    private static float y = 0;
    private static float linearScale = 0;

	static public void bitmapPulse(
			float[] fftBuff,
			Canvas canvas, 
			Paint paint, 
			int width, 
			int height, 
			Bitmap bitmap,
			int beatFrequencyMin,
			int beatFrequencyMax){
		// With no FFT data the bitmap is drawn at its own size, centred.
		if (fftBuff != null) {
			float max = 0;
			// beatFrequencyMax is exclusive. If min is not below max, max stays 0 and the scale is
			// 1.
			for(int i = beatFrequencyMin; i < beatFrequencyMax; i++){
				if(Math.abs(fftBuff[i]) > max) max = Math.abs(fftBuff[i]);
			}
			// A peak of 2 gives a scale of 2.
			float scale = (float)(max*0.5+1);
			mCircleMatrix.setScale(scale,scale);
			
			// setScale resets the matrix, so translations do not pile up across calls. With width
			// 400, a 100-pixel bitmap and scale 2, the x offset is 200 - 50*2 = 100.
			mCircleMatrix.postTranslate(width/2 - (bitmap.getWidth()/2)*scale, height/2 - (bitmap.getHeight()/2)*scale);
			canvas.drawBitmap(bitmap, mCircleMatrix, paint);
	    }else{
	    	mCircleMatrix.setScale(1f,1f);
			mCircleMatrix.postTranslate(width/2 - (bitmap.getWidth()/2), height/2 - (bitmap.getHeight()/2));
			canvas.drawBitmap(bitmap, mCircleMatrix, paint);
	    }
	}
	
	static public void frequencyCircle(
			float[] buff, 
			int currentSample, 
			Canvas canvas, 
			Paint past, 
			Paint present, 
			Paint future, 
			int pixelInterpolation, 
			int width, 
			int height, 
			int radius, 
			int maxDev){
		boolean first = true;
		int lastX = 0, lastY = 0, firstX = 0, firstY = 0;
		// Only the first half of buff is drawn; 512 values give 256 points spaced 1.40625 degrees
		// apart.
		mfvDegPerValue = (float)360/(buff.length/2);
		for(int i = 0; i < buff.length/2; i+= pixelInterpolation){
			float angle = (float)(i*mfvDegPerValue * Math.PI/180);
			float scaledValue = buff[i]*mnvMaxDeviation;
			// Adding π/2 puts i = 0 straight above the centre. The amplitude is scaled by
			// mnvMaxDeviation, while maxDev only raises the centre by 2*maxDev.
			int x = (int) (width / 2 - (radius+scaledValue) * Math.cos(angle+(Math.PI/2)));
			int y = (int) (height / 2 - maxDev*2 - (radius+scaledValue) * Math.sin(angle + (Math.PI/2)));
			if(first){
				firstX = x;
				firstY = y;
				canvas.drawLine(x, y, x, y, present);
				first = false;
			}else{
				canvas.drawLine(lastX, lastY, x, y, past);
			}
			lastX = x;
			lastY = y;
		}
		// Closes the ring back to the first point.
		canvas.drawLine(lastX, lastY, firstX, firstY, past);
	}
	
	static public void oscilloscope(			
			ByteBuffer rawBuff,
			int currentSample,
			Canvas canvas, 
			Paint past, 
			Paint present, 
			Paint future, 
			int pixelInterpolation, 
			int width, 
			int height){
		lastX = 0;
		mfSlope = (height/2f)/22000f;
		float value = mfSlope * rawBuff.getShort(0);
		
		lastY = (height/2 - value);
		// Samples are read from absolute index 0, whatever the buffer's position. With 2048 bytes
		// (1024 samples) and width 512, linearScale is 2 samples per pixel.
		length = rawBuff.capacity()/2;
		linearScale = (float)length/(float)width;
    	// A copy at half alpha leaves the caller's Paint unchanged.
    	Paint pastColor = new Paint(past);
    	pastColor.setAlpha(127);
		for(int i = 1; i < width; i+=pixelInterpolation){
				// The sample index times 2 is its byte index, e.g. sample 7 starts at byte 14.
				value = mfSlope * rawBuff.getShort(((int)(i*linearScale))*2);

			y = (height/2 - value );
			canvas.drawLine(lastX, lastY, i, y, pastColor);
			lastX = i;
			lastY = y;
		}
	}
	
	static public void boringOscilloscope(ByteBuffer rawBuff, Canvas canvas, Paint paint, int pixelInterpolation, int width, int height) 
    {
        mfSlope = height / 4.0f / 32768.0f;
        float b = height / 2.0f; 
        
        int originalBufferPosition = rawBuff.position();
        // Unlike oscilloscope, this scale is in bytes per pixel, counted from the position. With
        // position 0, limit 2048 and width 512 it is 4, so pixel 10 reads bytes 40 and 41.
        linearScale = (float)(rawBuff.limit() - originalBufferPosition)/(float)width;
        
        int calculatedBufferIndex = 0;
        
        lastX = 0f;
  
        lastY = (mfSlope * rawBuff.getShort(originalBufferPosition))+b;
        
        int amplifyBy = 8;
        
        for(int i = 2; i < width; i+=pixelInterpolation)
        {
            // add original buffer position since markers may have been read and not cleared
            // drop the low bit so the index is always even and the short ends inside the buffer
            calculatedBufferIndex = (int)FloatMath.floor(i * linearScale + originalBufferPosition);
            calculatedBufferIndex -= (calculatedBufferIndex & 0x1);
            
            float calculatedPixelY = mfSlope * rawBuff.getShort(calculatedBufferIndex) * amplifyBy + b;
            
            canvas.drawLine(lastX, lastY, i, calculatedPixelY, paint);
            lastX = i;
            lastY = calculatedPixelY;
        }
    }
	
}
