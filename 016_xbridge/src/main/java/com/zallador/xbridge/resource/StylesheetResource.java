package com.zallador.xbridge.resource;

import com.zallador.xbridge.exceptions.StylesheetNotFoundException;
import com.zallador.xbridge.exceptions.StylesheetParseException;
import com.zallador.xbridge.exceptions.XException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * An XSLT stylesheet loaded from a URL and compiled to {@link Templates}; compiled stylesheets are
 * kept by URL unless the caller asks for a fresh load.
 */
public class StylesheetResource {
	private static final Map CACHE = new HashMap();

	private final Templates templates;

	private StylesheetResource(Templates templates) {
		this.templates = templates;
	}

	/**
	 * @return the compiled stylesheet (a {@link Templates})
	 */
	public Object getContent() {
		return templates;
	}

	public static StylesheetResource getResource(String uri, boolean useCache) throws XException {
		return getResource(null, uri, useCache);
	}

	/**
	 * @param base URL that a relative uri is resolved against; may be null
	 */
	public static StylesheetResource getResource(URL base, String uri, boolean useCache) throws XException {
		String url;
		try {
			url = new URL(base, uri).toExternalForm();
		} catch (MalformedURLException e) {
			throw new StylesheetNotFoundException(e, uri, StylesheetResource.class.getName());
		}
		synchronized (CACHE) {
			StylesheetResource res = useCache ? (StylesheetResource) CACHE.get(url) : null;
			if (res == null) {
				res = new StylesheetResource(compile(url));
				CACHE.put(url, res);
			}
			return res;
		}
	}

	private static Templates compile(String url) throws XException {
		try (InputStream in = new URL(url).openStream()) {
			return TransformerFactory.newInstance().newTemplates(new StreamSource(in, url));
		} catch (IOException e) {
			throw new StylesheetNotFoundException(e, url, StylesheetResource.class.getName());
		} catch (TransformerConfigurationException e) {
			throw new StylesheetParseException(e, url, StylesheetResource.class.getName());
		}
	}
}
