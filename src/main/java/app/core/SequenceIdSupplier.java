/*
 * Supplies each id by calling incrementAndGet on the activeOps counter of the view holder's owner
 * and returning the updated value.
 */
package app.core;

import java.util.function.IntSupplier;

	public final class SequenceIdSupplier implements IntSupplier {
		public final StagedTreeInstaller.ViewHolder owner;

		public SequenceIdSupplier(StagedTreeInstaller.ViewHolder owner) {
			this.owner = owner;
		}

		@Override
		public final int getAsInt() {
			return owner.owner.activeOps.incrementAndGet();
		}
	}
