-- Seed rows for a workflow database that DbUpgrade has just created (run once, after the schema):
-- the "_System" tenant -1 that holds the server-wide settings and the super users, the "Default"
-- tenant with its "System" application (Relax security mode requires exactly these), its
-- AdminRole and template publisher groups and one user, ibpm_server (password ibpm_server), who
-- is the tenant's server user (ServerUserName) and also a super user.
-- Ids 2 and 3 are taken from the ArrowType id range of MaxId, as InitialValueSetter does for
-- the Default tenant.
INSERT INTO Tenant (tenantId, name, description, state) VALUES (-1, '_System', 'System Tenant', 1);
INSERT INTO Tenant (tenantId, name, description, state) VALUES (2, 'Default', 'This is a default tenant. Server internally uses this tenant.', 1);
INSERT INTO WorkflowApplication (applicationId, applicationState, tenantId, applicationContainerId, applicationName, ownerGroup) VALUES ('System', 2, 2, 3, 'System', 'AdminRole');
UPDATE MaxId SET nextId = 4 WHERE objectType = 'ArrowType';
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('AdminRole', 'Administrators of the tenant', 0, 2);
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('IFlowPublishers', 'Users who publish process definitions', 0, 2);
INSERT INTO Users (userId, password, readOnly, tenantId) VALUES ('ibpm_server', 'ibpm_server', 0, 2);
INSERT INTO Users (userId, password, readOnly, tenantId) VALUES ('ibpm_server', 'ibpm_server', 0, -1);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('ibpm_server', 'AdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('ibpm_server', 'IFlowPublishers', 2);
