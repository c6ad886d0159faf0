// Stand-in for the reader SDK's com.talbemex.dms.resolver.StandardPayoff, which no registry
// serves: what the resolver answers for a payload.
package com.talbemex.dms.resolver;

public class StandardPayoff
{
    private final String mTitle;
    private final String mSubtitle;
    private final String mContent;
    private final String mCorrelationKey;

    StandardPayoff(String title, String subtitle, String content, String correlationKey)
    {
        mTitle = title;
        mSubtitle = subtitle;
        mContent = content;
        mCorrelationKey = correlationKey;
    }

    public String getTitle() { return mTitle; }

    public String getSubtitle() { return mSubtitle; }

    public String getContent() { return mContent; }

    public String getCorrelationKey() { return mCorrelationKey; }

    /** The token a report of the user's action on this payoff would carry. */
    public String getActionToken() { return mCorrelationKey; }
}
