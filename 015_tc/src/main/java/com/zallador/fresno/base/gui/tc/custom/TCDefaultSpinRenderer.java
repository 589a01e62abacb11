package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.Color;
import java.awt.Component;
import java.text.FieldPosition;
import java.text.Format;

import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

/**
 * Cell Renderer for spinner fields
 *
 */
public class TCDefaultSpinRenderer extends JTextField
        implements TCSpinRenderer {

    private static Color focusColor = new Color(0, 0, 128); // dark navy blue

    /**
     * Default Constructor.
     */
    public TCDefaultSpinRenderer() {
        // Only this constructor installs CustomCaret. The sized constructor keeps the default
        // caret.
        super();

        // Set to opaque so that we can paint background color
        setOpaque(true);

        // default is not editable
        setEditable(false);

        // set caret
        setCaret(new CustomCaret());
        // DefaultCaret hides the selection when focus is lost. Forcing it visible keeps the
        // highlighted field shown in this non-editable renderer.
        getCaret().setSelectionVisible(true);
    }

    /**
     * Constructor.
     *
     * @param initialFieldSize Size of renderer
     */
    public TCDefaultSpinRenderer(int initialFieldSize) {
        super(initialFieldSize);

        // Set to opaque so that we can paint background color
        setOpaque(true);

        // default is not editable
        setEditable(false);
    }

    /**
     * Returns the component to be rendered for the cell
     *
     * @param spin The spin compnent to be rendered
     * @param value The value to be rendered.
     * @param hasFocus Whether or not the cell has focus.
     * @param formatter The format of the spin
     * @param selectedFieldID The field to render with focus
     *
     * @return The component that renders the cell
     */
    public Component getSpinCellRendererComponent(TCSpinnerField spin,
            Object value, boolean hasFocus, Format formatter,
            int selectedFieldID) {
        String text = formatter.format(value);
        setText(text);

        FieldPosition pos =
                TCLocaleUtil.getFieldPosition(formatter, value, selectedFieldID);

        // An empty position means the selected field is not in the formatted text. In that case
        // the whole text is highlighted.
        if (pos.getBeginIndex() == pos.getEndIndex()) {
            pos.setBeginIndex(0);
            pos.setEndIndex(text.length());
        }

        // Highlight only when focused and enabled, otherwise the text is shown unselected.
        if (hasFocus && isEnabled()) {
            select(pos.getBeginIndex(), pos.getEndIndex());
        }

        // The same instance is reused for every call, so each call overwrites its text and
        // selection.
        return this;
    }

    /**
     * Overrides setenabled
     */
    public void setEnabled(boolean enabledState) {
        super.setEnabled(enabledState);
    }

    /**
     * Caret that traces runtime exceptions from moveDot instead of
     * propagating them
     */
    public class CustomCaret extends DefaultCaret {
        public void moveDot(int dot) {
            try {
                super.moveDot(dot);
            } catch (NullPointerException npe) {
                TCApp.getApp().getTracer().traceString(7,
                        "null pointer exception for TCDefaultSpinRenderer");
            } catch (RuntimeException e) {
                TCApp.getApp().getTracer().traceString(4,
                       "exception in TCDefaultSpinRenderer : " + e);            
            } 
        }
    }
}
