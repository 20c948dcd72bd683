/*
 * Turns a click into one command sent through ActionHost.sendCommand to the callback given at
 * construction. The command is chosen by the index fixed in the constructor, so one listener class
 * can serve many buttons, each with its own instance. Several indexes share a command: 0, 2 and 4
 * send CMD_BUTTON_0, 5 and 16 send CMD_BUTTON_5, and 6 and 11 send CMD_BUTTON_6. Any index outside
 * 0 to 16, negative ones included, falls to the default branch.
 */
package app.core;

import android.view.View;

public final class ActionClickListener7 implements View.OnClickListener {
    /**
     * Set once and read on every click, so a listener's command never changes after construction.
     */
    public final int caseIndex;
    /**
     * Receives every command this listener sends, whichever branch is taken.
     */
    public final ActionHost.Callback target;

    public ActionClickListener7(ActionHost.Callback callback, int i) {
        this.caseIndex = i;
        this.target = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_0);
                return;
            case 1:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_1);
                return;
            case 2:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_0);
                return;
            case 3:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_3);
                return;
            case 4:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_0);
                return;
            case 5:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_5);
                return;
            case 6:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_6);
                return;
            case 7:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_7);
                return;
            case 8:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_8);
                return;
            case 9:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_9);
                return;
            case 10:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_10);
                return;
            case 11:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_6);
                return;
            case 12:
                // Unlike the other branches, this one builds its command with StringDecoder.decode
                // each time it is clicked instead of reading an ActionHost constant.
                ActionHost.sendCommand(this.target, StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            case 13:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_13);
                return;
            case 14:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_14);
                return;
            case 15:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_15);
                return;
            case 16:
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_5);
                return;
            default:
                // Reached for any index not listed above, for example 17 or -1.
                ActionHost.sendCommand(this.target, ActionHost.CMD_BUTTON_OTHER);
                return;
        }
    }
}
