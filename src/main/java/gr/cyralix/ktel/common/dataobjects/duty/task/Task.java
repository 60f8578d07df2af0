/*
 * Holds one scheduled duty item and turns it into display labels and table rows. Each item has a
 * start minute-of-day and a duration, and is either a ride on a route or, when isRide is false,
 * typed by otherTaskTypeId. Static helpers work on a whole shift's list. The first and last
 * countable tasks bound the span, with 15 extra minutes before a qualifying first task. Garage and
 * loss time is subtracted and breaks are weighted, giving overtime and minutes outside the
 * 360–1320 window. Every isX check requires isRide false, so a ride's otherTaskTypeId is ignored.
 * Subclasses supply withIssuer.
 */
package gr.cyralix.ktel.common.dataobjects.duty.task;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.duty.DataObjectTableRow;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Describes a task that has a time of day and duration. Child class introduces
 * characteristic.
 * 
 */
public abstract class Task implements DataObjectTableRow, Serializable {

    /**
     * Values for otherTaskTypeId. TASK_TYPE_RIDE set on a task whose isRide is false is a separate
     * case: its labels carry a leading asterisk.
     */
    public static final int TASK_TYPE_RIDE = 1;
    public static final int TASK_TYPE_STANDBY = 2;
    public static final int TASK_TYPE_REPO = 3;
    public static final int TASK_TYPE_DN = 4;
    public static final int TASK_TYPE_BREAK_INSIDE = 5;
    public static final int TASK_TYPE_BREAK_OUTSIDE = 6;
    public static final int TASK_TYPE_AGKAZE = 7;
    public static final int TASK_TYPE_GARAGE = 8;
    public static final int TASK_TYPE_LOSS = 9;
    public static final int TASK_TYPE_VACATION = 10;
    public static final int TASK_TYPE_DOCTOR_PASS = 11;
    public static final int TASK_TYPE_OTHER = 12;

    /**
     * Daytime bounds in minutes from midnight, 360 and 1320. getNightTime counts only shift
     * minutes falling outside them.
     */
    private final static int startDayTime = 6 * 60;
    private final static int endDayTime = (6 + 16) * 60;
    /**
     * Minutes of preparation counted before the first task of a shift, unless that task is standby
     * or other.
     */
    private final static int BEFORE_START_TIME_MINUTES = 15;
    private static final long serialVersionUID = 8370873050101220074L;

    protected boolean isBundleTask = true;
	protected String description;
	protected int timeOfDayInMinutes;
	protected int durationInMinutes;
	protected boolean isNonCountable;
	protected float realDistance;
	protected float pseudoDistance;
	protected boolean isRide;
	protected int routeId;
	protected String routeName;
	protected String routeCode;
	protected String routeDescription;
	protected double extraMoney;
	protected int otherTaskTypeId;
	
	/**
	 * Route name, code and description start as empty strings rather than null. Only setRoute
	 * fills them.
	 */
	protected Task(String description, int timeOfDayInMinutes, int durationInMinutes, 
	        boolean isNonCountable, float realDistance, float pseudoDistance, boolean isRide, 
	        int routeId, double extraMoney, int otherTaskTypeId) {
		this.description = description;
		this.timeOfDayInMinutes = timeOfDayInMinutes;
		this.durationInMinutes = durationInMinutes;
		this.isNonCountable = isNonCountable;
		this.realDistance = realDistance;
		this.pseudoDistance = pseudoDistance;
		this.isRide = isRide;
		this.routeId = routeId;
		this.routeName = "";
		this.routeCode = "";
		this.routeDescription = "";
		this.extraMoney = extraMoney;
		this.otherTaskTypeId = otherTaskTypeId;

	}
	
	/**
	 * The overload takes description, name and code in that order, so the arguments are reordered
	 * here.
	 */
	public void setRoute(Route route) {
	    setRoute(route.getDescription(), route.getName(), route.getCode());
	}
	
