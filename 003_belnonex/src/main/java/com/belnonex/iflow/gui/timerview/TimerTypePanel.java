/*
 * Lets a user pick one of four timer kinds with radio buttons, and shows the matching sub-panel in
 * the lower row of a two-row grid. Only one sub-panel is attached at a time. Every radio click
 * goes through actionPerformed to displayTimePanel, which swaps the attached sub-panel, sets its
 * labels from the message catalog and lays the panel out again. getType and getTime read from
 * whichever kind is selected, passing most of the work to its sub-panel. To load a stored timer,
 * call setType before setTime, because setTime sends the value to whichever kind setType left
 * selected.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.model.util.Log;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * The TimerTypePanel provides the toplevel panel for the timer trigger type ui.
 * It lets the user choose between an absolute, calendar, business or advanced
 * timer and shows the panel for the selected kind.
 *
 */
public class TimerTypePanel extends PanelEx implements ActionListener {

  private static final long serialVersionUID = 1L;
  private ButtonGroup _grpType;
  private JRadioButton _radAbsolute,_radCalendar,_radBusiness,_radAdvanced;
  private JButton _btnDataItem;
  private CalendarTimePanel _pnlCalendar;
  private BusinessTimePanel _pnlBusiness;
  private AbsoluteTimePanel _pnlAbsolute;
  private AdvancedTimePanel _pnlAdvanced;
  private JLabel _holderLabel = new JLabel(" ");


  /**
   * All labels in this panel are looked up by key in the DevMgrStrings catalog of the
   * com.belnonex.iflow.common.locale package.
   */
  private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale" + "." + "DevMgrStrings");
  /**
   * Defaults to true and is only read back by isPeriodicVisible; setPeriodicVisible is the only
   * writer.
   */
  private boolean periodicVisible = true;

  public TimerTypePanel() {
    setTitle(msgCat.getMsg("TYPE_KEY"));
    // Keeps the width the layout currently asks for, but fixes the height at 80 pixels for the two
    // rows.
    setPreferredSize(new Dimension(getPreferredSize().width,80));
    setLayout(new GridLayout(2,1,0,0));
    JPanel pnlTop = new JPanel();
    pnlTop.setLayout(new GridLayout(1,9,5,0));
    // Blank labels at both ends pad the four buttons away from the panel edges.
    pnlTop.add(new JLabel(" "));
    _grpType = new ButtonGroup();
    _radAbsolute = new JRadioButton(msgCat.getMsg("ABSOLUTE_KEY"));
    _radAbsolute.addActionListener(this);
    _grpType.add(_radAbsolute);
    pnlTop.add(_radAbsolute);
    _radCalendar = new JRadioButton(msgCat.getMsg("CALENDAR_KEY"));
    _radCalendar.addActionListener(this);
    _grpType.add(_radCalendar);
    pnlTop.add(_radCalendar);
    _radBusiness = new JRadioButton(msgCat.getMsg("BUSINESS_KEY"));
    _radBusiness.addActionListener(this);
    _grpType.add(_radBusiness);
    pnlTop.add(_radBusiness);
    _radAdvanced = new JRadioButton(msgCat.getMsg("ADVANCED_KEY"));
    _radAdvanced.addActionListener(this);
    _grpType.add(_radAdvanced);
    pnlTop.add(_radAdvanced);
    pnlTop.add(new JLabel(" "));
    add(pnlTop);
    // Calendar is the default kind, so only the calendar panel is added here; the other three are
    // created hidden and detached until displayTimePanel attaches one.
    _radCalendar.setSelected(true);
    _pnlCalendar = new CalendarTimePanel();
    add(_pnlCalendar);
    _pnlAbsolute = new AbsoluteTimePanel();
    _pnlAbsolute.setVisible(false);
    _pnlBusiness = new BusinessTimePanel();
    _pnlBusiness.setVisible(false);
    _pnlAdvanced = new AdvancedTimePanel();
    _pnlAdvanced.setVisible(false);
    displayTimePanel();
  }


