// Stand-in for the reader SDK's com.talbemex.dms.DMSIBase, which no registry serves: only the
// processing profiles that the project selects.
package com.talbemex.dms;

public class DMSIBase
{
    public enum DMS_PROFILES { IDLE, LOW, MEDIUM, HIGH }
}
