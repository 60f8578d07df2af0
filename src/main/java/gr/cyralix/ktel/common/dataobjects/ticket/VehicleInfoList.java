package gr.cyralix.ktel.common.dataobjects.ticket;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Class that holds the codes and ids of all the vehicles that exist in the data source.
 */
public class VehicleInfoList implements MySerializable {
	
	/** An invalid instance of VehicleInfoList. */
	public static VehicleInfoList invalidList;
  static {
    invalidList = new VehicleInfoList();
    invalidList.valid = false;
  }
  
  /** False only for the invalid instance or when restored as invalid. */
  private boolean valid;
    
  /** The vehicle ids. */
  private List<Integer> ids;
  /** The map used to map each vehicle id to its corresponding code. */
  private Map<Integer,String> codeFromIdMap;
  
  /** The map used to map each vehicle code to its corresponding id. */
  private Map<String,Integer> idFromCodeMap;


	public VehicleInfoList() {
    valid = true;
    
    // 512 is only an initial capacity; the collections grow past it.
    ids = new Vector<Integer>(512);
    codeFromIdMap = new Hashtable<Integer,String>(512);
    idFromCodeMap = new Hashtable<String,Integer>(512);    
	}
	
	public VehicleInfoList(MyDataSourceCommunicator dsCommunicator) throws SQLException {
    valid = true;
    
    ids = new Vector<Integer>(512);
    codeFromIdMap = new Hashtable<Integer,String>(512);
    idFromCodeMap = new Hashtable<String,Integer>(512);
		
    loadAllVehicleInfo(dsCommunicator);
	}
  
  public boolean isValid() {
    return valid;
  }
  
  /** Returns the id corresponding to the given code; if not found, the code parsed as a number, or zero. **/
  public int getIdFromCode(String code) {
    // An unknown code that parses as a number is taken as the id; any other unknown code gives 0,
    // the same result as a code "0".
    Integer id = (Integer)idFromCodeMap.get(code);
		if (id!=null) {
			return id.intValue();
		}
		else {
      try {
        return Integer.parseInt(code);
      }
      catch (NumberFormatException ex) {
        return 0;
      }
		}      
	}

  /** Returns the code corresponding to the given id, or the id as text if not found. **/
  public String getCodeFromId(int id) {
    String code = (String)codeFromIdMap.get(id);
		if (code==null) {
			// An unknown id comes back as its decimal text, e.g. 42 gives "42".
			code = String.valueOf(id);
		}
    return code;
	}

  /**
   * A known code is returned unchanged. An unknown numeric code is treated as an id and turned
   * into that vehicle's code, or its plain decimal form, e.g. "007" gives "7". Any other code is
   * returned unchanged.
   */
  public String fixCode(String code) {
    Integer id = (Integer)idFromCodeMap.get(code);
    if (id==null) {
      try {
        code = getCodeFromId(Integer.parseInt(code));
      }
      catch (NumberFormatException ex) {
      }
    }
    return code;
  }
  
  public void loadAllVehicleInfo(MyDataSourceCommunicator dsCommunicator) throws SQLException {
		// The select runs before the clear, so an SQLException leaves the previous data in place.
		List result = dsCommunicator.select("SELECT id,code FROM vehicle");
		//clear the current data
		ids.clear();
		codeFromIdMap.clear();
		idFromCodeMap.clear();
		MyResultSetRowMap resultMap;
		Integer id;
		String code;
		for (Iterator i=result.iterator(); i.hasNext(); ) {
			resultMap = (MyResultSetRowMap)i.next();
			id = resultMap.getInt("id");
			code = resultMap.getString("code");
      // With duplicate codes the last row wins in idFromCodeMap while ids keeps every row; a null
      // code or id makes Hashtable throw NullPointerException.
      ids.add(id);
			codeFromIdMap.put(id,code);
			idFromCodeMap.put(code,id);
		}
	}	

  public void restore(MySerializator serializator) throws MySerializatorException {
    valid = serializator.restoreBoolean();
    if (valid) {
      // An invalid flag leaves the existing contents untouched.
      ids.clear();
      codeFromIdMap.clear();
      idFromCodeMap.clear();
      Integer id;
      String code;
      // The count is read once, then one id and code pair per entry, matching store.
      for (int nSize=serializator.restoreInt(), x=0; x<nSize; x++) {
        id = serializator.restoreInt();
        code = serializator.restoreString();     
        ids.add(id);
        codeFromIdMap.put(id,code);
			  idFromCodeMap.put(code,id);        
      }      
    }
  }
  
  public void store(MySerializator serializator) throws MySerializatorException {
    serializator.storeBoolean(valid);
    if (valid) {      
      // Entries are written in the order of ids, so restore rebuilds the same order.
      serializator.storeInt(ids.size());
      for (Integer i:ids) {
        serializator.storeInt(i);
        serializator.storeString(codeFromIdMap.get(i));
      }
    }
  }
}
