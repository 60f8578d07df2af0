package net.norbedor.crypt;

/**
 * RC4 Encryption algorithm. <p>
 * Be sure to pass the "discardFirst0x400" boolean flag to the Constructor to
 * remove the 1st 1024 state iterations of the RC4 algorithm (something 
 * Alleged RC4 and RC4 differ in, beware Interop).
 */
public class RC4{
	
	/** The 1st x index used by the RC4 algorithm. */
	private int x = 0;
	/** The 2nd y index used by the RC4 algorithm. */
	private int y = 0;
	/** The state array used by the RC4 algorithm. */
	private byte[] state = new byte[256];
	
	/**
	 * Instantiates a RC4 Object, and sets the specified Key.
	 * @param key the encryption/decryption Key
	 * @param discardFirst0x400 set this flag to discard the first 1024 state iterations of the RC4 algorithm
	 */
	public RC4(byte[] key, boolean discardFirst0x400){
		setKey(key);
		if(discardFirst0x400)
			skip(0x400);
	}
	private void setKey(final byte[] key){
		
		int counter=0;
		
		for(counter=0;counter<256;counter++){
			state[counter] = (byte)counter;
		}
		
		int keyindex=0;
		int stateindex=0;
		
		for(counter=0;counter<256;counter++){
			final byte temp = state[counter];
			stateindex=(stateindex + key[keyindex] + temp) & 0xFF;
			
			final byte swap = state[stateindex];		
			state[stateindex] = temp;
			state[counter]=swap;
			
			keyindex++;
			if(keyindex>=key.length){
				keyindex=0;
			}
			
		}
	}
	public void skip(final long size){	
		long i = 0;
		while(i<size){
			encrypt((byte)0);
			i++;
		}
	}
	
	public void encrypt(final byte[] src,final int srcOff,byte[] dest,final int destOff,final int len){
	
		final int end = srcOff+len;
		
		int si=srcOff;
		int di=destOff;
		
		while(si<end){
			dest[di]=encrypt(src[si]);

			si++;
			di++;
		}
	}
	
	public byte encrypt(final byte src){
		
		x=(x+1) & 0xFF;
		final byte sx = state[x];
		y=(y+sx) & 0xFF;
		
		final byte sy = state[y];
		state[y] = sx;
		state[x] = sy;

		return (byte)((src^state[(sx+sy) & 0xFF]) & 0xFF);
	}
	
}
