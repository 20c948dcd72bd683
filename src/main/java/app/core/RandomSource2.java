package app.core;

import java.util.Random;

/** The platform random generator behind PlatformSupport (kotlin.random.AbstractPlatformRandom). */
public abstract class RandomSource2 {

    public abstract Random getImpl();
}
