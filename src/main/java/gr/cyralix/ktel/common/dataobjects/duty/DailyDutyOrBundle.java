/*
 * Holds the code, name and task list shared by daily duties and bundles, and derives display text
 * and totals from the tasks. addNewTask keeps at most one repo, DN, vacation and doctor pass task
 * and re-sorts the list by time after each insert. The getters scan the list, and the totals
 * delegate to static methods of Task, with '-' shown for a zero total. The no-argument constructor
 * leaves all three fields null, so a subclass must set tasks before any other method runs.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.duty.task.Task;
import gr.cyralix.ktel.common.dataobjects.duty.task.TaskTimeComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public abstract class DailyDutyOrBundle implements DataObjectTableRow, Serializable {
	
	private static final long serialVersionUID = -6283303376152865643L;

	protected String      code;
	protected String      name;
	/**
	 * Kept in time order only by addNewTask and sortTasks. Direct assignment by a subclass keeps
	 * whatever order it is given.
	 */
	protected List<Task>  tasks;
	
	
	public DailyDutyOrBundle() {
		
	}
	
	public List<Task> getTasks() {
		return tasks;
	}
	
	public boolean isEmpty() {
		return tasks.isEmpty();
	}

	
	/**
	 * Rejects a repo, DN, vacation or doctor pass task when the list already holds one of that
	 * kind, returning false and leaving the list unchanged. Garage and break tasks are never
	 * refused. On success the list is sorted again, so the new task may not end up last.
	 */
	public boolean addNewTask( Task task ) {
		boolean response = false;
		if( ( !task.isRepo() || !this.hasRepo() ) &&
			( !task.isDN() || !this.hasDN() ) &&
			( !task.isVacation() || !this.hasVacation() ) &&
			( !task.isDoctorPass() || !this.hasDoctorPass() ) ) {
			tasks.add(task);
			sortTasks();
			response = true;
		}
		return response;
	}
	
	public void sortTasks() {
		Collections.sort( tasks, TaskTimeComparator.getComparator() );
	}
	
	public boolean hasRepo() {
		return (this.getRepo() != null);
	}
	
	public Task getRepo() {
		for( Task task : tasks ) {
			if( task.isRepo() ) {
				return task;
			}
		}
		return null;
	}
	
	public boolean hasDN() {
		return (this.getDN() != null);
	}
	
	public Task getDN() {
		// Scans from the end, so with several DN tasks the last one in list order is returned,
		// unlike the other getters, which return the first match.
		for( int i = tasks.size() - 1; i >= 0; i-- ) {
			Task task = tasks.get(i);
			if( task.isDN() ) {
				return task;
			}
		}
		return null;
	}
	
	public boolean hasGarage() {
		return (this.getGarage() != null);
	}
	
	public Task getGarage() {
		for( Task task : tasks ) {
			if( task.isGarage() ) {
				return task;
			}
		}
		return null;
	}
	
	public boolean hasVacation() {
		return (this.getVacation() != null);
	}
	
	public Task getVacation() {
		for( Task task : tasks ) {
			if( task.isVacation() ) {
				return task;
			}
		}
		return null;
	}
	
	public boolean hasDoctorPass() {
		return (this.getDoctorPass() != null);
	}
	
	public Task getDoctorPass() {
		for( Task task : tasks ) {
			if( task.isDoctorPass() ) {
				return task;
			}
		}
		return null;
	}
	
	public List<Task> getBreaks() {
		// A new list is built on each call, so changing it does not change tasks.
		List<Task> breaks = new ArrayList<Task>();
		for( Task task : tasks ) {
			if( task.isBreak() ) {
				breaks.add( task );
			}
		}
		return breaks;
	}
	
	
	///////////////////////////////
	/**V-T-WHOLE DAILY DUTY ONLY*/
	///////////////////////////////
	@Override
	public List<Object> getAsRow() {
		// Two columns: the code, then the full description.
		Vector<Object> vector = new Vector<Object>();
		vector.add(code);
		vector.add(getDescription());
		return vector;
	}
	public List<Object> getAsExtendedRow() {
		// Nine columns in fixed order: code, description, start, end, break, overtime, night time,
		// extra money and total distance without the real and pseudo split.
		Vector<Object> vector = new Vector<Object>();
		vector.add(code);
		vector.add(getDescription());
		vector.add(getStartTimeFormated());
		vector.add(getEndTimeFormated());
		vector.add(getBreakDurationFixedFormated());
		vector.add(getOvertimeFixedFormated());
		vector.add(getNightTimeFormated());
		vector.add(getExtraMoneyFormated());
		vector.add(getDistanceFormated(false));
		return vector;
	}

	public String getDescription() {
		// Each task's code name is followed by one space, so non-empty output ends with a space
		// and no tasks give ''.
		StringBuffer b = new StringBuffer();
		for( Task task : tasks ) {
			b.append(task.getCodeName());
			b.append(' ');
		}
		return b.toString();
	}
	public String getDescriptionWithoutRepo() {
		StringBuffer b = new StringBuffer();
		for( Task task : tasks ) {
			// Repo tasks and zero-duration rides are left out.
			if( !task.isRepo() && !task.isZeroDurationRide() ) {
				b.append(task.getCodeName());
				b.append(' ');
			}
		}
		return b.toString();
	}
	
	public String getRealWorkDurationFixedFormated() {
		// Whole shift length minus the fixed break time, both taken from Task.
		return KtelUtil.formatDurationInMin( Task.getFullShiftDuration( tasks ) - Task.getBreaksDurationFixed( tasks ) );
	}
	
	private String getStartTimeFormated() {
		Task firstRealTask = Task.getFirstRealTask( tasks );
		// Shows '-' when the list has no real task.
		return ( ( (firstRealTask==null) ? "-" : firstRealTask.getStartTimeFormatedWithStartTimeMinutesAdded() ) );
	}
	private String getEndTimeFormated() {
		Task lastRealTask = Task.getLastRealTask( tasks );
		return ( ( (lastRealTask==null) ? "-" : lastRealTask.getEndTimeFormated() ) );
	}
	public int getOvertimeFixed() {
		return Task.getOvertimeFixed( tasks );
	}
	public String getOvertimeFixedFormated() {
		int overtime = getOvertimeFixed();
		// Zero overtime shows as '-' rather than a zero duration, and the break, night time,
		// distance and money columns follow the same rule.
		return ( overtime != 0 ? KtelUtil.formatDurationInMin( overtime ) : "-" );
	}
	
	public int getBreakDurationFixed() {
		return Task.getBreaksDurationFixed( tasks );
	}
	public String getBreakDurationFixedFormated() {
		int breakTime = getBreakDurationFixed();
		return ( breakTime != 0 ? KtelUtil.formatDurationInMin( breakTime ) : "-" );
	}
	
	public int getNightTime() {
		return Task.getRealNightTime( tasks );
	}
	public String getNightTimeFormated() {
		int nightTime = getNightTime();
		return ( nightTime != 0 ? KtelUtil.formatDurationInMin( nightTime ) : "-" );
	}
	
	public String getDistanceFormated() {
		return getDistanceFormated( true );
	}
	public String getDistanceFormated( boolean showAlsoRealAndPseudo ) {
		float realDistance = Task.getRealDistanceSum( tasks );
		float pseudoDistance = Task.getPseudoDistanceSum( tasks );
		// Adds real and pseudo distance. With showAlsoRealAndPseudo the two parts follow in
		// parentheses, so real 10 and pseudo 2 give the formatted 12, then (10+2) in the same
		// format. A zero total gives '-'.
		return ( ( realDistance + pseudoDistance != 0 ) ? ( KtelUtil.formatDistance(realDistance+pseudoDistance) + ( showAlsoRealAndPseudo ? ( " ("+KtelUtil.formatDistance(realDistance)+"+"+KtelUtil.formatDistance(pseudoDistance)+")" ) : "" ) ) : "-" );
	}

	public String getExtraMoneyFormated() {
		// The sum is cast to float before being compared with zero and formatted.
		float extra = (float) Task.getExtraMoneySum( tasks );
		return ( extra != 0 ? KtelUtil.formatPrice(extra) : "-" );
	}
	
	///////////////
	/**GETTERS**/
	///////////////
	
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
	
	
	////////////////////////////////
	/**SETTERS (psevdo-getters)**/
	///////////////////////////////
	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	/////////////////////////////////////////
	/**VIRTUALS * override in extended clas*/
	/////////////////////////////////////////
	public abstract String getDayOrDate();
	/**
	 * Together with getDayOrDate, these are display hooks that each subclass fills in.
	 */
	public abstract String getSeasonName();
	public abstract String getVehicleAndDriver();
}
