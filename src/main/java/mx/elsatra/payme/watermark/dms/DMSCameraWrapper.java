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
    public int mLastFrameWidth = 0;
    public int mLastFrameHeight = 0;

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
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        int frameLength = size.width * size.height * ImageFormat.getBitsPerPixel( ImageFormat.NV21 ) / 8;
        if( data == null )
        {
            mCamera.addCallbackBuffer( new byte[frameLength] );
            mCamera.setPreviewCallbackWithBuffer( this );
            return;
        }
        if( length >= frameLength )
        {
            mLastFrame = data;
            mLastFrameWidth = size.width;
            mLastFrameHeight = size.height;
            DMSManager.getInstance().incomingImageBuffer( data, size.width, size.height );
        }
        mCamera.addCallbackBuffer( data );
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
