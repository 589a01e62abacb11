/*
 * Shows UDDI search results in sortable tables above a details pane, and fetches a service's
 * details from the server the first time its row is selected. The search type given to the
 * constructor fixes the layout. Type 0 shows one service table with service and provider columns.
 * Types 1 and 2 add an outer table of providers or tModels beside an inner service table. Choosing
 * an outer row loads its services into the inner table, using the query URL saved by the last
 * outer search. An optional EXModifiable is told whether a usable selection exists, and the delete
 * methods map view rows to model rows before passing them to the models.
 */
package com.zallador.xbridge.gui.exc.editor;

import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.custom.TCSortableTable;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.model.EXUDDIOuterSearchResultModel;
import com.zallador.xbridge.gui.exc.model.EXUDDISearchResultModel;
import com.zallador.xbridge.gui.exc.view.EXFrame;
import com.zallador.xbridge.gui.exs.model.EXUDDIImpl;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIOuterInfo;
import com.zallador.xbridge.webservices.WSException;
import com.zallador.xbridge.webservices.uddi.BusinessResult;
import com.zallador.xbridge.webservices.uddi.PortResult;
import com.zallador.xbridge.webservices.uddi.Results;
import com.zallador.xbridge.webservices.uddi.ServiceResult;
import com.zallador.xbridge.webservices.uddi.UDDIBrowse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as mouse motion listener on the inner result table so each hover can set an
 * HTML tooltip for the row under the pointer.
 */
public class EXUDDIBrowserResultPanel extends JPanel implements MouseMotionListener {

	protected JTable _resultTable;
	/**
	 * Created only when the search type is not 0, so code that touches it must run only for the
	 * providers or tModels layouts.
	 */
	protected JTable _outerResultTable;

	private static boolean _flipLayout = true;
	/**
	 * Column and tab labels are looked up once, at class load, through EXUDDIBrowserPanel's string
	 * lookup.
	 */
	private static final String PROVIDER = EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.Provider.Column");//$NON-NLS-1$
	private static final String SERVICE = EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.Service.Column");//$NON-NLS-1$
	private static final String TMODEL = EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.TModel.Column");//$NON-NLS-1$

	private static final String SERVICES_STR = EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.Services.Tab");//$NON-NLS-1$
	private static final String PROVIDERS_STR = EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.Providers.Tab");//$NON-NLS-1$
	private static final String TMODELS_STR = EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.TModels.Tab");//$NON-NLS-1$

	private static final String[] LIST_OF_SEARCH = { SERVICES_STR, PROVIDERS_STR, TMODELS_STR };

	/**
	 * Each result model is wrapped by a TCSortableTable that the JTable displays, so any row index
	 * taken from a table is a view index and must go through getUnsortedIndex before reading the
	 * model.
	 */
	private EXUDDISearchResultModel _resultModel;
	private TCSortableTable _sortedModel;
	private EXUDDIOuterSearchResultModel _outerResultModel;
	private TCSortableTable _outerSortedModel;
	private EXUDDIBrowserDetailsPanel _detailsPanel;

	/**
	 * 0 means services, 1 providers and 2 tModels, as the case labels below mark; set before
	 * initPanel runs because the layout depends on it.
	 */
	private int _searchType = -1;

	private EXModifiable _mod;
	/**
	 * Set by searchByProvider and searchBytModel and read later by the outer selection listener;
	 * it stays null until one of those searches runs.
	 */
	private String _queryURL;
	/**
	 * View row of the outer table whose services were last loaded; reset to -1 after each search
	 * or delete so the next selection of any row loads again.
	 */
	private int _oLastRow = -1;
	/**
	 * May be null; when present it also shows the wait cursor during server calls.
	 */
	private Component _parentComp;

	/**
	 * Delegates with single selection for the inner table.
	 */
	public EXUDDIBrowserResultPanel(int searchType, Component parentComp) {
		this(false, searchType, parentComp);
	}

	public EXUDDIBrowserResultPanel(boolean isMultiSelect, int searchType, Component parentComp) {
		_searchType = searchType;
		_parentComp = parentComp;
		initPanel(isMultiSelect);
	}// end constructor

