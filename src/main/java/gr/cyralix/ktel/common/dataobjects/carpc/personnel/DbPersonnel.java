/*
 * Maps a personnel record between a database row and insert statements for a given table. The row
 * constructor reads seven named columns into the inherited fields and turns the stored password
 * text into bytes. The two insert builders go the other way: one makes a parameterized query, the
 * other a literal values tuple that follows the shared header. Both turn the password bytes back
 * into text.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.personnel;

import gr.cyralix.ktel.common.dataobjects.pda.Personnel;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyQueryableInterface;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DbPersonnel extends Personnel implements MyQueryableInterface {

	public static String defaultTableName = "personnel";
	
	public DbPersonnel() {
		
	}
	
	public DbPersonnel(MyResultSetRowMap row) {
		super(
			row.getInt("id"),
			row.getString("name"),
			row.getString("loginName"),
			KtelJseUtil.stringToByteArray(row.getString("encryptedPassword")),
			row.getBoolean("isDriver"),
			row.getBoolean("isIssuer"),
			row.getBoolean("isInspector")
		);
	}
	
	/**
	 * Column order here must match the placeholder order in getInsertQuery and the tuple order in
	 * getInsertQueryValues.
	 */
	public static String getInsertQueryHeader(String tableName) {
		return "INSERT INTO `" + tableName + "` (`id`, `name`, `loginName`, `encryptedPassword`, `isDriver`, `isIssuer`, `isInspector`) VALUES"; 
	}
	
	@Override
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery(getInsertQueryHeader(tableName) + " (?, ?, ?, ?, ?, ?, ?)",
				getId(),
				getName(),
				getLoginName(),
				KtelJseUtil.byteArrayToString(getEncryptedPassword()),
				isDriver(),
				isIssuer(),
				isInspector()
			);
	}
	
	@Override
	public String getInsertQueryValues() {
		return
			"("
			+ String.valueOf(getId())
			+ ",'"
			+ KtelJseUtil.strip(getName())
			+ "','"
			+ KtelJseUtil.strip(getLoginName())
			+ "','"
			+ KtelJseUtil.byteArrayToString(getEncryptedPassword())
			+ "',"
			+ String.valueOf(isDriver())
			+ ","
			+ String.valueOf(isIssuer())
			+ ","
			+ String.valueOf(isInspector())
			+ ")";
	}
	
}
