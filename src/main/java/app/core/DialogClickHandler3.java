/*
 * Dialog button listener whose action is chosen by kind, not by which button was pressed. Kind 0
 * runs the payload as a Runnable, kind 1 opens a confirm dialog on the MainActivity payload, and
 * any other kind sends an analytics event for the Activity payload.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickHandler3 implements DialogInterface.OnClickListener {
	public final int kind;
	/**
	 * Must match kind: a Runnable for 0, a MainActivity for 1, an Activity otherwise, or the cast
	 * in onClick throws ClassCastException.
	 */
	public final Object payload;

	public DialogClickHandler3(int kind, Object payload) {
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0: {
				((Runnable) payload).run();
				break;
			}
			case 1: {
				String tag = MainActivity.TAG;
				MainActivity act = (MainActivity) payload;
				// The new handler has kind 2, which falls to the default branch, so that dialog's
				// button sends the analytics event for this activity.
				UiFactory
						.createConfirmDialog(act, StringDecoder.decode(new byte[] {}, new byte[] {}),
								StringDecoder.decode(new byte[] {}, new byte[] {}),
								StringDecoder.decode(new byte[] {}, new byte[] {}), null,
								StringDecoder.decode(new byte[] {}, new byte[] {}),
								new DialogClickHandler3(2, act), true);
				break;
			}
			default: {
				String a = StringDecoder.decode(new byte[] {}, new byte[] {});
				String b = StringDecoder.decode(new byte[] {}, new byte[] {});
				String c = StringDecoder.decode(new byte[] {}, new byte[] {});
				String d = StringDecoder.decode(new byte[] {}, new byte[] {});
				Analytics.trackEvent(
						(Activity) payload, a, b, c, d);
				break;
			}
		}
	}
}
