/*
 * Holds a singleton and a RandomSource2 chosen once, at class initialization, by SDK level.
 * Serializing the singleton resolves back to the same INSTANCE.
 */
package app.core;

import android.os.Build;

import java.io.Serializable;

public abstract class PlatformSupport {
	public static final Holder INSTANCE = new Holder();
	public static final RandomSource2 impl;

	public static final class Holder extends PlatformSupport
			implements Serializable {
		/**
		 * Writes a stateless marker in place of the holder. The marker's readResolve returns
		 * PlatformSupport.INSTANCE, so deserializing never yields a second copy.
		 */
		private final Object writeReplace() {
			return SerializedHolder.INSTANCE;
		}

		public static final class SerializedHolder implements Serializable {
			private static final long serialVersionUID = 0;
			public static final SerializedHolder INSTANCE = new SerializedHolder();

			private final Object readResolve() {
				return PlatformSupport.INSTANCE;
			}
		}
	}

	static {
		// Reading Singletons.INSTANCE forces that class to initialize before impl is chosen.
		Singletons.INSTANCE.getClass();
		final Integer sdk = BuildVersion.INSTANCE.sdkInt;
		// Versions known to be below 34 get the legacy implementation; an unknown version gets the default one.
		impl = (sdk != null && sdk < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ? new LegacyRandomSource() : new DefaultRandomSource();
	}
}
