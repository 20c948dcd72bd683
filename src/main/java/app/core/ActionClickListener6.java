/*
 * Sends one value to ActionHost.dispatch along with the stored callback, chosen by the fixed
 * index, so one listener class can serve many buttons.
 */
package app.core;

import android.view.View;

public final class ActionClickListener6 implements View.OnClickListener {
	/**
	 * Set once when the listener is built, so each view keeps the same action for its whole
	 * lifetime.
	 */
	public final int index;
	public final ActionHost.Callback target;

	public ActionClickListener6(ActionHost.Callback target, int index) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void onClick(View it) {
		// Most cases send an ActionHost constant. Case 1 and the default send a string decoded at
		// click time instead.
		switch (this.index) {
			case 0: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON0_VALUE);
				break;
			case 1: 
				ActionHost.dispatch(this.target, StringDecoder.decode(new byte[]{}, new byte[]{}));
				break;
			case 2: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON2_VALUE);
				break;
			case 3: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON3_VALUE);
				break;
			case 4: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON4_VALUE);
				break;
			case 5: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON5_VALUE);
				break;
			case 6: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON4_VALUE);
				break;
			case 7: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON7_VALUE);
				break;
			case 8: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON8_VALUE);
				break;
			case 9: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON9_VALUE);
				break;
			case 10: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON10_VALUE);
				break;
			case 11: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON11_VALUE);
				break;
			case 12: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON12_VALUE);
				break;
			case 13: 
				ActionHost.dispatch(this.target, ActionHost.BUTTON13_VALUE);
				break;
			// Catches negative indexes and any above 13, so every click dispatches some value.
			default: 
				ActionHost.dispatch(this.target, StringDecoder.decode(new byte[]{}, new byte[]{}));
		}
	}
}