	protected void setRoute(String routeDescription, String routeName, String routeCode) {
	    // An empty or blank description adopts the route description. A description that is
	    // already set is kept and only the route fields change.
	    if (description == null || description.trim().length() == 0) {
            description = routeDescription;
        }
        this.routeDescription = routeDescription;
        this.routeName = routeName;
        this.routeCode = routeCode;
	}
	
	public String getStartTimeFormated() {
        return KtelUtil.formatTimeOfDayInMin(timeOfDayInMinutes);
    }

	public String getStartTimeFormatedWithStartTimeMinutesAdded() {
	    // Example: a ride at 420 (07:00) shows 405 (06:45); standby and other tasks show their
	    // plain start.
	    return useStartTimeMinutes() ? 
	            KtelUtil.formatTimeOfDayInMin(timeOfDayInMinutes - BEFORE_START_TIME_MINUTES) : getStartTimeFormated();
    }
		
	public String getEndTimeFormated() {
	    return KtelUtil.formatTimeOfDayInMin(timeOfDayInMinutes + durationInMinutes);
	}
	
	public String getDurationFormated() {
	    return KtelUtil.formatDurationInMin(durationInMinutes);
	}
	
	public String getDistanceFormated() {
	    // Zero total gives "-". Otherwise the total is followed by real+pseudo in parentheses.
	    float distance = realDistance + pseudoDistance;
	    return (distance == 0) ? "-" : KtelUtil.formatDistance(distance) + " (" + 
	            KtelUtil.formatDistance(realDistance) + "+" + KtelUtil.formatDistance(pseudoDistance) + ")";
	}

	public String getFullDescription() {
	    // Rides show the description alone. Other tasks prefix their type label and add ":
	    // description" only when it is non-empty. The description must not be null on that branch,
	    // since length() is called on it.
	    return isRide ? description : getTaskTypeName() + (description.length() > 0 ? ": " + description : "");
	}

	public String getTaskTypeName() {
	    return getTaskTypeName(isRide, otherTaskTypeId, isNonCountable);
	}
	
	/**
	 * Rides are split only on isNonCountable. Non-rides switch on the type id, and standby, agkaze
	 * and other also vary with isNonCountable. Any id outside the constants yields the asterisked
	 * unknown label.
	 */
	public static String getTaskTypeName(boolean isRide, int otherTaskTypeId, boolean isNonCountable) {
	    String typeName;
	    if (isRide) {
	        typeName = isNonCountable ? "Δρομ(ΜΗ ΜΕΤΡ)" : "Δρομολόγιο";
	    } else {
	        switch (otherTaskTypeId) {
	            case TASK_TYPE_BREAK_INSIDE:
	                typeName = "Διάλειμμα εντός";
	                break;
	            case TASK_TYPE_BREAK_OUTSIDE:
	                typeName = "Διάλειμμα εκτός";
	                break;
	            case TASK_TYPE_REPO:
	                typeName = "Ρεπό";
	                break;
	            case TASK_TYPE_DN:
	                typeName = "Διανυκτέρευση";
	                break;
	            case TASK_TYPE_GARAGE:
	                typeName = "Γκαράζ";
	                break;
	            case TASK_TYPE_LOSS:
	                typeName = "Απώλεια";
	                break;
	            case TASK_TYPE_VACATION:
	                typeName = "Άδεια";
	                break;
	            case TASK_TYPE_DOCTOR_PASS:
	                typeName = "Ελεύθερος Ιατρού";
	                break;
                case TASK_TYPE_RIDE:
                    typeName = "*Δρομολόγιο";
                    break;
	            case TASK_TYPE_STANDBY:
                    typeName = isNonCountable ? "Επιφ(ΜΗ ΜΕΤΡ)" : "Επιφυλακή";
                    break;
                case TASK_TYPE_AGKAZE:
                    typeName = isNonCountable ? "Αγκ(ΜΗ ΜΕΤΡ)" : "Αγκαζέ";
                    break;
	            case TASK_TYPE_OTHER:
	                typeName = isNonCountable ? "Άλλη(ΜΗ ΜΕΤΡ)" : "Άλλη υπηρεσία";
	                break;
                default:
                    typeName = "*Άγνωστο";
                    break;
            }
	    }
	    return typeName;
	}
	
