package com.zallador.xbridge.converter.template;

import com.zallador.xbridge.converter.ConverterException;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A converter template loaded from a URL; loaded templates are kept by URL unless the caller asks
 * for a fresh load.
 */
public class ConverterTemplateResource {
	private static final Map CACHE = new HashMap();

	private final ConverterInfo info;

	private ConverterTemplateResource(ConverterInfo info) {
		this.info = info;
	}

	/**
	 * @return the template (a {@link ConverterInfo})
	 */
	public Object getContent() {
		return info;
	}

	public static ConverterTemplateResource getResource(URL url, boolean useCache) throws ConverterException {
		String key = url.toExternalForm();
		synchronized (CACHE) {
			ConverterTemplateResource res = useCache ? (ConverterTemplateResource) CACHE.get(key) : null;
			if (res == null) {
				try (InputStream in = url.openStream()) {
					res = new ConverterTemplateResource(new ConverterInfo(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, key).getDocumentElement()));
				} catch (Exception e) {
					throw new ConverterException(e);
				}
				CACHE.put(key, res);
			}
			return res;
		}
	}
}
