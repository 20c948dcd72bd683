/*
 * Immutable snapshot of a media session: playback flags, a queue with its current index and
 * position, buffering, end and error status, the current item and its metadata. Every with, reset
 * and clear method returns a new instance that copies all the fields it does not name. The
 * constructor copies the queue into an unmodifiable list, so later changes to the caller's list do
 * not show here.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaSessionState {
    public final boolean playWhenReady;
    public final boolean loading;
    /**
     * Always an unmodifiable copy, never the list the caller passed in.
     */
    public final List<FeedParser.Item> queueItems;
    public final int currentIndex;
    public final long position;
    public final long bufferedPosition;
    public final boolean buffering;
    public final boolean ended;
    public final String errorMessage;
    public final FeedParser.Item currentItem;
    public final boolean shuffled;
    public final String title;
    public final String artist;
    public final String album;
    public final boolean muted;
    public final boolean repeating;
    /**
     * Boxed so it can be null, as it is in empty().
     */
    public final Integer errorCode;

    /**
     * Parameter order differs from field order: bufferedPosition comes ninth, after errorMessage,
     * so positional calls must follow this list.
     */
    public MediaSessionState(boolean playWhenReady, boolean loading, List<FeedParser.Item> queueItems,
                             int currentIndex, long position, boolean buffering, boolean ended,
                             String errorMessage, long bufferedPosition, FeedParser.Item currentItem,
                             boolean shuffled, String title, String artist, String album,
                             boolean muted, boolean repeating, Integer errorCode) {
        this.playWhenReady = playWhenReady;
        this.loading = loading;
        // A null queue throws NullPointerException from the ArrayList copy constructor.
        this.queueItems = Collections.unmodifiableList(new ArrayList<>(queueItems));
        this.currentIndex = currentIndex;
        this.position = position;
        this.bufferedPosition = bufferedPosition;
        this.buffering = buffering;
        this.ended = ended;
        this.errorMessage = errorMessage;
        this.currentItem = currentItem;
        this.shuffled = shuffled;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.muted = muted;
        this.repeating = repeating;
        this.errorCode = errorCode;
    }

    public static MediaSessionState empty() {
        // Nothing is queued and both positions are zero, with no current item or error; title is
        // null but artist and album are empty strings.
        return new MediaSessionState(false, false, Collections.emptyList(), 0, 0,
                false, false, null, 0, null, false, null, "", "", false, false, null);
    }

    /**
     * value sets playWhenReady and the second argument sets loading; buffering is copied
     * unchanged.
     */
    public final MediaSessionState withPlayWhenReady(boolean value, boolean buffered) {
        return new MediaSessionState(value, buffered, queueItems, currentIndex, position,
                buffering, ended, errorMessage, bufferedPosition, currentItem, shuffled,
                title, artist, album, muted, repeating, errorCode);
    }

    /**
     * Replaces queue, index and position, and maps buffered to buffering, hadError to ended and
     * msg to errorMessage.
     */
    public final MediaSessionState withQueue(List<FeedParser.Item> items, int index, long pos,
                                             boolean buffered, boolean hadError, String msg) {
        return new MediaSessionState(playWhenReady, loading, items, index, pos,
                buffered, hadError, msg, bufferedPosition, currentItem, shuffled,
                title, artist, album, muted, repeating, errorCode);
    }

    /**
     * Sets bufferedPosition, currentItem, shuffled and title together; the queue and playback
     * flags are kept.
     */
    public final MediaSessionState withCurrentItem(long bufferedPos, FeedParser.Item item, boolean shuffle, String metadataTitle) {
        return new MediaSessionState(playWhenReady, loading, queueItems, currentIndex, position,
                buffering, ended, errorMessage, bufferedPos, item, shuffle,
                metadataTitle, artist, album, muted, repeating, errorCode);
    }

    /**
     * Sets artist, album, muted and repeating in one step.
     */
    public final MediaSessionState withArtistAlbum(String artistText, String albumText, boolean mute, boolean repeat) {
        return new MediaSessionState(playWhenReady, loading, queueItems, currentIndex, position,
                buffering, ended, errorMessage, bufferedPosition, currentItem, shuffled,
                title, artistText, albumText, mute, repeat, errorCode);
    }

    /**
     * Empties the queue, zeroes index and position, clears buffering, ended and the message, and
     * stores the given code; current item and metadata stay.
     */
    public final MediaSessionState resetQueue(Integer code) {
        return new MediaSessionState(playWhenReady, loading, Collections.emptyList(), 0, 0,
                false, false, null, bufferedPosition, currentItem, shuffled,
                title, artist, album, muted, repeating, code);
    }

    /**
     * Drops buffering, ended, error message, current item, shuffle and title, but keeps the queue,
     * both positions, artist, album and error code.
     */
    public final MediaSessionState clearTransient() {
        return new MediaSessionState(playWhenReady, loading, queueItems, currentIndex, position,
                false, false, null, bufferedPosition, null, false,
                null, artist, album, muted, repeating, errorCode);
    }
}
