/*
 * Runs one of three dialog-related jobs for MainActivity, picked by the constructor used. Mode 0
 * lists snapshots in a chooser whose buttons and clicks go to a shared SessionMatcher. Mode 1
 * replaces host.dialog2 with a scrollable panel of sync entries grouped by enabled state. Mode 2
 * toggles one sync entry after checking that the session and the selection are unchanged, then
 * reports success or failure through host.finishTask. The Object fields selected and items hold
 * different types per mode and are cast back in run, so each constructor only works with its own
 * mode.
 */
package app.core;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class DialogTask implements Runnable {

    // Selects which of the three bodies run() executes.
    public final int mode;

    public final MainActivity host;
    public final long requestId;
    /**
     * Mode 0 compares it with the host's event bus key, mode 1 hands it to the selection binder,
     * and mode 2 passes it as the session tag to isCurrent and finishTask.
     */
    public final String tag;
    /**
     * Mode 0: an optional String name or null; mode 1: the selected TreeSet; mode 2: the expected
     * selection set.
     */
    public final Object selected;
    /**
     * Mode 0: a List of snapshots; mode 1: a List of sync entries; mode 2: a single sync entry.
     */
    public final Object items;

    public DialogTask(long requestId, String tag, TreeSet names, SyncManager.SyncEntry entry, MainActivity host) {
        mode = 2;
        this.host = host;
        this.requestId = requestId;
        this.tag = tag;
        selected = names;
        this.items = entry;
    }

    public DialogTask(MainActivity host, String account, String vm,
               List list, long requestId) {
        mode = 0;
        this.host = host;
        this.tag = account;
        selected = vm;
        this.items = list;
        this.requestId = requestId;
    }

    public DialogTask(MainActivity host, TreeSet vms,
               List vmEntries, long dialogGeneration,
               String dialogAccount) {
        mode = 1;
        this.host = host;
        this.selected = vms;
        this.items = vmEntries;
        this.requestId = dialogGeneration;
        this.tag = dialogAccount;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // When the tag no longer equals the host's event bus key, the task returns without
                // showing anything.
                if (tag.equals(host.eventBus.key)) {
                    SessionMatcher matcher =
                            new SessionMatcher(host, requestId, tag);
                    List<SnapshotStore.SnapshotInfo> list =
                            (List<SnapshotStore.SnapshotInfo>) items;
                    // The snapshot list is copied into a fixed unmodifiable list, and that same
                    // list is given to the click handler, so a clicked index maps to the label
                    // built from it even if the caller's list changes later.
                    List<SnapshotStore.SnapshotInfo> items =
                            Collections.unmodifiableList(
                                    new ArrayList<>(list));
                    int count = items.size();
                    String[] labels = new String[count];
                    // Short date and short time in the default locale, reused for every label.
                    java.text.DateFormat df = java.text.DateFormat
                            .getDateTimeInstance(
                                    java.text.DateFormat.SHORT,
                                    java.text.DateFormat.SHORT);
                    for (int i = 0; i < count; i++) {
                        SnapshotStore.SnapshotInfo s = items.get(i);
                        StringBuilder label = new StringBuilder();
                        // With no name in selected, each label starts with the snapshot's tag and
                        // a newline; otherwise it is only the formatted creation time, a decoded
                        // separator and the size. For example, two snapshots produce two labels in
                        // list order.
                        labels[i] = label.append(selected == null
                                        ? AppBootstrap.appendPair(new StringBuilder(),
                                                s.tag, "\n")
                                        : "")
                                .append(df.format(
                                        new Date(s.createdAt)))
                                .append(StringDecoder.decode(new byte[]{},
                                        new byte[]{}))
                                .append(s.size)
                                .toString();
                    }
                    AlertDialog.Builder func = new AlertDialog.Builder(host)
                            .setTitle(selected == null
                                    ? StringDecoder.decode(new byte[]{},
                                            new byte[]{})
                                    : StringDecoder.decode(new byte[]{},
                                            new byte[]{})
                                            .concat((String) selected))
                            .setItems(labels, new DialogClickHandler(
                                    host,
                                    items, matcher, 0))
                            .setNeutralButton(StringDecoder.decode(new byte[]{},
                                    new byte[]{}),
                                    new ClickDispatcher(
                                            0, matcher))
                            .setNegativeButton(StringDecoder.decode(new byte[]{},
                                    new byte[]{}), null);
                    // The positive button is added only when a name was supplied, since its
                    // handler needs that String.
                    if (selected != null) {
                        func.setPositiveButton(StringDecoder.decode(new byte[]{},
                                new byte[]{}), new DialogClickHandler2(
                                matcher, 0, (String) selected));
                    }
                    // An empty list gets an explanatory message instead of items, and the message
                    // differs when a name was supplied.
                    if (count == 0) {
                        func.setMessage(selected == null
                                ? StringDecoder.decode(new byte[]{},
                                        new byte[]{})
                                : StringDecoder.decode(new byte[]{},
                                        new byte[]{}));
                    }
                    UiFactory.showStyledDialog(func, false, false);
                }
                return;
            case 1:
                buildDialog();
                return;
            default:
                Set vms = (Set) selected;
                final SyncManager.SyncEntry item =
                        (SyncManager.SyncEntry) items;
                String msg = MainActivity.TAG;
                // Nothing happens, not even a failure report, when the request is no longer
                // current.
                if (host.isCurrent(requestId, tag)) {
                    try {
                        TreeSet current = host.readSelection();
                        // A selection that changed since the task was created counts as an error,
                        // so the throw routes to the catch and the failure path.
                        if (!current.equals(vms)) {
                            throw new IOException(StringDecoder.decode(new byte[]{},
                                    new byte[]{}));
                        }
                        // The session may have changed while the selection was read.
                        if (host.isCurrent(requestId, tag)) {
                            // Requests the opposite of the entry's current enabled state, and
                            // passes true as the last argument only for an entry that is available
                            // and not ignored.
                            SyncManager.getInstance(host).applyChange(current, item,
                                    !item.enabled, !item.ignored && item.available);
                            host.finishTask(requestId, tag, null, new ActionRunnable(host, 3));
                        }
                    } catch (Exception e) {
                        // Any exception, whether from readSelection, the mismatch check or
                        // applyChange, is reported with a failure runnable instead of the success
                        // one.
                        host.finishTask(requestId, tag, e, new FailureRunnable(host, 2));
                    }
                }
                return;
        }
    }

    private void buildDialog() {
        // Clears the pending flag and dismisses any dialog already held in host.dialog2, so the
        // old one does not stay open under the one shown below.
        host.dialogPending = false;
        if (host.dialog2 != null) host.dialog2.dismiss();
        TreeSet selectedSet = (TreeSet) this.selected;
        // One binder, built from the request id, tag and selected set, is shared by every item
        // view created below.
        ConfirmDialogConsumer selectionBinder =
                new ConfirmDialogConsumer(host, requestId, tag,
                        selectedSet);
        ActionRunnable action = new ActionRunnable(host, 2);
        Analytics.trackEvent(host,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                null);
        // Content is appended in order: intro text, the count row, hint text, an empty-state row
        // if needed, then the grouped entries.
        LinearLayout sw = ViewFactory.createPaddedLayout(host);
        ViewFactory.addWithMargin(sw, ViewFactory.createTextView(host,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                14, UiFactory.colorTextSecondary, false), 0);
        // The two count cells share the row equally, each with zero width and weight 1, and the
        // right one is offset by 10 dp; they show the selected count and the entry count.
        LinearLayout counts = new LinearLayout(host);
        counts.setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        counts.addView(ViewFactory.createCountRow(host, StringDecoder.decode(new byte[]{},
                new byte[]{}),
                selectedSet.size()),
                new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams rightLp =
                new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        rightLp.setMarginStart(UiFactory.dpToPx(host, 10));
        List entries = (List) items;
        counts.addView(ViewFactory.createCountRow(host,
                        StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                        entries.size()),
                rightLp);
        ViewFactory.addWithMargin(sw, counts, 16);
        ViewFactory.addWithMargin(sw, ViewFactory.createTextView(host,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                13, UiFactory.colorTextMuted, false), 12);
        // With no entries, an icon row is shown and the loop below adds no headers.
        if (entries.isEmpty()) {
            ViewFactory.addWithMargin(sw, ViewFactory.createIconRow(host, StringDecoder.decode(new byte[]{},
                                    new byte[]{}),
                            StringDecoder.decode(new byte[]{},
                                    new byte[]{}),
                            StringDecoder.decode(new byte[]{},
                                    new byte[]{})),
                    20);
        }
        // Enabled entries first, then the rest, each group under its own header.
        for (boolean sectionEnabled : new boolean[]{true, false}) {
            // A section header is added only before the first matching entry, so a section with no
            // entries, for example when none are disabled, gets no header at all.
            boolean applied = false;
            for (SyncManager.SyncEntry entry : (List<SyncManager.SyncEntry>) entries) {
                if (entry.enabled != sectionEnabled) continue;
                if (!applied) {
                    ViewFactory.addWithMargin(sw, ViewFactory.createTextView(host,
                                    sectionEnabled
                                            ? StringDecoder.decode(new byte[]{},
                                            new byte[]{})
                                            : StringDecoder.decode(new byte[]{},
                                            new byte[]{}),
                                    14,
                                    UiFactory.colorTextPrimary, true),
                            22);
                    applied = true;
                }
                ViewFactory.addWithMargin(sw, ViewFactory.createItemView(host, selectedSet, entry, selectionBinder),
                        10);
            }
        }
        // The shown dialog is stored so the next call can dismiss it; its neutral button runs the
        // ActionRunnable created above.
        host.dialog2 = UiFactory.showStyledDialog(
                new AlertDialog.Builder(host)
                        .setTitle(StringDecoder.decode(new byte[]{},
                                new byte[]{}))
                        .setView(ViewFactory.wrapInScrollView(host, sw))
                        .setNegativeButton(StringDecoder.decode(new byte[]{},
                                new byte[]{}), null)
                        .setNeutralButton(StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                                new DialogClickHandler3(0, action)),
                false, false);
    }
}
