// Stand-in for android.util.FloatMath, which Android removed in API 23 and android-all no longer
// holds: the float floor that DMSAudioVisualizer calls.
package android.util;

public final class FloatMath
{
    private FloatMath() {}

    public static float floor(float value)
    {
        return (float) Math.floor(value);
    }
}
