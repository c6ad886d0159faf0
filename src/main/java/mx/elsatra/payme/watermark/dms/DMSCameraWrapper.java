package mx.elsatra.payme.watermark.dms;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.talbemex.DMSUtils.DMSDebugLog;
import com.talbemex.dms.DMSManager;

import java.io.IOException;

/**
 * The one camera the app previews from. Preview frames arrive in callback buffers and are handed
 * to the reader; each buffer then goes back to the camera.
 */
public class DMSCameraWrapper implements Camera.PreviewCallback
{
    private static final DMSCameraWrapper sInstance = new DMSCameraWrapper();

    /** Clockwise rotation of the camera image, in degrees, for the last camera opened. */
    public static int mCurrentCameraOrientation = 0;

    public Camera mCamera = null;
    public byte[] mLastFrame = null;
    /** Size of the preview frames, read when the camera is asked for frames. */
    public int mFrameWidth = 0;
    public int mFrameHeight = 0;

    public static DMSCameraWrapper get()
    {
        return sInstance;
    }

    /** Opens the back camera and previews it on the holder's surface. */
    public void open( SurfaceHolder holder )
    {
        close();
        try
        {
            mCamera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo( 0, info );
            mCurrentCameraOrientation = info.orientation;
            mCamera.setDisplayOrientation( info.orientation );
            mCamera.setPreviewDisplay( holder );
        }
        catch( IOException | RuntimeException e )
        {
            DMSDebugLog.Write( "DMSCameraWrapper.open", e );
        }
    }

    public void startPreview()
    {
        if( mCamera != null )
        {
            mCamera.startPreview();
        }
    }

    public void stopPreview()
    {
        if( mCamera != null )
        {
            mCamera.stopPreview();
        }
    }

    public void close()
    {
        if( mCamera != null )
        {
            mCamera.setPreviewCallbackWithBuffer( null );
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * With data, hands the first length bytes (an NV21 frame) to the reader and returns the buffer
     * to the camera. With null, gives the camera a new buffer and asks it for frames.
     */
    public void getPreviewFrame( byte[] data, int length )
    {
        if( mCamera == null )
        {
            return;
        }
        if( data == null )
        {
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            mCamera.addCallbackBuffer( new byte[frameLength()] );
            mCamera.setPreviewCallbackWithBuffer( this );
            return;
        }
        if( length >= frameLength() )
        {
            mLastFrame = data;
            DMSManager.getInstance().incomingImageBuffer( data, mFrameWidth, mFrameHeight );
        }
        mCamera.addCallbackBuffer( data );
    }

    private int frameLength()
    {
        return mFrameWidth * mFrameHeight * ImageFormat.getBitsPerPixel( ImageFormat.NV21 ) / 8;
    }

    @Override
    public void onPreviewFrame( byte[] data, Camera camera )
    {
        if( data != null )
        {
            getPreviewFrame( data, data.length );
        }
    }
}
