package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This panel is used for displaying the statistics of the project bean.
 * These are simply:
 * <ul>
 * <li>dateCreated
 * <li>dateModified
 * <li>dateAccessed
 * </ul>
 * together with a table of the project's element counts.
 * The values are fetched from the project bean when the panel is created.
 */
public class TCProjectStatisticsPanel extends TCPanel
{
	public TCProjectStatisticsPanel( Object bean )
	{
		// A bean that is not a ProjectConfig fails here with ClassCastException, so validateConfig
		// can only reject null.
		_config = (ProjectConfig) bean;
		initPanel();
	}

	public String getTitle()
	{
		return( getResourceString( "TCProjectStatisticsPanel.Statistics.Title" ) );
	}

	private void initPanel()
	{
		setLayout( new BorderLayout() );

		if( validateConfig() )
		{
			// Any exception is traced at level 5 and the panel keeps what was already added; if
			// the table fails, the dates are still shown.
			try
			{
				JPanel northPanel = createStatisticsPanel();
				add( northPanel, BorderLayout.NORTH );

				String elementLabel = getResourceString( "TCProjectStatisticsPanel.Element.Label" );
				String countLabel = getResourceString( "TCProjectStatisticsPanel.Count.Label" );
				// getStats supplies the rows. Each row should hold two cells matching the element
				// and count columns.
				TableModel customTableModel = new TCProjectStatisticsTableModel( _config.getStats(), new String[]
				{
					elementLabel, countLabel
					} );
				JTable table = new JTable( customTableModel );

				// The table sits inside a panel, not directly in the scroll pane, so JTable does
				// not install its header itself; the header is set explicitly below.
				JPanel formatTablePanel = new JPanel( new BorderLayout() );
				formatTablePanel.add( table, BorderLayout.CENTER );

				JScrollPane spTable = new JScrollPane( formatTablePanel );
				spTable.setColumnHeaderView( table.getTableHeader() );

				add( spTable, BorderLayout.CENTER );
			} catch ( Exception e )
			{
				TCApp.getApp().getTracer().traceString( 5,
					"TCProjectStatisticsPanel CreateStatisticsPanel() " + e );
			}
		}
	}

	// checks that the config is a non-null project configuration
	private boolean validateConfig()
	{
		return(  _config != null
			&& _config instanceof ProjectConfig
			);
	}

	// create the statistics panel
	private JPanel createStatisticsPanel()
	{
		// create a flow layout panel to keep the panel as small as possible
		JPanel statisticsPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );

		// create the inner statistics panel
		JPanel formatStatisticsPanel = new JPanel( new GridBagLayout() );

		JLabel dateCreatedLabel = createLabel( "TCProjectStatisticsPanel.DateCreated.Label" );
		JLabel dateModifiedLabel = createLabel( "TCProjectStatisticsPanel.DateModified.Label" );
		JLabel dateAccessedLabel = createLabel( "TCProjectStatisticsPanel.DateAccessed.Label" );

		// get date * attributes from the config
		Date creationDate = _config.getDateCreated();
		Date lastModificationDate = _config.getDateLastModified();
		Date lastAccessedDate = _config.getDateLastAccessed();

		// create the panel constraint
		TCGridBagConstraints con = new TCGridBagConstraints( 0, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets( 5, 10, 5, 10 ), 5, 5 );

		// create the labels and corresponding fields for each entry
		Container components[][] = new Container[][]
		{
			{
				dateCreatedLabel, createFormattedDateLabel( creationDate )
				}
			, {
				dateModifiedLabel, createFormattedDateLabel( lastModificationDate )
				}
			, {
				dateAccessedLabel, createFormattedDateLabel( lastAccessedDate )
				}
		};

		// add them to the inner statistics panel
		for( int i = 0; i < components.length; i++ )
		{
			Container label = components[i][0];
			Container component = components[i][1];

			if( label != null )
			{
				// Labels go in column 0 and values in column 1 of the same row.
				con.gridx = 0;
				formatStatisticsPanel.add( label, con );
			}
			if( component != null )
			{
				con.gridx = 1;
				formatStatisticsPanel.add( component, con );
			}
			// gridy advances even when both cells are null, so each entry keeps its own row:
			// created at 0, modified at 1, accessed at 2.
			con.gridy++;
		}

		// add the inner statistcis panel to the outer flow layout panel
		statisticsPanel.add( formatStatisticsPanel );

		return( statisticsPanel );
	}

	private JLabel createLabel( String key )
	{
		String value = TCApp.getApp().getResourceManager().getString( key );
		JLabel label = new JLabel( value );

		return( label );
	}

	// create a formatted date label for the date statistics entries:
	// * creation date
	// * last modification date
	// * last access date
	//
	// The values are formatted according to the default locale and time zone.
	private JLabel createFormattedDateLabel( Date date )
	{
		// create the date label
		JLabel label = new JLabel();

		// A null date leaves the label empty instead of failing.
		if( date != null )
		{
			// create the based format using DateFormat so that
			// the formatting is done based on the default locale.
			String dateStr = DateFormat.getDateTimeInstance(
				DateFormat.FULL,
				DateFormat.MEDIUM ).format( date );

			label.setText( dateStr );
		}

		return( label );
	}

	private String getResourceString( String key )
	{
		String value = TCApp.getApp().getResourceManager().getString( key );
		return( value );
	}

	/**
	 * This is a non-static inner class, so instances need an enclosing panel. No cell is ever
	 * editable, so the table is display-only.
	 */
	public class TCProjectStatisticsTableModel extends DefaultTableModel
	{
		public TCProjectStatisticsTableModel( Object[][] data, Object[] columnNames )
		{
			setDataVector( data, columnNames );
		}

		public boolean isCellEditable( int row, int column )
		{
			return( false );
		}
	}

	private ProjectConfig _config;
}
