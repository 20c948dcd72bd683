package app.core;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** Random source for SDK < 34 (kotlin.internal.jdk8 PlatformThreadLocalRandom). */
public final class LegacyRandomSource extends RandomSource2 {

    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
