/*
 * An always-empty, read-only list. Its size is zero, adds throw, removals and lookups do nothing,
 * and storing writes only a zero. The shared emptyList instance stands in for an empty result, and
 * subclasses can reach the protected constructor.
 */
package net.norbedor.myserialization.base;

public class MySerializableList implements MySerializable {

   public static final MySerializableList emptyList = new MySerializableList();

   protected MySerializableList() {
   }

   public int size() {
      return 0;
   }

   public void add(Object objectElement) {
      throw new UnsupportedOperationException();
   }

   public void insertElementAt(Object objectElement, int pos) {
      throw new UnsupportedOperationException();
   }

   public void removeElementAt(int pos) {
   }

   public void remove(Object objectElement) {
   }

   public Object elementAt(int pos) {
      return null;
   }

   /**
    * Restoring always fails, so an instance of this class can never be rebuilt from a stream.
    */
   public void restore(MySerializator mySerializator)
   throws MySerializatorException {
      throw new MySerializatorException(
         "A MySerializableList can not be restored");
   }

   public void store(MySerializator mySerializator)
   throws MySerializatorException {
      // The zero is written through storeInt and matches size().
      mySerializator.storeInt(0);
   }

   public String toString() {
      StringBuffer bufString = new StringBuffer();
      bufString.append("MySerializableList:{");
      // A separator is appended after every element except the last. With size zero the loop is
      // skipped and the result is "MySerializableList:{}".
      for (int i = 0; i < size(); i++) {
         bufString.append(elementAt(i));
         if (i != size() - 1) {
            bufString.append(", ");
         }
      }
      bufString.append("}");
      return bufString.toString();
   }

}
