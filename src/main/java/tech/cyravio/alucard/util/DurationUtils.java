package tech.cyravio.alucard.util;

import java.time.Duration;

public final class DurationUtils {
    public static float toSeconds(Duration duration) {
        // Nanos are cut to whole milliseconds first, so 1.5009 s gives 1.5f.
        return (float) duration.getSeconds() + (float) (duration.getNano() / 1000 / 1000) / 1000.0f;
    }
}
