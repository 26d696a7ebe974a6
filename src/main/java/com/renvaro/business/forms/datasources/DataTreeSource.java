/*
 * Loads a hierarchical data tree from XML, either from a named resource file or from an Android
 * raw resource, and exposes its root set for lookups by value. Both paths pass a reader to parse,
 * which checks the DataTree root element and builds the root set. Failures do not throw. The
 * resource-name path stores a localized message in errorMessage and leaves loaded false. The
 * raw-resource path only prints the stack trace. In either case root can be null.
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

public class DataTreeSource implements ScheduleSource
{
	private String treeName;
	private DataTreeSet root;
	/**
	 * Set to true only when parse reaches the end of the document.
	 */
	private boolean loaded;
	private String errorMessage;

	public DataTreeSet getRoot()
	{
		return root;
	}

	public DataTreeSource(String resourceName)
	{
		load(resourceName);
	}

	/**
	 * Raw resources are read without ProtectedInputStream. When parsing fails, the error is
	 * printed rather than logged, loaded stays false and errorMessage stays null.
	 */
	public DataTreeSource(int rawResourceId)
	{
		InputStreamReader streamReader = null;
		try
		{
			InputStream ins = AppContext.getContext().getResources().openRawResource(rawResourceId);
			streamReader = new InputStreamReader(ins);

			parse(streamReader);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (streamReader != null)
			{
				try
				{
					streamReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Has three outcomes: no name given, a name ResourceFileManager does not know, or a file read.
	 * Only a completed parse sets loaded.
	 */
	private void load(String resourceName)
	{
		if (StringUtils.isNullOrEmpty(resourceName))
		{
			loaded = false;
			errorMessage = AppContext.getContext().getString(R.string.forms_no_datasource_defined);
		}
		else if (ResourceFileManager.containsResource(resourceName))
		{
			File file = null;
			InputStreamReader streamReader = null;
			try
			{
				file = ResourceFileManager.resolveResource(resourceName);
				FileInputStream ins = new FileInputStream(file);
				ProtectedInputStream input = new ProtectedInputStream(ins);
				input.initialize();
				streamReader = new InputStreamReader(input);

				parse(streamReader);
			}
			catch (Throwable ex)
			{
				AppLog.logError(ex, "Error loading DataTree " + resourceName, file != null ? file.getPath() : resourceName);
				// Drops any partly built tree, so findItem returns null after a failed load
				// instead of searching half-read data.
				root = null;
				loaded = false;
				errorMessage = AppContext.getContext().getString(R.string.forms_failed_to_load_datasource, resourceName, ex.getMessage());
			}
			finally
			{
				if (streamReader != null)
				{
					try
					{
						streamReader.close();
					}
					catch (IOException ex)
					{
						// ignore
					}
				}
			}
		}
		else
		{
			loaded = false;
			errorMessage = AppContext.getContext().getString(R.string.forms_datasource_not_found, resourceName);
		}
	}

	private void parse(InputStreamReader streamReader) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = createParser(streamReader);

		// The first element must be DataTree in the tree namespace; otherwise require throws.
		parser.next();
		parser.require(XmlPullParser.START_TAG, "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/", "DataTree");
		treeName = parser.getAttributeValue(null, "name");
		while (true)
		{
			int event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT)
			{
				break;
			}

			if (event == XmlPullParser.START_TAG)
			{
				// Each top-level Set replaces root, so when there are several, only the last one
				// remains searchable.
				if ("http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/".equals(parser.getNamespace()) && "Set".equals(parser.getName()))
				{
					root = new DataTreeSet();
					root.readXml(parser);
				}
			}
		}

		loaded = true;
	}

	private XmlPullParser createParser(InputStreamReader streamReader) throws XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(streamReader);
		return parser;
	}

	public DataTreeItem findItem(String text)
	{
		// Returns null when no tree was loaded; otherwise returns the first item, in depth-first
		// order, whose value matches.
		return root == null ? null : root.findItem(text);
	}

}
