package com.zallador.xbridge.gui.exc.model;

import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.xbridge.gui.exs.model.EXUDDIImpl;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIOuterInfo;
import com.zallador.xbridge.webservices.WSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for UDDI information
 */

public class EXUDDIOuterSearchResultModel extends AbstractTableModel{

	/** Index into the column header */
	public static final int NAME = 0;

	/** Search operation indicators */
	public static final int PROVIDER_SEARCH = 0;
	public static final int TMODEL_SEARCH = 1;

    /** Resource manager */
    private static ResourceManager _rm =  new TCResourceManager("com.zallador.xbridge.gui.exc.resources.exc");

    /** Class used to access the UDDI registry */
    private EXUDDIImpl _uddiImpl;

    /** The column header for the search result model*/
    private String[] _columnHeader;

    /** The data List for the search result table via a TableModel */
    private List _data;

    /**
     * Starts with an empty list so the table can show zero rows before any search. One registry
     * helper serves every search and delete of this model.
     */
    public EXUDDIOuterSearchResultModel(String[] columnList) {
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

		EXUDDIOuterInfo info = (EXUDDIOuterInfo)_data.get(row);
		// A null entry shows as an empty cell. A row index outside the list still throws from
		// List.get.
		if ( info == null ) return "";

		switch (col) {
			case NAME: return info.getName();

			default:   return "";
		}
	}

	public Object getNameAt(int row){
		EXUDDIOuterInfo info = (EXUDDIOuterInfo)_data.get(row);
		if ( info == null ) return "";

		return info.getName();
	}

	public Object getKeyAt(int row){
		EXUDDIOuterInfo info = (EXUDDIOuterInfo)_data.get(row);
		if ( info == null ) return "";

		return info.getKey();
	}

	// search the registry for providers that match the given provider name
	public int searchByProvider(String serverURL, String name) throws WSException {
		// Replaces the whole list rather than merging, so earlier results are dropped. Listeners
		// are told only after the swap, so they read the new rows.
		_data = _uddiImpl.searchByProvider(serverURL,name);
		fireTableDataChanged();
		// Returns the number of hits, or 0 when the helper hands back null.
		return _data != null ? _data.size() : 0;
	}

	// search the registry for tModels that match the given tmodel name
	public int searchBytModel(String serverURL, String name) throws WSException {
		_data = _uddiImpl.searchBytModel(serverURL,name);
		fireTableDataChanged();
		return _data != null ? _data.size() : 0;
	}

	public Object getValueAt(int row) { return _data.get(row); }

	// remove all data for this model
	public void deleteAll() {
		_data.clear();
		fireTableDataChanged();
	}

	// remove all selected rows for this model
	public void deleteProvider(String queryURL, String publishURL, String userId, String password, int[] rows)
		throws WSException {
		// use a list to keep track of the elements to remove, so the rows we are iterating through don't change
		List list = new ArrayList(rows.length);
		// need a vector of business keys
		Vector businessKeys = new Vector(rows.length);

		// save the elements to remove
		for(int i=0; i<rows.length; i++) {
			// Rows are turned into objects before anything is removed, because each removal shifts
			// later indices. Removing rows 1 and 3 by index would take out original rows 1 and 4.
			EXUDDIOuterInfo info = (EXUDDIOuterInfo)getValueAt(rows[i]);
			list.add(info);
			businessKeys.add(info.getKey());
		}

		// delete from the registry
		_uddiImpl.deleteBusiness(queryURL, publishURL, userId, password, businessKeys);

		for(int i=0; i<rows.length; i++) {
			EXUDDIOuterInfo info = (EXUDDIOuterInfo)list.get(i);
			// Removal goes by equals and takes only the first match.
			_data.remove(info);
		}
		fireTableDataChanged();
	}

	/**removes the selected tModel elements from the web services registry
	 * assumes that the rows are valid rows
	 */
	public boolean deletetModel(String queryURL, String publishURL, String userId, String password, int[] rows)
		throws WSException {
		// use a list to keep track of the elements to remove, so the rows we are iterating through don't change
		List list = new ArrayList(rows.length);
		// need a vector of tModel keys
		Vector tModelKeys = new Vector(rows.length);
		// save the elements to remove
		for(int i=0; i<rows.length; i++) {
			EXUDDIOuterInfo info = (EXUDDIOuterInfo)getValueAt(rows[i]);

			list.add(info);
			// A null or blank key is left out of the registry call, but its row is still removed
			// from the table below.
			if(null != info.getKey() && info.getKey().trim().length() > 0)
				tModelKeys.add(info.getKey());
		}
		// delete from the registry
		_uddiImpl.deletetModel(queryURL, publishURL, userId, password, tModelKeys);

		for(int i=0; i<rows.length; i++) {
			EXUDDIOuterInfo info = (EXUDDIOuterInfo)list.get(i);
			_data.remove(info);
		}
		fireTableDataChanged();
		// Always true when it returns; any failure comes out as WSException instead.
		return true;
	}

	public EXUDDIImpl getUDDIImpl(){
		return _uddiImpl;
	}

	public static void main(String[] args) {
	}
}
