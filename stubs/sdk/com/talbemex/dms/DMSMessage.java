// Stand-in for the reader SDK's com.talbemex.dms.DMSMessage, which no registry serves: one
// detection as the reader reports it.
package com.talbemex.dms;

public class DMSMessage
{
    private final DMSPayload mPayload;
    private final int mStatus;
    private final String mOrigin;

    DMSMessage(DMSPayload payload, int status, String origin)
    {
        mPayload = payload;
        mStatus = status;
        mOrigin = origin;
    }

    public DMSPayload getPayload() { return mPayload; }

    public int getStatus() { return mStatus; }

    public String getMessageOrigin() { return mOrigin; }
}
