/*
 * Represents a timetable season of one group: its table row plus its bundles, each tied to a day
 * of the week. loadSeasons reads valid seasons together with their bundles. save writes the season
 * as a new row and then each bundle under the new key, first deleting the stored season when the
 * flag says it is to be replaced. searchRideTaskInSeason walks every day's bundles, filters ride
 * tasks by route ends, description and time, merges equal tasks and can report in a dialog where
 * they were found.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.dataobjects.duty.task.BundleTask;
import gr.cyralix.ktel.common.dataobjects.duty.task.RoutePoint;
import gr.cyralix.ktel.common.dataobjects.duty.task.Task;
import gr.cyralix.ktel.common.dataobjects.duty.task.TaskDescriptionComparator;
import gr.cyralix.ktel.common.util.InitialServices;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.KtelSwingUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class Season implements Serializable {
	/**
	 * Tolerance in minutes for the start and end times of a search; checkTaskTime accepts a task
	 * whose time differs by at most this much.
	 */
	private static final int searchTimeRange = 15;

	private static final long serialVersionUID = 7718457301099163823L;

	public static String defaultTableName = "season";

	/**
	 * Decides what save does with the stored row: TO_BE_CLONED inserts a new row and leaves the
	 * old one in place, while TO_BE_REPLACED deletes the old season and its bundles first. Both
	 * constructors start with TO_BE_CLONED.
	 */
	public enum SaveFlag {
		TO_BE_CLONED,
		TO_BE_REPLACED,
		;
	}

	// Values from table

	private int id;
	private int groupId;
	private String code;
	private String name;
	private Date startDate;
	private Date endDate;
	private boolean isValid;

	// Values from other tables

	private List<Bundle> bundles;

	// Flags

	private SaveFlag saveFlag;

	@Deprecated
	public Season(int id, int groupId, String code, String name, Date startDate, Date endDate, boolean isValid) {
		this.id = id;
		this.groupId = groupId;
		this.code = code;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.isValid = isValid;
		this.bundles = new ArrayList<Bundle>(0);

		saveFlag = SaveFlag.TO_BE_CLONED;
	}

	private Season(MyResultSetRowMap map) {
		id = map.getInt("id");
		groupId = map.getInt("groupId");
		code = map.getString("code");
		name = map.getString("name");
		startDate = map.getDate("startDate");
		endDate = map.getDate("endDate");
		isValid = map.getBoolean("isValid");
		bundles = new ArrayList<Bundle>(0);

		saveFlag = SaveFlag.TO_BE_CLONED;
	}

	private void setBundles(List<Bundle> bundles) {
		this.bundles = bundles;
	}

	public void setSaveFlag(SaveFlag saveFlag) {
		this.saveFlag = saveFlag;
	}

	/**
	 * Only rows with isValid=1 of the given group are read, latest startDate first; each season
	 * then loads its bundles with one more query per season.
	 */
	public static List<Season> loadSeasons(int groupId) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
		List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "` WHERE isValid=1 AND groupId=? ORDER BY startDate DESC", groupId);

		List<Season> seasons = new ArrayList<Season>(result.size());
		Season season;

		for (MyResultSetRowMap row : result) {
			season = new Season(row);
			season.setBundles(Bundle.loadBundles(season));

			seasons.add(season);
		}

		return seasons;
	}

	/**
	 * Builds a new list on each call in bundle load order; a day with no bundles gives an empty
	 * list.
	 */
	public List<Bundle> getBundles(MyDayOfWeek dayOfWeek) {
		List<Bundle> dayBundles = new ArrayList<Bundle>();

		for (Bundle b : bundles) {
			if (b.getSeasonDayOfWeek().equals(dayOfWeek)) {
				dayBundles.add(b);
			}
		}

		return dayBundles;
	}

	/**
	 * Replacing deletes by this.id before the insert, so the season gets a new key and the bundles
	 * are saved under that key, not under the old id.
	 */
	public long save() throws SQLException {
		if (saveFlag == SaveFlag.TO_BE_REPLACED) {
			deleteSeason();
		}

		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		long key = dsCommunicator.insert("INSERT INTO `" + defaultTableName + "` SET groupId=?," +
				" code=?, name=?," +
				" startDate=?, endDate=?," +
				" isValid=?",
				true,
				groupId,
				code,
				name,
				new java.sql.Date(this.startDate.getTime()),
				new java.sql.Date(this.endDate.getTime()),
				isValid);

		for (Bundle bundle : bundles) {
			bundle.save(key);
		}

		return key;
	}

	private void deleteSeason() throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		Integer thisId = this.id;

		dsCommunicator.update("DELETE FROM `" + defaultTableName + "` WHERE id=?", thisId);
		// Bundle tasks are deleted before the bundles because their subquery finds bundle ids
		// through seasonId; deleting the bundles first would leave those tasks behind.
		dsCommunicator.update("DELETE FROM `" + BundleTask.defaultTableName + "` WHERE bundleId IN (SELECT id FROM `" + Bundle.defaultTableName + "` WHERE seasonId=?)", thisId);
		dsCommunicator.update("DELETE FROM `" + Bundle.defaultTableName + "` WHERE seasonId=?", thisId);
	}

	public List<Task> searchRideTaskInSeason(
			String departureCode,
			String departureName,
			String destinationCode,
			String destinationName,
			String description,
			boolean withReturn,
			int startTime,
			int endTime,
			JFrame frame,
			boolean showInfoDialog) throws SQLException {

		Set<MyDayOfWeek> days = new HashSet<MyDayOfWeek>();
		Set<String> bundleNames = new HashSet<String>();
		List<Task> tasks = new ArrayList<Task>();

		// A task counts only if it is a ride and passes the route, description and time checks.
		// Its day and bundle code are recorded for every match, even when an equal task is already
		// in the list.
		for (MyDayOfWeek day : MyDayOfWeek.getAllDaysOfWeek()) {
			for (Bundle bundle : getBundles(day)) {
				for (Task task : bundle.getTasks()) {
					if (!task.isRide()
							|| !checkRouteDepartureAndDestination(task.getRouteId(), departureCode, departureName, destinationCode, destinationName, withReturn)
							|| !checkTaskDescription(task, description)
							|| !checkTaskTime(task, startTime, endTime)) {
						continue;
					}

					// Tasks with equal characteristics from different days or bundles are kept
					// once, as the first one found.
					if (findEqualTaskInTasks(tasks, task) == null) {
						tasks.add(task);
					}

					days.add(day);
					bundleNames.add(bundle.getCode());
				}
			}
		}

		Collections.sort(tasks, TaskDescriptionComparator.getComparator());

		if (showInfoDialog) {
			StringBuffer message = new StringBuffer();

			if (!tasks.isEmpty()) {
				message.append("Βρέθηκαν δρομολόγια στις ημέρες:\n");

				// Days and bundle codes come from hash sets, so their order in the message follows
				// neither the week nor the load order.
				for (MyDayOfWeek day : days) {
					message.append(day.toString() + " ");
				}

				message.append("\nΚαι στις δέσμες:\n");

				int count = 0;

				for (String bundleName : bundleNames) {
					message.append(bundleName + " ");

					// A line break follows every 21st bundle code: count reaches 21 on the 21st
					// name, the break is added and count restarts at 0.
					if (++count > 20) {
						count = 0;
						message.append("\n");
					}
				}
			}
			else {
				message.append("Δεν βρέθηκαν δρομολόγια με αυτά τα κριτήρια.");
			}

			KtelSwingUtil.showInfoDialog(frame, message.toString());
		}

		return tasks;
	}

	/**
	 * A bound of zero or less turns that check off. For example, startTime 480 accepts a task at
	 * 470 (difference 10) but not one at 500 (difference 20). The end bound compares start time
	 * plus duration with endTime.
	 */
	private static boolean checkTaskTime(Task task, int startTime, int endTime) {
		return (startTime <= 0 || (Math.abs(task.getTimeOfDayInMinutes() - startTime) <= searchTimeRange))
				&& (endTime <= 0 || (Math.abs(task.getTimeOfDayInMinutes() + task.getDurationInMinutes() - endTime) <= searchTimeRange));
	}

	private static boolean checkRouteDepartureAndDestination(
			int routeId,
			String departureCode,
			String departureName,
			String destinationCode,
			String destinationName,
			boolean withReturn) throws SQLException {

		boolean valid = true;

		// When all four filters are empty, the route is not loaded and every route passes. An
		// empty filter always matches, because contains finds the empty string in any text.
		if (!(departureCode.isEmpty() && departureName.isEmpty() && destinationCode.isEmpty() && destinationName.isEmpty())) {
			List<RoutePoint> nodes = RoutePoint.loadRouteNodePoints(routeId);

			if (nodes.isEmpty()) {
				valid = false;
			}
			else {
				RoutePoint firstNode = nodes.get(0);
				RoutePoint lastNode = nodes.get(nodes.size() - 1);

				// Matching is by substring on the first and last route points, so code 2 matches
				// point ids 2, 12 or 21. With withReturn, the reversed direction is also accepted.
				if (!(contains(String.valueOf(firstNode.getId()), departureCode)
						&& contains(firstNode.getName(), departureName)
						&& contains(String.valueOf(lastNode.getId()), destinationCode)
						&& contains(lastNode.getName(), destinationName))) {
					if (!(withReturn
							&& contains(String.valueOf(firstNode.getId()), destinationCode)
							&& contains(firstNode.getName(), destinationName)
							&& contains(String.valueOf(lastNode.getId()), departureCode)
							&& contains(lastNode.getName(), departureName))) {
						valid = false;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Both sides are upper-cased in the Greek locale, which makes the match case-insensitive for
	 * Greek text.
	 */
	private static boolean contains(String text, String keyword) {
		return text.toUpperCase(InitialServices.greekLocale).contains(keyword.toUpperCase(InitialServices.greekLocale));
	}

	/**
	 * A description that parses as an integer also matches a ride whose route id equals it;
	 * otherwise it is searched as a substring of the task description. An empty description throws
	 * NumberFormatException and then matches every task.
	 */
	private static boolean checkTaskDescription(Task task, String description) {
		try {
			if (task.isRide() && task.getRouteId() == Integer.parseInt(description)) {
				return true;
			}
		}
		catch (NumberFormatException e) {
			// ignore
		}

		return contains(task.getDescription(), description);
	}

	private Task findEqualTaskInTasks(List<Task> tasks, Task task) {
		Task t = null;

		for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext();) {
			t = iterator.next();

			if (t.hasEqualCharacteristicsWith(task)) {
				return t;
			}
		}

		return null;
	}

	public String toString() {
		return "[" + code + "]." + name + " (" + KtelJseUtil.formatShortDate(startDate) + "-" + KtelJseUtil.formatShortDate(endDate) + ")";
	}

	public int getId() {
		return id;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