    public String getCodeName() {

        // Prefix is the start time plus a dot. Standby instead uses the start-end range, and
        // several types use no time at all.
        String startEndTimeFormated = getStartTimeFormated() + "-" + getEndTimeFormated();
        String prefix = getStartTimeFormated() + ".";
        String durationFormated = "(" + getDurationFormated() + ")";
        String generated;
        if (isRide) {
            // A ride whose description is missing or was copied from the route by setRoute shows
            // the route code. An explicit differing description is shown instead.
            generated = (description == null || description.isEmpty() || description.equals(routeDescription)) ? 
                    prefix + routeCode : prefix + description;
        } else {
            switch (otherTaskTypeId) {
                case TASK_TYPE_REPO:
                    generated = "*Ρεπό";
                    break;
                case TASK_TYPE_DN:
                    generated = "ΔΙΑΝΥΚΤΕΡΕΥΣΗ"; // no time stamps
                    break;
                case TASK_TYPE_GARAGE:
                    generated = "ΓΚΑΡΑΖ" + durationFormated; // no time stamps
                    break;
                case TASK_TYPE_LOSS:
                    generated = prefix + "ΑΠΩΛΕΙΑ" + durationFormated;
                    break;
                case TASK_TYPE_BREAK_INSIDE:
                    generated = prefix + "ΔΙΑΛ" + durationFormated;
                    break;
                case TASK_TYPE_BREAK_OUTSIDE:
                    generated = prefix + "ΔΙΑΛ.ΕΚΤ" + durationFormated;
                    break;
                case TASK_TYPE_STANDBY:
                    generated = startEndTimeFormated + "ΕΠΙΦ";
                    break;
                case TASK_TYPE_VACATION:
                    generated = "ΑΔΕΙΑ"; // no time stamps
                    break;
                case TASK_TYPE_DOCTOR_PASS:
                    generated = "Ε.Ι."; // no time stamps
                    break;
                case TASK_TYPE_OTHER:
                    generated = prefix + (description == null || description.isEmpty() ? "ΑΛΛΗ" : description);
                    break;
                case TASK_TYPE_RIDE:
                    generated = prefix + "*Δρομολόγιο";
                    break;
                case TASK_TYPE_AGKAZE:
                    generated = prefix + "ΑΓΚΑΖΕ" + 
                            ((description == null || description.isEmpty()) ? "" : "(" + description + ")");
                    break;
                default:
                    generated = prefix + "*Άγνωστο" + durationFormated;
                    break;
            }
        }
        return generated;
    }

	public String getIssuerName() {
        return "";
    }
    
	@Override
	public List<Object> getAsRow() {
		Vector<Object> row = new Vector<Object>();
		// Types without a meaningful time span show dashes in the three time columns. Garage is in
		// this list but not in the extended row's.
		if (isRepo() || isDN() || isGarage() || isVacation() || isDoctorPass()) {
            row.add("-");
            row.add("-");
            row.add("-");
        } else {
            row.add(getStartTimeFormated());
            row.add(getEndTimeFormated());
            row.add(getDurationFormated());
        }
		row.add(getFullDescription());
        return row;
	}
	
	/**
	 * Same layout as getAsRow plus distance and extra-money columns. Garage rows keep their times
	 * here.
	 */
	public List<Object> getAsExtendedRow() {
	    Vector<Object> row = new Vector<Object>();
	    if (isRepo() || isDN() || isVacation() || isDoctorPass()) {
	        row.add("-");
	        row.add("-");
	        row.add("-");
	    } else {
	        row.add(getStartTimeFormated());
	        row.add(getEndTimeFormated());
	        row.add(getDurationFormated());
	    }
	    row.add(getFullDescription());
	    row.add(getDistanceFormated());
	    row.add(getExtraMoneyFormated());
	    return row;
	}
	
