package app.text;

/**
 * Writes every width as unsigned decimal; quoted picks h over f, otherwise the text is the same.
 */
public final class UnsignedTextWriter extends R.b {
   public final boolean quoted;

   public UnsignedTextWriter(P1.m_2 writer, boolean quoted) {
      super(writer);
      this.quoted = quoted;
   }

   @Override
   public void b(byte value) {
      if (this.quoted) {
         String text = String.valueOf(value & 255);
         this.h(text);
      } else {
         String text = String.valueOf(value & 255);
         this.f(text);
      }
   }

   @Override
   public void d(int value) {
      if (this.quoted) {
         String text = Integer.toUnsignedString(value);
         this.h(text);
      } else {
         String text = Integer.toUnsignedString(value);
         this.f(text);
      }
   }

   @Override
   public void e(long value) {
      if (this.quoted) {
         String text = Long.toUnsignedString(value);
         this.h(text);
      } else {
         String text = Long.toUnsignedString(value);
         this.f(text);
      }
   }

   @Override
   public void g(short value) {
      if (this.quoted) {
         String text = String.valueOf(value & '\uffff');
         this.h(text);
      } else {
         String text = String.valueOf(value & '\uffff');
         this.f(text);
      }
   }
}
