/*
 * Makes a combo box serve as its own JTable cell editor. The table gets this component from
 * getTableCellEditorComponent with the cell value selected, and reads the result through
 * getCellEditorValue once a listener is told that editing stopped. Editing is stopped eagerly: on
 * every action event, on a new selection, when the combo gains or loses focus, and when its text
 * editor loses focus. The typedEntry flag is set by keystrokes and cleared by selection changes
 * and by each read, and it decides whether the typed text or the selected item is returned.
 * Listeners live in this class's own EventListenerList and share one ChangeEvent whose source is
 * this combo.
 */
package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class JComboBoxCellEditor extends JComboBox implements TableCellEditor
   {
      /**
       * Holds only the CellEditorListener entries added through addCellEditorListener; it hides
       * the listenerList field inherited from JComponent, which still serves the action, item and
       * focus listeners.
       */
      protected EventListenerList listenerList = new EventListenerList();
      /**
       * One event object is reused for every notification, because its only content is the source.
       */
      protected ChangeEvent changeEvent = new ChangeEvent(this);
      /**
       * True once a key was typed in the editor since the last selection change or read of the value;
       * getCellEditorValue then returns the typed text instead of the selected item.
       */
      private boolean typedEntry = false;


      public JComboBoxCellEditor()
      {
         super();
         setActionListener();
      }


      public JComboBoxCellEditor(ComboBoxModel aModel)
      {
         super(aModel);
         setActionListener();
      }


      public JComboBoxCellEditor(Object[] items)
      {
         super(items);
         setActionListener();
      }


      public JComboBoxCellEditor(Vector items)
      {
         super(items);
         setActionListener();
      }


      /**
       * Called from every constructor after super, because it reaches getEditor(), which the
       * JComboBox constructor has set up.
       */
      private void setActionListener()
      {
         addActionListener
            (
               new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     // Action events come on a selection and on Enter in an editable combo, so
                     // either one ends the edit at once.
                     fireEditingStopped();
                  }
               }
            );

         addItemListener
            (
               new ItemListener()
               {
                  public void itemStateChanged(ItemEvent e)
                  {
                     // The flag is cleared before stopping, so a pick from the list wins over
                     // earlier typed text in getCellEditorValue. A DESELECTED event only clears
                     // the flag, and the SELECTED event that pairs with it stops editing.
                     typedEntry = false;

                     if (e.getStateChange() == ItemEvent.SELECTED)
                        fireEditingStopped();
                  }
               }
            );

         addFocusListener
            (
               new FocusAdapter()
               {
                  public void focusGained(FocusEvent e)
                  {
                     fireEditingStopped();
                  }

                  public void focusLost(FocusEvent e)
                  {
                     fireEditingStopped();
                  }
               }
            );

         ComboBoxEditor comboBoxEditor = getEditor();
         // In an editable combo the inner text field has its own focus, so leaving it is tracked
         // apart from the combo's focus.
         comboBoxEditor.getEditorComponent().addFocusListener
            (
               new FocusAdapter()
               {
                  public void focusLost(FocusEvent e)
                  {
                     fireEditingStopped();
                  }
               }
            );

         comboBoxEditor.getEditorComponent().addKeyListener
            (
               new KeyAdapter()
               {
                  public void keyTyped(KeyEvent e)
                  {
                     // keyTyped fires only for character input, so moving through the list with
                     // arrow keys does not mark a typed entry.
                     typedEntry = true;
                  }
               }
            );
      }


      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
      {
         // The table argument, the selection flag, and the row and column are not used; the same
         // combo is returned for every cell.
         setSelectedItem(value);
         return this;
      }


      public void cancelCellEditing()
      {
         // typedEntry is left as it is, so text typed before a cancel still counts on the next
         // read unless a selection change clears it.
         fireEditingCanceled();
      }


      public boolean stopCellEditing()
      {
         fireEditingStopped();
         // Nothing is validated, so stopping always succeeds once the listeners have been told.
         return true;
      }


      public Object getCellEditorValue()
      {
         // Assumes the default text-field editor and String items; an item of any other class
         // fails the cast.
         JTextField editorComponent = (JTextField)getEditor().getEditorComponent();
         String value = (String)getSelectedItem();

         if (typedEntry)
            value = editorComponent.getText();

         // Reading resets the editor text and the flag, so a second read with no more typing
         // returns the selected item: typing "abc" over a selected "x" yields "abc" and then "x".
         editorComponent.setText("");
         typedEntry = false;
         return value;
      }


      public boolean isCellEditable(EventObject event)
      {
         // A combo that isn't editable never starts editing in the table, whatever event triggered
         // it.
         return isEditable();
      }


      public boolean shouldSelectCell(EventObject event)
      {
         return true;
      }


      public void addCellEditorListener(CellEditorListener l)
      {
         listenerList.add(CellEditorListener.class, l);
      }


      public void removeCellEditorListener(CellEditorListener l)
      {
         listenerList.remove(CellEditorListener.class, l);
      }


      protected void fireEditingStopped()
      {
         // Guaranteed to return a non-null array

         Object[] listeners = listenerList.getListenerList();

         // The array holds (class, listener) pairs; notify
         // those that are interested in this event.

         for (int i = 0; i < listeners.length; i += 2)
         {
            // Listeners are walked from the start of the array, so each CellEditorListener is told
            // in registration order and receives the shared changeEvent.
            if (listeners[i] == CellEditorListener.class)
               ((CellEditorListener)listeners[i + 1]).editingStopped(changeEvent);
         }
      }


      protected void fireEditingCanceled()
      {
         // Guaranteed to return a non-null array

         Object[] listeners = listenerList.getListenerList();

         // The array holds (class, listener) pairs; notify
         // those that are interested in this event.

         for (int i = 0; i < listeners.length; i += 2)
         {
            if (listeners[i] == CellEditorListener.class)
               ((CellEditorListener)listeners[i + 1]).editingCanceled(changeEvent);
         }
      }
   }
