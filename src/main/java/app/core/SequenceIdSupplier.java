package app.core;

import java.util.function.IntSupplier;

	public final class SequenceIdSupplier implements IntSupplier {
		public final CacheStore2.ViewHolder owner;

		public SequenceIdSupplier(CacheStore2.ViewHolder owner) {
			this.owner = owner;
		}

		@Override
		public final int getAsInt() {
			return owner.owner.activeOps.incrementAndGet();
		}
	}