  public void actionPerformed(ActionEvent ae) {
    // The source is not used: a click on any of the four buttons leads to the same redraw, which
    // reads the group's current selection.
    ae.getSource();
    displayTimePanel();
  }

  public int getType() {
    // Absolute reports the fixed code 1, and the other kinds report their sub-panel's own type; 0
    // is returned only if no button is selected.
    int iType = 0;
    if (_radAbsolute.isSelected()) {
      iType = 1;
    }
    else if (_radCalendar.isSelected()) {
      iType = _pnlCalendar.getType();
    }
    else if (_radBusiness.isSelected()) {
      iType = _pnlBusiness.getType();
    }
    else if (_radAdvanced.isSelected()) {
      iType = _pnlAdvanced.getType();
    }

    return iType;
  }

  public void setType(int type, String timeValue) {
    Log.println(2, "TimerTypePanel type = " + type);
    // timeValue must not be null, since computeValue calls equals on it. computeValue returns only
    // -1 or 999, so for types 3 and 4 exactly one of business or advanced is chosen. For example,
    // type 4 with "5" gives -1 and selects business, while "a;b;c" has three tokens, gives 999 and
    // selects advanced.
    int value = computeValue(timeValue);
    switch (type) {
      case 1:
        _radAbsolute.setSelected(true);
        break;
      // Types 0 and 2 both go to the calendar panel, which receives the type unchanged.
      case 2:
      case 0:
        _radCalendar.setSelected(true);
        _pnlCalendar.setType(type);
        break;
      case 4: {
        if (value == -1) {
          _radBusiness.setSelected(true);
          _pnlBusiness.setType(type);
          break;
        }
        else if (value == 999){
          _radAdvanced.setSelected(true);
          _pnlAdvanced.setType(type);
          break;
        }
      }
      case 3:
          if (value == -1) {
            _radBusiness.setSelected(true);
            _pnlBusiness.setType(type);
          }
          else if (value == 999){
            _radAdvanced.setSelected(true);
            _pnlAdvanced.setType(type);
          }
          break;
      // Any other type leaves the current selection as it is, but the panel is still redrawn.
      default:
          break;
    }
    displayTimePanel();
  }

  public String getTime() {
    // Absolute and calendar times are longs written as decimal text, while the business and
    // advanced panels already return text; with nothing selected the result is "".
    long time = 0;
    if (_radAbsolute.isSelected()) {
      time = _pnlAbsolute.getTime();
      return Long.toString(time);
    }
    if (_radCalendar.isSelected()) {
      time = _pnlCalendar.getTime();
      return Long.toString(time);
    }
    if (_radBusiness.isSelected()) {
      return _pnlBusiness.getTime();
    }
    if (_radAdvanced.isSelected()) {
      return _pnlAdvanced.getTime();
    }
    return "";
  }

  public void setTime(String time) {
    // The selected kind receives the value and every other panel is reset: calendar to 0, business
    // and advanced to "", and absolute to the current clock time. The absolute branch needs text
    // that Long.parseLong accepts, or a NumberFormatException is thrown; only the calendar branch
    // treats "" as 0.
    if (_radAbsolute.isSelected()) {
      _pnlAbsolute.setTime(Long.parseLong(time));
      _pnlCalendar.setTime(0);
      _pnlBusiness.setTime("");
      _pnlAdvanced.setTime("");
    }
    else if (_radCalendar.isSelected()) {
      if(time.equals("")){
        _pnlCalendar.setTime(0);
      }
      else{
        _pnlCalendar.setTime(Long.parseLong(time));
      }
      _pnlAbsolute.setTime(new Date().getTime());
      _pnlBusiness.setTime("");
      _pnlAdvanced.setTime("");
    }
    else if (_radBusiness.isSelected()) {
      _pnlBusiness.setTime(time);
      _pnlCalendar.setTime(0);
      _pnlAbsolute.setTime(new Date().getTime());
      _pnlAdvanced.setTime("");

    }
    else if (_radAdvanced.isSelected()) {
      _pnlAdvanced.setTime(time);
      _pnlCalendar.setTime(0);
      _pnlAbsolute.setTime(new Date().getTime());
      _pnlBusiness.setTime("");

    }
  }

