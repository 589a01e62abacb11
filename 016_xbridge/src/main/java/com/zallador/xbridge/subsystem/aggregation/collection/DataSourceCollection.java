package com.zallador.xbridge.subsystem.aggregation.collection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The data sources (documents) an aggregation model works on, by name: the documents it aggregates
 * and the document it produces.
 */
public class DataSourceCollection {
	private final Set names;

	public DataSourceCollection(Set names) {
		this.names = Collections.unmodifiableSet(new LinkedHashSet(names));
	}

	public Set getAllNames() {
		return names;
	}
}
