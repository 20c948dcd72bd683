/*
 * Holds UI text, mode, style and one async result slot, and runs every registered Runnable after
 * each real change. Setters map null input to defaults, return early when nothing differs, then
 * write fields and notify. The generation counter guards results: bumpGeneration makes work in
 * flight stale, and applyIfCurrent stores a result only while its key and generation still match.
 * Nothing is synchronized, so calls from several threads are not coordinated.
 */
package app.core;

import java.util.ArrayList;
import java.util.Objects;

public final class ObservableState {
    public boolean ready;
    public boolean pending;
    public String key;
    /**
     * Incremented only by bumpGeneration; applyIfCurrent compares its generationId argument
     * against this value.
     */
    public long generation;

    /**
     * Changed directly by addListener; notifyListeners iterates a copy of it.
     */
    public final ArrayList<Runnable> listeners = new ArrayList<>();

    public String title = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String subtitle = StringDecoder.decode(new byte[]{}, new byte[]{});
    public boolean sensitive;
    public UiMode mode = UiMode.DEFAULT;
    public TaskPoller.PollResult style = defaultStyle();
    public String styleKey = "";
    public Snapshot2 state = Snapshot2.empty();
    public String label = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String hint = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Three decoded keys share one fixed style; any other key, null included, gets defaultStyle().
     */
    public static TaskPoller.PollResult styleForKey(String key) {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(key)
            || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(key)
            || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(key)) {
            return new TaskPoller.PollResult(
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                false);
        }
        return defaultStyle();
    }

    public static TaskPoller.PollResult defaultStyle() {
        return new TaskPoller.PollResult(
            StringDecoder.decode(new byte[]{}, new byte[]{}),
            StringDecoder.decode(new byte[]{}, new byte[]{}),
            false);
    }

    /**
     * Each single-field setter passes the other two current values to updateTexts, so change
     * detection and notification happen in one place.
     */
    public void setTitle(String title) {
        updateTexts(title, subtitle, sensitive);
    }

    public void setSubtitle(String subtitle) {
        updateTexts(title, subtitle, sensitive);
    }

    public void setSensitiveFlag(boolean sensitive) {
        updateTexts(title, subtitle, sensitive);
    }

    public void updateTexts(String title, String subtitle, boolean sensitiveFlag) {
        // Null title becomes a decoded default and null subtitle becomes "", so the stored texts
        // are never null.
        String nextTitle = title != null ? title : StringDecoder.decode(new byte[]{}, new byte[]{});
        String nextSubtitle = subtitle != null ? subtitle : "";
        // Computed before the fields are overwritten, because it also decides below whether the
        // style is recomputed.
        boolean comparedTextsChanged = !Objects.equals(this.title, nextTitle);
        if (!comparedTextsChanged && Objects.equals(this.subtitle, nextSubtitle)
            && this.sensitive == sensitiveFlag) {
            return;
        }

        this.title = nextTitle;
        this.subtitle = nextSubtitle;
        this.sensitive = sensitiveFlag;

        // Restyles only when the title changed and the raw argument is not the decoded reserved
        // value; styleKey is reset so a key from an earlier setStyle is not paired with the new
        // style.
        if (comparedTextsChanged
            && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(title)) {
            this.style = styleForKey(nextTitle);
            this.styleKey = "";
        }

        notifyListeners();
    }

    public void setMode(UiMode mode) {
        // Null maps to DEFAULT, so setMode(null) while already DEFAULT notifies nobody.
        UiMode normalized = mode != null ? mode : UiMode.DEFAULT;
        if (this.mode == normalized) {
            return;
        }

        this.mode = normalized;
        notifyListeners();
    }

    public void setStyle(TaskPoller.PollResult style, String styleKey) {
        TaskPoller.PollResult normalizedStyle = style != null ? style : defaultStyle();
        // Style is compared by reference, so an equal but new PollResult object still counts as a
        // change.
        if (this.style == normalizedStyle && Objects.equals(this.styleKey, styleKey)) {
            return;
        }

        this.style = normalizedStyle;
        this.styleKey = styleKey;
        notifyListeners();
    }

    /**
     * E.g. generation 4 becomes 5, so a later applyIfCurrent carrying 4 returns false.
     */
    public void bumpGeneration() {
        generation++;
        pending = false;
        ready = false;
        notifyListeners();
    }

    public String getKey() {
        return key;
    }

    public boolean applyIfCurrent(String currentKey, long generationId,
        Snapshot2 newState, String newLabel, String newHint) {

        // A changed key or a bumped generation discards the result without touching state or
        // notifying.
        if (!Objects.equals(this.key, currentKey)) {
            return false;
        }

        if (this.generation != generationId) {
            return false;
        }

        this.state = newState;
        this.label = newLabel != null ? newLabel : StringDecoder.decode(new byte[]{}, new byte[]{});
        this.hint = newHint != null ? newHint : StringDecoder.decode(new byte[]{}, new byte[]{});
        this.ready = true;
        this.pending = false;
        notifyListeners();
        return true;
    }

    public void addListener(Runnable listener) {
        if (listener == null) {
            throw new NullPointerException(
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Duplicates by equals are skipped, so a listener added twice still runs once per
        // notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners() {
        // The copy lets a listener call addListener mid-notification without a
        // ConcurrentModificationException; a listener added then first runs on the next
        // notification.
        var snapshot = new ArrayList<>(listeners);
        for (var listener : snapshot) {
            listener.run();
        }
    }
}