  private void displayTimePanel() {
    if (_radAbsolute.isSelected()) {
      // The absolute panel is hidden whenever another kind is shown, so this check skips re-adding
      // it when it is already on screen.
      if(!_pnlAbsolute.isVisible()){
        remove(_pnlCalendar);
        remove(_pnlBusiness);
        remove(_pnlAdvanced);
        add(_pnlAbsolute);
        _pnlAbsolute.setVisible(true);
        _pnlAbsolute.setEnabled(isEnabled());
      }
    }
    else {
      // Unlike absolute, this branch runs on every call even when calendar is already shown, so
      // its labels are refreshed on each redraw.
      if (_radCalendar.isSelected()) {
        Log.println(2, "Calendar is selected..");
        remove(_pnlAbsolute);
        remove(_pnlBusiness);
        remove(_pnlAdvanced);
        _pnlAbsolute.setVisible(false);
        _pnlBusiness.setEnabled(false);
        _pnlAdvanced.setEnabled(false);
        add(_pnlCalendar);
        _pnlCalendar.setEnabled(isEnabled());
        // A calendar type of 0 gets the "after" labels. Any other type gets the "every" labels and
        // is forced to 2, so getType then reports 2.
        if (_pnlCalendar.getType() == 0) {
          _pnlCalendar.setHeader(msgCat.getMsg("AFTER_KEY"));
          _pnlCalendar.setDays(msgCat.getMsg("DAYS_AFTER_KEY"));
        }
        else {
          _pnlCalendar.setHeader(msgCat.getMsg("EVERY_KEY"));
          _pnlCalendar.setDays(msgCat.getMsg("DAYS_EVERY_KEY"));
          _pnlCalendar.setType(2);
        }
      }
      if (_radBusiness.isSelected()) {
        Log.println(2, "Business is selected..");
        remove(_pnlAbsolute);
        remove(_pnlCalendar);
        remove(_pnlAdvanced);
        _pnlAbsolute.setVisible(false);
        _pnlCalendar.setEnabled(false);
        _pnlAdvanced.setEnabled(false);
        add(_pnlBusiness);
        _pnlBusiness.setVisible(true);
        _pnlBusiness.setEnabled(isEnabled());

        // Selections are reset each time business is shown, before its type is read to choose the
        // "after" labels (type 4) or the "every" labels.
        _pnlBusiness.initializeSelections();
        if (_pnlBusiness.getType() == 4) {
          _pnlBusiness.setHeader(msgCat.getMsg("AFTER_KEY"));
          _pnlBusiness.setDays(msgCat.getMsg("DAYS_AFTER_KEY"));
        }
        else {
          _pnlBusiness.setHeader(msgCat.getMsg("EVERY_KEY"));
          _pnlBusiness.setDays(msgCat.getMsg("DAYS_EVERY_KEY"));
        }
      }
      if (_radAdvanced.isSelected()) {
        Log.println(2, "Advanced is selected..");
        remove(_pnlAbsolute);
        remove(_pnlCalendar);
        remove(_pnlBusiness);
        _pnlAbsolute.setVisible(false);
        _pnlCalendar.setEnabled(false);
        _pnlBusiness.setEnabled(false);
        add(_pnlAdvanced);
        _pnlAdvanced.setVisible(true);
        _pnlAdvanced.setEnabled(isEnabled());
        // Advanced sets only a header, with no days label: "after" for type 4 and "every"
        // otherwise.
        if(_pnlAdvanced.getType()==4){
          _pnlAdvanced.setHeader(msgCat.getMsg("AFTER_KEY"));
        }
        else{
          _pnlAdvanced.setHeader(msgCat.getMsg("EVERY_KEY"));
        }
      }
    }
    // Children were just added and removed, so the container is laid out and repainted again to
    // show the swap.
    invalidate();
    doLayout();
    revalidate();
    repaint();
  }

