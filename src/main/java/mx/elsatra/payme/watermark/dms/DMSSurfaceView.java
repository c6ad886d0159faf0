package mx.elsatra.payme.watermark.dms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview: it opens the camera when its surface is created and releases it when the
 * surface goes.
 */
public class DMSSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public DMSSurfaceView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        getHolder().addCallback( this );
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder )
    {
        DMSCameraWrapper.get().open( holder );
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        DMSCameraWrapper.get().close();
    }
}
