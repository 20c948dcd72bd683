package app.core;

import java.util.Random;

/** Random source backed by one shared java.util.Random (kotlin.random.FallbackThreadLocalRandom). */
public final class DefaultRandomSource extends RandomSource2 {

    public final Random random = new Random();

    @Override
    public Random getImpl() {
        return random;
    }
}
