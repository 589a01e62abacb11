/*
 * Wraps one TCPanel that can be swapped out and forwards the panel lifecycle calls to it. With no
 * contained panel, the title and tip getters return null, preHide(target) returns false and the
 * other calls do nothing. preHide and commitChanges catch any Throwable and log it at level 4
 * through the application's tracer. validateChanges lets TCInvalidChangeException reach the
 * caller.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.BorderLayout;

public class TCUpdateablePanel extends TCPanel
{
    private TCPanel _containedPanel = null;

    public TCUpdateablePanel(TCPanel containedPanel)
    {
        // The BorderLayout and the CENTER child are set only when a panel is given; otherwise the
        // wrapper starts empty.
        if (containedPanel != null)
        {
            setLayout(new BorderLayout());
            add(containedPanel, BorderLayout.CENTER);
            _containedPanel = containedPanel;
        }
    }

    /**
     * The old child is removed before the new one is added, so the wrapper holds one child in
     * CENTER.
     */
    public void updatePanel(TCPanel newPanel)
    {
        if (_containedPanel != null)
            remove(_containedPanel);

        add(newPanel, BorderLayout.CENTER);
        _containedPanel = newPanel;
    }

    public String getTitle()
    {
        if (_containedPanel != null)
            return _containedPanel.getTitle();
        else
            return null;
    }

    public String getWizardTip()
    {
        if (_containedPanel != null)
            return _containedPanel.getWizardTip();
        else
            return null;
    }

    public void preShow()
    {
        if (_containedPanel != null)
        {
            _containedPanel.preShow();
        }
    }

    public void preHide()
    {
        // Pre-Hide the panel and commit
        try
        {
            // Passes this wrapper as the target panel of the contained panel's preHide.
            if (_containedPanel != null)
                _containedPanel.preHide(this);
        }
        catch (Throwable t)
        {
            // log the exception
            TCApp.getApp().getTracer().traceString(4, "Error. Cannot hide panel and commit. " + t.getLocalizedMessage());
        }
    }

    public boolean preHide(TCPanel targetPanel)
    {
        try
        {
            if (_containedPanel == null)
                return false;
            else
                return _containedPanel.preHide(targetPanel);
        }
        catch (Throwable t)
        {
            // log the exception and return false
            TCApp.getApp().getTracer().traceString(4, "Error. Cannot hide panel and commit. " + t.getLocalizedMessage());
            // A throw from the contained panel is treated like a refusal to hide, the same result
            // as having no panel.
            return false;
        }
    }

    /**
     * Not wrapped in a catch, so a validation failure in the contained panel stops the caller's
     * commit path.
     */
    public void validateChanges() throws TCInvalidChangeException
    {
        if (_containedPanel != null)
            _containedPanel.validateChanges();
    }

    public void commitChanges()
    {
        try
        {
            if (_containedPanel != null)
                _containedPanel.commitChanges();
        }
        catch (Throwable t)
        {
            // Commit failures are only logged, so the caller sees no error.
            TCApp.getApp().getTracer().traceString(4, "Error. Cannot commit changes. " + t.getLocalizedMessage());
        }
    }

    public void postCommit()
    {
        if (_containedPanel != null)
        {
            _containedPanel.postCommit();
        }
    }

    public void postCancel()
    {
        if (_containedPanel != null)
        {
            _containedPanel.postCancel();
        }
    }

    public void setReadOnly()
    {
        if (_containedPanel != null)
        {
            _containedPanel.setReadOnly();
        }
    }
}
