/*
 * Writes fields into an Android Parcel as records of an int size, an int field id and the payload,
 * and finds them again by id. beginBlock back-fills the previous record's size through closeBlock
 * before reserving a new slot, so the last record's size is set only by a final closeBlock call.
 * slice opens a nested stream on the same parcel that shares the method and class caches.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

		public final class ParcelStream extends ParcelStreamBase {
			private final Parcel parcel;

			// field id -> position of that field's size slot
			private final SparseIntArray positions = new SparseIntArray();
			private final int startPos;
			private final int endPos;
			/**
			 * blockStart is the id of the record being written and nextKey the id of the last
			 * header read; both are -1 until the first one.
			 */
			private int blockStart = -1;
			private int nextKey = -1;
			private int readPos;
			private final String prefix;

			public ParcelStream(Parcel parcel) {
				this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new LookupCache<>(), new LookupCache<>(), new LookupCache<>());
			}

			public ParcelStream(Parcel parcel, int pos, int size, String indent, LookupCache<String, Method> r, LookupCache<String, Method> w, LookupCache<String, Class> n) {
				super(r, w, n);
				this.parcel = parcel;
				this.startPos = pos;
				this.endPos = size;
				this.readPos = pos;
				this.prefix = indent;
			}

			@Override
			public final void beginBlock(int key) {
				closeBlock();
				this.blockStart = key;
				positions.put(key, parcel.dataPosition());
				// size placeholder, filled in by closeBlock()
				writeInt(0);
				writeInt(key);
			}

			// Back-fills the size slot of the field currently being written.
			public final void closeBlock() {
				if (blockStart >= 0) {
					int pos = positions.get(blockStart);
					int currentPos = parcel.dataPosition();
					parcel.setDataPosition(pos);
					// The stored size spans from the size slot to the current position: with the
					// slot at 100 and id plus 8 payload bytes ending at 112, 12 is written, which
					// skipToKey adds to reach the next header.
					parcel.writeInt(currentPos - pos);
					parcel.setDataPosition(currentPos);
				}
			}

			@Override
			public final ParcelStream slice() {
				// The nested stream ends at endPos if no record has been skipped to yet, otherwise
				// at the end of the current record.
				return new ParcelStream(parcel, parcel.dataPosition(), readPos == startPos ? endPos : readPos, StringUtils.appendPair(new StringBuilder(), prefix, "  "), readMethods, writeMethods, classCache);
			}

			// Walks the [size][id] field records until the requested id is found or passed.
			@Override
			public final boolean skipToKey(int key) {
				while (true) {
					if (readPos >= endPos) {
						return nextKey == key;
					}
					if (nextKey == key) {
						return true;
					}
					String x = String.valueOf(nextKey);
					String y = String.valueOf(key);
					// Ids are compared as decimal strings, so -1 sorts before any id and 10 before
					// 9; a larger header id ends the search.
					if (x.compareTo(y) > 0) {
						return false;
					}
					parcel.setDataPosition(readPos);
					int size = parcel.readInt();
					// After the header the parcel sits at the payload, so a true result leaves it
					// ready to read the field.
					nextKey = parcel.readInt();
					readPos += size;
				}
			}

			@Override
			public final boolean readBoolean() {
				return parcel.readInt() != 0;
			}

			@Override
			public final byte[] readByteArray() {
				int length = parcel.readInt();
				// A negative length marks null, matching the -1 written by writeByteArray;
				// Parcel.writeByteArray adds its own length, so a non-null array carries its
				// length twice.
				if (length < 0) {
					return null;
				}
				byte[] output = new byte[length];
				parcel.readByteArray(output);
				return output;
			}

			@Override
			public final CharSequence readCharSequence() {
				return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
			}

			@Override
			public final int readInt() {
				return parcel.readInt();
			}

			@Override
			public final <T extends Parcelable> T readParcelable() {
				return parcel.readParcelable(ParcelStream.class.getClassLoader());
			}

			@Override
			public final String readString() {
				return parcel.readString();
			}

			@Override
			public final void writeBoolean(boolean value) {
				parcel.writeInt(value ? 1 : 0);
			}

			@Override
			public final void writeByteArray(byte[] value) {
				if (value != null) {
					parcel.writeInt(value.length);
					parcel.writeByteArray(value);
				} else {
					parcel.writeInt(-1);
				}
			}

			@Override
			public final void writeCharSequence(CharSequence charSequence) {
				TextUtils.writeToParcel(charSequence, parcel, 0);
			}

			@Override
			public final void writeInt(int value) {
				parcel.writeInt(value);
			}

			@Override
			public final void writeParcelable(Parcelable parcelable) {
				parcel.writeParcelable(parcelable, 0);
			}

			@Override
			public final void writeString(String value) {
				parcel.writeString(value);
			}
		}
