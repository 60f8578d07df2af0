/*
 * An object writes its state to a MySerializator and reads it back in the same order.
 */
package net.norbedor.myserialization.base;

public interface MySerializable {

   void store(MySerializator mySerializator) throws MySerializatorException;
   
   void restore(MySerializator mySerializator) throws MySerializatorException;
   

}
