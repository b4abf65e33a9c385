/*
 * Writes tagged fields into an Android Parcel, each preceded by a header holding a field id and
 * the byte length of its data. Fixed-size values use writeSizeHeader with a known size.
 * Variable-size values call writeHeader to reserve a zero length slot, write their data, then
 * patch the slot with writeLengthAt, which must be given the position writeHeader returned. With
 * allowNull, a null value writes a zero-size header; without it, nothing is written and the field
 * is absent.
 */
package app.beacon.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
  public static int startHeader(Parcel parcel) {
    // Opens an outer frame using the fixed field id 0x4F45; pass the returned position to
    // endHeader once all fields are written.
    return writeHeader(parcel, 0x4F45);
  }

  public static void endHeader(Parcel parcel, int start) {
    writeLengthAt(parcel, start);
  }

  public static void writeBoolean(Parcel parcel, int field, boolean value) {
    writeSizeHeader(parcel, field, 4);
    parcel.writeInt(value ? 1 : 0);
  }

  public static void writeBundle(Parcel parcel, int field, Bundle value, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    parcel.writeBundle(value);
    writeLengthAt(parcel, init);
  }

  public static void writeFloat(Parcel parcel, int field, float value) {
    writeSizeHeader(parcel, field, 4);
    parcel.writeFloat(value);
  }

  public static void writeBinder(Parcel parcel, int field, IBinder value, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    parcel.writeStrongBinder(value);
    writeLengthAt(parcel, init);
  }

  public static void writeInt(Parcel parcel, int field, int value) {
    writeSizeHeader(parcel, field, 4);
    parcel.writeInt(value);
  }

  public static void writeIntegerObject(Parcel parcel, int field, Integer value,
                                        boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    writeSizeHeader(parcel, field, 4);
    parcel.writeInt(value);
  }

  public static void writeLong(Parcel parcel, int field, long value) {
    writeSizeHeader(parcel, field, 8);
    parcel.writeLong(value);
  }

  public static void writeParcel(Parcel parcel, int field, Parcel value, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    // Copies the other parcel's bytes from offset 0 through its dataSize, regardless of its
    // current position.
    parcel.appendFrom(value, 0, value.dataSize());
    writeLengthAt(parcel, init);
  }

  public static void writeParcelable(Parcel parcel, int field, Parcelable value, int flag,
                                     boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    value.writeToParcel(parcel, flag);
    writeLengthAt(parcel, init);
  }

  public static void writeString(Parcel parcel, int field, String value, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    parcel.writeString(value);
    writeLengthAt(parcel, init);
  }

  public static void writeStringArray(Parcel parcel, int field, String[] value, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    parcel.writeStringArray(value);
    writeLengthAt(parcel, init);
  }

  public static void writeStringList(Parcel parcel, int field, List<String> value,
                                     boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    parcel.writeStringList(value);
    writeLengthAt(parcel, init);
  }

  public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int field,
                                                                 T[] value, int flag, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    // Layout: the element count, then for each element either an int 0 for null or a
    // length-prefixed body from writeSizedParcelable.
    final int len = value.length;
    parcel.writeInt(len);
    for (int i = 0; i < len; ++i) {
      final T t = value[i];
      if (t == null) {
        parcel.writeInt(0);
      } else {
        writeSizedParcelable(parcel, t, flag);
      }
    }

    writeLengthAt(parcel, init);

  }

  public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int field,
                                                                List<T> value, boolean allowNull) {
    if (value == null) {
      if (allowNull) {
        writeSizeHeader(parcel, field, 0);
      }
      return;
    }

    final int init = writeHeader(parcel, field);
    final int len = value.size();
    parcel.writeInt(len);

    for (int i = 0; i < len; ++i) {
      final Parcelable t = value.get(i);
      if (t == null) {
        parcel.writeInt(0);
      } else {
        // Elements are always written with flag 0, unlike writeParcelableArray, which passes the
        // caller's flag.
        writeSizedParcelable(parcel, t, 0);
      }
    }
    writeLengthAt(parcel, init);
  }

  public static int writeHeader(Parcel parcel, int field) {
    // Upper 16 bits set to all ones mark a header whose length follows as a separate int. The 0
    // written next is that length placeholder, and the returned position is where the data begins.
    parcel.writeInt(field | 0xFFFF0000);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  public static <T extends Parcelable> void writeSizedParcelable(Parcel parcel, T value, int flag) {
    final int init = parcel.dataPosition();
    // The 1 is a placeholder overwritten below with the body's byte length. For example, a body
    // ending 24 bytes after start stores 24 here, and the position is then restored to the end.
    parcel.writeInt(1);
    final int start = parcel.dataPosition();
    value.writeToParcel(parcel, flag);
    final int end = parcel.dataPosition();
    parcel.setDataPosition(init);
    parcel.writeInt(end - start);
    parcel.setDataPosition(end);
  }

  public static void writeLengthAt(Parcel parcel, int init) {
    final int dataPosition = parcel.dataPosition();
    // The length slot is the int just before init. For example, init 8 and a current position of
    // 28 store 20 at offset 4, and writing then resumes at 28.
    parcel.setDataPosition(init - 4);
    parcel.writeInt(dataPosition - init);
    parcel.setDataPosition(dataPosition);
  }

  public static void writeSizeHeader(Parcel parcel, int field, int size) {
    // Sizes below 0xFFFF are packed into the upper half of a single int beside the field id, so
    // field 3 with size 4 becomes 0x00040003. Larger sizes use the two-int form that writeHeader
    // also uses.
    if (size >= 0xFFFF) {
      parcel.writeInt(0xFFFF0000 | field);
      parcel.writeInt(size);
    } else {
      parcel.writeInt(field | (size << 16));
    }
  }
}
