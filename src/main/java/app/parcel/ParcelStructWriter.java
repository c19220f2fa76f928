package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import app.collection.TypeResolverBindings;

public final class ParcelStructWriter extends BackgroundConfigSerializer {

    public final Parcel parcel;

    public final int startPosition;

    public final int endPosition;

    public final String indent;

    public final SparseIntArray fieldPositions = new SparseIntArray();

    public int position;

    public int currentFieldId = -1;

    public int currentFieldNumber = -1;

    public ParcelStructWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new TypeResolverBindings(0), new TypeResolverBindings(0), new TypeResolverBindings(0));
    }

    public ParcelStructWriter(Parcel parcel, int startPosition, int endPosition, String indent, TypeResolverBindings typeCollectors, TypeResolverBindings nameCollectors, TypeResolverBindings descriptions) {
        super(typeCollectors, nameCollectors, descriptions);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    @Override
    public final ParcelStructWriter createNested() {
        int startPosition = this.parcel.dataPosition();

        int endPosition;
        if (this.position == this.startPosition) {
            endPosition = this.endPosition;
        } else {
            endPosition = this.position;
        }

        String indent = this.indent + "  ";

        return new ParcelStructWriter(this.parcel, startPosition, endPosition, indent, this.typeCollectors, this.nameCollectors, this.descriptions);
    }

    // Walks the field headers (size, id) until the requested id is found or passed.
    @Override
    public final boolean seekField(int fieldId) {
        while (this.position < this.endPosition) {
            if (this.currentFieldNumber == fieldId) {
                return true;
            }

            String currentFieldNumber = String.valueOf(this.currentFieldNumber);
            String requestedFieldId = String.valueOf(fieldId);
            if (currentFieldNumber.compareTo(requestedFieldId) > 0) {
                return false;
            }

            this.parcel.setDataPosition(this.position);

            int fieldSize = this.parcel.readInt();
            this.currentFieldNumber = this.parcel.readInt();
            this.position = this.position + fieldSize;
        }

        return this.currentFieldNumber == fieldId;
    }

    // Writes the size of the previous field into its header, then starts a new header.
    @Override
    public final void beginField(int fieldId) {
        if (this.currentFieldId >= 0) {
            int position = this.fieldPositions.get(this.currentFieldId);

            int currentPosition = this.parcel.dataPosition();

            this.parcel.setDataPosition(position);
            this.parcel.writeInt(currentPosition - position);
            this.parcel.setDataPosition(currentPosition);
        }

        this.currentFieldId = fieldId;

        this.fieldPositions.put(this.currentFieldId, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(this.currentFieldId);
    }
}