	/**
	 * Called from the constructor after _searchType and _parentComp are set, because the branch
	 * below and the listeners read them.
	 */
	protected void initPanel(boolean isMultiSelect) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(EXUDDIBrowserPanel.getString("EXUDDIBrowserPanel.UDDIServer.Result.Text")));//$NON-NLS-1$
		JPanel mPanel = new JPanel(new GridBagLayout());
		_detailsPanel = new EXUDDIBrowserDetailsPanel();
		JScrollPane outerPane = null;
		String[] hdrCol;
		// Any type other than 0 builds the outer table; type 1 labels its column as provider and
		// every other nonzero type labels it as tModel.
		if (_searchType != 0) {
			String[] outerHdrCol = new String[1];
			if (_searchType == 1) // providers tab
				outerHdrCol[0] = PROVIDER;
			else
				outerHdrCol[0] = TMODEL;// tModels
			_outerResultModel = new EXUDDIOuterSearchResultModel(outerHdrCol);
			_outerSortedModel = new TCSortableTable(_outerResultModel);
			_outerResultTable = new JTable(_outerSortedModel);
			_outerResultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_outerResultTable.getTableHeader().setReorderingAllowed(false);
			// Lets clicks on the header sort the outer table through the sortable wrapper.
			_outerSortedModel.addHeaderMouseListener(_outerResultTable);
			ListSelectionListener slst1 = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					int row = _outerResultTable.getSelectedRow();
					// The row != _oLastRow test skips a reload when the same outer row reports a
					// selection change again, so clicking row 3 twice fetches its services only
					// once.
					if (row > -1 && row != _oLastRow) {
						// Shows a wait cursor on this panel and on the parent while the server
						// call blocks the event thread; the saved cursor is restored after the
						// call, even when it fails.
						Cursor oldCursor = getCursor();
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						if (_parentComp != null) {
							if (_parentComp instanceof EXFrame) {
								((EXFrame) _parentComp).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							} else {
								_parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							}
						}
						int unsortedRow = _outerSortedModel.getUnsortedIndex(row);
						EXUDDIOuterInfo info = (EXUDDIOuterInfo) _outerResultModel.getValueAt(unsortedRow);
						// Nothing is loaded unless the outer model holds a UDDI implementation,
						// which its search methods presumably set.
						EXUDDIImpl uddiImpl = _outerResultModel.getUDDIImpl();
						if (uddiImpl != null) {
							UDDIBrowse browser = null;
							try {
								switch (_searchType) {
								case 1: // providers
									// Replaces the inner table's rows with the services of the
									// chosen provider key, taken from the model row rather than
									// the view row.
									getServicesForProviderKey(_queryURL, info.getKey());
									break;
								case 2: // tModels
									getServicesFortModelKey(_queryURL, info.getKey());
									break;
								default:
									break;
								}
								// Recomputes the modified state after the inner table has new
								// rows, since a new service list leaves no inner row selected.
								setUnpublishState();
							} catch (WSException wse) {
								// The exception is printed and dropped; _oLastRow is still updated
								// below, so selecting the same row again does nothing until
								// another row is chosen.
								wse.printStackTrace();
							}
						}
						_oLastRow = row;
						setCursor(oldCursor);
						if (_parentComp != null) {
							if (_parentComp instanceof EXFrame) {
								((EXFrame) _parentComp).setCursor(oldCursor);
							} else {
								_parentComp.setCursor(oldCursor);
							}
						}
					}
				}// end valueChanged()
			};
			_outerResultTable.getSelectionModel().addListSelectionListener(slst1);
			outerPane = new JScrollPane();
			outerPane.getViewport().add(_outerResultTable);
			outerPane.setAutoscrolls(true);
			// Caps the table area at 100 pixels high and allows it to shrink to 72, which leaves
			// most vertical space to the details panel.
			outerPane.setMaximumSize(new Dimension(2000, 100));
			outerPane.setSize(new Dimension(10, 100));
			outerPane.setPreferredSize(new Dimension(10, 100));
			outerPane.setMinimumSize(new Dimension(10, 72));
			// With an outer table present, the inner table needs only the service column because
			// the provider or tModel is shown to its left.
			hdrCol = new String[1];
			hdrCol[0] = SERVICE;
		} else {
			hdrCol = new String[2];
			hdrCol[0] = SERVICE;
			hdrCol[1] = PROVIDER;
		}

		_resultModel = new EXUDDISearchResultModel(hdrCol);
		_sortedModel = new TCSortableTable(_resultModel);
		_resultTable = new JTable(_sortedModel);
		// Multiple selection is allowed only when asked for; getSelectedRows and deleteService
		// work on every selected row.
		if (!isMultiSelect)
			_resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_resultTable.getTableHeader().setReorderingAllowed(false);
		// Hover events drive mouseMoved, which builds tooltips for this table only.
		_resultTable.addMouseMotionListener(this);
		_sortedModel.addHeaderMouseListener(_resultTable);
		ListSelectionListener slst2 = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = _resultTable.getSelectedRow();
				// Unlike the outer listener there is no last-row check, so reselecting a row shows
				// its details again, but the server is asked only if details were never obtained.
				if (row > -1) {
					Cursor oldCursor = getCursor();
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if (_parentComp != null) {
						if (_parentComp instanceof EXFrame) {
							((EXFrame) _parentComp).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						} else {
							_parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						}
					}
					int unsortedRow = _sortedModel.getUnsortedIndex(row);
					EXUDDIInfo info = _resultModel.getValueAt(unsortedRow);
					if (!info.detailsObtained()) {
						EXUDDIImpl uddiImpl = _resultModel.getUDDIImpl();
						if (uddiImpl != null) {
							UDDIBrowse browser = null;
							// Picks the browser that matches the search type; an unknown type
							// leaves it null and skips the fetch, but the stored info is still
							// shown.
							switch (_searchType) {
							case 0: // services
								browser = uddiImpl.getServiceBrowser();
								break;
							case 1: // providers
								browser = uddiImpl.getProviderBrowser();
								break;
							case 2: // tModels
								browser = uddiImpl.getTModelBrowser();
								break;
							default:
								break;
							}
							if (browser != null) {
								String scvKey = info.getServiceKey();
								if (scvKey != null) {
									try {
										// Looks up the service by its key and uses only the first
										// service returned and that service's first port.
										Results services = browser.getServiceByKey(scvKey);
										if (services != null && services.size() > 0) {
											ServiceResult serviceResult = (ServiceResult) services.get(0);
											Results ports = serviceResult.getPorts();
											if(ports!=null && ports.size() > 0) {
											PortResult portResult = (PortResult) ports.get(0);
											// On the providers layout the provider name is taken
											// from the selected outer row; elsewhere it comes from
											// the business record attached to the service, when
											// there is one.
											if (_searchType == 1) {// providers
												int oRow = _outerResultTable.getSelectedRow();
												if (oRow > -1) {
													int oUnsortedRow = _outerSortedModel.getUnsortedIndex(oRow);
													EXUDDIOuterInfo oInfo = (EXUDDIOuterInfo) _outerResultModel.getValueAt(oUnsortedRow);
													info.setProvider(oInfo.getName());
												}
											} else {
												BusinessResult bresult = serviceResult.getBusiness();
												if (bresult != null)
												  info.setProvider(bresult.getName());												
											}
											info.setTModelBindingsKey(portResult.getBindingKey());

											info.setTModelBindingsName(portResult.getBindingName());

											info.setTModelPortTypKey(portResult.getPortTypeKey());
											info.setTModelPortTypelName(portResult.getPortTypeName());
											info.setWSDLURL(portResult.getPortTypeWsdl());
											info.setDescription(serviceResult.getDescription());
											info.setServiceType(serviceResult.getServiceType());
											// Marked only when a port was found, so a service with
											// no ports is queried again on every selection.
											info.setDetailsObtained();
											}
										}//end if results.size() > 0

									} catch (WSException e1) {
										e1.printStackTrace();
									}
								}//end if scvKey !=null

							}

						}// end if uddiImpl!=null
					}
					// Shown whether or not the fetch ran or succeeded, so the panel always
					// reflects the selected row.
					_detailsPanel.setInfo(info);
					_detailsPanel.repaint();

					// Any inner selection marks the modifiable as modified, without the per-type
					// rules of setUnpublishState.
					if (_mod != null) {
						_mod.setModified(true);
					}
					setCursor(oldCursor);
					if (_parentComp != null) {
						if (_parentComp instanceof EXFrame) {
							((EXFrame) _parentComp).setCursor(oldCursor);
						} else {
							_parentComp.setCursor(oldCursor);
						}
					}
				}
			}// end valueChanged()
		};
		_resultTable.getSelectionModel().addListSelectionListener(slst2);
		JScrollPane pane = new JScrollPane();
		pane.getViewport().add(_resultTable);
		pane.setAutoscrolls(true);
		pane.setMaximumSize(new Dimension(2000, 100));
		pane.setSize(new Dimension(10, 100));
		pane.setPreferredSize(new Dimension(10, 100));
		pane.setMinimumSize(new Dimension(10, 72));
		JPanel tablePanel = new JPanel(new BorderLayout());

		// For type 0 outerPane is null, and the scroll pane is placed directly in the panel below
		// instead of this split panel.
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, outerPane, pane);
		sp.setDividerLocation(.5);
		sp.setResizeWeight(.5);
		tablePanel.add(sp);
		Component comp = null;
		if (_searchType == 0)
			comp = pane;
		else
			comp = tablePanel;
		// Row 0 holds the tables and row 1 the details panel; equal weights let both share extra
		// space.
		mPanel.add(comp, new TCGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 5, 0));
		mPanel.add(_detailsPanel, new TCGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 5, 0));
		add(mPanel);
	}// end initPanel()

	/**
	 * Sets the modifiable to false and then back to true when the type's rule finds a usable
	 * selection. For providers this is a selected inner row, or no inner rows at all with one
	 * outer row selected; for tModels it is a selected inner row or exactly one selected outer
	 * row. Nothing happens when no modifiable is set.
	 */
	public void setUnpublishState() {
		if (_mod != null) {
			_mod.setModified(false);
			int selOuterRows = 0;
			int selInnerRows = 0;
			int innerRowCount = 0;
			switch (_searchType) {
			case 0: // services
				selInnerRows = _resultTable.getSelectedRowCount();
				if (selInnerRows > 0) {
					_mod.setModified(true);
				}
				break;
			case 1: // providers
				selInnerRows = _resultTable.getSelectedRowCount();
				if (selInnerRows > 0) {
					_mod.setModified(true);
				} else {
					innerRowCount = _resultTable.getRowCount();
					if (innerRowCount == 0) {
						selOuterRows = _outerResultTable.getSelectedRowCount();
						if (selOuterRows == 1) {
							_mod.setModified(true);
						}
					}
				}
				break;
			case 2: // tModels
				selInnerRows = _resultTable.getSelectedRowCount();
				selOuterRows = _outerResultTable.getSelectedRowCount();
				if (selInnerRows > 0 || selOuterRows == 1) {
					_mod.setModified(true);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the target that selection changes report to; null turns those reports off.
	 */
	public void setModifiable(EXModifiable mod) {
		_mod = mod;
	}

	/**
	 * Returns the EXUDDIInfo objects of the selected inner rows in the order the table reports
	 * them, each view row mapped to its model row; empty when nothing is selected.
	 */
	public List getSelectedRows() {
		int[] rows = _resultTable.getSelectedRows();
		int row;
		List list = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			row = _sortedModel.getUnsortedIndex(rows[i]);
			list.add(_resultModel.getValueAt(row));
		}
		return list;
	}

	/**
	 * Clears the details, then lets the model run the search and refill itself; the count it
	 * returns is passed on.
	 */
	public int searchByService(String serverURL, String serviceName) throws WSException {
		_detailsPanel.clearInfo();
		int matchesFound = _resultModel.searchByService(serverURL, serviceName);
		_oLastRow = -1;
		return matchesFound;
	}

	/**
	 * Saves the server URL for later outer selections and empties the inner table, whose services
	 * belonged to the previous outer list.
	 */
	public int searchByProvider(String serverURL, String name) throws WSException {
		_queryURL = serverURL;
		_detailsPanel.clearInfo();
		_resultModel.deleteAll();
		int matchesFound = _outerResultModel.searchByProvider(serverURL, name);
		_oLastRow = -1;
		return matchesFound;
	}

	public int searchBytModel(String serverURL, String name) throws WSException {
		_queryURL = serverURL;
		_detailsPanel.clearInfo();
		_resultModel.deleteAll();
		int matchesFound = _outerResultModel.searchBytModel(serverURL, name);
		_oLastRow = -1;
		return matchesFound;
	}

	private void getServicesForProvider(String serverURL, String name) throws WSException {
		_detailsPanel.clearInfo();
		_resultModel.getServicesForProvider(serverURL, name);
	}

	/**
	 * Clears the details before the model replaces its rows, so the previous service's data is not
	 * left beside a new list.
	 */
	private void getServicesForProviderKey(String serverURL, String key) throws WSException {
		_detailsPanel.clearInfo();
		_resultModel.getServicesForProviderKey(serverURL, key);
	}

	private void getServicesFortModel(String serverURL, String name) throws WSException {
		_detailsPanel.clearInfo();
		_resultModel.getServicesFortModel(serverURL, name);
	}

	private void getServicesFortModelKey(String serverURL, String key) throws WSException {
		_detailsPanel.clearInfo();
		_resultModel.getServicesFortModelKey(serverURL, key);
	}

	/**
	 * Converts the selected view rows to model indices first, because the model deletes by its own
	 * row order. For example, sorted view row 0 might be model row 4.
	 */
	public void deleteService(String queryURL, String publishURL, String userId, String password) throws WSException {
		int[] rows = _resultTable.getSelectedRows();
		int row;
		int[] actRows = new int[rows.length];
		List list = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			row = _sortedModel.getUnsortedIndex(rows[i]);
			actRows[i] = row;
		}
		_resultModel.deleteService(queryURL, publishURL, userId, password, actRows);
		_oLastRow = -1;
	}

	/**
	 * A selection in the inner table takes priority: if any service is selected, only services are
	 * deleted; otherwise the selected outer providers are deleted by model index.
	 */
	public void deleteProvider(String queryURL, String publishURL, String userId, String password) throws WSException {
		int[] innerRows = _resultTable.getSelectedRows();
		if (innerRows.length > 0) {
			deleteService(queryURL, publishURL, userId, password);
		} else {
			int[] rows = _outerResultTable.getSelectedRows();
			int row;
			int[] actRows = new int[rows.length];
			List list = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				row = _outerSortedModel.getUnsortedIndex(rows[i]);
				actRows[i] = row;
			}
			_outerResultModel.deleteProvider(queryURL, publishURL, userId, password, actRows);
			_oLastRow = -1;
		}
	}

	/**
	 * Follows deleteProvider, but the inner service list is cleared only when the model reports
	 * that the tModel deletion succeeded.
	 */
	public void deletetModel(String queryURL, String publishURL, String userId, String password) throws WSException {
		int[] innerRows = _resultTable.getSelectedRows();
		if (innerRows.length > 0) {
			deleteService(queryURL, publishURL, userId, password);
		} else {
			int[] rows = _outerResultTable.getSelectedRows();
			int row;
			int[] actRows = new int[rows.length];
			List list = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				row = _outerSortedModel.getUnsortedIndex(rows[i]);
				actRows[i] = row;
			}
			boolean deleted = _outerResultModel.deletetModel(queryURL, publishURL, userId, password, actRows);
			if (deleted) {
				_resultModel.deleteAll();
				_oLastRow = -1;
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
	}// end mouseDragged()

	/**
	 * Joins whitespace-separated words with single spaces and emits a line with a <br> once it
	 * reaches 80 characters or more. The check runs after each word is added, so a line can exceed
	 * 80; a final <br> always follows the rest, and empty text yields just <br>.
	 */
	private String formText(String text) {
		StringBuffer buffer = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(text);
		StringBuffer tempBuffer = new StringBuffer();
		while (tokenizer.hasMoreTokens()) {
			if (tempBuffer.length() > 0)
				tempBuffer.append(' ');
			tempBuffer.append(tokenizer.nextToken());
			if (tempBuffer.toString().length() >= 80) {
				buffer.append(tempBuffer);
				buffer.append("<br>");//$NON-NLS-1$
				tempBuffer = new StringBuffer();
			}
		}
		buffer.append(tempBuffer);
		buffer.append("<br>");//$NON-NLS-1$
		return buffer.toString();

	}// end formText()

	/**
	 * Wraps the label in <b> tags with a trailing space so the value that follows is separated
	 * from it.
	 */
	private String createBoldText(String str) {
		return new StringBuffer().append("<b>").append(str).append(" </b>").toString();//$NON-NLS-1$//$NON-NLS-2$
	}// end createBoldText()

	/**
	 * Treats each null field as an empty string, so every label appears even for rows whose
	 * details were never fetched. The extra <br> splits the name, provider and type group from the
	 * key group.
	 */
	private String formToolTipText(EXUDDIInfo info) {
		StringBuffer buffer = new StringBuffer();
		String serviceName = info.getServiceName() == null ? "" : info.getServiceName();//$NON-NLS-1$
		String providerName = info.getProvider() == null ? "" : info.getProvider();//$NON-NLS-1$
		String description = info.getDescription() == null ? "" : info.getDescription();//$NON-NLS-1$
		if (description.length() > 80) {
			description = new StringBuffer().append(description.substring(0, 79)).append("...").toString();//$NON-NLS-1$
		}
		String serviceType = info.getServiceType() == null ? "" : info.getServiceType();//$NON-NLS-1$
		String wsdlURL = info.getWSDLURL() == null ? "" : info.getWSDLURL();//$NON-NLS-1$
		String serviceKey = info.getServiceKey() == null ? "" : info.getServiceKey();//$NON-NLS-1$
		String businessKey = info.getBusinessKey() == null ? "" : info.getBusinessKey();//$NON-NLS-1$
		String tModelBindingsKey = info.getTModelBindingsKey() == null ? "" : info.getTModelBindingsKey();//$NON-NLS-1$
		String tModelPortTypeKey = info.getTModelPortTypeKey() == null ? "" : info.getTModelPortTypeKey();//$NON-NLS-1$
		String portKey = info.getPortKey() == null ? "" : info.getPortKey();//$NON-NLS-1$
		buffer.append("<html>");//$NON-NLS-1$
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.ServiceName.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(serviceName));
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.ProviderName.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(providerName));
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.ServiceType.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(serviceType));
		buffer.append("<br>");//$NON-NLS-1$
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.ServiceKey.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(serviceKey));
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.BusinessKey.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(businessKey));
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.TModelBindingsKey.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(tModelBindingsKey));
		buffer.append(createBoldText(EXUDDIBrowserPanel.getString("EXUDDIBrowserResultPanel.TModelPortTypeKey.ToolTip.Text")));//$NON-NLS-1$
		buffer.append(formText(tModelPortTypeKey));
		buffer.append("</html>");//$NON-NLS-1$
		return buffer.toString();

	}// end formToolTipText()

	/**
	 * Finds the row under the pointer, maps it to the model row and shows that row's tooltip.
	 */
	public void mouseMoved(MouseEvent e) {

		Point p = e.getPoint();
		int row = _resultTable.rowAtPoint(p);
		int actRow = _sortedModel.getUnsortedIndex(row);
		EXUDDIInfo info = _resultModel.getValueAt(actRow);
		// The HTML is built once per info object and cached on it, so later moves over the same
		// row reuse the stored text.
		String toolTipText = info.getToolTipText();
		if (toolTipText == null) {
			toolTipText = formToolTipText(info);
			info.setToolTipText(toolTipText);
		}
		_resultTable.setToolTipText(toolTipText);
	}// end mouseMoved()

}// end class
