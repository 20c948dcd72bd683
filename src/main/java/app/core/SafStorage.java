/*
 * Exposes a tree of documents reached through the Storage Access Framework as a path-addressed
 * file store, and hands any call whose base or tree string equals a decoded constant to a
 * file-based fallback. Each path is resolved by walking from the tree's root document one child
 * query per segment, and results come back as detached file descriptors, stat records or sorted
 * entry lists. Every provider query runs under a CancellationSignal stamped with the calling
 * thread's level, which onRelease must set first. onSessionClose cancels all signals at or below a
 * rising threshold. moveEntry moves, then renames, and on failure tries to put the document back
 * and delete the directories it created.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.FileAlreadyExistsException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Storage provider backed by the Storage Access Framework (SAF), delegating
 * raw paths to a file-based fallback.
 */
public final class SafStorage implements DocumentProvider {

    /**
     * readSalt builds this many bytes from twice as many hex characters of the stored token, so 16
     * bytes consume the first 32 characters.
     */
    private static final int EXPECTED_SALT_BYTES = 16;
    /**
     * Shared by every query in this class; callers then read columns by position: 0 as document
     * ID, 1 as display name, 2 as MIME type, 3 as size, 4 as last-modified time and 5 as flags.
     */
    public static final String[] projection = new String[] {};

    /**
     * Taken from the application context, which lives for the whole process, so this instance
     * keeps no reference to the context passed in.
     */
    public final ContentResolver resolver;
    public final UriPermissionStore prefs;
    public final DocumentFileProvider fallback;

    /**
     * Maps every in-flight signal to the level of the thread that created it; guarded by lock,
     * filled by newSignal and emptied by removeSignal in each caller's finally block.
     */
    public final HashMap<CancellationSignal, Integer> signals = new HashMap<>();
    public final Object lock = new Object();
    /**
     * Per-thread level set by onRelease and cleared by onReset; newSignal refuses to run on a
     * thread where it is unset.
     */
    public final ThreadLocal<Integer> priority = new ThreadLocal<>();

    /**
     * Highest level passed to onSessionClose so far; guarded by lock and never lowered, so new
     * signals at or below it are cancelled as soon as they are created.
     */
    public int cancelLevel;

    public SafStorage(Context context, File saltPath) {
        Context appContext = context.getApplicationContext();
        resolver = appContext.getContentResolver();
        prefs = new UriPermissionStore(appContext);
        // The fallback receives the salt path and handles every request routed away from SAF.
        fallback = new DocumentFileProvider(saltPath);
    }

    @Override
    public void onStart() {
        // Runs the permission store's stale-entry release when the provider starts.
        prefs.releaseStaleQuietly();
    }

    @Override
    public void onSessionClose(int level) {
        // Signals are collected under the lock but cancelled after it is released, because
        // CancellationSignal.cancel runs its listeners synchronously on this thread.
        final ArrayList<CancellationSignal> victims = new ArrayList<>();

        synchronized (lock) {
            // Example: with cancelLevel 3, onSessionClose(1) keeps the threshold at 3 and still
            // cancels signals at levels 1, 2 and 3.
            cancelLevel = Math.max(cancelLevel, level);

            for (final Map.Entry<CancellationSignal, Integer> entry : signals.entrySet()) {
                // Inclusive test that matches the immediate-cancel check in newSignal, so a signal
                // registered just before the threshold rises is still caught here.
                if (entry.getValue() <= cancelLevel) {
                    victims.add(entry.getKey());
                }
            }
        }

        for (final CancellationSignal signal : victims) {
            signal.cancel();
        }
    }

    @Override
    public void onRelease(int level) {
        // Must be called on a thread before any provider query runs on it; that level is stamped
        // on every signal the thread creates until onReset.
        priority.set(level);
    }

    @Override
    public void onReset() {
        // Clearing the level makes any later SAF call on this thread fail in newSignal rather than
        // run with a stale level.
        priority.remove();
    }

    @Override
    public void removeEntry(String baseUri, String path) throws IOException {
        // Requests whose base equals the decoded constant go to the file fallback; all others are
        // SAF tree URIs.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(baseUri)) {
            fallback.removeEntry(baseUri, path);
            return;
        }

