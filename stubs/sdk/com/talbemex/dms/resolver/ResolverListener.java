// Stand-in for the reader SDK's resolver callback, which no registry serves.
package com.talbemex.dms.resolver;

public interface ResolverListener
{
    void onStandardPayoffResolved(ResolveResult result);
}
