package gr.cyralix.ktel.common.dataobjects.pda;

import java.io.ByteArrayOutputStream;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Data object that hold a file update for the pda (i.e. an upgrade)
 */
public class PdaFileUpdate implements MySerializable {

    /**
     * Predefined instance used in labelling invalid PdaFileUpdates.
     */
    public static PdaFileUpdate invalidPdaFileUpdate = new PdaFileUpdate();

    /**
     * Validity flag for the current instance.
     */
    private boolean valid = false;

    /**
     * the new version.
     */
    private int version;

    /**
     * the file data.
     */
    private byte[] data;

    /**
     * Unlike the other data objects, a no-argument instance starts invalid, so it stores only a
     * false flag.
     */
    public PdaFileUpdate() {
    	valid = false;
    }

    public PdaFileUpdate(int version, byte[] data) {
    	this.valid = true;
        this.version = version;
        this.data = data;
    }

    /**
     * This method is used from MySerializator API.
     *
     * @param in the input stream
     * @throws MySerializatorException
     *      when an error occurs over
     *      input stream resources
     */
    public void restore(MySerializator in) throws MySerializatorException {
        this.valid = in.restoreBoolean();
    	if(valid){
	        this.version = in.restoreInt();
	        int dataSize = in.restoreInt();
	        // A negative size is rejected before it is used as a buffer capacity or as the loop
	        // bound.
	        if(dataSize < 0){
	            throw new IllegalStateException("Invalid data size: " + dataSize);
	        }
	        // Capacity is capped at one chunk, so a large declared size does not reserve memory up
	        // front.
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream(
	                Math.min(dataSize, MySerializator.MAXIMUM_BYTE_ARRAY_SIZE));
	        byte[] dataPart;
	        // the data arrives in chunks of at most MAXIMUM_BYTE_ARRAY_SIZE bytes
	        for(int i=0; i<dataSize; i += dataPart.length){
	            dataPart = in.restoreByteArray();
	            // An empty chunk would never advance the loop, and an oversized one would run past
	            // the declared size, so both abort the read.
	            if(dataPart == null || dataPart.length == 0
	                    || dataPart.length > dataSize - i){
	                throw new IllegalStateException("Invalid data chunk at offset " + i);
	            }
	            buffer.write(dataPart, 0, dataPart.length);
	        }
	        data = buffer.toByteArray();
    	}
    }

    /**
     * This method is used from MySerializator API.
     *
     * @param out the output stream
     * @throws MySerializatorException
     *      when an error occurs over
     *      output stream resources
     */
    public void store(MySerializator out) throws MySerializatorException {
    	out.storeBoolean(valid);
    	if(valid){
	    	out.storeInt(version);
	        out.storeInt(data.length);
	        byte[] dataPart;
	        // Splits the data into chunks of at most MAXIMUM_BYTE_ARRAY_SIZE. With a limit of
	        // 1000, 2500 bytes go as 1000, 1000 and 500. Empty data writes the size 0 and no
	        // chunks, which restore reads back as an empty array.
	        for(int i=0; i<data.length;){
	            int restDataSize = data.length - i;
	            if(restDataSize > MySerializator.MAXIMUM_BYTE_ARRAY_SIZE){
	                dataPart = new byte[MySerializator.MAXIMUM_BYTE_ARRAY_SIZE];
	            }else{
	                dataPart = new byte[restDataSize];
	            }
	            System.arraycopy(data, i, dataPart, 0, dataPart.length);
	            i += dataPart.length;
	            out.storeByteArray(dataPart);
	        }
    	}
    }

    public boolean isValid() {
		return valid;
	}

	public int getVersion() {
        return version;
    }

    public byte[] getData() {
        return data;
    }
}
