package com.renvaro.forms.javascript;

import android.content.Context;

/**
 * Used to convey JavaScript data between components.
 */
public class ScriptHost {
	private Context context;
	private StringResolver resolver;
	private ScriptSource source;
	private ScriptOptions options;

	/**
	 * Fields are set only here, with no null checks, so each getter returns exactly what was
	 * passed in, including null.
	 */
	public ScriptHost(Context context, StringResolver resolver, ScriptSource source, ScriptOptions options) {
		this.context = context;
		this.resolver = resolver;
		this.source = source;
		this.options = options;
	}

	/**
	 * The resolver which can convert codes into descriptions.
	 */
	public StringResolver getResolver() {
		return resolver;
	}

	/**
	 * The script source.
	 */
	public ScriptSource getSource() {
		return source;
	}

	/**
	 * The script options.
	 */
	public ScriptOptions getOptions() {
		return options;
	}

	/**
	 * Android context.
	 */
	public Context getContext() {
		return context;
	}


}