        // An empty path would resolve to the tree's root document, so deletion of the root is
        // refused.
        if (path.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        final Uri document = resolveUri(Uri.parse(baseUri), path);

        // deleteDocument reports failure by returning false rather than throwing, so false is
        // turned into an IOException here.
        if (!DocumentsContract.deleteDocument(resolver, document)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public String resolvePath(int index, String treeUri) throws IOException {
        // When the permission store holds a saved tree URI, resolution goes through it; otherwise
        // the fallback resolves the index.
        if (prefs.prefs.getString(UriPermissionStore.uriKey, null) != null) {
            return prefs.resolveUri(index, treeUri).toString();
        }
        return fallback.resolvePath(index, treeUri);
    }

    @Override
    public byte[] readSalt(String baseUri, String treeUri) throws IOException {
        // Reads the salt from the fallback when the tree string equals the decoded constant.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(treeUri)) {
            return fallback.readSalt(baseUri, treeUri);
        }

        // Locking prefs makes the read, generate and commit steps atomic, so two concurrent
        // callers cannot persist different tokens and return different salts.
        synchronized (prefs) {
            // The base must resolve, through the permission store at index 1, to exactly this tree
            // URI string; any other tree gets a SecurityException.
            if (!prefs.resolveUri(1, baseUri).toString().equals(treeUri)) {
                throw new SecurityException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            String token = prefs.prefs.getString(UriPermissionStore.tokenKey, null);

            // A missing or invalid stored token is replaced by a freshly generated one before any
            // bytes are derived.
            if (!UriPermissionStore.isValidToken(token)) {
                token = UriPermissionStore.generateToken();

                // commit() writes synchronously and returns false on failure; the salt is returned
                // only after the token it comes from has been saved.
                if (!prefs.prefs.edit().putString(UriPermissionStore.tokenKey, token).commit()) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            // The salt comes entirely from the token text, so the same stored token always yields
            // the same 16 bytes.
            final byte[] salt = new byte[EXPECTED_SALT_BYTES];

            // Two lowercase hex digits per byte
            for (int i = 0; i < salt.length; i++) {
                // Characters up to '9' map to 0-9 and the rest are treated as lowercase letters
                // from 10 up; for example "a3" gives hi 10 and lo 3, so the byte is 0xA3, stored
                // as -93. The loop reads token characters 0 to 31 and depends on the token having
                // at least that many.
                int hi = token.charAt(i * 2);
                hi = hi <= '9' ? hi - '0' : hi - ('a' - 10);
                int lo = token.charAt(i * 2 + 1);
                lo = lo <= '9' ? lo - '0' : lo - ('a' - 10);
                salt[i] = (byte) ((hi << 4) | lo);
            }

            return salt;
        }
    }

    @Override
    public int openExisting(
        String baseUri,
        String path,
        int posixFlags,
        int posixMode,
        long offset,
        long length
    ) throws IOException {
        // Fallback routing for the decoded-constant base, with all arguments passed through
        // unchanged.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(baseUri)) {
            return fallback.openExisting(
                baseUri,
                path,
                posixFlags,
                posixMode,
                offset,
                length
            );
        }

        // Resolution walks the tree one child query per segment and throws FileNotFoundException
        // at the first segment that is missing.
        final Uri document = resolveUri(Uri.parse(baseUri), path);
        // The SAF mode string depends on the bits tested in toOpenMode.
        final String openMode = toOpenMode(posixFlags, posixMode);
        // The signal lets onSessionClose abort a blocking open; it is unregistered in the finally
        // block whether the open succeeds or throws.
        final CancellationSignal signal = newSignal();

        try {
            final ParcelFileDescriptor pfd = resolver.openFileDescriptor(
                document,
                openMode,
                signal
            );

            if (pfd == null) {
                throw new FileNotFoundException(path);
            }

            // detachFd gives the raw descriptor to the caller, who must close it; the
            // ParcelFileDescriptor no longer owns it.
            return pfd.detachFd();
        } finally {
            removeSignal(signal);
        }
    }

    @Override
    public ArrayList<EntryInfo> listEntries(
        long cookieLo,
        long cookieHi,
        String treeUri,
        String path
    ) throws IOException {
        // The fallback gets the cookies unchanged; only the SAF path below rejects non-zero
        // cookies.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(treeUri)) {
            return fallback.listEntries(cookieLo, cookieHi, treeUri, path);
        }

        // The SAF path has no paging and returns the whole subtree in one call, so any non-zero
        // cookie pair is rejected.
        if (cookieLo != 0L || cookieHi != 0L) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        final Uri tree = Uri.parse(treeUri);
        final Uri requestRoot = resolveUri(tree, path);
        final ArrayList<EntryInfo> out = new ArrayList<>();

        // The requested node itself is the first entry and keeps the caller's path as its key; for
        // a regular file it is the only entry.
        final DocumentInfo rootInfo = queryInfo(requestRoot);
        out.add(rootInfo.toEntry(path));

        if (!rootInfo.directory) {
            return out;
        }

        // Breadth-first walk: the queue holds directories still to list, each with the relative
        // path used to prefix its children.
        final ArrayDeque<PendingDir> queue = new ArrayDeque<>();
        final HashSet<String> visited = new HashSet<>();

        // Document IDs already queued are kept here, so a directory reachable twice, for example
        // through a provider-level link, is listed once and the walk cannot loop.
        visited.add(DocumentsContract.getDocumentId(requestRoot));
        queue.add(new PendingDir(requestRoot, path));

        while (!queue.isEmpty()) {
            final PendingDir current = queue.removeFirst();
            final Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(
                tree,
                DocumentsContract.getDocumentId(current.uri)
            );

            // Each directory listing gets its own signal, so a session close can stop the walk
            // between or during queries.
            final CancellationSignal signal = newSignal();

            try (
                Cursor cursor = resolver.query(
                    children,
                    projection,
                    null,
                    null,
                    null,
                    signal
                )
            ) {
                if (cursor == null) {
                    throw new IOException(StringDecoder.decode(new byte[]{
                        -64, 74, -59, -44, 21, -55, 89, -124, -128, -65,
                        -27, 36, -79, 12, 86, -30, -13, 4, 47, -78,
                        -80, -82, 126, 19, -108, -63, -8, 97, 108, -54,
                        -73, -88, -58, 74, -106, -61, 93, -60, 90, -125,
                        -43, -79, -11, 56, -74, 67, 84
                    }, new byte[]{}));
                }

                // A cursor whose extras carry the error flag fails the whole listing instead of
                // yielding a partial result.
                checkCursorError(cursor);

                while (cursor.moveToNext()) {
                    String entryPath = cursor.getString(1);

                    // Children of the root keep their bare names; deeper ones get the parent path
                    // plus the decoded separator, for example parent "a" and name "b" give "a" +
                    // separator + "b".
                    if (!current.path.isEmpty()) {
                        entryPath = current.path + StringDecoder.decode(new byte[]{}, new byte[]{}) + entryPath;
                    }

                    // A joined path that PathUtils.normalize would change, for example one built
                    // from a name with path syntax in it, makes the listing throw rather than
                    // return a key that does not match the tree.
                    if (!PathUtils.normalize(entryPath).equals(entryPath)) {
                        throw new IOException(StringDecoder.decode(new byte[]{
                            116, 120, 26, 124, -29, -38, 119, -100, -68, 26,
                            -31, -52, -21, 61, 82, 31, -58, 25, 81, 68,
                            118, 105, -124, 68, 4, -79, -74, -105, -123, 88,
                            73, -15, 127, 98, 4, 109, -83, -34, 37, -99,
                            -85, 30, -32
                        }, new byte[]{}));
                    }

                    final String mime = cursor.getString(2);
                    // A child is a directory only when its MIME type equals the decoded constant;
                    // directories then get size 0 and an empty MIME type in the entry.
                    final boolean dir = StringDecoder.decode(new byte[]{
                        87, 26, 62, 26, 65, -45, -113, 17, 107, -107,
                        73, -52, -110, 46, -39, 115, 57, 124, 122, -27,
                        -121, -114, -28, 116, -43, -91, -114, 121, 22, -23
                    }, new byte[]{}).equals(mime);
                    final long size = dir ? 0L : cursor.isNull(3) ? 0L : cursor.getLong(3);
                    // Null times become 0 and negative times are clamped to 0, and sizes get the
                    // same clamp below.
                    final long mtime = cursor.isNull(4) ? 0L : Math.max(0L, cursor.getLong(4));

                    out.add(
                        new EntryInfo(
                            entryPath,
                            dir ? "" : mime,
                            Math.max(0L, size),
                            mtime,
                            dir
                        )
                    );

                    // The listing is capped at 100000 entries, root included; the walk stops with
                    // an IOException as soon as the cap is exceeded.
                    if (out.size() > 100000) {
                        throw new IOException(StringDecoder.decode(new byte[]{
                            10, -115, -123, 68, -15, -27, 20, -88, -85, -25,
                            -128, 96, -93, -10, 54, 39, -70, -45, -97, 116,
                            69, -125, 87, -111, 47, 19, -16, -67, -8, 92,
                            118, -119, 27, -62, -109, 94, -91, -6, 24, -87,
                            -79
                        }, new byte[]{}));
                    }

                    if (dir) {
                        final String childId = cursor.getString(0);

                        // A child without an ID is listed but not descended into; visited.add
                        // returns false for IDs already seen, which skips duplicates.
                        if (childId != null && visited.add(childId)) {
                            final Uri childUri = DocumentsContract.buildDocumentUriUsingTree(
                                tree,
                                childId
                            );

                            queue.addLast(new PendingDir(childUri, entryPath));
                        }
                    }
                }
            } finally {
                removeSignal(signal);
            }
        }

        // Breadth-first order is replaced by a sort on each entry's key before returning, so
        // callers see a stable key order.
        out.sort(Comparator.comparing(entry -> entry.key));
        return out;
    }

    @Override
    public DocumentStat statEntry(String baseUri, String path) throws IOException {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(baseUri)) {
            return fallback.statEntry(baseUri, path);
        }

        // Size and time come from the same query that listEntries uses, with the same zero clamps.
        final DocumentInfo info = queryInfo(resolveUri(Uri.parse(baseUri), path));

        // Directory 040755 or regular file 0100644
        final int type = info.directory
            ? 16877
            : 33188;

        return new DocumentStat(
            info.size,
            info.lastModified,
            type
        );
    }