	/**
	 * Returns {start, end} in minutes, or an empty array when no task counts as real. Example:
	 * first real ride at 420 and last real task ending at 930 give {405, 930}.
	 */
	private static int[] getFullShiftStartAndEndTime(List<Task> tasks) {
	    Task lastTask = getLastRealTask(tasks);
	    Task firsTask = getFirstRealTask(tasks);
	    int[] startEndTime;
	    if (lastTask != null && firsTask != null) {
            int startTime = firsTask.timeOfDayInMinutes;
            if (firsTask.useStartTimeMinutes()) {
                startTime -= BEFORE_START_TIME_MINUTES;
            }
            int endTime = lastTask.timeOfDayInMinutes + lastTask.durationInMinutes;
            startEndTime = new int[] { startTime, endTime };
        } else {
            startEndTime = new int[0];
        }
	    return startEndTime;
	}
	
	public static int getFullShiftDuration(List<Task> tasks) {
	    int[] startEndTime = getFullShiftStartAndEndTime(tasks);
	    // Span minus all garage and loss minutes, which are taken from every task in the list,
	    // countable or not. Example: {405, 930} with a 30-minute garage gives 495.
	    return startEndTime.length != 0 ? 
	            startEndTime[1] - startEndTime[0] - getGarageOrLossDuration(tasks) : 0;
	}
	
	public static int getOvertimeFixed(List<Task> tasks) {
	    // Work time is the full shift minus weighted breaks, and only minutes above 480 count.
	    // Example: 525 span, no breaks, gives 45. Span 495 with a 20-minute inside break and a
	    // 30-minute outside break gives 495-20-15=460, so 0.
	    int fullShiftDuration = getFullShiftDuration(tasks);
        int breaksDurationFixed = getBreaksDurationFixed(tasks);
        // TODO get full hours instead of 8 (hard coded)
        int workHours = fullShiftDuration - breaksDurationFixed;
        return workHours > 480 ? workHours - 480 : 0;
	}
	
	// standby and other tasks do not get the minutes before start
	private boolean useStartTimeMinutes() {
        return !isStandby() && !isOther();
    }
		
	public static int getBreaksDurationFixed(List<Task> tasks) {
	    int breakDuration = 0;
	    for (Task task : tasks) {
            breakDuration += task.getBreakDurationFixed();
        }
	    return breakDuration;
	}
	
	/**
	 * Inside breaks count in full and outside breaks count half. Integer division drops odd
	 * minutes, so 25 gives 12. Rides and other types give 0.
	 */
	private int getBreakDurationFixed() {
	    int breakDuration = 0;
        if (!isRide) {
            if (otherTaskTypeId == TASK_TYPE_BREAK_INSIDE) {
                breakDuration = durationInMinutes;
            } else if (otherTaskTypeId == TASK_TYPE_BREAK_OUTSIDE) {
                breakDuration = durationInMinutes / 2;
            }
        }
        return breakDuration;
	}
	
    public static int getGarageOrLossDuration(List<Task> tasks) {
        int losses = 0;
        for (Task task : tasks) {
            losses += task.getGarageOrLossDuration();
        }
        return losses;
    }
	
    private int getGarageOrLossDuration() {
        // Only non-ride garage and loss tasks contribute their duration.
        return (!isRide && (otherTaskTypeId == TASK_TYPE_GARAGE || otherTaskTypeId == TASK_TYPE_LOSS)) ? 
                durationInMinutes : 0;
    }
	
	/**
	 * Uses the same span as the duration, including the preparation minutes, so an early
	 * preparation can add night minutes. An empty span gives 0.
	 */
	public static int getRealNightTime(List<Task> tasks) {
	    int nightTime = 0;
        int[] startEndTime = getFullShiftStartAndEndTime(tasks);
        if (startEndTime.length != 0) {
            nightTime = getNightTime(startEndTime[0], startEndTime[1]);
        }
	    return nightTime;
	}
	
