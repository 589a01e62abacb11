package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.ModelException;
import com.zallador.xbridge.subsystem.aggregation.AggregationException;
import com.zallador.xbridge.subsystem.aggregation.Aggregator;
import com.zallador.xbridge.subsystem.aggregation.collection.DataSourceCollection;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

/**
 * AggregationModel class to be used, 
 * uses Aggregator class to retrieve aggregation models from source
 */
public class AggregationModel {
    
	/**
	 *  url of AggregationModel source
	 */
    private URL modelUrl = null;
    
	/**
	 *  instance of Aggregator class
	 */
    private Aggregator aggregator = new Aggregator();
    
	/**
	 * Constructor for AggregationModel
     * Creates an AggregationModel Object
     * @param modelUrl URL of location of Aggregation source
     * @exception ModelException
	 */
    public AggregationModel(URL modelUrl) throws ModelException{
    	// A null URL fails here with a NullPointerException. A source that the Aggregator cannot
    	// build is reported as a ModelException.
    	if (!aggregator.createModelFromSource(modelUrl.toString())) {
    		throw new ModelException("AggregationModel: failed to create model",null,null);
    	}
    }

	/**
	 * Constructor for AggregationModel
     * Creates an AggregationModel Object
     * @param modelUrl URL of location of Aggregation source
     * @exception ModelException, MalformedURLException
	 */
    public AggregationModel(String modelUrl) throws ModelException,MalformedURLException {
  		// Malformed text fails in the URL constructor, before any model source is read.
  		this(new URL(modelUrl));
    }

    /**
     * @return Key for accessing source URL of Aggregation source
     */
    public static String modelSourceUrlKey() {
    	// These key methods return fixed property names that callers use to look up aggregation
    	// settings.
    	return "xbd.aggregator.modelSourceURL";
    }
    /**
     * @return Key for accessing Aggregation Model Name
     */
    public static String modelNameKey() {
    	return "xbd.aggregator.collection.model";
    }
    /**
     * @return Key for accessing Aggregation Model Timeout
     */
    public static String modelTimeoutKey() {
    	return "xbd.aggregator.timeout";
    }
    /**
     * @return Key for accessing Aggregation Model Document Id
     */
    public static String modelDocumentIDKey() {
    	return "xbd.aggregator.document.id";
    }
    /**
     * @return Key for accessing Aggregation Model Error sequence
     */
    public static String modelErrorSequenceKey() {
    	return "xbd.aggregator.error.sequence";
    }

    /**
     * The array order follows the iteration order of the set returned by the Aggregator.
     */
    public String[] listModels() {
		Set setOfModels = aggregator.getAllModelNames();
		String modelsArray[] = new String[setOfModels.size()];
		int index = 0;
		Iterator it = setOfModels.iterator();
		while (it.hasNext()) {
			modelsArray[index] = (String) it.next();
			index++;
		}
		return modelsArray;	
    }
    
    /**
     * Returns null when the collection cannot be created. Otherwise it returns every data source
     * name except the produces name.
     */
    public String[] listModelIds(String modelName) {
		DataSourceCollection dataSourceCol = createDataSourceCollection(modelName);
		if (dataSourceCol == null) {
    		return null;	
    	}
		String producesId = aggregator.getProducesName(modelName); 
		Set setOfIdentifiers = dataSourceCol.getAllNames();
		// One slot fewer than the set, so the produces name must be one of the collection's names.
		// For example, names {a, b, out} with produces "out" give [a, b].
		String modelsArray[] = new String[setOfIdentifiers.size()-1];
		int index = 0;
		Iterator it = setOfIdentifiers.iterator();
		while (it.hasNext()) {
			String aString = (String) it.next();
			if (!aString.equals(producesId)) {
				modelsArray[index] = aString;
				index++;
			}
		}
		return modelsArray;	
    }
    
	/**
	 * Turns an AggregationException into null, so listModelIds returns null instead of throwing.
	 */
	private DataSourceCollection createDataSourceCollection(String modelName) {
		DataSourceCollection dsCollection = null;
		try {
			dsCollection = aggregator.createDataSourceCollection(modelName);
		} catch (AggregationException ae) {
			dsCollection = null;
		}
		return dsCollection;
	}


}
