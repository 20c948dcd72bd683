/*
 * Downloads one remote file into a subdirectory of the app cache and checks it before handing it
 * back. The constructor builds an HTTP client and reads an allowed origin from HostConfig.
 * download takes a RemoteParser.Config, checks its URL through parseEntry along with its expected
 * digest and optional size, then streams the body into a temp file while hashing it and reporting
 * progress to the ErrorInfo callback. The temp file is renamed and returned only after the length
 * and digest checks pass, and any failure deletes it.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader {
	public final OkHttpClient client;
	/**
	 * Origin whose scheme, host and port must all equal the URL's in parseEntry's second accepted
	 * branch; when null, that branch always rejects.
	 */
	public final HttpUrl entryStore;
	public final File cacheDir;

	public FileDownloader(Context context) {
		cacheDir = new File(context.getCacheDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));
		entryStore = (HttpUrl) HostConfig.fromContext(context).origin;
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// With redirects off, a 3xx reply is not successful, so download fails on it instead of
		// following it to another host.
		builder.followRedirects(false);
		builder.retryOnConnectionFailure(false);
		builder.connectTimeout(20L, TimeUnit.SECONDS);
		builder.readTimeout(60L, TimeUnit.SECONDS);
		client = builder.build();
	}

	public static String toHex(byte[] array) {
		// Sized for two characters per byte, so a 20-byte digest reserves 40 characters.
		StringBuilder result = new StringBuilder(array.length * 2);
		for (byte b : array) {
			// Masking with 0xFF turns a negative byte such as -1 into 255 before formatting, so no
			// sign-extended value reaches the format.
			result.append(String.format(
				Locale.ROOT,
				StringDecoder.decode(new byte[]{}, new byte[]{}),
				b & 0xFF
			));
		}
		return result.toString();
	}

	public static MessageDigest createDigest() {
		try {
			return MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e); // unexpected
		}
	}

	public HttpUrl parseEntry(String value) throws IOException {
		HttpUrl info = value == null ? null : HttpUrl.parse(value);
		// Rejects null or unparsable input and any URL that carries a username, password or
		// fragment.
		if (info == null || !info.username().isEmpty() || !info.password().isEmpty() || info.fragment() != null) {
			throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
		}
		boolean entryMatches = this.entryStore != null
			&& this.entryStore.scheme().equals(info.scheme())
			&& this.entryStore.host().equals(info.host())
			&& this.entryStore.port() == info.port();
		String excluded = StringDecoder.decode(new byte[]{}, new byte[]{});
		// A URL whose scheme equals excluded is accepted as is; any other scheme must equal
		// alsoExcluded and also match the entryStore origin.
		if (!excluded.equals(info.scheme())) {
			String alsoExcluded = StringDecoder.decode(new byte[]{}, new byte[]{});
			if (!alsoExcluded.equals(info.scheme()) || !entryMatches) {
				throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
			}
		}
		return info;
	}

	public File download(RemoteParser.Config downloadSource, ErrorInfo downloadProgressCallback) throws IOException {
		if (downloadSource == null || !downloadSource.isEnabled()) {
			throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
		}
		HttpUrl info = parseEntry(downloadSource.color);
		String sha1 = downloadSource.icon;
		// The expected digest must be present and match the decoded pattern before any network
		// work starts.
		if (sha1 == null || !sha1.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
			throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
		}
		Long size = downloadSource.expires;
		// A declared size of zero or less is refused; null means no size is enforced.
		if (size != null && size <= 0) {
			throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
		}
		if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
			throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
		}
		// The temp file is created inside cacheDir, so the later rename stays in the same
		// directory.
		File tmpFile = File.createTempFile(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), cacheDir).getCanonicalFile();
		try {
			try {
				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(info);
				requestBuilder.get();
				Request request = requestBuilder.build();
				try (Response response = client.newCall(request).execute()) {
					if (!response.isSuccessful()) {
						throw new IOException(StringDecoder.decode(new byte[]{109, -33, -67, -49, -13, 94, 22, 123, 49, 1, 61, 48, -80, -16, 62, 56, -86, 17, -120, 53, 4, -23, -34, 52, 31, -62, -121, 109, -9, 126, -75, -23, 117, -112}, new byte[]{}) + response.message() + StringDecoder.decode(new byte[]{}, new byte[]{}));
					}
					ResponseBody body = response.body();
					if (body == null) {
						throw new IOException(StringDecoder.decode(new byte[]{-59, 14, -78, 90, -43, -9, -15, 13, -34, 57, -22, 71, -108, 17, -106, 36, 108, 126, 101, 87, -55, -124, -99, 25, 40, 44}, new byte[]{}));
					}
					long contentLength = body.contentLength();
					// Fails early when the server announces a length that differs from the
					// declared size; -1 (unknown) skips this check.
					if (size != null && contentLength >= 0 && contentLength != size) {
						throw new IOException(StringDecoder.decode(new byte[]{-7, 8, 22, 74, -45, -20, -67, -119, -29, -40, -51, -34, -118, 8, -57, -107, -120, 21, 107, -23, 9, 46, 76, 65, -88, -95, -68, 83, -120, -74, 89, -120, -48, 19, 6, 86}, new byte[]{}));
					}
					// The declared size, when present, becomes the progress total; otherwise the
					// total can be -1 when the body length is unknown.
					if (size != null) {
						contentLength = size;
					}
					MessageDigest digest = createDigest();
					downloadProgressCallback.reportProgress(0, contentLength);
					long read = 0;
					try (InputStream in = body.source().inputStream(); FileOutputStream out = new FileOutputStream(tmpFile)) {
						byte[] buf = new byte[65536];
						int len;
						while ((len = in.read(buf)) != -1) {
							// Interruption is checked once per chunk of up to 65536 bytes, so
							// cancelling stops within one read.
							if (Thread.currentThread().isInterrupted()) {
								throw new IOException(StringDecoder.decode(new byte[]{-113, -58, 84, 38, -96, -74, -52, -1, 106, 29, -9, 124, -96, 58, -14, -13, 11, 84, -51, -18, 107, -6, -74, -41, 80, 68, -14, 24, 88, 112, -47, -77}, new byte[]{}));
							}
							read += len;
							// With size 1000 and chunks of 600, the second chunk brings read to
							// 1200 and throws before that chunk is written.
							if (size != null && read > size) {
								throw new IOException(StringDecoder.decode(new byte[]{-7, 8, 22, 74, -45, -20, -67, -119, -29, -40, -51, -34, -118, 8, -57, -107, -120, 21, 107, -23, 9, 46, 76, 65, -88, -95, -68, 83, -120, -74, 89, -120, -48, 19, 6, 86}, new byte[]{}));
							}
							out.write(buf, 0, len);
							digest.update(buf, 0, len);
							downloadProgressCallback.reportProgress(read, contentLength);
						}
						// Forces the bytes to disk before the stream closes and the file is
						// renamed.
						out.getFD().sync();
					}
					// Catches empty bodies and bodies that ended short of the declared size, for
					// example 800 of 1000 bytes.
					if (read == 0 || (size != null && read != size)) {
						throw new IOException(StringDecoder.decode(new byte[]{-7, 8, 22, 74, -45, -20, -67, -119, -29, -40, -51, -34, -118, 8, -57, -107, -120, 21, 107, -23, 9, 46, 76, 65, -88, -95, -68, 83, -120, -74, 89, -120, -48, 19, 6, 86}, new byte[]{}));
					}
					// The expected digest is lowercased so an uppercase value still matches the
					// hex output.
					if (!toHex(digest.digest()).equals(sha1.toLowerCase(Locale.ROOT))) {
						throw new IOException(StringDecoder.decode(new byte[]{75, -87, 102, -122, 71, 100, -28, 113, -39, -14, 51, 80, 65, 70, 92, -95, -29, 93, -97, -50, 7, 17, -72, -51, 102, -9, -38, 7, -92, -64, -35, -68, 96, -82}, new byte[]{}));
					}
				}
				File file = tmpFile.getParentFile();
				// Drops the last five characters of the temp name, so a 20-character name keeps
				// its first 15 before the new ending is appended.
				String filename = tmpFile.getName().substring(0, tmpFile.getName().length() - 5);
				File targetFile = new File(file, filename + StringDecoder.decode(new byte[]{30, 25, 19, -45}, new byte[]{}));
				// renameTo reports failure by returning false rather than throwing, hence the
				// explicit check.
				if (tmpFile.renameTo(targetFile)) {
					return targetFile;
				} else {
					throw new IOException(StringDecoder.decode(new byte[]{42, 33, -125, 82, 33, -89, -43, 103, -65, 30, -29, 92, -79, 68, 41, 32, -27, -32, -18, -6, 87, -28, 20, -35, -126, -76, -76, -88, -41, 1, -68, 4}, new byte[]{}));
				}
			} catch (IOException err) {
				String msg = err.getMessage();
				// Rethrows unchanged only messages that start with one decoded prefix or equal the
				// missing-body or failed-rename messages thrown above.
				if (msg != null && (msg.startsWith(StringDecoder.decode(new byte[]{-70, 102, -63, -75, 126, -34, -50, 81, -119, -69, -2, -34}, new byte[]{}))
					|| msg.equals(StringDecoder.decode(new byte[]{-59, 14, -78, 90, -43, -9, -15, 13, -34, 57, -22, 71, -108, 17, -106, 36, 108, 126, 101, 87, -55, -124, -99, 25, 40, 44}, new byte[]{}))
					|| msg.equals(StringDecoder.decode(new byte[]{42, 33, -125, 82, 33, -89, -43, 103, -65, 30, -29, 92, -79, 68, 41, 32, -27, -32, -18, -6, 87, -28, 20, -35, -126, -76, -76, -88, -41, 1, -68, 4}, new byte[]{}))
				)) {
					throw err;
				}
				// Every other IOException, including digest and length failures, is replaced by
				// one generic message without the original cause.
				throw new IOException(StringDecoder.decode(new byte[]{99, 31, 71, -48, 22, -104, -59, -118, -97, -117, 29, 23, 122, 19, 73, -57, -10, -35, -84, 9, 120, 13, -40, 10, 105, 24, 123}, new byte[]{}));
			}
		} catch (Throwable err) {
			//noinspection ResultOfMethodCallIgnored
			tmpFile.delete();
			// Any throwable, including errors, deletes the partial temp file and then propagates
			// unchanged.
			throw err;
		}
	}
}
