package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel is used for customization of the project bean.
 */
public class TCProjectGeneralPanel extends TCPanel
{
	public TCProjectGeneralPanel( Object bean, TCValidationController controller )
	{
		// A bean that is not a ProjectConfig fails here with ClassCastException, so validConfig
		// can only reject null.
		_config = (ProjectConfig) bean;
		_controller = controller;
		initPanel();
	}

	public String getTitle()
	{
		return( TCApp.getApp().getResourceManager().getString( "Common.General.Label" ) );
	}

	private void initPanel()
	{
		setLayout( new BorderLayout() );

		if( validConfig() )
		{
			//add a panel for the project name
			if( _controller != null )
			{
				_configCustomizer = new TCConfigCustomizer( _config, _controller );
				add( _configCustomizer, BorderLayout.NORTH );
				// The project name is shown but cannot be edited on this panel.
				_configCustomizer.disableNameField();
			}

			//add a panel for the other project properties
			JPanel bp = new JPanel( new BorderLayout() );

			JPanel northPanel = createPropertiesPanel();
			bp.add( northPanel, BorderLayout.NORTH );

			// The glue takes the remaining height so the properties panel stays at the top.
			Component filler = Box.createGlue();
			bp.add( filler, BorderLayout.CENTER );

			add( bp, BorderLayout.CENTER );
		}
	}

	// create the project properties panel
	private JPanel createPropertiesPanel()
	{
		JPanel npp = new JPanel( new BorderLayout() );
		JPanel pp = new JPanel( new GridBagLayout() );

		npp.add( pp, BorderLayout.NORTH );

		return( npp );
	}

	// checks that the config is a non-null project configuration
	private boolean validConfig()
	{
		return(  _config != null
			&& _config instanceof ProjectConfig
			);
	}

	// Creates and appropriately modifies the text fields.
	private JTextField createTextField( String contents, boolean isEditable )
	{
		// create the text field
		JTextField tfField = new JTextField( "", 25 );

		if( contents != null ) tfField.setText( contents );
		tfField.setEditable( isEditable );

		if( !isEditable ) tfField.setBackground( SystemColor.inactiveCaptionText );

		return( tfField );
	}

	public void commitChanges()
	{
		if( _configCustomizer != null ) _configCustomizer.commitChanges();
	}

	private ProjectConfig _config;
	private TCValidationController _controller;
	private TCConfigCustomizer _configCustomizer;
}
