// Stand-in for the reader SDK's resolver client, which no registry serves. The resolver service
// can't be had: the payoff is built from the payload itself (title = the code's text, subtitle
// "QRCODE" for QR codes and "<format> BARCODE" for barcodes) and handed back on the main thread.
package com.talbemex.dms.resolver;

import android.content.Context;
import android.os.Handler;

import com.talbemex.dms.DMSPayload;

import java.util.UUID;

public class Resolver
{
    private final Handler mHandler;
    private ResolverListener mListener;

    public Resolver(Context context, String username, String password, ResolverListener listener)
    {
        mHandler = new Handler(context.getMainLooper());
        mListener = listener;
    }

    public void resolve(DMSPayload payload)
    {
        String subtitle = payload.isQRCode() ? "QRCODE"
                : payload.isBarCode() ? payload.getBarcodeType() + " BARCODE" : payload.getBarcodeType();
        final ResolveResult result = new ResolveResult(payload, new StandardPayoff(payload.getValue(), subtitle,
                payload.getValue(), UUID.randomUUID().toString()));
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListener != null)
                {
                    mListener.onStandardPayoffResolved(result);
                }
            }
        });
    }

    /** Answers still on their way are dropped. */
    public void stop()
    {
        mListener = null;
    }
}
