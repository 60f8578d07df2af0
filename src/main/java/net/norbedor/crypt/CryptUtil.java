package net.norbedor.crypt;

/**
 * Some methods to convert bytes to hex strings.
 *
 */
class CryptUtil {
   /**
    * Disallow instantiation of this class.
    */
   private CryptUtil() {
   }
   
   /**
    * Returns a textual representation of a byte[] - i.e a hex String.
    * @param bytes the byte array
    * @return hexString a hex textual representation
    */
   public static String toHex(byte[] bytes) {
      StringBuffer b = new StringBuffer(bytes.length * 2);
      for (int i=0;i<bytes.length;i++) {
         b.append(toHex(bytes[i]));
      }
      return b.toString();
   }
   
   /**
    * Converts a byte to two hex digits.
    * @param b the byte to convert
    */
   public static String toHex(byte b){
      String h = Integer.toHexString(b & 0xFF);
      if (h.length()==1) h = new StringBuffer("0").append(h).toString();
      return h;
   }
}
