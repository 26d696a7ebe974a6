/*
 * Holds one schedule entry read from XML: a path of up to five level names with matching image
 * files, flags for raising a repair, inspection or enquiry, and trade, SOR, description, contract,
 * priority and location settings. parse fills the fields from a pull parser positioned on a
 * Schedule start tag and returns at the matching end tag, so the enclosing Schedules parser
 * resumes right after it. getDepth counts the filled leading levels. buildPath here and the
 * lookups in Schedules use that count to limit how many levels they read.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Schedule
{
	private String id;
	
	/**
	 * Level names form a path from level1 downward. A gap ends the path, so getDepth, and
	 * everything built on it, ignores the levels after the first null or empty one.
	 */
	private String level1;
	private String level2;
	private String level3;
	private String level4;
	private String level5;
	private String level1ImageFile;
	private String level2ImageFile;
	private String level3ImageFile;
	private String level4ImageFile;
	private String level5ImageFile;
	private boolean raiseRepair;
	private boolean raiseInspection;
	private boolean raiseEnquiry;

    private String trade;
    private String sor;

    private String description;

	private String contract;
	private String priority;
    private boolean locationRequired;
	private String locationDataList;

	/**
	 * The list that created this entry, set once by the constructor.
	 */
	private Schedules schedules;

	/**
	 * Package-private, so only classes in this package create entries; Schedules passes itself
	 * both when parsing and when building a probe in find.
	 */
	Schedule(Schedules schedules)
	{
	    this.schedules = schedules;
	}

	@Override
	public String toString()
	{
		return "Doorstep Schedule ID " + this.id;
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// Throws unless the current event is a Schedule start tag. getNamespace returns null, and
		// XmlPullParser.require skips the namespace check when given null.
		parser.require(XmlPullParser.START_TAG, ScheduleLoader.getNamespace(), "Schedule");

		// Child elements are matched by name alone, and nextText consumes each one through its end
		// tag. Unknown elements are stepped over event by event, so known names nested inside them
		// are still read.
		while(parser.next() != XmlPullParser.END_DOCUMENT)
		{
			switch(parser.getEventType())
			{
				case XmlPullParser.START_TAG:
					// Each recognised child overwrites its field, so a repeated element keeps its
					// last value. Absent elements leave strings null and flags false.
					// Boolean.valueOf yields true only for "true" in any letter case, so values
					// such as "yes" or "1" become false.
					if("Contract".equals(parser.getName()))
						this.contract = parser.nextText();
					else
					if("Description".equals(parser.getName()))
						this.description = parser.nextText();
					else
					if("ID".equals(parser.getName()))
						this.id = parser.nextText();
					else
					if("Level1".equals(parser.getName()))
						this.level1 = parser.nextText();
					else
					if("Level2".equals(parser.getName()))
						this.level2 = parser.nextText();
					else
					if("Level3".equals(parser.getName()))
						this.level3 = parser.nextText();
					else
					if("Level4".equals(parser.getName()))
						this.level4 = parser.nextText();
					else
					if("Level5".equals(parser.getName()))
						this.level5 = parser.nextText();
					else
					if("Level1ImageFile".equals(parser.getName()))
						this.level1ImageFile = parser.nextText();
					else
					if("Level2ImageFile".equals(parser.getName()))
						this.level2ImageFile = parser.nextText();
					else
					if("Level3ImageFile".equals(parser.getName()))
						this.level3ImageFile = parser.nextText();
					else
					if("Level4ImageFile".equals(parser.getName()))
						this.level4ImageFile = parser.nextText();
					else
					if("Level5ImageFile".equals(parser.getName()))
						this.level5ImageFile = parser.nextText();
					else
					if("LocationDataList".equals(parser.getName()))
						this.locationDataList = parser.nextText();
					else
					if("LocationRequired".equals(parser.getName()))
						this.locationRequired = Boolean.valueOf(parser.nextText());
					else
					if("Priority".equals(parser.getName()))
						this.priority = parser.nextText();
					else
					if("RaiseEnquiry".equals(parser.getName()))
						this.raiseEnquiry = Boolean.valueOf(parser.nextText());
					else
					if("RaiseInspection".equals(parser.getName()))
						this.raiseInspection = Boolean.valueOf(parser.nextText());
					else
					if("RaiseRepair".equals(parser.getName()))
						this.raiseRepair = Boolean.valueOf(parser.nextText());
					else
					if("SOR".equals(parser.getName()))
						this.sor = parser.nextText();
					else
					if("Trade".equals(parser.getName()))
						this.trade = parser.nextText();
					break;
				case XmlPullParser.END_TAG:
					// isNamespace accepts every namespace, so the first Schedule end tag ends this
					// entry. If none comes, the loop runs to the end of the document.
					if(ScheduleLoader.isNamespace(parser.getNamespace())
					   && "Schedule".equals(parser.getName()))
					{
						return;
					}
					break;
			}
		}
	}

	public String getLevel1() {
		return level1;
	}

	public void setLevel1(String level1) {
		this.level1 = level1;
	}

	public String getLevel2() {
		return level2;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public String getLevel3() {
		return level3;
	}

	public void setLevel3(String level3) {
		this.level3 = level3;
	}

	public String getLevel4() {
		return level4;
	}

	public void setLevel4(String level4) {
		this.level4 = level4;
	}

	public String getLevel5() {
		return level5;
	}

	public void setLevel5(String level5) {
		this.level5 = level5;
	}

	public String getLevel1ImageFile() {
		return level1ImageFile;
	}

	public String getLevel2ImageFile() {
		return level2ImageFile;
	}

	public String getLevel3ImageFile() {
		return level3ImageFile;
	}

	public String getLevel4ImageFile() {
		return level4ImageFile;
	}

	public String getLevel5ImageFile() {
		return level5ImageFile;
	}

	public boolean isRaiseRepair() {
		return raiseRepair;
	}

	public boolean isRaiseInspection() {
		return raiseInspection;
	}

	public boolean isRaiseEnquiry() {
		return raiseEnquiry;
	}

	public String getTrade() {
		return trade;
	}

	public String getSor() {
		return sor;
	}

	public String getDescription() {
		return description;
	}

	public String getContract() {
		return contract;
	}

	public String getPriority() {
		return priority;
	}

	public boolean isLocationRequired() {
		return locationRequired;
	}

	public String getLocationDataList() {
		return locationDataList;
	}

    /**
     * Joins level names with " > " up to the smaller of level and getDepth, and level 1 is
     * appended whatever the depth. Example: with levels "Kitchen", "Sink" and an empty level 3,
     * this gives "Kitchen > Sink" for level 5 and "Kitchen" for level 1.
     */
    public String buildPath(int level)
    {
        int currentLevel = Math.min(level, this.getDepth());

        StringBuilder sb = new StringBuilder();

        sb.append(this.level1);

        if(currentLevel > 1)
        {
            sb.append(" > ");
            sb.append(this.level2);
        }

        if(currentLevel > 2)
        {
            sb.append(" > ");
            sb.append(this.level3);
        }

        if(currentLevel > 3)
        {
            sb.append(" > ");
            sb.append(this.level4);
        }

        if(currentLevel > 4)
        {
            sb.append(" > ");
            sb.append(this.level5);
        }

        return sb.toString();
    }

    /**
     * Returns the name for level 1 to 5, or null for any other number.
     */
    public String getLevelName(int level)
    {
        String name = null;

        switch(level)
        {
            case 1:
                name = this.level1;
                break;
            case 2:
                name = this.level2;
                break;
            case 3:
                name = this.level3;
                break;
            case 4:
                name = this.level4;
                break;
            case 5:
                name = this.level5;
                break;
        }

        return name;
    }

    /**
     * Uses the same mapping as getLevelName but for image files; levels outside 1 to 5 give null.
     */
    public String getLevelImageFile(int level)
    {
        String imageFile = null;

        switch(level)
        {
            case 1:
                imageFile = this.level1ImageFile;
                break;
            case 2:
                imageFile = this.level2ImageFile;
                break;
            case 3:
                imageFile = this.level3ImageFile;
                break;
            case 4:
                imageFile = this.level4ImageFile;
                break;
            case 5:
                imageFile = this.level5ImageFile;
                break;
        }

        return imageFile;
    }

    // Number of consecutive non-empty levels, starting from level 1
    public int getDepth()
    {
        // Each check returns as soon as a level is null or empty, so "A", empty, "C" gives a depth
        // of 1, not 2.
        int depth = 0;

        if(StringUtils.isNullOrEmpty(this.level1) == false)
            depth++;
        else
            return depth;

        if(StringUtils.isNullOrEmpty(this.level2) == false)
            depth++;
        else
            return depth;

        if(StringUtils.isNullOrEmpty(this.level3) == false)
            depth++;
        else
            return depth;

        if(StringUtils.isNullOrEmpty(this.level4) == false)
            depth++;
        else
            return depth;

        if(StringUtils.isNullOrEmpty(this.level5) == false)
            depth++;
        else
            return depth;

        return depth;
    }
}
