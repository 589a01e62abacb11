package com.zallador.xbridge.gui.exc.model;

import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.xbridge.gui.exs.model.EXUDDIImpl;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;
import com.zallador.xbridge.webservices.WSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for UDDI information
 */

public class EXUDDISearchResultModel extends AbstractTableModel{

	/** Index into the column header */
	public static final int SERVICE_POS = 0;
	/**
	 * getValueAt shows the service name in column 0 and the provider in column 1. Any other column
	 * index shows empty text.
	 */
	public static final int PROVIDER_POS = 1;

	/** Search operation indicators */
	public static final int SERVICE_SEARCH = 0;
	public static final int PROVIDER_SEARCH = 1;
	public static final int TMODEL_SEARCH = 2;

    /** Resource manager */
    private static ResourceManager _rm =  new TCResourceManager("com.zallador.xbridge.gui.exc.resources.exc");

    /** Class used to access the UDDI registry */
    private EXUDDIImpl _uddiImpl;

    /** The column header for the search result model*/
    private String[] _columnHeader;

    /** The data List for the search result table via a TableModel */
    private List _data;

    public EXUDDISearchResultModel(String[] columnList) {
    	_uddiImpl=new EXUDDIImpl();
    	_columnHeader=columnList;
        _data= new ArrayList();
    };

	public int getColumnCount() {
		return _columnHeader.length;
	}

	public String getColumnName(int column) {
		return _columnHeader[column];
	}

	public int getRowCount() {
		return _data.size();
	}

	int i = 0;
	public Object getValueAt(int row, int col) {

		// The row must hold an EXUDDIInfo, or the cast throws.
		EXUDDIInfo info = (EXUDDIInfo)_data.get(row);
		switch (col) {
			case PROVIDER_POS: return info.getProvider();
			case SERVICE_POS:  return info.getServiceName();

			default:   return "";
		}
	}

	// search the registry for services that match the given service name
	public int searchByService(String serverURL, String serviceName) throws WSException {
		// Replaces the previous results instead of adding to them. Returns the hit count, or 0
		// when the helper returns null.
		_data = _uddiImpl.searchByService(serverURL,serviceName);

		fireTableDataChanged();
		return _data != null ? _data.size() : 0;
	}

	// get all the services offered by the given provider
	public void getServicesForProvider(String serverURL, String providerName) throws WSException {
		// These loaders return no count, so callers read getRowCount after the change event.
		_data = _uddiImpl.getServicesForProvider(serverURL,providerName);
		fireTableDataChanged();
	}

	// get all the services offered by the given provider (use provider key)
	public void getServicesForProviderKey(String serverURL, String providerKey) throws WSException {
		_data = _uddiImpl.getServicesForProviderKey(serverURL,providerKey);
		fireTableDataChanged();
	}

	// get all the services that use the given tModel
	public void getServicesFortModel(String serverURL, String tModelName) throws WSException {
		_data = _uddiImpl.getServicesFortModel(serverURL,tModelName);
		fireTableDataChanged();
	}

	// get all the services that use the given tModel (use tModel key)
	public void getServicesFortModelKey(String serverURL, String tModelKey) throws WSException {
		_data = _uddiImpl.getServicesFortModelKey(serverURL,tModelKey);
		fireTableDataChanged();
	}

	public EXUDDIInfo getValueAt(int row) { return (EXUDDIInfo)_data.get(row); }

	// remove all data for this model
	public void deleteAll() {
		_data.clear();
		fireTableDataChanged();
	}

	// remove all selected rows for this model
	public void deleteService(String queryURL, String publishURL, String userId, String password, int[] rows)
		throws WSException {

		// use a list to keep track of the elements to remove, so the rows we are iterating through don't change
		List list = new ArrayList(rows.length);

		// need a vector of service keys
		Vector serviceKeys = new Vector(rows.length);

		// save the elements to remove
		for(int i=0; i<rows.length; i++) {
			// All rows are resolved to objects before any removal, since removing shifts the
			// indices of later rows.
			EXUDDIInfo info = getValueAt(rows[i]);
			list.add(info);
			serviceKeys.add(info.getServiceKey());
		}

		// delete from the registry
		_uddiImpl.deleteService(queryURL, publishURL, userId, password, serviceKeys);

		for(int i=0; i<rows.length; i++) {
			EXUDDIInfo info = (EXUDDIInfo)list.get(i);
			// Removes the first equal entry from the list.
			_data.remove(info);
		}

		fireTableDataChanged();
	}

	public EXUDDIImpl getUDDIImpl(){
		return _uddiImpl;
	}

	public static void main(String[] args) {
	}
}
