/*
 * Represents the duty of one vehicle-driver pair on one date, stored in the daily_duty table with
 * flags that mark it as original plan, change or charge. A duty can be built from a bundle, copied
 * or merged from other duties, created empty, or loaded from a row through loadDailyDuty.
 * loadDailyDuty picks rows by one of four type codes and then attaches that row's tasks. save()
 * first deletes every stored row of each flagged type for the same date and pair, then inserts
 * this duty and has each task save itself against the new key. The task rules and display helpers
 * come from DailyDutyOrBundle.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.dataobjects.duty.task.BundleTask;
import gr.cyralix.ktel.common.dataobjects.duty.task.DailyDutyTask;
import gr.cyralix.ktel.common.dataobjects.duty.task.Task;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DailyDuty extends DailyDutyOrBundle {
	
	private static final long serialVersionUID = 971865452024857282L;

	/**
	 * Type codes passed to loadDailyDuty, loadDailyDutyRows and deleteDaillyDuties to choose which
	 * flag the query filters on. Any other value makes those switches throw a RuntimeException.
	 */
	private static final int     dailyDutyTypeAssigned = 1;
	private static final int     dailyDutyTypeChanged = 2;
	private static final int     dailyDutyTypeCharged = 3;
	/**
	 * Matches rows that are original plan or change, and loadDailyDuty then prefers a change row
	 * over the assigned one.
	 */
	private static final int     dailyDutyTypeChangedOrAssignedIfNotChanged = 4;

	/**
	 * Table name spliced into every SQL statement in this class. It is not final, so changing it
	 * redirects all loads, inserts and deletes.
	 */
	private static String        defaultTableName = "daily_duty";
	
	/**
	 * When true, toString puts the vehicle code in parentheses before the duty code.
	 */
	private boolean       showVehicleOnToString = false;

	/**
	 * Stays 0 for duties built in memory. Only the database constructor fills it, and save() does
	 * not write the inserted key back here.
	 */
	private int           dailyDutyId;
	private MyDate        date;
	private VehicleDriverPair    vehicleDriverPair;
	private int           referencedBundleId; // 0 for non bundles
	/**
	 * The three flags are independent, and save() replaces stored rows for each kind whose flag is
	 * set.
	 */
	private boolean       isOriginalPlan;
	private boolean       isChange;
	private boolean       isCharge;


	/**
	 * Date and vehicle-driver pair are assigned before the loop because generateDailyDutyTask
	 * receives this half-built object. A task that is not a BundleTask is cast to DailyDutyTask
	 * and cloned, so any other Task type raises ClassCastException. dailyDutyId is 0, so the
	 * result is unsaved.
	 */
	public DailyDuty(Bundle bundle, MyDate date, VehicleDriverPair vehicleDriverPair, boolean isOriginalPlan,  boolean isChange,  boolean isCharge) {
		dailyDutyId = 0;
		this.date = date;
		this.vehicleDriverPair = vehicleDriverPair;
		this.referencedBundleId = bundle.getBundleId();
		this.code = bundle.code;
		this.name = bundle.name;
		this.isOriginalPlan = isOriginalPlan;
		this.isChange = isChange;
		this.isCharge = isCharge;
		this.tasks = new ArrayList<Task>(bundle.tasks.size());
		for( Task task : bundle.getTasks() ) {
			if( task instanceof BundleTask ) {
				tasks.add(((BundleTask)task).generateDailyDutyTask(this));
			}
			else {
				tasks.add(((DailyDutyTask)task).cloneDailyDutyTask());
			}
		}
	}

	/**
	 * Copies another duty under new flags. Date and vehicle-driver pair are shared references, not
	 * copies, while tasks are regenerated or cloned exactly as in the bundle constructor.
	 */
	public DailyDuty(DailyDuty dailyDuty, boolean isOriginalPlan, boolean isChange,  boolean isCharge) {
		dailyDutyId = 0;
		this.date = dailyDuty.date;
		this.vehicleDriverPair = dailyDuty.vehicleDriverPair;
		this.referencedBundleId = dailyDuty.referencedBundleId;
		this.code = dailyDuty.code;
		this.name = dailyDuty.name;
		this.isOriginalPlan = isOriginalPlan;
		this.isChange = isChange;
		this.isCharge = isCharge;
		this.tasks = new ArrayList<Task>(dailyDuty.tasks.size());
		for( Task task : dailyDuty.getTasks() ) {
			if( task instanceof BundleTask ) {
				tasks.add(((BundleTask)task).generateDailyDutyTask(this));
			}
			else {
				tasks.add(((DailyDutyTask)task).cloneDailyDutyTask());
			}
		}
	}

	/**
	 * Merges several duties into one unsaved duty. The first duty is copied with its own flags,
	 * then each later duty's code and name are appended with '+' and its tasks are added through
	 * addNewTask. Codes 12 and 7 give '12+7'. A second repo, DN, vacation or doctor pass task is
	 * dropped. An empty list throws IndexOutOfBoundsException from get(0).
	 */
	public DailyDuty( List<DailyDuty> dailyDuties ) {
		this( dailyDuties.get(0), dailyDuties.get(0).isOriginalPlan, dailyDuties.get(0).isChange, dailyDuties.get(0).isCharge );
		for(int i = 1; i < dailyDuties.size(); i++ ) {
			DailyDuty d = dailyDuties.get(i);
			this.code = this.code+"+"+d.getCode();
			this.name = this.name+"+"+d.getName();
			for( Task t : d.getTasks() ) {
				addNewTask(t);
			}
		}
	}


	/**
	 * Blank duty with no bundle, empty code and name and no tasks. loadDailyDuty returns one of
	 * these when no row matches, and isCleanAndEmpty is true for it.
	 */
	public DailyDuty(MyDate date, VehicleDriverPair vehicleDriverPair, boolean isOriginalPlan,  boolean isChange,  boolean isCharge) {
		dailyDutyId = 0;
		this.date = date;
		this.vehicleDriverPair = vehicleDriverPair;
		this.referencedBundleId = 0;
		this.code = "";
		this.name = "";
		this.isOriginalPlan = isOriginalPlan;
		this.isChange = isChange;
		this.isCharge = isCharge;
		this.tasks = new ArrayList<Task>(0);
	}


	
	//DataBase constructor
	private DailyDuty( MyResultSetRowMap map, MyDate date, VehicleDriverPair vehicleDriverPair ) {	
		this.dailyDutyId     = map.getInt("id");
		this.date          = date;
		this.vehicleDriverPair = vehicleDriverPair;
		this.referencedBundleId      = map.getInt("referencedBundleId");
		this.code        = map.getString("code");
		this.name    = map.getString("name");
		this.isOriginalPlan      = map.getBoolean("isOriginalPlan");
		this.isChange         = map.getBoolean("isChange");
		this.isCharge   = map.getBoolean("isCharge");
		// Tasks start empty and are filled afterwards by getDailyDutyFromRow.
		this.tasks = new ArrayList<Task>(0);
	}
		
	/**
	 * Replaces the task list with the given tasks in their given order, without sorting and
	 * without the one-of-a-kind checks of addNewTask.
	 */
	private void setTasks( List<DailyDutyTask> dailyDutyTasks ) {
		this.tasks = new ArrayList<Task>(dailyDutyTasks.size());
		for( DailyDutyTask dailyDutyTask : dailyDutyTasks ) {
			this.tasks.add(dailyDutyTask);
		}		
	}
	
	/**
	 * Returns false when the task is not in the list, with equality following the task's equals.
	 */
	public boolean removeTask( Task task ) {
		return tasks.remove(task);
	}
	
	/**
	 * Marks the code as edited by appending one asterisk. '12' becomes '12*', and a second call
	 * leaves '12*' unchanged. A null or empty code is left as it is.
	 */
	public void setCodeNameDirty() {
		if( code != null && code.length() > 0 && !code.endsWith("*") ) {
			code = code+"*";
		}
	}
	
	/**
	 * Combines this code with another duty's code and leaves the name untouched. '12' with '7'
	 * gives '12+7', '12' with an empty code gives '12*', an empty code with '7' gives '7*', and
	 * two empty or null codes give ''.
	 */
	public void addNewCodeName( DailyDuty newDuty ) {
		boolean goodOldName = false;
		boolean goodNewName = false;
		if( code != null && code.length() > 0 ) {
			goodOldName = true;
		}
		if( newDuty.getCode() != null && newDuty.getCode().length() > 0 ) {
			goodNewName = true;
		}
		if( goodOldName ) {
			if( goodNewName ) {
				code = code+"+"+newDuty.getCode();
			}
			else {
				setCodeNameDirty();
			}
		}
		else { //no good old name
			if( goodNewName ) {
				code = newDuty.getCode();
				setCodeNameDirty();
			}
			else {
				code = "";
			}
		}
	}
	
	/**
	 * Clears the plan and charge flags, so the next save() deletes and replaces only stored change
	 * rows.
	 */
	public void setDutyExclusivelyIsChange() {
		this.isOriginalPlan = false;
		this.isChange = true;
		this.isCharge = false;
	}

	public static DailyDuty loadDailyDutyAssigned( MyDate dutyDate, VehicleDriverPair vehicleDriverPair ) throws SQLException {
		return loadDailyDuty( dutyDate, vehicleDriverPair, dailyDutyTypeAssigned );
	}

	public static DailyDuty loadDailyDutyChanged( MyDate dutyDate, VehicleDriverPair vehicleDriverPair ) throws SQLException {
		return loadDailyDuty( dutyDate, vehicleDriverPair, dailyDutyTypeChanged );
	}

	public static DailyDuty loadDailyDutyCharged( MyDate dutyDate, VehicleDriverPair vehicleDriverPair ) throws SQLException {
		return loadDailyDuty( dutyDate, vehicleDriverPair, dailyDutyTypeCharged );
	}
	
	/**
	 * Returns the stored change duty when one exists, otherwise the assigned one, or a new empty
	 * original-plan duty when neither is stored.
	 */
	public static DailyDuty loadDailyDutyChangedOrAssignedIfNotChanged( MyDate dutyDate, VehicleDriverPair vehicleDriverPair ) throws SQLException {
		return loadDailyDuty( dutyDate, vehicleDriverPair, dailyDutyTypeChangedOrAssignedIfNotChanged );
	}

	/**
	 * Never returns null. When no row matches, it returns a new empty duty flagged for the
	 * requested type, and the combined type falls back to original plan. Several rows print a
	 * warning and the first one is used. A single row is loaded with its tasks.
	 */
	private static DailyDuty loadDailyDuty( MyDate dutyDate, VehicleDriverPair vehicleDriverPair, int dailyDutyType ) throws SQLException {
		List<MyResultSetRowMap> result = loadDailyDutyRows( dutyDate, vehicleDriverPair, dailyDutyType );
		DailyDuty dailyDuty;
		if( result.isEmpty() ) {
			switch (dailyDutyType) {
				case dailyDutyTypeAssigned:{
					dailyDuty = new DailyDuty( dutyDate, vehicleDriverPair, true, false, false );
				} break;
				case dailyDutyTypeChanged:{
					dailyDuty = new DailyDuty( dutyDate, vehicleDriverPair, false, true, false );
				} break;
				case dailyDutyTypeCharged:{
					dailyDuty = new DailyDuty( dutyDate, vehicleDriverPair, false, false, true );
				} break;
				case dailyDutyTypeChangedOrAssignedIfNotChanged:{
					dailyDuty = new DailyDuty( dutyDate, vehicleDriverPair, true, false, false );
				} break;
				default:{
					throw new RuntimeException("Wrong dailyDutyType:"+dailyDutyType);
				}
			}
		}
		else if( result.size() > 1 ) {
			switch (dailyDutyType) {
				case dailyDutyTypeAssigned:
				case dailyDutyTypeChanged: 
				case dailyDutyTypeCharged: {
					// The query has no ORDER BY, so the first row is whichever one the database
					// returns first.
					System.out.println("Warning: more than one equal dd found for "+dutyDate+" and "+vehicleDriverPair);
					dailyDuty = getDailyDutyFromRow( result.get(0), dutyDate, vehicleDriverPair );					
				} break;
				case dailyDutyTypeChangedOrAssignedIfNotChanged: {
					//return the first change dd or if no changes exist return the first (assigned) dd 
					for( MyResultSetRowMap row : result ) {
						dailyDuty = getDailyDutyFromRow( row, dutyDate, vehicleDriverPair );
						if( dailyDuty.isChange() ) {
							return dailyDuty;
						}
					}
					System.out.println("Warning: more than one equal dd found for "+dutyDate+" and "+vehicleDriverPair);
					dailyDuty = getDailyDutyFromRow( result.get(0), dutyDate, vehicleDriverPair );					
				} break;
				default:{
					throw new RuntimeException("Wrong dailyDutyType:"+dailyDutyType);
				}
			}
		}
		else {
			dailyDuty = getDailyDutyFromRow( result.get(0), dutyDate, vehicleDriverPair );
		}			
		return dailyDuty;
	}
	
	private static DailyDuty getDailyDutyFromRow( MyResultSetRowMap row, MyDate dutyDate, VehicleDriverPair vehicleDriverPair ) throws SQLException {
		DailyDuty dailyDuty = new DailyDuty( row, dutyDate, vehicleDriverPair );
		// The duty must exist before its tasks load, because loadDailyDutyTasks is given the duty
		// itself.
		dailyDuty.setTasks( DailyDutyTask.loadDailyDutyTasks( dailyDuty ) );
		return dailyDuty;		
	}
	
	/**
	 * Selects all rows for the date and vehicle-driver pair whose flag matches the type code. The
	 * date is converted to java.sql.Date for the date column.
	 */
	private static List<MyResultSetRowMap> loadDailyDutyRows( Date dutyDate, VehicleDriverPair vehicleDriverPair, int dailyDutyType ) throws SQLException {
		String extraFilter;
		switch (dailyDutyType) {
			case dailyDutyTypeAssigned:{
				 extraFilter = " AND isOriginalPlan=1";
			} break;
			case dailyDutyTypeChanged:{
				extraFilter = " AND isChange=1";
			} break;
			case dailyDutyTypeCharged:{
				extraFilter = " AND isCharge=1";
			} break;
			case dailyDutyTypeChangedOrAssignedIfNotChanged:{
				extraFilter = " AND (isOriginalPlan=1 OR isChange=1)";
			} break;
			default:{
				throw new RuntimeException("Wrong dailyDutyType:"+dailyDutyType);
			}
		}
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
		// Date and ids are bound as parameters. Only the table name and the fixed filter text are
		// concatenated.
		List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `"+defaultTableName+"` WHERE date=? AND vehicleId=? AND driverId=?"+extraFilter,
				new java.sql.Date( dutyDate.getTime() ),
				vehicleDriverPair.getVehicleId(),
				vehicleDriverPair.getDriverId()
		);
		return result;
	}
	
	public static void saveMultipleDailyDutyLists( List<List<DailyDuty>> dailyDutyLists, boolean originalPlanning ) throws SQLException {
		for( List<DailyDuty> dailyDutyList : dailyDutyLists ) {
			saveDailyDutyList( dailyDutyList, originalPlanning );
		}		
	}
	
	/**
	 * During original planning every duty is saved, and a warning is logged for any duty that
	 * lacks the plan flag or also carries a change or charge flag. Otherwise only duties flagged
	 * as change are saved and the rest are skipped.
	 */
	public static void saveDailyDutyList( List<DailyDuty> dailyDutyList, boolean originalPlanning ) throws SQLException {
		for( DailyDuty dailyDuty : dailyDutyList ) {
			if( originalPlanning ) {
				if( !( dailyDuty.isOriginalPlan() && !( dailyDuty.isChange() || dailyDuty.isCharge() ) ) ) {
					MyLogger.getDefaultLogger().warning( "Warning: Saving dd ("+dailyDuty.toString()+") that is NOT exclusively originalPlan, while originalPlanning", null, false );
				}
			}
			else if( !dailyDuty.isChange() ) {
				continue;
			}
			dailyDuty.save();
		}
	}
	
	/**
	 * For each flag set, all stored rows of that type for the same date and pair are deleted
	 * first. A duty with only the plan flag that is clean and empty is not inserted, so saving it
	 * just clears the stored plan. Every task must be a DailyDutyTask, and each task saves itself
	 * with the key returned by the insert.
	 */
	public void save() throws SQLException {
		if( this.isOriginalPlan() ) {
			deleteDaillyDuties(dailyDutyTypeAssigned);
		}
		if( this.isChange() ) {
			deleteDaillyDuties(dailyDutyTypeChanged);
		}
		if( this.isCharge() ) {
			deleteDaillyDuties(dailyDutyTypeCharged);
		}
		if( this.isChange() || this.isCharge() || !this.isCleanAndEmpty() ) {
			MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
			long key = dsCommunicator.insert(
					"INSERT INTO `"+defaultTableName+"` SET date=?, vehicleId=?, driverId=?, referencedBundleId=?, code=?, name=?, isOriginalPlan=?, isChange=?, isCharge=?",
					true,
					new java.sql.Date( date.getTime() ),
					vehicleDriverPair.getVehicleId(),
					vehicleDriverPair.getDriverId(),
					referencedBundleId,
					code,
					name,
					isOriginalPlan,
					isChange,
					isCharge
			);
			for( Task task : tasks ) {
				((DailyDutyTask) task).save(key);
			}
		}
	}
	
	/**
	 * Each matching row's tasks are deleted before the row itself, so no task row is left pointing
	 * at a removed duty id.
	 */
	private void deleteDaillyDuties( int dailyDutyType ) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
		List<MyResultSetRowMap> result = loadDailyDutyRows( date, vehicleDriverPair, dailyDutyType );
		for( MyResultSetRowMap map : result ) {
			Integer dailyDutyToDeleteId = map.getInt("id");
			dsCommunicator.update(
					"DELETE FROM `"+DailyDutyTask.defaultTableName+"` WHERE dailyDutyId=?",
					dailyDutyToDeleteId
			);
			dsCommunicator.update(
					"DELETE FROM `"+defaultTableName+"` WHERE id=?",
					dailyDutyToDeleteId
			);
		}
	}

	public void setVehicleDriverPair( VehicleDriverPair vehicleDriverPair ) {
		this.vehicleDriverPair = vehicleDriverPair;
	}
	
	/**
	 * True only when code and name are empty strings and there are no tasks. Code and name must
	 * not be null here.
	 */
	public boolean isCleanAndEmpty() {
		return ( code.isEmpty() && name.isEmpty() && isEmpty() );
	}
	
	///////////////////////////
	/////**GETTER METHODS*/////
	///////////////////////////

	public int getDailyDutyId() {
		return dailyDutyId;
	}

	public MyDate getDate() {
		return date;
	}

	public VehicleDriverPair getVehicleDriverPair() {
		return vehicleDriverPair;
	}
	
	public int getReferencedBundleId() {
		return referencedBundleId;
	}
	
	public boolean isOriginalPlan() {
		return isOriginalPlan;
	}

	public boolean isChange() {
		return isChange;
	}

	public boolean isCharge() {
		return isCharge;
	}


	@Override
	public String toString() {
		return this.toString( true, true, true );
	}
	
	public void setShowVehicleOnToString(boolean showVehicleOnToString) {
		this.showVehicleOnToString = showVehicleOnToString;
	}
	public boolean getShowVehicleOnToString() {
		return showVehicleOnToString;
	}
	
	public String toString( boolean showRepo, boolean showCode, boolean showDescription ) {
		// The pieces in order are: a repo marker, or three spaces when there is no repo so lines
		// align; the vehicle code if enabled; the code in brackets when non-empty; and the task
		// description without repo tasks and zero-duration rides.
		return ( showRepo ? ( hasRepo() ? "\u03A1 " : "   " ) : "" ) + ( showVehicleOnToString ? "("+vehicleDriverPair.getVehicleCode()+")" : "" ) +
				( showCode ? ( code.length()>0 ? "["+code+"] " : "" ) : "" ) + ( showDescription ? getDescriptionWithoutRepo() : "" );
		
	}


	@Override
	public String getDayOrDate() {
		return date.toString();
	}


	/**
	 * Always empty for daily duties; getDayOrDate carries the date instead.
	 */
	@Override
	public String getSeasonName() {
		return "";
	}


	@Override
	public String getVehicleAndDriver() {
		return vehicleDriverPair.toString();
	}
	
}
