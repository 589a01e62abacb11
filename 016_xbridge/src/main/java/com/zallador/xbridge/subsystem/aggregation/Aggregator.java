package com.zallador.xbridge.subsystem.aggregation;

import com.zallador.xbridge.subsystem.aggregation.collection.DataSourceCollection;
import com.zallador.xbridge.util.AggregationModelData;
import com.zallador.xbridge.util.AggregationOrEmergerDTDResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads aggregation models (rdf:RDF documents of aggregation elements, see aggregation.dtd) and
 * answers which documents a model aggregates and which one it produces.
 */
public class Aggregator implements AggregationModelData {
	/** model name to its document names, the produced document first */
	private final Map models = new LinkedHashMap();

	/**
	 * Adds the models of the source at url.
	 * 
	 * @return false if the source cannot be read or holds no model
	 */
	public boolean createModelFromSource(String url) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver(new AggregationOrEmergerDTDResolver());
			Document doc = builder.parse(url);
			NodeList aggregations = doc.getElementsByTagName(TAG_AGGREGATION);
			for (int i = 0; i < aggregations.getLength(); i++) {
				Element aggregation = (Element) aggregations.item(i);
				List names = new ArrayList();
				names.add(documentNames(aggregation, TAG_PRODUCES).get(0));
				names.addAll(documentNames(aggregation, TAG_AGGREGATE_OF));
				models.put(aggregation.getAttribute(ATT_ID), names);
			}
			return aggregations.getLength() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static List documentNames(Element aggregation, String tag) {
		Element part = (Element) aggregation.getElementsByTagName(tag).item(0);
		NodeList documents = part.getElementsByTagName(TAG_DOCUMENT);
		List names = new ArrayList();
		for (int i = 0; i < documents.getLength(); i++) {
			names.add(((Element) documents.item(i)).getAttribute(ATT_ID));
		}
		return names;
	}

	public Set getAllModelNames() {
		return Collections.unmodifiableSet(models.keySet());
	}

	/**
	 * @return the name of the document the model produces, null for an unknown model
	 */
	public String getProducesName(String modelName) {
		List names = (List) models.get(modelName);
		return names == null ? null : (String) names.get(0);
	}

	public DataSourceCollection createDataSourceCollection(String modelName) throws AggregationException {
		List names = (List) models.get(modelName);
		if (names == null) {
			throw new AggregationException("Unknown aggregation model: " + modelName);
		}
		return new DataSourceCollection(new LinkedHashSet(names));
	}
}
