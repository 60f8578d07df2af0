/*
 * Supplies random bytes and bounded random integers; MyDigest draws password salts here.
 */
package net.norbedor.crypt;

public interface MyRandom {
   public byte[] generateRandomBytes(int length);
   public int nextInt(int max);
}