    @Override
    public void setEnabled(boolean enabled) {
        // Applies to all four panels, hidden ones too; displayTimePanel later gives the shown
        // panel this container's enabled state.
        super.setEnabled(enabled);
        _radAbsolute.setEnabled(enabled);
        _radCalendar.setEnabled(enabled);
        _radBusiness.setEnabled(enabled);
        _radAdvanced.setEnabled(enabled);
        _pnlCalendar.setEnabled(enabled);
        _pnlBusiness.setEnabled(enabled);
        _pnlAbsolute.setEnabled(enabled);
        _pnlAdvanced.setEnabled(enabled);
    }

  // Returns 999 when the time value needs the advanced panel, -1 otherwise.
  private int computeValue(String value){
   // Returns -1 for "" and "0". Any other value is split on semicolons. Exactly three tokens give
   // 999 at once; otherwise 999 comes from the first token whose first two characters, trimmed,
   // match a listed code. Example: "RD1;x" has two tokens and the prefix "RD" matches, so it gives
   // 999, while "12;34" gives -1.
   int returnValue = -1;
   Log.println(2, "Time value = " + value);
   if (!value.equals("") && !value.equals("0")) {
     StringTokenizer st = new StringTokenizer(value, ";");
     if(st.countTokens()==3){
       returnValue = 999;
       return returnValue;
     }
     while (st.hasMoreTokens()) {
       String val = st.nextToken();
       if (val != null && val.length() >= 2) {
         String temp = val.substring(0, 2).trim();
         if (temp.equals("RD") ||
             temp.equals("WD") ||
             temp.equals("WN") ||
             temp.equals("RM") ||
             temp.equals("DM") ||
             temp.equals("BM") ||
             temp.equals("DY") ||
             temp.equals("BY") ||
             temp.equals("UC")
             ) {
           returnValue = 999;
           break;
         }
       }
     }
   }
   return returnValue;
 }
 void setPeriodicVisible(boolean periodicVisible) {
   this.periodicVisible = periodicVisible;
   // The flag goes to the calendar, business and advanced panels only; the absolute panel is not
   // told.
   _pnlBusiness.setPeriodicVisible(this.periodicVisible);
   _pnlCalendar.setPeriodicVisible(this.periodicVisible);
   _pnlAdvanced.setPeriodicVisible(this.periodicVisible);
 }
 boolean isPeriodicVisible() {
   return periodicVisible;
 }
 private JPanel getTopPanel(){
   JPanel pnlTop = new JPanel(new FlowLayout());
   _grpType = new ButtonGroup();
   _radAbsolute = new JRadioButton(msgCat.getMsg("ABSOLUTE_KEY"));
   _radAbsolute.addActionListener(this);
   _grpType.add(_radAbsolute);

   _radCalendar = new JRadioButton(msgCat.getMsg("CALENDAR_KEY"));
   _radCalendar.addActionListener(this);
   _grpType.add(_radCalendar);

   _radBusiness = new JRadioButton(msgCat.getMsg("BUSINESS_KEY"));
   _radBusiness.addActionListener(this);
   _grpType.add(_radBusiness);

   _radAdvanced = new JRadioButton(msgCat.getMsg("ADVANCED_KEY"));
   _radAdvanced.addActionListener(this);
   _grpType.add(_radAdvanced);

   pnlTop.add(_radAbsolute);
   pnlTop.add(_radCalendar);
   pnlTop.add(_radBusiness);
   pnlTop.add(_radAdvanced);
   return pnlTop;
 }




}
