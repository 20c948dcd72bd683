/*
 * Adapts a Callbacks2.Listener to Callbacks2.Callback by forwarding every onAction call to the
 * listener's notifyAction.
 */
package app.core;

	public final class DelegatingAction extends Callbacks2.Callback {
		public final Callbacks2.Listener target;

		public DelegatingAction(Callbacks2.Listener f) {
			super();
			this.target = f;
		}

		@Override
		public final void onAction() {
			target.notifyAction();
		}
	}
