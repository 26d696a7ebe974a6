/*
 * Holds the Schedule entries from one Schedules element, plus its name attribute, and answers
 * navigation queries over their level paths. parse adds one Schedule per child element in document
 * order. filter lists the distinct choices one level below a selected parent, and find locates the
 * first entry whose path begins with the given level names. Both queries walk the list in order,
 * so earlier entries win ties.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Schedules extends ArrayList<Schedule>
{
    /**
     * The name attribute of the Schedules element. It is null until parse runs or when the
     * attribute is absent, and toString returns it.
     */
    private String name;

    Schedules()
    {
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // Must be called with the parser on a Schedules start tag. It returns at the matching end
        // tag and leaves the parser there for the caller's loop.
        parser.require(XmlPullParser.START_TAG, ScheduleLoader.getNamespace(), "Schedules");

        this.name = parser.getAttributeValue(null, "name");

        while(parser.next() != XmlPullParser.END_DOCUMENT)
        {
            switch(parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    if(ScheduleLoader.isNamespace(parser.getNamespace())
                            && "Schedule".equals(parser.getName()))
                    {
                        // Schedule.parse consumes the whole element, so its children never reach
                        // this loop.
                        Schedule schedule = new Schedule(this);
                        schedule.parse(parser);
                        this.add(schedule);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if(ScheduleLoader.isNamespace(parser.getNamespace())
                            && "Schedules".equals(parser.getName()))
                    {
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Returns null when level is 5 or when the parent has fewer filled levels than level.
     * Otherwise it returns a new list of the entries whose levels 1 to level-1 equal the parent's,
     * keeping the first entry for each distinct name at level. Example: with parent path A > B and
     * level 3, the entries A > B > X, A > B > Y and A > B > X give X and Y. For level 1 the prefix
     * loop does not run, so the parent is not read and each distinct level 1 name appears once.
     */
    public Schedules filter(Schedule parent, int level)
    {
        Schedules filterResult = null;

        Schedules filteredSchedules = new Schedules();

        if(level != 5 && (parent == null || parent.getDepth() >= level))
        {
            for(Schedule schedule : this)
            {
                boolean include = true;

                // checkLevel n compares level n-1, so for level 3 the loop checks levels 1 and 2.
                for(int checkLevel = 2; checkLevel <= level; checkLevel++)
                {
                    String match = null;
                    String test = null;

                    switch(checkLevel)
                    {
                        case 2:
                            match = parent.getLevel1();
                            test = schedule.getLevel1();
                            break;
                        case 3:
                            match = parent.getLevel2();
                            test = schedule.getLevel2();
                            break;
                        case 4:
                            match = parent.getLevel3();
                            test = schedule.getLevel3();
                            break;
                        default:
                            match = parent.getLevel4();
                            test = schedule.getLevel4();
                    }

                    // The comparison is exact and case-sensitive, and the first mismatch drops the
                    // entry.
                    if(match.equals(test) == false)
                    {
                        include = false;
                        break;
                    }
                }

                if(include)
                {
                    // Only one entry per distinct name at this level
                    if(filteredSchedules.hasMatchAtLevel(schedule, level) == false)
                        filteredSchedules.add(schedule);
                }
            }

            filterResult = filteredSchedules;
        }

        return filterResult;
    }

    /**
     * Reports whether any entry already in this list has the same name at the given level as the
     * given entry.
     */
    private boolean hasMatchAtLevel(Schedule schedule, int level)
    {
        for(Schedule searchSchedule : this)
        {
            String match = null;
            String test = null;

            switch(level)
            {
                case 1:
                    match = schedule.getLevel1();
                    test = searchSchedule.getLevel1();
                    break;
                case 2:
                    match = schedule.getLevel2();
                    test = searchSchedule.getLevel2();
                    break;
                case 3:
                    match = schedule.getLevel3();
                    test = searchSchedule.getLevel3();
                    break;
                case 4:
                    match = schedule.getLevel4();
                    test = searchSchedule.getLevel4();
                    break;
                case 5:
                    match = schedule.getLevel5();
                    test = searchSchedule.getLevel5();
                    break;
            }

            if(match.equals(test) == true)
                return true;
        }

        return false;
    }

    /**
     * Builds a probe entry from up to five level names, storing null for null or empty ones, and
     * returns what findMatch finds. Names past the fifth are ignored, and a null or empty name
     * ends the probe's depth there, so later names are not compared. Example: find("Kitchen", "",
     * "Tap") matches on "Kitchen" alone.
     */
    public Schedule find(String ... levels)
    {
        Schedule schedule = new Schedule(this);

		if(levels.length > 0)
		{
			if(levels[0] != null && StringUtils.isNullOrEmpty(levels[0]) == false)
				schedule.setLevel1(levels[0]);
			else
				schedule.setLevel1((String)null);
		}

		if(levels.length > 1)
		{
			if(levels[1] != null && StringUtils.isNullOrEmpty(levels[1]) == false)
				schedule.setLevel2(levels[1]);
			else
				schedule.setLevel2((String)null);
		}

		if(levels.length > 2)
		{
			if(levels[2] != null && StringUtils.isNullOrEmpty(levels[2]) == false)
				schedule.setLevel3(levels[2]);
			else
				schedule.setLevel3((String)null);
		}

		if(levels.length > 3)
		{
			if(levels[3] != null && StringUtils.isNullOrEmpty(levels[3]) == false)
				schedule.setLevel4(levels[3]);
			else
				schedule.setLevel4((String)null);
		}

		if(levels.length > 4)
		{
			if(levels[4] != null && StringUtils.isNullOrEmpty(levels[4]) == false)
				schedule.setLevel5(levels[4]);
			else
				schedule.setLevel5((String)null);
		}

        return findMatch(schedule);
    }

    private Schedule findMatch(Schedule schedule)
    {
        // With no names the depth is 0, so the first entry in the list is returned, or null if the
        // list is empty.
        int depth = schedule.getDepth();

        for(Schedule searchSchedule : this)
        {
            // Entries shallower than the probe are skipped because they cannot hold every
            // requested level.
            if(depth <= searchSchedule.getDepth())
            {
                boolean match = true;

                // Compares levels 1 to depth and returns the first entry whose prefix matches,
                // even if that entry goes deeper than the probe. Example: a probe of "Kitchen"
                // returns the first entry that starts with Kitchen, such as Kitchen > Sink > Tap.
                for(int level = 1; level <= depth; level++)
                {
                    String test = null;
                    String levelName = null;

                    switch(level)
                    {
                        case 1:
                            test = schedule.getLevel1();
                            levelName = searchSchedule.getLevel1();
                            break;
                        case 2:
                            test = schedule.getLevel2();
                            levelName = searchSchedule.getLevel2();
                            break;
                        case 3:
                            test = schedule.getLevel3();
                            levelName = searchSchedule.getLevel3();
                            break;
                        case 4:
                            test = schedule.getLevel4();
                            levelName = searchSchedule.getLevel4();
                            break;
                        case 5:
                            test = schedule.getLevel5();;
                            levelName = searchSchedule.getLevel5();
                            break;
                    }

                    if(test.equals(levelName) == false)
                    {
                        match = false;
                        break;
                    }
                }

                if(match)
                    return searchSchedule;
            }
        }

        return null;
    }
}
