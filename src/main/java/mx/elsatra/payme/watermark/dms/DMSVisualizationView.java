package mx.elsatra.payme.watermark.dms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Displays the most recently supplied bitmap
 *
 */
public class DMSVisualizationView extends View
{
    Bitmap bitmap = null;

    public DMSVisualizationView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }


    /**
     * Draws an Image to the canvas
     *
     * @param b Bitmap to draw
     */
    public void draw( Bitmap b )
    {
        // Only the reference is stored. invalidate() schedules onDraw, which draws whichever
        // bitmap is current at that time.
        bitmap = b;
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        if( null != bitmap )
        {
            // Drawn unscaled at the top-left corner, so a bitmap larger than the view is clipped.
            canvas.drawBitmap( bitmap, 0, 0, null );
        }
        super.onDraw( canvas );
    }
}
