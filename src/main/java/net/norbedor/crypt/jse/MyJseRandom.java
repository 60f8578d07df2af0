/*
 * Implements MyRandom over one SecureRandom held by a single eagerly created instance, reached
 * only through getSingleton because the constructor is private. The main method prints one fresh
 * 16-byte key twice: once converted by KtelJseUtil, and once as signed byte values in braces, with
 * a trailing comma.
 */
package net.norbedor.crypt.jse;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.security.SecureRandom;

import net.norbedor.crypt.MyRandom;

public class MyJseRandom implements MyRandom {
   private static MyRandom singleton = new MyJseRandom();
   
   private SecureRandom random;
   
   private MyJseRandom() {
      this.random = new SecureRandom();
   }
   public static MyRandom getSingleton() {
      return singleton;
   }
   
   public byte[] generateRandomBytes(int length) {
      byte[] bytes = new byte[length];
      random.nextBytes(bytes);
      return bytes;
   }
   public int nextInt(int n) {
      // Returns 0 up to n minus 1; SecureRandom throws if n is not positive.
      return random.nextInt(n);
   }
   
   public static void main(String[] args) {
      int keyLength = 16;
      MyRandom myRandom = getSingleton();
      byte[] keyBytes = myRandom.generateRandomBytes(keyLength);
      
      System.out.println("\"" + KtelJseUtil.byteArrayToString(keyBytes) + "\"");
      System.out.print("{");
         for(byte value : keyBytes) {
            System.out.print(value + ",");            
         }
      System.out.println("}");
      
   }
}
