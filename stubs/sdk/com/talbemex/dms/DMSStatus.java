// Stand-in for the reader SDK's com.talbemex.dms.DMSStatus, which no registry serves: the status
// codes this replacement reports and their descriptions.
package com.talbemex.dms;

public class DMSStatus
{
    public static final int DMS_STATUS_OK = 0;
    public static final int DMS_STATUS_INVALID_CONFIG = 1;
    public static final int DMS_STATUS_NO_READERS = 2;
    public static final int DMS_STATUS_NO_SESSION = 3;

    public static String getStatusDescription(int statusCode)
    {
        switch (statusCode)
        {
            case DMS_STATUS_OK:
                return "OK";
            case DMS_STATUS_INVALID_CONFIG:
                return "The readers configuration is not valid JSON";
            case DMS_STATUS_NO_READERS:
                return "The readers configuration names no known reader";
            case DMS_STATUS_NO_SESSION:
                return "No session is open";
            default:
                return "Unknown status " + statusCode;
        }
    }
}
