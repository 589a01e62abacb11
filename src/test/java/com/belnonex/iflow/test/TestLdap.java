/*
 * Builds an in-memory LDAP directory holding the given users and groups and starts listening on
 * 127.0.0.1. configure writes the Default tenant (id 2) settings that point the server at this
 * directory, using its actual port and the admin bind. Those settings must be added before
 * TestServer.start, which writes them into the database. stop shuts the directory down.
 */
package com.belnonex.iflow.test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * An LDAP directory for the tests (UnboundID in-memory server on 127.0.0.1): dc=example,dc=com with
 * ou=people (uid=name, password "pw-name", ibpm_server's is "ibpm_server") and ou=groups
 * (groupOfNames), plus the settings that make it the Default tenant's directory.
 */
public final class TestLdap {

    public static final String SUFFIX = "dc=example,dc=com";
    /**
     * The running directory; configure reads its listen port.
     */
    public final InMemoryDirectoryServer server;

    /** Starts the directory; each group is given as "name:member,member". */
    public TestLdap(String[] users, String... groups) throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(SUFFIX);
        // Port 0 lets the system choose a free port, which is why configure asks getListenPort
        // instead of using a fixed number.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // This bind DN and password are the ones configure gives the server as LDAPAccessUserID
        // and LDAPAccessUserPassword.
        cfg.addAdditionalBindCredentials("cn=admin," + SUFFIX, "secret");
        server = new InMemoryDirectoryServer(cfg);
        // The base entry and both organizational units are added first, since LDAP entries need
        // their parent to exist.
        server.add("dn: " + SUFFIX, "objectClass: domain", "dc: example");
        server.add("dn: ou=people," + SUFFIX, "objectClass: organizationalUnit", "ou: people");
        server.add("dn: ou=groups," + SUFFIX, "objectClass: organizationalUnit", "ou: groups");
        for (String u : users) {
            server.add("dn: uid=" + u + ",ou=people," + SUFFIX, "objectClass: inetOrgPerson", "uid: " + u, "cn: " + u,
                    "sn: " + u, "userPassword: " + (u.equals(TestServer.USER) ? TestServer.PASSWORD : "pw-" + u));
        }
        for (String g : groups) {
            // Each group string needs a colon: for "sales:ann,bob" the name is sales, the members
            // are ann and bob, and the entry has 3 + 2 = 5 lines.
            String[] members = g.substring(g.indexOf(':') + 1).split(",");
            String[] lines = new String[members.length + 3];
            lines[0] = "dn: cn=" + g.substring(0, g.indexOf(':')) + ",ou=groups," + SUFFIX;
            lines[1] = "objectClass: groupOfNames";
            lines[2] = "cn: " + g.substring(0, g.indexOf(':'));
            for (int i = 0; i < members.length; i++) lines[i + 3] = "member: uid=" + members[i] + ",ou=people," + SUFFIX;
            server.add(lines);
        }
        // Listening starts only after every entry is added, so a client never sees a partly filled
        // directory.
        server.startListening();
    }

    /** The Default tenant's settings for this directory (users and groups come from LDAP only). */
    public TestServer configure(TestServer s) {
        // With IBPMUserStoreActive false, users and groups come only from LDAP, and a group cache
        // age of 0 leaves no cached group data between lookups.
        return s.setting(2, "IBPMUserStoreActive", "false")
                .setting(2, "DirectoryService", "1")
                .setting(2, "DirectoryImplClass", "com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl")
                .setting(2, "LDAPServer", "ldap://127.0.0.1:" + server.getListenPort())
                .setting(2, "LDAPDBSuffix", SUFFIX)
                .setting(2, "LDAPAccessUserID", "cn=admin," + SUFFIX)
                .setting(2, "LDAPAccessUserPassword", "secret")
                .setting(2, "LDAPContextFactory", "com.sun.jndi.ldap.LdapCtxFactory")
                .setting(2, "LDAPUsersDN", "ou=people," + SUFFIX)
                .setting(2, "LDAPGroupsDN", "ou=groups," + SUFFIX)
                .setting(2, "LDAPGroupCacheAgeSec", "0");
    }

    public void stop() {
        // shutDown(true) also closes any open client connections.
        server.shutDown(true);
    }
}
