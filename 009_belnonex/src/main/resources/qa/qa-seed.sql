-- Users and groups the QA harness works with, added to the Default tenant (id 2) of a server
-- database seeded by the server's first start: the administrators' group TWFAdminRole that the
-- TestSets check, twfserver (work items are reassigned to it; PerformCleanup logs in with the
-- password it names), user1, and the performance users Perf1 and Perf2 (PerformMain logs each in
-- with its name as password) with the groups Group2-Group5 that the roles of Perf1's template name.
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('TWFAdminRole', 'Administrators of the QA tests', 0, 2);
INSERT INTO Users (userId, password, readOnly, tenantId) VALUES ('twfserver', 'PASSWORD_PLACEHOLDER', 0, 2);
INSERT INTO Users (userId, password, readOnly, tenantId) VALUES ('user1', 'user1', 0, 2);
INSERT INTO Users (userId, password, readOnly, tenantId) VALUES ('Perf1', 'Perf1', 0, 2);
INSERT INTO Users (userId, password, readOnly, tenantId) VALUES ('Perf2', 'Perf2', 0, 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('ibpm_server', 'TWFAdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('twfserver', 'TWFAdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('twfserver', 'AdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('user1', 'AdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('Perf1', 'AdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('Perf2', 'AdminRole', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('Perf1', 'IFlowPublishers', 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('Perf2', 'IFlowPublishers', 2);
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('Group2', 'Performance test role', 0, 2);
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('Group3', 'Performance test role', 0, 2);
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('Group4', 'Performance test role', 0, 2);
INSERT INTO Groups (groupName, groupDescription, readOnly, tenantId) VALUES ('Group5', 'Performance test role', 0, 2);
INSERT INTO UserToGroup (userId, groupName, tenantId) VALUES ('Perf2', 'Group2', 2);