	/**
	 * The list need not be sorted. The earliest start wins, and on equal starts the first one met
	 * in the list is kept.
	 */
	public static Task getFirstRealTask(List<Task> tasks) {
	    Task firstRealTask = null;
	    for (Task task : tasks) {
            if (task.isRealTask()) {
                if (firstRealTask == null) {
                    firstRealTask = task;
                } else if (task.timeOfDayInMinutes < firstRealTask.timeOfDayInMinutes) {
                    firstRealTask = task;
                }
            }
        }
	    return firstRealTask;
	}
	
    /**
     * Picks the latest end, start plus duration. The >= means that on equal ends the later entry
     * in the list wins.
     */
    public static Task getLastRealTask(List<Task> tasks) {
        Task lastRealTask = null;
        for (Task task : tasks) {
            if (task.isRealTask()) {
                if (lastRealTask == null) {
                    lastRealTask = task;
                } else if (task.timeOfDayInMinutes + task.durationInMinutes >= 
                        lastRealTask.timeOfDayInMinutes + lastRealTask.durationInMinutes) {
                    lastRealTask = task;
                }
            }
        }
        return lastRealTask;
    }
    
    private static int getNightTime(int firstTaskStartTime, int lastTaskEndTime) {
        int result = 0;
        // A span wholly before 360 or wholly from 1320 on counts entirely as night. A span inside
        // the window counts nothing. Otherwise both edges are added: 300 to 1380 gives 60 + 60 =
        // 120.
        if (lastTaskEndTime <= startDayTime || firstTaskStartTime >= endDayTime) {
            result = lastTaskEndTime - firstTaskStartTime;
        } else if (!(firstTaskStartTime >= startDayTime && lastTaskEndTime <= endDayTime)) {
            if (firstTaskStartTime <= startDayTime) {
                result += startDayTime - firstTaskStartTime;
            }
            if (lastTaskEndTime >= endDayTime) {
                result += lastTaskEndTime - endDayTime;
            }
        }
        return result;
    }

    private boolean isRealTask() {
        boolean isRealTask = false;
        // Non-countable tasks never count. Rides always do, and among other types only ride,
        // agkaze, other and standby define the shift span.
        if (!isNonCountable) {
            if (isRide) {
                isRealTask = true;
            } else {
                switch (otherTaskTypeId) {
                    case TASK_TYPE_RIDE:
                    case TASK_TYPE_AGKAZE:
                    case TASK_TYPE_OTHER:
                    case TASK_TYPE_STANDBY:
                        isRealTask = true;
                        break;
                    case TASK_TYPE_BREAK_INSIDE:
                    case TASK_TYPE_BREAK_OUTSIDE:
                    case TASK_TYPE_REPO:
                    case TASK_TYPE_DN:
                    case TASK_TYPE_GARAGE:
                    case TASK_TYPE_LOSS:
                    case TASK_TYPE_DOCTOR_PASS:
                    case TASK_TYPE_VACATION:
                    default:
                        break;
                }
            }
        }
        return isRealTask;
    }

	public String getExtraMoneyFormated() {
	    // Narrowed to float before the zero test and formatting.
	    float extraMoney = (float) getExtraMoney();
        return (extraMoney == 0) ? "-" : KtelUtil.formatPrice(extraMoney);
    }

	/**
	 * Plain sums over every task, non-countable ones included. An empty list gives 0.
	 */
	public static float getRealDistanceSum(List<Task> tasks) {
	    float total = 0;
	    for (Task task : tasks) {
            total += task.getRealDistance();
        }
	    return total;
	}

    public static float getPseudoDistanceSum(List<Task> tasks) {
        float total = 0;
        for (Task task : tasks) {
            total += task.getPseudoDistance();
        }
        return total;
    }