    @Override
    public int openEntry(
        String baseUri,
        String path,
        int posixFlags,
        int posixMode,
        boolean createOnly
    ) throws IOException {
        // Fallback routing for the decoded-constant base.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(baseUri)) {
            return fallback.openEntry(
                baseUri,
                path,
                posixFlags,
                posixMode,
                createOnly
            );
        }

        // With an empty path the target is the tree root: a createOnly request for it returns -1
        // at once, and any attempt to open it as a file fails.
        if (path.isEmpty()) {
            if (createOnly) {
                return -1;
            }
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        final Uri tree = Uri.parse(baseUri);
        // For "a/b/c" the parent is "a/b" and the name "c"; for "c" the parent is "" and
        // ensureDirectories returns the root document.
        final String parentPath = parentOf(path);
        final int separator = path.lastIndexOf('/');
        final String name = separator < 0 ? path : path.substring(separator + 1);

        // Missing parent directories are created here with no tracking list, so they stay even if
        // a later step fails.
        final Uri parent = ensureDirectories(tree, parentPath, null);
        // A child with this name may already exist; it is then reused or rejected, never
        // duplicated.
        final ChildEntry child = findChild(tree, parent, name);
        final Uri document;

        if (child != null) {
            final boolean isDirectory = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(child.mimeType);

            // With createOnly an existing child must have the directory MIME type, and without it
            // must not; any mismatch throws FileAlreadyExistsException.
            if (isDirectory != createOnly) {
                throw new FileAlreadyExistsException(path);
            }

            document = child.uri;
        } else {
            // createOnly creates with the decoded constant type; otherwise the type is guessed
            // from the file name, with another decoded constant used when no guess is found.
            final String mime = createOnly
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : URLConnection.guessContentTypeFromName(name);

            document = DocumentsContract.createDocument(
                resolver,
                parent,
                mime == null ? StringDecoder.decode(new byte[]{}, new byte[]{}) : mime,
                name
            );

            // createDocument returns null on failure rather than throwing.
            if (document == null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        // createOnly stops after the document exists and returns -1 in place of a descriptor.
        if (createOnly) {
            return -1;
        }

        final CancellationSignal signal = newSignal();

        try {
            // The descriptor is detached as in openExisting, and the caller becomes its owner.
            final ParcelFileDescriptor pfd = resolver.openFileDescriptor(
                document,
                toOpenMode(posixFlags, posixMode),
                signal
            );

            if (pfd == null) {
                throw new java.io.FileNotFoundException(path);
            }

            return pfd.detachFd();
        } finally {
            removeSignal(signal);
        }
    }

    /**
     * Moves and/or renames a document; on failure tries to restore the source
     * and to remove parent directories created on the way.
     */
    @Override
    public void moveEntry(String baseUri, String oldPath, String newPath)
        throws IOException {
        // Fallback routing for the decoded-constant base.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(baseUri)) {
            fallback.moveEntry(baseUri, oldPath, newPath);
            return;
        }

        // An empty old or new path would name the tree root, which cannot be moved.
        if (oldPath.isEmpty() || newPath.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Moving a path onto itself changes nothing and returns with no provider call.
        if (oldPath.equals(newPath)) {
            return;
        }

        final Uri tree = Uri.parse(baseUri);
        final Uri sourceUri = resolveUri(tree, oldPath);
        final Uri sourceParentUri = resolveUri(tree, parentOf(oldPath));
        // The source's flags, queried before anything changes, decide whether a move and a rename
        // are allowed at all.
        final DocumentInfo source = queryInfo(sourceUri);

        final int oldSlash = oldPath.lastIndexOf('/');
        final int newSlash = newPath.lastIndexOf('/');

        final String oldName = oldSlash < 0 ? oldPath : oldPath.substring(oldSlash + 1);
        final String newName = newSlash < 0 ? newPath : newPath.substring(newSlash + 1);

        // The two changes are detected separately: "a/x" to "b/x" only moves, "a/x" to "a/y" only
        // renames, and "a/x" to "b/y" does both.
        final boolean moveParent = !parentOf(oldPath).equals(parentOf(newPath));
        final boolean renameLeaf = !oldName.equals(newName);

        final int mode = source.mode;

        // Both capability checks run before anything is created or moved, so an unsupported
        // request leaves the tree untouched.
        if (moveParent && (mode & DocumentsContract.Document.FLAG_SUPPORTS_MOVE) == 0) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        if (renameLeaf && (mode & DocumentsContract.Document.FLAG_SUPPORTS_RENAME) == 0) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Directories created for the destination, parents before children, so rollbackEntries can
        // delete them deepest first.
        final ArrayList<Uri> createdDirectories = new ArrayList<>();
        Uri targetParent = null;
        // Tracks where the document is last known to be after each step, so the rollback can find
        // it when a step half succeeds.
        Uri finalSourceUri = sourceUri;

        try {
            // Missing destination directories are created and recorded in the list for a possible
            // rollback.
            targetParent = ensureDirectories(
                tree,
                parentOf(newPath),
                createdDirectories
            );

            // An existing entry at the destination name is never overwritten.
            if (findChild(tree, targetParent, newName) != null) {
                throw new FileAlreadyExistsException(newPath);
            }

            // moveDocument keeps the old name in the new parent until the rename runs, so a
            // sibling there named oldName would collide in between; that case is rejected up
            // front.
            if (moveParent && renameLeaf && findChild(tree, targetParent, oldName) != null) {
                throw new FileAlreadyExistsException(
                    parentOf(newPath)
                        + StringDecoder.decode(new byte[]{}, new byte[]{})
                        + oldName
                );
            }

            Uri target = sourceUri;

            // The move runs before the rename, so the rename happens in the destination directory.
            if (moveParent) {
                target = DocumentsContract.moveDocument(
                    resolver,
                    sourceUri,
                    sourceParentUri,
                    targetParent
                );

                // A null result does not prove nothing moved, so the destination is searched for
                // oldName and, if the document is found there, the rollback starts from that
                // location.
                if (target == null) {
                    final ChildEntry moved = findChild(tree, targetParent, oldName);
                    finalSourceUri = moved == null ? sourceUri : moved.uri;
                    throw new IOException(StringDecoder.decode(new byte[]{
                        17, -100, 78, -118, -73, -67, -18, -44, -71, 33,
                        -89, -104, 44, 40, 29, -76, -68, -37, 54, -94,
                        13, 119, -71, -115, -71, 70, -11, -3, -20, 75,
                        -111, 101, 12, -98, 88, -112, -29
                    }, new byte[]{}));
                }

                finalSourceUri = target;
            }

            // The rename applies to whichever URI the move returned, or to the source when there
            // was no move.
            if (renameLeaf) {
                target = DocumentsContract.renameDocument(
                    resolver,
                    target,
                    newName
                );

                if (target == null) {
                    throw new IOException(StringDecoder.decode(new byte[]{
                        115, 16, -42, -108, -127, 106, -61, -36, -110, -10,
                        15, -46, -82, -21, -50, 52, -81, -24, 23, 0,
                        -81, 21, -86, -7, -102, -100, 28, 102, -5, 85,
                        3, -17, 116, 28, -48, -115, -60, 116, -59
                    }, new byte[]{}));
                }

                finalSourceUri = target;
            }

            // The document must now be found by newName in the target parent, with the same ID as
            // the URI returned and a matching queried name; otherwise the move counts as failed
            // and the rollback below runs.
            verifyMove(tree, targetParent, newName, target, StringDecoder.decode(new byte[]{
                14, -51, -42, -6, -104, 111, 41, 6, 28, 122,
                -33, -107, -67, -81, -91, 55, -42, -81, -94, 25,
                -50, 2, 116, -69, 76, -107, -58, 21, 67, -108,
                -110, 56, 5, -42, -64, -22, -104, 114, 62, 13,
                3, 114, -101, -124, -82, -3, -80, 55, -42
            }, new byte[]{}));

            return;
        } catch (IOException | RuntimeException error) {
            // Runtime failures are wrapped so that the caller always gets an IOException and
            // rollback errors can be attached to it as suppressed.
            final IOException failure = error instanceof IOException
                ? (IOException) error
                : new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), error);

            boolean restored = false;

            try {
                // Searches every place the document could be at this point and picks the one whose
                // ID matches, so the undo starts from the document's actual location.
                final UriPair restoreTarget = pickSource(
                    tree,
                    sourceUri,
                    finalSourceUri,
                    sourceParentUri,
                    targetParent,
                    oldName,
                    newName,
                    moveParent,
                    renameLeaf
                );

                Uri restoreUri = restoreTarget.docUri;

                // The rename is undone first, so the document carries oldName again before it is
                // moved back to its original parent.
                if (!oldName.equals(queryInfo(restoreUri).name)) {
                    restoreUri = DocumentsContract.renameDocument(
                        resolver,
                        restoreUri,
                        oldName
                    );

                    if (restoreUri == null) {
                        throw new IOException(StringDecoder.decode(new byte[]{
                            -46, -19, 116, 28, -125, 8, 10, 120, -62, -61,
                            106, -68, -93, 95, 31, 104, 105, -57, -122, -30,
                            -79, 126, 31, 83, 29, -67, 123, -98, -49, -53,
                            -100, 121, -102, -16, 104, 4, -49, 26, 25, 116,
                            -33
                        }, new byte[]{}));
                    }
                }

                // The document is moved back only when it was found in the target parent; if it is
                // already in the source parent, only the name needed fixing.
                if (moveParent && targetParent != null && isSameDocument(restoreTarget.parentUri, targetParent)) {
                    restoreUri = DocumentsContract.moveDocument(
                        resolver,
                        restoreUri,
                        targetParent,
                        sourceParentUri
                    );

                    if (restoreUri == null) {
                        throw new IOException(StringDecoder.decode(new byte[]{
                            -126, 61, 7, -115, -87, -124, -26, 104, -118, 116,
                            -99, -28, -59, 66, 29, -33, 78, 44, -56, -77,
                            -27, 51, 12, -111, -61, 0, -38, -3, 103, 51,
                            118, -103, -54, 32, 27, -107, -27, -106, -11, 100,
                            -105
                        }, new byte[]{}));
                    }
                }

                // The document counts as restored only when it is found again by oldName in the
                // original parent with a matching ID and queried name.
                verifyMove(
                    tree,
                    sourceParentUri,
                    oldName,
                    restoreUri,
                    StringDecoder.decode(new byte[]{
                        35, 93, -51, -45, 75, 98, 115, -92, 29, 90,
                        117, -91, -6, -21, -94, 86, -46, 61, 122, 9,
                        -106, 70, -126, 85, 76, -31, 26, 102, 16, 6,
                        -73, -117, 36, 64, -41, -64, 2, 124, 96, -89,
                        75, 94, 116, -92, -31, -86, -28, 88, -39, 59,
                        122, 14, -62
                    }, new byte[]{})
                );

                // Only a confirmed restore allows the created directories to be deleted, since
                // otherwise the document may still sit inside one of them.
                restored = true;
            } catch (Exception rollbackError) {
                // A failed rollback is attached to the original failure, so the caller sees the
                // first error along with why undoing it failed.
                failure.addSuppressed(rollbackError);
            }

            rollbackEntries(createdDirectories, failure, restored);
            throw failure;
        }
    }

