/*
 * Loads and saves the bundles of one season, each a named and coded group of tasks tied to a day
 * of the week. loadBundles reads every bundle row for a season sorted by code, then loads and
 * attaches the tasks of each bundle. save inserts the bundle row and saves each task against the
 * id the insert returns, so tasks are only written after their bundle exists.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.dataobjects.duty.task.BundleTask;
import gr.cyralix.ktel.common.dataobjects.duty.task.Task;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class Bundle extends DailyDutyOrBundle {
	
	private static final long serialVersionUID = 8190530780443646073L;
	private int bundleId;
	private Season season;
	private MyDayOfWeek seasonDayOfWeek;

	public static String defaultTableName = "season_bundle";
		
	@Deprecated
	public Bundle(int bundleId, Season season, MyDayOfWeek seasonDayOfWeek, String code, String name) {
		this.bundleId = bundleId;
		this.season = season;
		this.seasonDayOfWeek = seasonDayOfWeek;
		this.code = code;
		this.name = name;
		tasks = new ArrayList<Task>(0);
	}

	private Bundle(MyResultSetRowMap resultSetRow, Season season) {
		bundleId = resultSetRow.getInt("id");
		this.season = season;
		// The day is stored as a number counted from Sunday and mapped through MyDayOfWeek.getDay.
		seasonDayOfWeek = MyDayOfWeek.getDay(resultSetRow.getInt("dayOfWeekFromSunday"));
		code = resultSetRow.getString("code");
		name = resultSetRow.getString("name");
		tasks = new ArrayList<Task>(0);
	}
	
	private void setTasks(List<BundleTask> tasks) {
		// Copies the BundleTask entries into a new List of Task, since the inherited tasks field
		// holds the wider type.
		this.tasks = new ArrayList<Task>(tasks.size());
		for (BundleTask bundleTask : tasks) {
			this.tasks.add(bundleTask);
		}
	}
	
	public static List<Bundle> loadBundles(Season season) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
		List<MyResultSetRowMap> resultSet = dsCommunicator.select("SELECT * FROM `"+defaultTableName+"` WHERE seasonId=? ORDER BY code ASC", season.getId());
		List<Bundle> bundles = new ArrayList<Bundle>(resultSet.size());
		for (MyResultSetRowMap resultSetRow : resultSet) {
			Bundle bundle = new Bundle(resultSetRow, season);
			// Tasks are loaded with one extra query per bundle, after the bundle is built so the
			// loader can use its data.
			List<BundleTask> tasks = BundleTask.loadBundleTasks(bundle);
			bundle.setTasks(tasks);
			bundles.add(bundle);
		}
		return bundles;
	}
	
	public long save(long seasonId) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
		// The returned id of the new row is used for the task rows; this object's bundleId field
		// is left unchanged.
		long newBundleId = dsCommunicator.insert("INSERT INTO `"+defaultTableName+"` SET seasonId=?, dayOfWeekFromSunday=?, code=?, name=?"
				, true, seasonId, this.seasonDayOfWeek.getId(), this.code, this.name);
		for (Task task : tasks) {
			((BundleTask)task).save(newBundleId);
		}
		return newBundleId;
	}

	public int getBundleId() {
		return bundleId;
	}

	public MyDayOfWeek getSeasonDayOfWeek() {
		return seasonDayOfWeek;
	}
	
	@Override
	public String getDayOrDate() {
		return this.seasonDayOfWeek.toString();
	}
	
	@Override
	public String getVehicleAndDriver() {
		return "";
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A non-empty code is shown as a prefix, so code A12 with description X gives "[A12] X",
		// while an empty code gives only "X".
		if (this.code.length() > 0) {
			builder.append('[');
			builder.append(this.code);
			builder.append(']');
			builder.append(' ');
		}
		builder.append(this.getDescription());
		return builder.toString();
	}
	
	@Override
	public String getSeasonName() {
		return season.toString();
	}
}