	public static double getExtraMoneySum(List<Task> tasks) {
	    double total = 0;
        for (Task task : tasks) {
            total += task.getExtraMoney();
        }
        return total;
    }

	public abstract boolean withIssuer();
	
	public boolean isRepo() {
	    return !isRide && otherTaskTypeId == TASK_TYPE_REPO;
	}
	
    public boolean isDN() {
        return !isRide && otherTaskTypeId == TASK_TYPE_DN;
    }
	
    public boolean isAgkaze() {
        return !isRide && otherTaskTypeId == TASK_TYPE_AGKAZE;
    }
    
    public boolean isBreak() {
        return !isRide && (otherTaskTypeId == TASK_TYPE_BREAK_INSIDE || otherTaskTypeId == TASK_TYPE_BREAK_OUTSIDE);
    }
    
	public boolean isStandby() {
		return !isRide && otherTaskTypeId == TASK_TYPE_STANDBY;
	}
	
	public boolean isGarage() {
        return !isRide && otherTaskTypeId == TASK_TYPE_GARAGE;
    }
	
	public boolean isVacation() {
        return !isRide && otherTaskTypeId == TASK_TYPE_VACATION;
    }
	
	public boolean isDoctorPass() {
        return !isRide && otherTaskTypeId == TASK_TYPE_DOCTOR_PASS;
    }
	
	public boolean isOther() {
        return !isRide && otherTaskTypeId == TASK_TYPE_OTHER;
    }
	
    public boolean isZeroDurationRide() {
        // A ride counts here when its duration is zero or negative.
        return isRide() && getDurationInMinutes() <= 0;
    }
    
	public boolean hasEqualCharacteristicsWith(Task t) {
		// Rides must match by routeId and other tasks by type id. Then description, time,
		// duration, countability, distances and money must all be exactly equal. Route name, code
		// and description are not compared, and this description must be non-null.
		return ( isRide ?
				( t.isRide == true && routeId == t.routeId) : 
				( t.isRide == false && otherTaskTypeId == t.otherTaskTypeId) ) &&
				( description.equals(t.description) &&
				  timeOfDayInMinutes == t.timeOfDayInMinutes &&
				  durationInMinutes == t.durationInMinutes &&
				  isNonCountable == t.isNonCountable &&
				  realDistance == t.realDistance &&
				  pseudoDistance == t.pseudoDistance &&
				  extraMoney == t.extraMoney );
	}

	public String getDescription() {
        return description;
    }

	public int getTimeOfDayInMinutes() {
        return timeOfDayInMinutes;
    }
		
	public int getDurationInMinutes() {
        return durationInMinutes;
    }

	public boolean isNonCountable() {
        return isNonCountable;
    }

	public float getRealDistance() {
        return realDistance;
    }

	public float getPseudoDistance() {
        return pseudoDistance;
    }

	public boolean isRide() {
        return isRide;
    }

	public int getRouteId() {
        return routeId;
    }

	public String getRouteName() {
        return routeName;
    }

	public String getRouteCode() {
        return routeCode;
    }
    
	public String getRouteDescription() {
        return routeDescription;
    }

	public double getExtraMoney() {
        return extraMoney;
    }

	public void setDescription(String description) {
        this.description = description;
    }

	public void setRealDistance(float realDistance) {
        this.realDistance = realDistance;
    }

	public void setPseudoDistance(float pseudoDistance) {
        this.pseudoDistance = pseudoDistance;
    }

	public void setExtraMoney(double extraMoney) {
        this.extraMoney = extraMoney;
    }

	public void setTimeOfDayInMinutes(int timeOfDayInMinutes) {
        this.timeOfDayInMinutes = timeOfDayInMinutes;
    }
	
	public void setDurationInMinutes(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }
	
	public void setNonCountable(boolean isNonCountable) {
        this.isNonCountable = isNonCountable;
    }
}
