/*
 * Creates a Resolver in start, with the stored resolver credentials and this object as its
 * listener, and stops it in stop. getResolver hands the current client to callers. Resolved
 * payoffs come back through onStandardPayoffResolved, which does nothing here, so a subclass
 * overrides it to act on them.
 */
package com.talbemex.DMSDemo;

import android.app.Activity;
import android.content.Context;

import com.talbemex.dms.resolver.ResolveResult;
import com.talbemex.dms.resolver.Resolver;
import com.talbemex.dms.resolver.ResolverListener;

import mx.elsatra.payme.watermark.DMSCredentials;

/**
 * Owns the resolver client between start and stop; subclasses receive each resolved payoff.
 */
public class DMSPayoffListener implements ResolverListener {

    private Context mContext;
    private Resolver mResolver = null;

    public DMSPayoffListener(Context context) {
        mContext = context;
    }

    public void start(Activity activity) {
        mResolver = new Resolver(mContext, DMSCredentials.DMRESOLVER_USERNAME, DMSCredentials.DMRESOLVER_PASSWORD, this);
    }

    public void stop(Activity activity) {
        // A stop with no earlier start finds no resolver and does nothing.
        if (mResolver != null) {
            mResolver.stop();
        }
    }

    public Resolver getResolver() {
        return mResolver;
    }

    @Override
    public void onStandardPayoffResolved(ResolveResult result) {
    }
}
