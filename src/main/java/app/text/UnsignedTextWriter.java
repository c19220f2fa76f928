/*
 * A JSON Composer that prints bytes, shorts, ints and longs as unsigned decimals, wrapped in
 * quotes when the quoted flag set at construction is true.
 */
package app.text;

public final class UnsignedTextWriter extends kotlinx.serialization.json.internal.Composer {
   public final boolean quoted;

   public UnsignedTextWriter(kotlinx.serialization.json.internal.InternalJsonWriter writer, boolean quoted) {
      super(writer);
      this.quoted = quoted;
   }

   @Override
   public void print(byte value) {
      if (this.quoted) {
         // Masking with 255 reads the byte as unsigned, so (byte) -1 prints as 255, not -1.
         String text = String.valueOf(value & 255);
         this.printQuoted(text);
      } else {
         String text = String.valueOf(value & 255);
         this.print(text);
      }
   }

   @Override
   public void print(int value) {
      if (this.quoted) {
         // Integer.toUnsignedString prints -1 as 4294967295.
         String text = Integer.toUnsignedString(value);
         this.printQuoted(text);
      } else {
         String text = Integer.toUnsignedString(value);
         this.print(text);
      }
   }

   @Override
   public void print(long value) {
      if (this.quoted) {
         // Long.toUnsignedString prints -1L as 18446744073709551615.
         String text = Long.toUnsignedString(value);
         this.printQuoted(text);
      } else {
         String text = Long.toUnsignedString(value);
         this.print(text);
      }
   }

   @Override
   public void print(short value) {
      if (this.quoted) {
         // Masking with 0xFFFF reads the short as unsigned, so (short) -1 prints as 65535.
         String text = String.valueOf(value & '\uffff');
         this.printQuoted(text);
      } else {
         String text = String.valueOf(value & '\uffff');
         this.print(text);
      }
   }
}
