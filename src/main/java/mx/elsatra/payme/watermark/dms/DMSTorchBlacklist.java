/*
 * Reports whether a device name may use the torch feature by checking it against a fixed list of
 * names, filled once when the class loads and only read afterward.
 */
package mx.elsatra.payme.watermark.dms;

import java.util.LinkedList;
import java.util.List;

public class DMSTorchBlacklist
{
    /** the blacklisted devices for the torch feature */
    private static List<String> mBlackList = new LinkedList<String>();
    
    
    static
    {
        mBlackList.add( "Nexus One" );
        mBlackList.add( "Da Google Phone" );
        mBlackList.add( "Acer Liquid" );
        mBlackList.add( "HTC HD2" );
        mBlackList.add( "ADR6300" );
        mBlackList.add( "SPH-P100" );
        mBlackList.add( "Nexus One" );
        mBlackList.add( "Nexus One" );
        mBlackList.add( "Ally" );
    }
    
    
    public static boolean isSupported( String deviceName )
    {
        // Matching is exact and case-sensitive, so "nexus one" or a null name is not found and
        // returns true.
        return !mBlackList.contains( deviceName );
    }
}
