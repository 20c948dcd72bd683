/*
 * Replaces a set of files and directories under one root so that a crash leaves a recoverable
 * state. Callers add entries with addEntry, the last of which must target workDir, then call
 * commit. Commit moves existing targets into the staging directory, moves each entry's backup onto
 * its target, and records progress in a journal. On the next start, recover reads that journal and
 * either discards the staged originals after a finished commit or restores them through rollback.
 * Every path is checked by checkSafe to lie below root.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;

public final class TransactionalDirectory {
	public interface FileOps {}


	/**
	 * One planned replacement: a non-null backup is moved onto target at commit, and replace
	 * records whether target existed beforehand.
	 */
	public static final class Entry {
		public final Path backup;
		public final Path target;
		public boolean replace;

		public Entry(Path b, Path t) {
			backup = b;
			target = t;
		}
	}


	public interface Callback {
		default void beforeCommit() throws IOException {}

		/**
		 * Runs after all moves but before the journal is marked done, so throwing here makes
		 * commit roll back.
		 */
		void onCommit() throws IOException;
	}

	public final FileOps fileOps = new DrawableFactory(18);
	public final Path root;
	public final Path journalFile;
	public final Path stagingDir;
	public final Path workDir;
	/**
	 * Ordered entries; an entry's index also names its staged slot.
	 */
	public final ArrayList<Entry> entries = new ArrayList<>();


	public TransactionalDirectory(File rootDir) {
		// Normalized and absolute, so the prefix checks in checkSafe compare like with like.
		root = rootDir.toPath().toAbsolutePath().normalize();

		// The journal, staging directory and work directory are fixed names directly under root.
		journalFile = root.resolve((StringDecoder.decode(new byte[] { }, new byte[] { })));
		stagingDir = root.resolve((StringDecoder.decode(new byte[] { }, new byte[] { })));
		workDir = root.resolve((StringDecoder.decode(new byte[] { }, new byte[] { })));
	}

	/**
	 * Completes or undoes whatever an interrupted commit left behind, using only the journal, so
	 * rebuilt entries carry no backup paths.
	 */
	public static void recover(File rootDir) throws IOException {
		TransactionalDirectory txr = new TransactionalDirectory(rootDir);
		txr.checkSafe(txr.journalFile);
		txr.checkSafe(txr.stagingDir);

		boolean bl;

		// A journal means an interrupted commit: replay it, then finish or undo it.
		if (exists(txr.journalFile)) {
			try (DataInputStream dis = new DataInputStream(new FileInputStream(txr.journalFile.toFile()))) {
				// The layout matches writeJournal: version 1, a done flag, an entry count, then a
				// root-relative path and replace flag per entry, with nothing after.
				int n = dis.readInt();

				if (n != 1)
					throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

				bl = readFlag(dis);
				n = dis.readInt();

				if (n < 1 || n > 1024)
					throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

				for (int i = 0; i < n; ++i) {
					String str = dis.readUTF();
					Path tp = txr.root.resolve(str);

					// A name containing .. resolves to a non-normalized path, which checkSafe in
					// addEntry rejects.
					if ((new File(str)).isAbsolute() || str.isEmpty())
						throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

				    txr.addEntry(null, tp.toFile());
				    txr.entries.get(i).replace = readFlag(dis);
					txr.checkSafe(txr.stagedPath(i));
				}

				if (dis.read() != -1)
					throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));
			}
			txr.validate();

			// A done journal means all moves and onCommit finished, so only deletion remains;
			// otherwise the originals are restored.
			if (bl) {
				txr.cleanup();
			} else {
				txr.rollback();
			}

			return;
		}

		// Without a journal the staging directory may only hold a leftover temporary journal.
		if (exists(txr.stagingDir)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(txr.stagingDir)) {
				for (Path p : stream) {
					// Only the temporary journal from a writeJournal that never reached its rename
					// may be left; anything else stops recovery before anything is deleted.
					if (!p.getFileName().toString().equals((StringDecoder.decode(new byte[] { }, new byte[] { })))
							|| !Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))
						throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));
				}
			}
			txr.cleanup();
		}
	}

	/**
	 * Accepts only 0 or 1, the bytes writeBoolean produces, so a corrupted journal fails instead
	 * of reading as true.
	 */
	public static boolean readFlag(DataInputStream dataInputStream) throws IOException {
		int n = dataInputStream.readUnsignedByte();

		if (n > 1)
			throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

		return n == 1;
	}

	/**
	 * Rejects an entry if either path equals or contains, or lies inside, the journal, the staging
	 * directory, the entry's other path or any earlier entry's path.
	 */
	public void addEntry(File backup, File target) throws IOException {
		Path bp;

		if (backup == null) {
			bp = null;
		} else {
			bp = backup.toPath();
			checkSafe(bp);
		}

		Path tp = target.toPath();
		checkSafe(tp);

		Entry e = new Entry(bp, tp);

		if (overlaps(tp, journalFile) || overlaps(tp, stagingDir)
			|| bp != null && (overlaps(bp, journalFile) || overlaps(bp, stagingDir) || overlaps(bp, tp)))
			throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry _e = (Entry) it.next();

			if (overlaps(_e.target, tp) || _e.backup != null && overlaps(_e.backup, tp)
					|| bp != null && (overlaps(bp, _e.target) || _e.backup != null && overlaps(bp, _e.backup)))
				throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));
		}

		entries.add(e);
	}

	/**
	 * The slot is named by the decimal index, e.g. index 2 gives stagingDir/2.
	 */
	public Path stagedPath(int ind) {
		return stagingDir.resolve(Integer.toString(ind));
	}

	/**
	 * Refuses to start while a journal or staging directory exists, because that state must first
	 * be cleared by recover.
	 */
	public void commit(Callback user) throws IOException {
		validate();

		if (!exists(journalFile) && !exists(stagingDir)) {
			for (Iterator it = entries.iterator(); it.hasNext();) {
				Entry e = (Entry) it.next();
				// Captured before any move; rollback uses it to tell an original target from one
				// the commit created.
				e.replace = exists(e.target);
			}

			Files.createDirectory(stagingDir);

			try {
				// The not-done journal is durable before any move, so a crash from here on makes
				// recover roll back.
				writeJournal(false);
			} catch (IOException | RuntimeException ioex) {
				try {
					cleanup();
				} catch (IOException | RuntimeException cleanupEx) {
					ioex.addSuppressed(cleanupEx);
				}

				throw ioex;
			}

			int main_index;
			boolean replace;

			try {
			    main_index = entries.size() - 1;
			    replace = entries.get(main_index).replace;
			} catch (RuntimeException error) {
				try {
					rollback();
				} catch (IOException | RuntimeException rollbackEx) {
					error.addSuppressed(rollbackEx);
				}

				throw error;
			}

			try {
				if (replace)
					Files.move(workDir, stagedPath(main_index), StandardCopyOption.ATOMIC_MOVE);

				for (int i = 0; i < entries.size(); ++i) {
					Entry e = entries.get(i);

					if (i != main_index && e.replace)
						Files.move(e.target, stagedPath(i), StandardCopyOption.ATOMIC_MOVE);

					if (e.backup != null)
						Files.move(e.backup, e.target, StandardCopyOption.ATOMIC_MOVE);
				}

				user.onCommit();
				// Marking the journal done is the commit point: after it, recover keeps the new
				// state.
				writeJournal(true);
			} catch (IOException | RuntimeException ex) {
				try {
					rollback();
				} catch (IOException | RuntimeException rollbackEx) {
					ex.addSuppressed(rollbackEx);
				}

				throw ex;
			}

			cleanup();

			return;
		}

		throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));
	}

	/**
	 * A staged original replaces whatever is now at the target; without one, a target that did not
	 * exist before is deleted; otherwise the target is still the original and is left alone.
	 */
	public void rollbackEntry(int index) throws IOException {
		Entry e = entries.get(index);

	    if (exists(stagedPath(index))) {
	        deleteTree(e.target);
	        Files.move(stagedPath(index), e.target, StandardCopyOption.ATOMIC_MOVE);
	    } else if (!e.replace) {
	    	deleteTree(e.target);
	    }
	}

	public void rollback() throws IOException {
		int i = entries.size();
        int main_index = i - 1;

        // workDir is cleared when the commit created it, or when its staged original is about to
        // be moved back.
        if (!entries.get(main_index).replace || exists(stagedPath(main_index)))
            deleteTree(workDir);

	    // Restore all other entries in reverse order, the main entry last.
	    for (i -= 2; i >= 0; --i)
	        rollbackEntry(i);

	    rollbackEntry(main_index);
	    cleanup();
	}

	/**
	 * The journal is deleted last, so an interrupted cleanup is simply repeated by recover.
	 */
	public void cleanup() throws IOException {
		deleteTree(stagingDir);
		Files.deleteIfExists(journalFile);
	}

	public static boolean exists(Path path) {
		// Links are not followed, so a dangling symbolic link counts as existing.
		return Files.exists(path, LinkOption.NOFOLLOW_LINKS);
	}

	public static boolean overlaps(Path path1, Path path2) {
		// Component-wise prefix test in either direction, e.g. /r/a and /r/a/b overlap but /r/a
		// and /r/ab do not.
		return path1.startsWith(path2) || path2.startsWith(path1);
	}

	/**
	 * Requires an absolute, normalized path strictly below root, then checks the path and every
	 * ancestor up to and including root for symbolic links.
	 */
	public void checkSafe(Path path) throws IOException {
		if (!path.isAbsolute() || !path.equals(path.normalize()) || path.equals(root) || !path.startsWith(root))
			throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

		Path path_ = path;

		// No path component below the root may be a symbolic link.
		while (path_ != null && path_.startsWith(root)) {
			if (Files.isSymbolicLink(path_))
				throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

			path_ = path_.getParent();
		}
	}

	public void validate() throws IOException {
		checkSafe(journalFile);
		checkSafe(stagingDir);

		// The list must end with the workDir entry; each target's parent must already be a real
		// directory, and each backup must exist.
		if (entries.isEmpty() || !entries.get(entries.size() - 1).target.equals(workDir))
			throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

		Iterator it = entries.iterator();

		while (it.hasNext()) {
		    Entry e = (Entry) it.next();

			checkSafe(e.target);

			if (!Files.isDirectory(e.target.getParent(), LinkOption.NOFOLLOW_LINKS))
			    throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));

			if (e.backup != null) {
				checkSafe(e.backup);

				if (!exists(e.backup))
					throw new IOException((StringDecoder.decode(new byte[] { }, new byte[] { })));
			}
		}
	}

	/**
	 * Writes to a temporary file in the staging directory, syncs it, then atomically renames it
	 * over the journal, so recover sees either the old journal or the complete new one.
	 */
	public void writeJournal(boolean done) throws IOException {
		String str = (StringDecoder.decode(new byte[] { }, new byte[] { }));
		final Path tempJournalFile = stagingDir.resolve(str);

		try (FileOutputStream fos = new FileOutputStream(tempJournalFile.toFile());
				DataOutputStream dos = new DataOutputStream(fos)) {
			dos.writeInt(1);
			dos.writeBoolean(done);
			dos.writeInt(entries.size());

			Iterator it = entries.iterator();

	        while (it.hasNext()) {
			    Entry e = (Entry) it.next();
				dos.writeUTF(root.relativize(e.target).toString());
				dos.writeBoolean(e.replace);
			}

			dos.flush();
			fos.getFD().sync();
		}

		Files.move(tempJournalFile, journalFile, new CopyOption[] { StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING });
	}

	/**
	 * Files are deleted as they are visited and directories after their contents; an absent path
	 * is ignored.
	 */
	public void deleteTree(Path path) throws IOException {
		if (!exists(path))
			return;

		Files.walkFileTree(path, new SimpleFileVisitor() {

			@Override
			public FileVisitResult visitFile(Object att, BasicFileAttributes pp) throws IOException {
				Path p = (Path) att;
				Files.deleteIfExists(p);

				return FileVisitResult.CONTINUE;
			}

	        @Override
	        public FileVisitResult postVisitDirectory(Object obj, IOException ioexception) throws IOException {
	        	Path p = (Path) obj;

	            if (ioexception != null)
	                throw ioexception;

	            Files.deleteIfExists(p);

	            return FileVisitResult.CONTINUE;
	        }
		});
	}

}
