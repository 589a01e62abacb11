package com.zallador.fresno.base.config;

import java.util.Date;

/**
 * The settings of a project, with who created it and when it was used.
 */
public class ProjectConfig extends Config {
    private String _createdBy;
    private String _companyName;
    private Date _dateCreated = new Date();
    private Date _dateLastModified = _dateCreated;
    private Date _dateLastAccessed = _dateCreated;
    private Object[][] _stats = new Object[0][];

    public ProjectConfig() {
    }

    public ProjectConfig(ElementKey key, String name) {
        super(key, name);
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public void setCreatedBy(String createdBy) {
        _createdBy = createdBy;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public void setCompanyName(String companyName) {
        _companyName = companyName;
    }

    public Date getDateCreated() {
        return _dateCreated;
    }

    public Date getDateLastModified() {
        return _dateLastModified;
    }

    public void setDateLastModified(Date date) {
        _dateLastModified = date;
    }

    public Date getDateLastAccessed() {
        return _dateLastAccessed;
    }

    public void setDateLastAccessed(Date date) {
        _dateLastAccessed = date;
    }

    /** One row per element type: its name and how many elements of it the project holds. */
    public Object[][] getStats() {
        return _stats;
    }

    public void setStats(Object[][] stats) {
        _stats = stats;
    }
}
