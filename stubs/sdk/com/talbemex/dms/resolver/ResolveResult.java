// Stand-in for the reader SDK's com.talbemex.dms.resolver.ResolveResult, which no registry
// serves: a payload with the payoff it resolved to.
package com.talbemex.dms.resolver;

import com.talbemex.dms.DMSPayload;

public class ResolveResult
{
    private final DMSPayload mPayload;
    private final StandardPayoff mStandardPayoff;

    ResolveResult(DMSPayload payload, StandardPayoff standardPayoff)
    {
        mPayload = payload;
        mStandardPayoff = standardPayoff;
    }

    public DMSPayload getPayload() { return mPayload; }

    public StandardPayoff getStandardPayoff() { return mStandardPayoff; }

    @Override
    public String toString()
    {
        return mPayload.getPayloadId() + " -> " + mStandardPayoff.getTitle() + " (" + mStandardPayoff.getSubtitle() + ")";
    }
}