    /**
     * Deletes the directories a failed move created, but only after the document was restored;
     * every problem is added to failure as a suppressed exception and nothing is thrown.
     */
    public void rollbackEntries(
        ArrayList<Uri> createdDirectories,
        IOException failure,
        boolean restored
    ) {
        // Without a restore the directories are left as they are, and one suppressed note records
        // that some were created.
        if (!restored) {
            if (!createdDirectories.isEmpty()) {
                failure.addSuppressed(
                    new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}))
                );
            }
            return;
        }

        // The loop runs in reverse creation order, so each child is deleted before its parent;
        // deleting the parent first would fail because it would not yet be empty.
        for (int i = createdDirectories.size() - 1; i >= 0; i--) {
            try {
                final Uri directory = createdDirectories.get(i);

                // A created directory that has since gained content is kept and noted rather than
                // deleted.
                if (isDirectoryEmpty(directory)) {
                    if (!DocumentsContract.deleteDocument(resolver, directory)) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                } else {
                    failure.addSuppressed(
                        new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    );
                }
            } catch (Exception error) {
                failure.addSuppressed(error);
            }
        }
    }

    /**
     * Walks or builds the directory chain for path from the tree root and returns the URI of the
     * last directory; newly created ones are appended to createdUris when it is not null.
     */
    public Uri ensureDirectories(Uri tree, String path, ArrayList<Uri> createdUris)
        throws IOException {
        Uri current = DocumentsContract.buildDocumentUriUsingTree(
            tree,
            DocumentsContract.getTreeDocumentId(tree)
        );

        if (path.isEmpty()) {
            return current;
        }

        // Each segment costs one child query, plus a create when the segment is missing.
        for (final String part : path.split(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            final ChildEntry child = findChild(tree, current, part);

            if (child == null) {
                current = DocumentsContract.createDocument(
                    resolver,
                    current,
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    part
                );

                if (current == null) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }

                // Only directories created here are recorded; ones that already existed are never
                // candidates for rollback.
                if (createdUris != null) {
                    createdUris.add(current);
                }
            } else if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(child.mimeType)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                current = child.uri;
            }
        }

        return current;
    }

    /**
     * Lists every child of parent and returns the first whose display name equals name exactly, or
     * null; this takes one provider query per call.
     */
    public ChildEntry findChild(Uri tree, Uri parent, String name) throws IOException {
        final Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(
            tree,
            DocumentsContract.getDocumentId(parent)
        );

        final CancellationSignal signal = newSignal();

        try (
            Cursor cursor = resolver.query(
                children,
                projection,
                null,
                null,
                null,
                signal
            )
        ) {
            if (cursor == null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            checkCursorError(cursor);

            while (cursor.moveToNext()) {
                // The test is case-sensitive and ends at the first match, so if the provider holds
                // two children with the same name, only the first one listed is returned.
                if (name.equals(cursor.getString(1))) {
                    return new ChildEntry(
                        DocumentsContract.buildDocumentUriUsingTree(
                            tree,
                            cursor.getString(0)
                        ),
                        cursor.getString(2)
                    );
                }
            }

            return null;
        } finally {
            removeSignal(signal);
        }
    }

    /**
     * True when the directory's child query returns no rows; the query is cancellable like every
     * other provider call.
     */
    public boolean isDirectoryEmpty(Uri directory) throws IOException {
        final Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(
            directory,
            DocumentsContract.getDocumentId(directory)
        );

        final CancellationSignal signal = newSignal();

        try (
            Cursor cursor = resolver.query(
                children,
                projection,
                null,
                null,
                null,
                signal
            )
        ) {
            if (cursor == null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            checkCursorError(cursor);
            return !cursor.moveToFirst();
        } finally {
            removeSignal(signal);
        }
    }

    /**
     * Adds the child called name under parent to output, unless no such child exists or the same
     * document in the same parent is already listed.
     */
    public void addPath(
        ArrayList<UriPair> output,
        Uri tree,
        Uri parent,
        String name
    ) throws IOException {
        final ChildEntry child = findChild(tree, parent, name);

        if (child == null) {
            return;
        }

        // Duplicates are found by document ID, so two URIs for the same document in the same
        // parent count once.
        for (final UriPair pair : output) {
            if (
                isSameDocument(pair.parentUri, parent)
                    && isSameDocument(pair.docUri, child.uri)
            ) {
                return;
            }
        }

        output.add(new UriPair(child.uri, parent));
    }

    /**
     * Looks up the document under both parents and both names and returns the one place that
     * identifies it. A candidate matches when its ID equals the original URI or the last tracked
     * URI; exactly one match wins, two or more are ambiguous, and with no match a single candidate
     * is used by itself.
     */
    public UriPair pickSource(
        Uri tree,
        Uri originalUri,
        Uri channelUri,
        Uri originalParent,
        Uri targetParent,
        String oldName,
        String newName,
        boolean moveParent,
        boolean renameLeaf
    ) throws IOException {
        final ArrayList<UriPair> candidates = new ArrayList<>();

        // The original location is always checked; the other three are added only when the move or
        // rename could have put the document there.
        addPath(candidates, tree, originalParent, oldName);

        if (renameLeaf) {
            addPath(candidates, tree, originalParent, newName);
        }

        if (moveParent && targetParent != null) {
            addPath(candidates, tree, targetParent, oldName);

            if (renameLeaf) {
                addPath(candidates, tree, targetParent, newName);
            }
        }

        final int count = candidates.size();
        final boolean[] match = new boolean[count];
        int unique = -1;

        for (int i = 0; i < candidates.size(); i++) {
            final Uri candidate = candidates.get(i).docUri;

            match[i] = isSameDocument(candidate, originalUri)
                || isSameDocument(candidate, channelUri);

            // Example: candidates at the original parent and at the target parent both matching
            // makes the result ambiguous, so unique is reset to -1 and the loop stops.
            if (match[i]) {
                if (unique >= 0) {
                    unique = -1;
                    break;
                }
                unique = i;
            }
        }

        // With no ID match, a single candidate is the only place the document can be, so it is
        // taken.
        if (unique < 0 && count == 1) {
            unique = 0;
        }

        // With no candidate, or several with none clearly chosen, the rollback cannot tell which
        // document to touch and gives up.
        if (unique < 0) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        return candidates.get(unique);
    }

    /**
     * Throws IOException with the given message unless parent holds a child called name whose ID
     * equals uri and whose own queried name is also name.
     */
    public void verifyMove(
        Uri tree,
        Uri parent,
        String name,
        Uri uri,
        String error
    ) throws IOException {
        final ChildEntry child = findChild(tree, parent, name);

        if (
            child == null
                || !isSameDocument(child.uri, uri)
                || !name.equals(queryInfo(child.uri).name)
        ) {
            throw new IOException(error);
        }
    }

    public CancellationSignal newSignal() {
        // The thread's level, set by onRelease, becomes the signal's level in signals; it is
        // missing when onRelease was never called or onReset cleared it.
        final Integer level = priority.get();

        if (level == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        final CancellationSignal signal = new CancellationSignal();
        boolean immediate;

        synchronized (lock) {
            signals.put(signal, level);
            // The check runs under the same lock as onSessionClose, so a signal created while the
            // threshold rises is either seen by its loop or cancelled here.
            immediate = level <= cancelLevel;
        }

        // An interrupted thread also gets a signal that is cancelled at once, so the provider
        // query fails instead of blocking; the interrupt flag is left as it was.
        if (immediate || Thread.currentThread().isInterrupted()) {
            signal.cancel();
        }

        return signal;
    }

    /**
     * Each caller calls this in a finally block, which keeps signals from growing and stops a
     * later session close from cancelling finished work.
     */
    public void removeSignal(CancellationSignal signal) {
        synchronized (lock) {
            signals.remove(signal);
        }
    }

    /**
     * Reads the first row of a single-document query into a DocumentInfo; an absent cursor or an
     * empty result becomes FileNotFoundException.
     */
    public DocumentInfo queryInfo(Uri uri) throws IOException {
        final CancellationSignal signal = newSignal();

        try (
            Cursor cursor = resolver.query(
                uri,
                projection,
                null,
                null,
                null,
                signal
            )
        ) {
            if (cursor == null) {
                throw new FileNotFoundException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            checkCursorError(cursor);

            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            final String mime = cursor.getString(2);
            final boolean dir = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(mime);
            // Directories and rows with a null size get size 0; the constructor call below also
            // clamps negative sizes and times to 0.
            final long size = dir ? 0L : cursor.isNull(3) ? 0L : cursor.getLong(3);
            final long mtime = cursor.isNull(4) ? 0L : cursor.getLong(4);
            // Document flags are kept as mode; moveEntry tests the move and rename capability bits
            // against them.
            final int flags = cursor.isNull(5) ? 0 : cursor.getInt(5);

            return new DocumentInfo(
                cursor.getString(1),
                dir ? "" : mime,
                Math.max(0L, size),
                Math.max(0L, mtime),
                dir,
                flags
            );
        } finally {
            removeSignal(signal);
        }
    }

    /**
     * Maps a relative path to a document URI by walking from the tree root one child query per
     * segment; an empty path gives the root itself.
     */
    public Uri resolveUri(Uri tree, String path) throws IOException {
        Uri current = DocumentsContract.buildDocumentUriUsingTree(
            tree,
            DocumentsContract.getTreeDocumentId(tree)
        );

        if (path.isEmpty()) {
            return current;
        }

        // For "a/b" this costs two child queries; the first missing segment is named in the
        // FileNotFoundException.
        for (final String part : path.split(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            final ChildEntry child = findChild(tree, current, part);

            if (child == null) {
                throw new FileNotFoundException(part);
            }

            current = child.uri;
        }

        return current;
    }

    /**
     * Compares document IDs only, so two URIs with different tree parts still match when their IDs
     * are the same; a null argument always gives false.
     */
    public static boolean isSameDocument(Uri left, Uri right) {
        return left != null && right != null
            && DocumentsContract.getDocumentId(left)
                .equals(DocumentsContract.getDocumentId(right));
    }

    /**
     * Providers can report errors through cursor extras; a true value under the decoded key makes
     * any query fail here, even when it has rows.
     */
    public static void checkCursorError(Cursor cursor) throws IOException {
        if (
            cursor.getExtras() != null
                && cursor.getExtras().getBoolean(
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    false
                )
        ) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Example: "a/b/c" gives "a/b" and "c" gives "", which stands for the tree root.
     */
    public static String parentOf(String path) {
        final int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /**
     * Checks are made in order: bit 4 of posixMode, then bit 2 of posixMode, then bit 2 of
     * posixFlags, with bit 1 of posixFlags choosing between two modes in the last two cases; the
     * first set bit decides the result, and none set gives the default mode.
     */
    public static String toOpenMode(int posixFlags, int posixMode) {
        if ((posixMode & 4) != 0) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        if ((posixMode & 2) != 0) {
            return (posixFlags & 1) != 0
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        if ((posixFlags & 2) != 0) {
            return (posixFlags & 1) != 0
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * A directory waiting to be listed in listEntries, with the relative path that prefixes its
     * children's keys.
     */
    public static final class PendingDir {
        public final Uri uri;
        public final String path;

        public PendingDir(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
        }
    }

    /**
     * A child found by name, with the MIME type that callers compare against the directory
     * constant.
     */
    public static final class ChildEntry {
        public final Uri uri;
        public final String mimeType;

        public ChildEntry(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }

    /**
     * A candidate location from pickSource: the document's URI and the parent it was found under,
     * which the rollback checks to decide whether to move it back.
     */
    public static final class UriPair {
        public final Uri docUri;
        public final Uri parentUri;

        public UriPair(Uri docUri, Uri parentUri) {
            this.docUri = docUri;
            this.parentUri = parentUri;
        }
    }

    /**
     * One queried document, with null text fields replaced by empty strings so callers can compare
     * them without null checks.
     */
    public static final class DocumentInfo {
        public final String name;
        /**
         * Filled by queryInfo with the MIME type, or an empty string for directories, and passed
         * on as the second EntryInfo argument by toEntry.
         */
        public final String path;
        public final long size;
        public final long lastModified;
        public final boolean directory;
        public final int mode;

        public DocumentInfo(
            String name,
            String path,
            long size,
            long lastModified,
            boolean directory,
            int mode
        ) {
            this.name = name == null ? "" : name;
            this.path = path == null ? "" : path;
            this.size = size;
            this.lastModified = lastModified;
            this.directory = directory;
            this.mode = mode;
        }

        /**
         * Builds a listing entry under the caller's path key, because the document itself only
         * knows its own name.
         */
        public EntryInfo toEntry(String path) {
            return new EntryInfo(
                path,
                this.path,
                size,
                lastModified,
                directory
            );
        }
    }
}
