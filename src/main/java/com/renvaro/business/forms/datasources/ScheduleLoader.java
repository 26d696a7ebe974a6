/*
 * Loads a schedule list from XML, either from a named resource file or from an Android raw
 * resource, and exposes it to callers. Both constructors parse at once. parse reads the
 * DoorStopSchedules root and hands each Schedules element to Schedules.parse, which hands each
 * Schedule element to Schedule.parse, all sharing one pull parser. The string constructor records
 * loaded and an error message, while the raw resource constructor only prints its failures.
 */
package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.common.ProtectedInputStream;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScheduleLoader implements ScheduleSource
{
    private Schedules schedules = new Schedules();

    private boolean loaded;
    private String errorMessage;
    private String scheduleName;

    public ScheduleLoader(String defaultDataSource)
    {
		this.load(defaultDataSource);
    }

	/**
	 * Failures here are printed and not recorded, so loaded stays false and errorMessage stays
	 * null. The reader is closed whether or not parsing succeeds.
	 */
	public ScheduleLoader(int rawResource)
	{
		InputStreamReader fileReader = null;

		try
		{
			InputStream inputStream = AppContext.getContext().getResources().openRawResource(rawResource);
			fileReader = new InputStreamReader(inputStream);
			this.parse(fileReader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fileReader != null)
					fileReader.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

    /**
     * Every require call passes this null as the namespace, which makes XmlPullParser skip the
     * namespace check.
     */
    public static final String getNamespace()
    {
        return null;
    }

    // Namespaces are not checked; every namespace is accepted
    public static final boolean isNamespace(String test)
    {
		return true;
    }

    /**
     * Ends in one of three ways: no name was given, the name is unknown to ResourceFileManager, or
     * a parse was attempted. Each failure sets loaded to false and stores a localized
     * errorMessage.
     */
    private void load(String dataSource)
    {
        if(StringUtils.isNullOrEmpty(dataSource))
        {
            this.loaded = false;
            this.errorMessage = AppContext.getContext().getString(R.string.forms_no_datasource_defined);
            return;
        }

        if(ResourceFileManager.containsResource(dataSource))
        {
            InputStreamReader is = null;
            File resourceFile = null;

            try
            {
                resourceFile = ResourceFileManager.resolveResource(dataSource);
                ProtectedInputStream pis = new ProtectedInputStream(new FileInputStream(resourceFile));
                pis.initialize();
                is = new InputStreamReader(pis);

                parse(is);
            }
            catch(Throwable e)
            {
                AppLog.logError(e, "Error loading Schedules " + dataSource, resourceFile == null ? dataSource : resourceFile.getPath());
                // Replaces any list filled in before the failure, so a failed load leaves an empty
                // list rather than partial data.
                this.schedules = new Schedules();
                this.loaded = false;
                this.errorMessage = AppContext.getContext().getString(R.string.forms_failed_to_load_datasource, dataSource, e.getMessage());
            }
            finally
            {
                // Close errors are ignored because the outcome has already been recorded.
                try
                {
                    if(is != null)
                        is.close();
                }
                catch(IOException e)
                {
                }
            }
        }
        else
        {
            this.loaded = false;
            this.errorMessage = AppContext.getContext().getString(R.string.forms_datasource_not_found, dataSource);
        }
    }

    private void parse(InputStreamReader is) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = createParser(is);

        // Moves from the start of the document to the first element, which require then checks is
        // DoorStopSchedules.
        parser.next();

        parser.require(XmlPullParser.START_TAG, getNamespace(), "DoorStopSchedules");

        this.scheduleName = parser.getAttributeValue(null, "name");

		// Each Schedules element starts a fresh list, so when several appear only the last one is
		// kept.
		while(parser.next() != XmlPullParser.END_DOCUMENT)
		{
			switch(parser.getEventType())
			{
				case XmlPullParser.START_TAG:
					if(isNamespace(parser.getNamespace())
                       && "Schedules".equals(parser.getName()))
					{
                        this.schedules = new Schedules();
						this.schedules.parse(parser);
					}
					break;
			}
		}

		// Reached only when the whole document is read without an exception.
		this.loaded = true;
	}

	private XmlPullParser createParser(InputStreamReader is) throws XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is);
		return parser;
	}

    public Schedules getSchedules()
    {
        return this.schedules;
    }

    /**
     * Delegates to Schedules.find, which decides how the given level names are matched.
     */
    public Schedule findSchedule(String ... levels)
    {
        return this.schedules.find(levels);
    }
}
