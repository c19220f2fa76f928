/*
 * Reads and writes VersionedParcel data on an Android Parcel as a run of fields, each led by a
 * header of two ints: size, then id. Writing goes through setOutputField, which first has
 * closeField patch the previous field's size and then appends a zero-size placeholder header.
 * Reading goes through readField, which hops from header to header using those stored sizes.
 * createSubParcel makes a nested instance over the same Parcel and caches, bounded by the field
 * just read.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

public final class ParcelStructWriter extends VersionedParcel {

    /**
     * Shared with any sub-parcels, so every read and write here moves this one Parcel's data
     * position.
     */
    public final Parcel parcel;

    /**
     * Offset where this instance's field area begins; createSubParcel compares position against it
     * to tell whether any header has been read yet.
     */
    public final int startPosition;

    /**
     * Exclusive offset at which readField stops scanning headers.
     */
    public final int endPosition;

    public final String indent;

    /**
     * Maps each field id written by setOutputField to the offset of its header, so closeField can
     * go back and fill in the size; a repeated id overwrites the earlier offset.
     */
    public final SparseIntArray fieldPositions = new SparseIntArray();

    /**
     * Offset of the next header readField will read; starts at startPosition and advances by each
     * field's stored size.
     */
    public int position;

    /**
     * Id of the field now being written, or -1 before the first setOutputField, in which case
     * closeField does nothing.
     */
    public int currentFieldId = -1;

    /**
     * Id from the last header readField consumed, or -1 before any has been read.
     */
    public int currentFieldNumber = -1;

    public ParcelStructWriter(Parcel parcel) {
        // Covers the Parcel from its current data position up to its data size, with no indent and
        // empty caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(0), new ArrayMap<>(0), new ArrayMap<>(0));
    }

    public ParcelStructWriter(Parcel parcel, int startPosition, int endPosition, String indent, ArrayMap typeCollectors, ArrayMap nameCollectors, ArrayMap descriptions) {
        super(typeCollectors, nameCollectors, descriptions);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    @Override
    public final ParcelStructWriter createSubParcel() {
        // The child starts wherever the Parcel now stands, which after a successful readField is
        // just past the matched field's header.
        int startPosition = this.parcel.dataPosition();

        int endPosition;
        // With no header read yet there is no field to bound the child, so it inherits the
        // parent's end; otherwise position already points past the current field and becomes the
        // child's end.
        if (this.position == this.startPosition) {
            endPosition = this.endPosition;
        } else {
            endPosition = this.position;
        }

        // Each nesting level adds two spaces to the indent.
        String indent = this.indent + "  ";

        // Hands the parent's three caches on, so nested reads and writes share them.
        return new ParcelStructWriter(this.parcel, startPosition, endPosition, indent, this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    // Walks the field headers (size, id) until the requested id is found or passed.
    @Override
    public final boolean readField(int fieldId) {
        while (this.position < this.endPosition) {
            if (this.currentFieldNumber == fieldId) {
                return true;
            }

            String currentFieldNumber = String.valueOf(this.currentFieldNumber);
            String requestedFieldId = String.valueOf(fieldId);
            if (currentFieldNumber.compareTo(requestedFieldId) > 0) {
                return false;
            }

            // Seek to the next header, because reading a field's payload may have left the Parcel
            // elsewhere.
            this.parcel.setDataPosition(this.position);

            // The stored size counts from the header's first byte and includes the header, so
            // adding it lands on the next header: a header at 100 with size 20 puts the next one
            // at 120. The Parcel is left just after this header, at the payload, ready for the
            // caller's reads.
            int fieldSize = this.parcel.readInt();
            this.currentFieldNumber = this.parcel.readInt();
            this.position = this.position + fieldSize;
        }

        // The area is exhausted, so the answer depends only on whether the last header read
        // carried the requested id.
        return this.currentFieldNumber == fieldId;
    }

    // Writes the size of the previous field into its header, then starts a new header.
    @Override
    public final void setOutputField(int fieldId) {
        // The previous field has to be finished first so its size is final before a new header is
        // appended after it.
        closeField();

        this.currentFieldId = fieldId;

        // Remember where this header starts, then write a zero size as a placeholder for
        // closeField to replace, followed by the id.
        this.fieldPositions.put(this.currentFieldId, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(this.currentFieldId);
    }

    // Writes the size of the current field into its header.
    @Override
    public final void closeField() {
        if (this.currentFieldId >= 0) {
            // Size runs from the header's first byte to the current end, header included: a header
            // at 100 with writes ending at 120 stores 20, which is exactly what readField adds to
            // reach the next header.
            int position = this.fieldPositions.get(this.currentFieldId);
            int currentPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(position);
            this.parcel.writeInt(currentPosition - position);
            // Restore the position so later writes append after the payload instead of overwriting
            // it.
            this.parcel.setDataPosition(currentPosition);
        }
    }

    // The plain value operations VersionedParcel declares, each a direct Parcel call.
    @Override public final void writeByteArray(byte[] b) { this.parcel.writeByteArray(b); }
    @Override public final void writeByteArray(byte[] b, int offset, int len) { this.parcel.writeByteArray(b, offset, len); }
    @Override public final void writeCharSequence(CharSequence cs) { TextUtils.writeToParcel(cs, this.parcel, 0); }
    @Override public final void writeInt(int val) { this.parcel.writeInt(val); }
    @Override public final void writeLong(long val) { this.parcel.writeLong(val); }
    @Override public final void writeFloat(float val) { this.parcel.writeFloat(val); }
    @Override public final void writeDouble(double val) { this.parcel.writeDouble(val); }
    @Override public final void writeString(String val) { this.parcel.writeString(val); }
    @Override public final void writeStrongBinder(IBinder val) { this.parcel.writeStrongBinder(val); }
    @Override public final void writeParcelable(Parcelable p) { this.parcel.writeParcelable(p, 0); }
    /**
     * Booleans travel as an int, 1 or 0; readBoolean treats any nonzero int as true.
     */
    @Override public final void writeBoolean(boolean val) { this.parcel.writeInt(val ? 1 : 0); }
    @Override public final void writeStrongInterface(IInterface val) { this.parcel.writeStrongInterface(val); }
    @Override public final void writeBundle(Bundle val) { this.parcel.writeBundle(val); }
    @Override public final int readInt() { return this.parcel.readInt(); }
    @Override public final long readLong() { return this.parcel.readLong(); }
    @Override public final float readFloat() { return this.parcel.readFloat(); }
    @Override public final double readDouble() { return this.parcel.readDouble(); }
    @Override public final String readString() { return this.parcel.readString(); }
    @Override public final IBinder readStrongBinder() { return this.parcel.readStrongBinder(); }
    /**
     * createByteArray reads the length-prefixed form that Parcel.writeByteArray produces.
     */
    @Override public final byte[] readByteArray() { return this.parcel.createByteArray(); }
    @Override public final CharSequence readCharSequence() { return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel); }
    /**
     * Parcelable and Bundle contents are loaded with this class's class loader.
     */
    @Override public final <T extends Parcelable> T readParcelable() { return this.parcel.readParcelable(getClass().getClassLoader()); }
    @Override public final Bundle readBundle() { return this.parcel.readBundle(getClass().getClassLoader()); }
    @Override public final boolean readBoolean() { return this.parcel.readInt() != 0; }
}
