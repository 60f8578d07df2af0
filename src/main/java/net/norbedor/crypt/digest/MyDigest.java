package net.norbedor.crypt.digest;

import net.norbedor.crypt.MyRandom;

/**
 * Salted MD5 password digests.
 * <p>
 * - The Length of the Salt is 4.<br>
 * - The Length of the MD5Digest is 16.<br>
 * (There fore the stored digest will be 20 bytes long)
 * </p>
 */
public class MyDigest {
   
   private MyDigest(){
   }
   
   /**
    * This method will create a strong byte[] (the MD5 digest of the UTF-8
    * encoded password) that can be used to create a SecretKey.
    * @return a StrongByteArray
    */
   public static byte[] passwordStringToStrongByteArray(String password){
      MD5 md5 = new MD5();
      try {
         md5.update(password.getBytes("UTF-8"));
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      return md5.digest();
   }
   
   /**
    * The result byte[] has length = seedSize + md5Digest.length.
    */
   public static byte[] digestPassword(byte[] password, MyRandom myRandom){
      return digestPassword(myRandom.generateRandomBytes(seedSize),password);
   }
   /**
    * The result array contains the seed at the start positions and
    * the digest at the rest of the bytes.
    */
   private static byte[] digestPassword(byte[] seed, byte[] password){
      MD5 md5 = new MD5();
      md5.update(seed,0,seed.length);
      md5.update(password,0,password.length);
      byte[] d = md5.digest();
      
      byte[] result = new byte[seed.length+d.length];
      int i;
      for(i=0;i<seed.length;i++){
         result[i]=seed[i];
      }
      for(i=0;i<d.length;i++){
         result[seed.length+i]=d[i];
      }
      return result;
   }
   
   /**
    * The Length of the Salt.
    */
   private final static int seedSize = 4;

   /**
    * Verify that the specified password matches the specified salted digest.
    */
   public static boolean verifyDigestedPassword(byte[] password,byte[] digestedPassword){
      boolean valid = false;

      byte[] seed = new byte[seedSize];
      int i;
      for(i=0;i<seed.length;i++){
         seed[i] = digestedPassword[i];
      }
            
      byte[] res = digestPassword(seed,password);
      if(res.length==digestedPassword.length){
         for(i=0;i<res.length;i++){
            if(res[i]!=digestedPassword[i]){
               return valid;
            }
         }
         valid = true;
      }    
      return valid;
   }
   
   public static int generatePositiveIntegerDigestCode(int[] data, byte[] key, int maxDigits){
		MD5 md5 = new MD5();
		
		for(int i=0;i<data.length;i++){
			md5.update(intToByteArray(data[i]));
		}
		md5.update(key);
		
		byte[] d = md5.digest();
		
      int number = byteArrayToInt(d);
      if(number<0) number = (int)(-(long)number % (int)Math.pow(10, maxDigits));
      
      return number % (int)Math.pow(10, maxDigits);
	}
   private static byte[] intToByteArray(int i) {
      byte[] b = new byte[4];
      b[0] = (byte)(i & 0xFF);
      b[1] = (byte)((i >> 8) & 0xFF);
      b[2] = (byte)((i >> 16) & 0xFF);
      b[3] = (byte)((i >> 24) & 0xFF);
      return b;
    }
   private static int byteArrayToInt(byte[] b){
      return (b[0] & 0xFF) | 
      ((b[1] & 0xFF) << 8) |
      ((b[2] & 0xFF) << 16) |
      ((b[3] & 0xFF) << 24);
    }
}
